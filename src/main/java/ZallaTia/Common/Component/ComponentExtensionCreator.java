/*
 * Lazily created singleton that hands the creation of a component's custom extension to a provider
 * registered through setComponentExtensionProvider. The provider must be set before create is
 * called, or create throws a LibraryException with a translated message.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

public class ComponentExtensionCreator {
	
	private static volatile ComponentExtensionCreator _instance = null;
	
	private IComponentExtensionProvider _componentExtensionProvider = null;
	
	public static ComponentExtensionCreator getInstance() {
		// Double-checked locking on a volatile field, so threads racing on first use still share
		// one instance.
		if(_instance == null) {
			synchronized(ComponentExtensionCreator.class) {
				if(_instance == null) {
					_instance = new ComponentExtensionCreator();
				}
			}
		}
		return _instance;
	}
	
	private ComponentExtensionCreator() {
	}
	
	public IComponentCustomExtension create(IComponent component) throws Exception {
		if (_componentExtensionProvider == null) {
			throw new LibraryException(Dictionary.getInstance().translate("d3210df1-117b-49cb-a04e-0261099a927f", "Nie ustawiono dostawcy rozszerzeń komponentu.", ContextType.Error));
		}
		return _componentExtensionProvider.create(component);
	}
	
	public void setComponentExtensionProvider(IComponentExtensionProvider provider) {
		_componentExtensionProvider = provider;
	}
	
}
