/*
 * Runs a Callable on a shared daemon thread pool and delivers its lifecycle callbacks on the main
 * thread. The worker posts each callback to the main looper and blocks until it has finished, so
 * the callbacks never overlap the background work and always run in order. execute stores the
 * FutureTask that cancel and isRunning consult; before the first execute, both return false.
 */
package com.galbevio.icity.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import timber.log.Timber;

/**
 * call() runs on a worker thread; onPreExecute, onSuccess, onException and onFinally run on the
 * main thread, in that order, each waited for. An exception thrown by onPreExecute or onSuccess
 * goes to onException too.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {
    /**
     * A cached pool creates threads as needed and reuses idle ones; as daemon threads, they don't
     * keep the JVM alive.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SafeAsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private FutureTask<Void> future;

    public void execute() {
        // Each call makes a new task, so a second execute replaces the reference and cancel and
        // isRunning then see only the latest run.
        future = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                run();
                return null;
            }
        });
        EXECUTOR.execute(future);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // A cancel before the pool starts the task means run never happens and no callback fires;
        // cancel(true) during call() interrupts the worker.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public boolean isRunning() {
        return future != null && !future.isDone();
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(ResultT t) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
        Timber.e(e, "Exception in SafeAsyncTask");
    }

    protected void onFinally() throws RuntimeException {
    }

    private void run() {
        try {
            onMainThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    onPreExecute();
                    return null;
                }
            });
            // call() runs on the worker thread, between the two hops to the main thread.
            final ResultT result = call();
            onMainThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    onSuccess(result);
                    return null;
                }
            });
        } catch (final Throwable t) {
            // Errors are wrapped so that onException always receives an Exception.
            final Exception e = t instanceof Exception ? (Exception) t : new RuntimeException(t);
            // Clears the interrupt flag so that a cancel(true) does not cut short the blocking
            // waits for the main-thread callbacks below.
            Thread.interrupted();
            try {
                onMainThread(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        onException(e);
                        return null;
                    }
                });
            } catch (Exception ex) {
                // An exception thrown by onException itself is only logged.
                Timber.e(ex, "Exception in SafeAsyncTask.onException");
            }
        } finally {
            try {
                // onFinally runs after both success and failure, still on the main thread.
                onMainThread(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        onFinally();
                        return null;
                    }
                });
            } catch (Exception e) {
                Timber.e(e, "Exception in SafeAsyncTask.onFinally");
            }
        }
    }

    /**
     * Blocks the calling thread until c has run on the main looper; called from the main thread it
     * would wait on itself, so only the worker calls it.
     */
    private static void onMainThread(Callable<Void> c) throws Exception {
        FutureTask<Void> task = new FutureTask<Void>(c);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Unwraps the callback's own exception so that callers see it rather than an
            // ExecutionException.
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }
}
