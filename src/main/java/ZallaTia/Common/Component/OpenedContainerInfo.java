/*
 * Records an opened container: its ID, the control that shows it, and the control that contains
 * it.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.IControlContainer;

public class OpenedContainerInfo {

	/**
	 * The only field that can change after construction, through setContainerControl; the ID and
	 * the containing control stay fixed.
	 */
	private IControlContainer _containerControl;
	private final int _containerId;
	private final IControlContainer _containingControl;

	public OpenedContainerInfo(IControlContainer containerControl,
			int containerId, IControlContainer containingControl) {
		_containerControl = containerControl;
		_containerId = containerId;
		_containingControl = containingControl;
	}

	public IControlContainer getContainerControl() {
		return _containerControl;
	}

	public int getContainerId() {
		return _containerId;
	}

	public IControlContainer getContainingControl() {
		return _containingControl;
	}

	public void setContainerControl(IControlContainer containerControl) {
		_containerControl = containerControl;
	}
}
