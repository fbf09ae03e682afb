package ZallaTia.Common.Entity;

import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;

/**
 * Element encji: typ encji, identyfikator, stan, powiadamianie o zmianach właściwości oraz ich
 * walidacja i zachowania (widoczność, tylko do odczytu, wymagalność).
 */
public interface IEntityElement {
    Entity getEntity();
    EntityIdentity getIdentity();
    void setIdentity(EntityIdentity identity);
    EntityState getState();
    void setState(EntityState state);
    PropertyChangeHandler getPropertyHandler();
    void onPropertyChange(String propertyName, Object value) throws Exception;
    boolean isConnectionAvailable(String propertyName);
    PropertyValidation getValidateInfo(String propertyName) throws Exception;
    PropertyBehavior getBehaviors(String propertyName) throws Exception;
}
