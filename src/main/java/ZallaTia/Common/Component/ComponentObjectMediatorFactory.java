package ZallaTia.Common.Component;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Singleton that passes mediator creation for a control type ID to a configurable provider.
 */
public class ComponentObjectMediatorFactory {

	private static volatile ComponentObjectMediatorFactory _instance = null;
	
	private IComponentObjectMediatorProvider _componentObjectMediatorProvider;
	
	/**
	 * Constructor
	 */
	private ComponentObjectMediatorFactory() {
	}

	/**
	 * 
	 * @return ComponentObjectMediatorFactory instance
	 */
	public static ComponentObjectMediatorFactory getInstance() {
		// Double-checked locking on the volatile field creates at most one instance, even with
		// concurrent callers.
		if(_instance == null) {
			synchronized(ComponentObjectMediatorFactory.class) {
				if(_instance == null) {
					_instance = new ComponentObjectMediatorFactory();
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Service method to create ComponentObjectMediator for specific control type
	 * @param objectTypeId	Control type ID
	 * @return ComponentObjectMediator for specific control type ID
	 * @throws Exception Exception
	 */
	public ComponentObjectMediator createObjectMediator(int objectTypeId) throws Exception {
		// Fails with a LibraryException when no provider is set. Passing null to the setter
		// returns it to that state.
		if (_componentObjectMediatorProvider == null) {
			throw new LibraryException(Dictionary.getInstance().translate("a260b5f0-7fdd-4442-ab5b-fbb7d70d9f18", "Nie ustawiono dostawcy mediatorów.", ContextType.Error));
		}
		return _componentObjectMediatorProvider.createObjectMediator(objectTypeId);
	}
	
	/**
	 * Sets the mediator provider
	 * @param provider	IComponentObjectMediatorProvider instance
	 */
	public void setComponentObjectMediatorProvider(IComponentObjectMediatorProvider provider) {
		_componentObjectMediatorProvider = provider;
	}
	
}
