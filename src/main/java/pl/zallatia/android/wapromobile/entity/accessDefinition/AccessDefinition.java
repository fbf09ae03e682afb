/*
 * Holds one access rule for persistence: an app right id, right level, range and allow value, each
 * an Integer that stays null until set. The no-argument and four-value constructors bind the
 * shared static Entity for EntityType.AccessDefinition, while the other two use the Entity the
 * caller passes.
 */
package pl.zallatia.android.wapromobile.entity.accessDefinition;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class AccessDefinition
        extends BasePersistanceEntityElement {
    /**
     * One Entity object is shared by every instance built through the no-argument or four-value
     * constructor.
     */
    private final static Entity _entity = new Entity(EntityType.AccessDefinition.getValue());
    /**
     * Package-private, so code in the same package can read or write these fields without the
     * accessors.
     */
    Integer AppRightId;
    Integer RightLevel;
    Integer Range;
    Integer Allow;

    public AccessDefinition() {
        this(_entity);
    }

    public AccessDefinition(Entity entity) {
        super(entity);
    }

    public AccessDefinition(Entity entity, EntityIdentity webObjectIdentity) {
        super(entity);
        // Runs after super(entity), so the base class is set up before the identity is assigned.
        super.setIdentity(webObjectIdentity);
    }

    public AccessDefinition(Integer iAppRightId, Integer iRightLevel, Integer iRange, Integer iAllow) {
        this(_entity);
        this.AppRightId = iAppRightId;
        this.RightLevel = iRightLevel;
        this.Range = iRange;
        this.Allow = iAllow;

    }

    public Integer getAppRightId() {
        return AppRightId;
    }

    public void setAppRightId(Integer appRightId) {
        AppRightId = appRightId;
    }

    public Integer getRightLevel() {
        return RightLevel;
    }

    public void setRightLevel(Integer rightLevel) {
        RightLevel = rightLevel;
    }

    public Integer getRange() {
        return Range;
    }

    public void setRange(Integer range) {
        Range = range;
    }

    public Integer getAllow() {
        return Allow;
    }

    public void setAllow(Integer allow) {
        Allow = allow;
    }
}
