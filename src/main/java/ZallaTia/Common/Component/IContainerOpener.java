/*
 * Opens a container by container ID and unique ID inside a containing control, in three variants,
 * and reports the currently opened container.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.IControlContainer;

public interface IContainerOpener {

	public IContainer getOpenedContainer();
	
	public void openContainer(int containerId, int uniqueContainerId, IControlContainer containingControl) throws Exception;
	
	public void openNewContainer(int containerId, int uniqueContainerId, IControlContainer containingControl) throws Exception;
	
	public void openNewContainerAndDuplicate(int containerId, int uniqueContainerId, IControlContainer containingControl) throws Exception;
	
}
