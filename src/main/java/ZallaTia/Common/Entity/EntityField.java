package ZallaTia.Common.Entity;

/**
 * Pole encji: encja i nazwa pola (mapowanie) w tej encji.
 */
public class EntityField {

    private final Entity _entity;
    private final String _entityMapping;

    public EntityField(Entity entity, String entityMapping) {
        _entity = entity;
        _entityMapping = entityMapping;
    }

    public Entity getEntity() {
        return _entity;
    }

    public String getEntityMapping() {
        return _entityMapping;
    }
}
