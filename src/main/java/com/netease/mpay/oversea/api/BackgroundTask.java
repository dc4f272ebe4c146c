/*
 * Runs a unit of work on a pool thread and delivers its outcome on a Looper's thread.
 * executeOnExecutor moves the task from PENDING to RUNNING, calls onPreExecute on the caller and
 * hands a FutureTask wrapping a WorkerCallable to an executor. The callable runs doInBackground2
 * and posts the result as a Message to the task's Handler, whose finish calls onPostExecute or,
 * after a failure, onCancelled. By default tasks go through SERIAL_EXECUTOR, which feeds one task
 * at a time into the shared THREAD_POOL_EXECUTOR, and each instance can be executed only once.
 */
package com.netease.mpay.oversea.api;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {
    
    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED,
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are one less than the CPU count, clamped to 2..4; with 8 CPUs this is max(2,
     * min(7, 4)) = 4, with 2 CPUs max(2, min(1, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs the pool may grow to 17 threads, but threads beyond the core count are only
     * created once the 32-slot work queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter is shared by every thread the pool creates, giving "AsyncTask #1",
            // "AsyncTask #2" and so on.
            return new Thread(runnable, "AsyncTask #" + count.getAndIncrement());
        }
    };

    /**
     * When this queue is full and the pool is at MAXIMUM_POOL_SIZE, ThreadPoolExecutor's default
     * policy rejects the task with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(32);

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                POOL_WORK_QUEUE, THREAD_FACTORY);
        // Core threads also exit after 30 idle seconds, so an idle pool holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * Executor used by execute2; volatile so every thread reads the current value.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    /**
     * Created lazily by getMainHandler and shared by all tasks whose callbacks go to the main
     * looper.
     */
    private static MainHandler mainHandler;

    private final Handler handler;
    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;
    /**
     * Set when the background work throws; finish then routes the result to onCancelled instead of
     * onPostExecute.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as soon as the callable starts, so FutureTask.done does not post a second result.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private volatile TaskStatus status = TaskStatus.PENDING;

    public BackgroundTask() {
        this((Looper) null);
    }

    public BackgroundTask(Looper callbackLooper) {
        // A null or main looper reuses the shared main handler; any other looper gets its own
        // MainHandler, and callbacks then run on that looper's thread.
        handler = (callbackLooper == null || callbackLooper == Looper.getMainLooper())
                ? getMainHandler()
                : new MainHandler(callbackLooper);
        worker = new WorkerCallable<Params, Result>() {
            @Override
            public Result call() {
                taskInvoked.set(true);
                Result result = null;
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    result = doInBackground2(params);
                    Binder.flushPendingCommands();
                } catch (Throwable tr) {
                    // A throw marks the task cancelled and still reaches the finally block, which
                    // posts null as the result; the exception then goes on to the FutureTask.
                    cancelled.set(true);
                    throw tr;
                } finally {
                    // Posting from finally means the handler hears of every started run, whether
                    // it succeeded or failed.
                    postResult(result);
                }
                return result;
            }
        };

        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    // get() does not block here, because done runs only after the future has
                    // completed.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // Rethrows the failure of doInBackground2 on the pool thread; by then the
                    // worker's finally block has already posted the result.
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // Covers a future cancelled before the callable began: taskInvoked is still
                    // false, so null is posted and finish still runs.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    /**
     * Called on the executing thread before the task is handed to the executor.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on a pool thread with the params given to execute2 or executeOnExecutor; a throw here
     * leads to onCancelled(null).
     */
    protected abstract Result doInBackground2(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onFinish() {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * Delivered on the handler thread instead of {@link #onPostExecute} when the task failed.
     */
    protected void onCancelled(Result result) {
        // The default failure callback calls onFinish while the default onPostExecute does not, so
        // on success onFinish runs only if a subclass calls it.
        onFinish();
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final BackgroundTask<Params, Progress, Result> execute2(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                            Params... params) {
        // Only a PENDING task may start; a second call throws whether the first run is still going
        // or already done.
        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Status changes before onPreExecute runs, so a reentrant execute from that callback
        // throws.
        status = TaskStatus.RUNNING;
        onPreExecute();

        // Params are stored before the future is submitted, so the callable sees them when it
        // runs.
        worker.params = params;
        exec.execute(future);
        return this;
    }
    private Handler getHandler() {
        return handler;
    }

    private static Handler getMainHandler() {
        synchronized (BackgroundTask.class) {
            if (mainHandler == null) {
                mainHandler = new MainHandler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }
    private static class MainHandler extends Handler {
        public MainHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskMessage<?> result = (TaskMessage<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }
    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new TaskMessage<Result>(this, result));
        message.sendToTarget();
        return result;
    }
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // Status becomes FINISHED only after the callback returns, so it still reads RUNNING
        // inside onPostExecute or onCancelled.
        status = TaskStatus.FINISHED;
    }

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        /**
         * The runnable now on the pool, or null when nothing is running; null is what makes
         * execute start the queue.
         */
        Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // The next queued task is started from finally, so the chain continues
                        // even when one task throws.
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                // Only one task from this executor is on the pool at a time, so tasks submitted
                // here never overlap.
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    private static class TaskMessage<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

}
