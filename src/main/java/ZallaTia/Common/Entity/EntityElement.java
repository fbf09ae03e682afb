package ZallaTia.Common.Entity;

import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;

/**
 * Bazowy element encji. Zmiany właściwości (onPropertyChange) i ich zachowań
 * (onPropertyBehaviorChange) trafiają do powiązanych kontrolek przez PropertyChangeHandler;
 * walidacja i zachowania właściwości są domyślnie puste (null) i nadpisują je encje.
 */
public abstract class EntityElement implements IEntityElement {

    private final Entity _entity;
    private EntityIdentity _identity = new EntityIdentity();
    private EntityState _state;
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);

    /**
     * Nowy element: stan New.
     */
    public EntityElement(Entity entity) {
        this(EntityState.New, entity);
    }

    public EntityElement(EntityState state, Entity entity) {
        _state = state;
        _entity = entity;
    }

    @Override
    public Entity getEntity() {
        return _entity;
    }

    @Override
    public EntityIdentity getIdentity() {
        return _identity;
    }

    @Override
    public void setIdentity(EntityIdentity identity) {
        _identity = identity;
    }

    @Override
    public EntityState getState() {
        return _state;
    }

    @Override
    public void setState(EntityState state) {
        _state = state;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler() {
        return _propertyChangeHandler;
    }

    @Override
    public void onPropertyChange(String propertyName, Object value) throws Exception {
        _propertyChangeHandler.firePropertyChange(propertyName, value);
    }

    /**
     * Przekazuje zachowania właściwości (np. z getBehaviors) powiązanym kontrolkom; null pomija.
     */
    public void onPropertyBehaviorChange(PropertyBehavior propertyBehavior) throws Exception {
        if (propertyBehavior != null) {
            _propertyChangeHandler.firePropertyBehaviorChange(propertyBehavior);
        }
    }

    /**
     * Czy właściwość jest powiązana z kontrolką; encje walidują tylko takie właściwości.
     */
    @Override
    public boolean isConnectionAvailable(String propertyName) {
        return _propertyChangeHandler.isConnected(propertyName);
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        return null;
    }

    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
        return null;
    }
}
