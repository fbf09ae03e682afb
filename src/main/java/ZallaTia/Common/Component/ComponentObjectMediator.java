/*
 * Abstract base that binds a component to one view object. The activity, the component, the object
 * and its properties are set from outside through plain setters, and subclasses implement the
 * lifecycle and data methods on that object. Several abstract methods have the same signatures as
 * methods of IComponent: initialize, doAction, getData, parentActive, showMessage and
 * afterInitializeChildren. A component can therefore pass those calls on to its mediator.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.LayoutData;

import android.app.Activity;

/**
 * Pośrednik między komponentem a obiektem widoku (kontrolką) danego typu: wykonuje na nim akcje,
 * zbiera z niego dane i przekazuje odświeżenia. Dostarczany dla typu kontrolki przez
 * IComponentObjectMediatorProvider.
 */
public abstract class ComponentObjectMediator {

    private Activity _activity;
    private IComponent _component;
    private Object _object;
    /**
     * Starts as an empty property set, so getObjectProperties returns null only after
     * setObjectProperties has been given null.
     */
    private ComponentObjectProperties _objectProperties = new ComponentObjectProperties();

    public Activity getActivity() {
        return _activity;
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    public IComponent getComponent() {
        return _component;
    }

    public void setComponent(IComponent component) {
        _component = component;
    }

    public Object getObject() {
        return _object;
    }

    public void setObject(Object object) {
        _object = object;
    }

    public ComponentObjectProperties getObjectProperties() {
        return _objectProperties;
    }

    /**
     * The base version only stores the reference; because it declares Exception, overriding
     * versions may throw.
     */
    public void setObjectProperties(ComponentObjectProperties objectProperties) throws Exception {
        _objectProperties = objectProperties;
    }

    public abstract void initialize(IControlContainer controlContainer, LayoutData layoutData) throws Exception;

    public abstract void doAction(Action action, IComponentData componentData) throws Exception;

    public abstract IComponentData getData(DataRequestList dataRequestList) throws Exception;

    public abstract boolean getVisibility(IEntityElement contextEntity) throws Exception;

    public abstract void parentActive(boolean isActive) throws Exception;

    /**
     * The three refresh hooks match the global, shared and static data scopes that IComponent lets
     * callers set.
     */
    public abstract void passRefreshGlobalDataAction() throws Exception;

    public abstract void passRefreshSharedDataAction() throws Exception;

    public abstract void passRefreshStaticDataAction() throws Exception;

    public abstract void showMessage(String message);

    public abstract void afterInitializeChildren() throws Exception;
}
