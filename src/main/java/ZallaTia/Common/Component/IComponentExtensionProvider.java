/*
 * Creates a component's custom extension; ComponentExtensionCreator delegates to it.
 */
package ZallaTia.Common.Component;

public interface IComponentExtensionProvider {
	
	public IComponentCustomExtension create(IComponent component) throws Exception;
	
}
