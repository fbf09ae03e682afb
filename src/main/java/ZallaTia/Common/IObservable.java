/*
 * Adds nothing to IBaseObservable; it is a generic subtype of it.
 */
package ZallaTia.Common;

public interface IObservable<T> extends IBaseObservable<T> {

}
