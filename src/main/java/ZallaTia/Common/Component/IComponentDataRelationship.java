package ZallaTia.Common.Component;

/**
 * Relacja danych komponentu, przekazywana procesorowi danych (IComponentDataProcessor).
 */
public interface IComponentDataRelationship {
}
