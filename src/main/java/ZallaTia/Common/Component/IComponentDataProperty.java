package ZallaTia.Common.Component;

/**
 * Właściwość danych, które komponent dostarcza albo których potrzebuje (np. EntityBaseProperty).
 */
public interface IComponentDataProperty {
}
