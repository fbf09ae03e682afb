package ZallaTia.Common;

/**
 * Obiekt obserwowany, który powiadamia zarejestrowanych obserwatorów kontekstem typu T.
 */
public interface IBaseObservable<T> {
    void register(IBaseObserver<T> observer) throws Exception;
    void unregister(IBaseObserver<T> observer) throws Exception;
}
