/*
 * Singleton that builds a component object for a numeric object type by passing the type, activity
 * and properties to the provider set through setComponentObjectProvider. The provider must be
 * registered before create is called.
 */
package ZallaTia.Common.Component;

import android.app.Activity;

public class ComponentObjectCreator {

	private static volatile ComponentObjectCreator _instance = null;
	
	private IComponentObjectProvider _componentObjectProvider = null;
	
	public static ComponentObjectCreator getInstance() {
		// Double-checked locking on the volatile field keeps a single instance.
		if(_instance == null) {
			synchronized(ComponentObjectCreator.class) {
				if(_instance == null) {
					_instance = new ComponentObjectCreator();
				}
			}
		}
		return _instance;
	}
	private ComponentObjectCreator() {
	}
	
	public Object create(int objectTypeId, Activity activity, ComponentObjectProperties parameters) throws Exception{
		return _componentObjectProvider.createObject(objectTypeId, activity, parameters);
	}
	
	public void setComponentObjectProvider(IComponentObjectProvider provider) {
		_componentObjectProvider = provider;
	}
	
}
