package ZallaTia.Common.Component;

/**
 * Dane komponentu przekazywane między komponentami i oknami (implementacja: EntityData).
 */
public interface IComponentData {
}
