package ZallaTia.Common.Entity;

/**
 * Element encji, który potrafi zapisać swoje zmiany.
 */
public interface IPersistance {
    void persist() throws Exception;
}
