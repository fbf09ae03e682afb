package ZallaTia.Common;

/**
 * Obserwator powiadamiany kontekstem typu T.
 */
public interface IBaseObserver<T> {
    void update(T context) throws Exception;
}
