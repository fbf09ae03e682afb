/*
 * Adds nothing to IBaseObserver; it is a generic subtype of it.
 */
package ZallaTia.Common;

public interface IObserver<T> extends IBaseObserver<T> {

}
