/*
 * Adds an integer id with getter and setter to IBaseObservable of EntityObserverContext, plus get,
 * which returns that context and may throw LibraryException.
 */
package ZallaTia.Common.Entity;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IBaseObservable;

/**
 * Wspólny interface dla encji i jej listy
 */
public interface IEntityObservable extends IBaseObservable<EntityObserverContext> {

    public int getId();

    public  void setId (int value);

    public EntityObserverContext get() throws LibraryException ;

}
