/*
 * Gives every method of ExecutorService a default body, so an implementing class need override
 * only the calls it uses; a default never runs or queues a task, void methods do nothing, methods
 * returning an object return null and the boolean ones return false.
 */
package pl.zallatia.android.opt.presentation.shared;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface CustomExecService extends ExecutorService {

    default void execute(Runnable runnable){}

    default <T> Future<T> submit(Callable<T> callable){return null;}

    default <T> Future<T> submit(Runnable runnable, T result){return null;}

    default Future<?> submit(Runnable runnable){return null;}

    default void shutdown(){}

    default List<Runnable> shutdownNow(){return null;}

    default boolean isShutdown(){return false;}

    default boolean isTerminated(){return false;}

    /**
     * Returning false matches the ExecutorService meaning of a timeout that elapsed before
     * termination, so a caller waiting on this default sees it as never terminated.
     */
    default boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException{return false;}

    default <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException{return null;}

    default <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException{return null;}

    default <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException{return null;}

    default <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException{return null;}
}
