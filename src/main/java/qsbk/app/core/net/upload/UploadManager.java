/*
 * Singleton that queues UploadTasks and runs each one on a single background thread through a
 * fixed chain: token fetch, image compression, then server upload. newCall enqueues a task and
 * starts the worker when needed. The worker takes tasks one at a time, starts the chain, and waits
 * on a latch sized to the number of stages. Each stage's onContinue counts the latch down and
 * starts the next stage, while onInterrupt records the error in the task's tag and cancels the
 * latch. After the wait, the worker classifies the outcome as timeout, failure or success and
 * posts the listener callback through AppUtils' handler.
 */
package qsbk.app.core.net.upload;

import com.alibaba.android.arouter.thread.CancelableCountDownLatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

public class UploadManager {
    public static final String TAG = "UploadManager";

    private static volatile UploadManager mInstance = null;

    /**
     * No capacity is given, so offer returns false only once Integer.MAX_VALUE tasks are waiting.
     */
    private LinkedBlockingQueue<UploadTask> mQueue = new LinkedBlockingQueue<>();
    private List<UploadInterceptor> mInterceptors = new ArrayList<>();

    private ExecutorService mExecutor;
    /**
     * Set by cancelAll to end the worker loop, and cleared again by start.
     */
    private boolean isQuit = false;

    /**
     * Order matters: the server stage needs the token from the first stage and uploads getPath(),
     * which uses the compressPath set by the second.
     */
    private UploadManager() {
        mInterceptors.add(new UploadTokenGetInterceptor());
        mInterceptors.add(new UploadCompressInterceptor());
        mInterceptors.add(new UploadServerInterceptor());
    }
    /**
     * Double-checked locking; the volatile field keeps a partly built instance from being seen.
     */
    public static UploadManager getInstance() {
        if(mInstance == null) {
            synchronized (UploadManager.class) {
                if(mInstance == null) {
                    mInstance = new UploadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A null task is ignored, but the start check below still runs for tasks already queued.
     */
    public void newCall(UploadTask task) {
        if(null != task) {
            if (!mQueue.offer(task)) {
                UploadListener uploadListener = task.getUploadListener();
                if(uploadListener != null) {
                    uploadListener.onFailed(-1, "上传队列已满，请稍候");
                }
            }
        }

        if(!mQueue.isEmpty()) {
            // Starts a worker when there is none, the executor was shut down, or cancelAll asked
            // the loop to stop.
            if(null == mExecutor || mExecutor.isShutdown() || isQuit) {
                start();
            }
        }
    }

    /**
     * 开始上传队列里面的上传任务
     */
    public void start() {
        if(null == mExecutor || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "UploadThread");
                }
            });
        }

        isQuit = false;

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once per iteration, so after cancelAll the loop exits only
                // when it returns to this check.
                while(!isQuit) {
                    try {
                        // Blocks until a task is queued.
                        final UploadTask task = mQueue.take();
                        LogUtils.d(TAG, "queue take task[" + task.type + "] " + task.path);

                        // Reports the final outcome of the whole chain, unlike the per-stage
                        // callbacks built in doInterceptor.
                        UploadInterceptorCallback callback = new UploadInterceptorCallback() {
                            @Override
                            public void onContinue(final UploadTask task) {
                                AppUtils.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UploadListener uploadListener = task.getUploadListener();
                                        if(uploadListener != null) {
                                            uploadListener.onSuccess(task.getUploadResult());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onInterrupt(final Throwable e) {
                                AppUtils.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UploadListener uploadListener = task.getUploadListener();
                                        if(uploadListener != null) {
                                            // An UploadException supplies its own code; any other
                                            // cause reports -1.
                                            uploadListener.onFailed(e instanceof UploadException ? ((UploadException) e).getCode() : -1, e.getMessage());
                                        }
                                    }
                                });
                            }
                        };
                        // The count equals the number of stages (3 here), so it reaches zero only
                        // after the token, compress and server stages have each called onContinue.
                        final CancelableCountDownLatch latch = new CancelableCountDownLatch(mInterceptors.size());
                        try {
                            doInterceptor(0, latch, task);
                            // Interceptors may finish on other threads. This blocks the upload
                            // thread until they are done, cancelled, or getTimeout() runs out,
                            // counted in milliseconds.
                            latch.await(task.getTimeout(), TimeUnit.MILLISECONDS);
                            // A count above zero means the wait ended before every stage
                            // continued; with a default image timeout this is 60000 ms.
                            if(latch.getCount() > 0) {
                                callback.onInterrupt(new UploadException("The interceptor processing timed out."));
                            } else if(task.getTag() != null) {
                                callback.onInterrupt(new UploadException(task.getTag().toString()));
                            } else {
                                callback.onContinue(task);
                            }
                        } catch (Exception e) {
                            // Covers exceptions a stage throws directly while the chain is
                            // started, as well as interruption of the wait.
                            callback.onInterrupt(e);
                        }
                    } catch (Throwable e) {
                        // Anything else, such as interruption during take, is logged and the loop
                        // goes on to the next task.
                        LogUtils.e(TAG, "queue poll error", e);
                    }
                }
            }
        });
    }

    // Runs the interceptors one after another; each one counts the latch down when it passes the task on.
    private void doInterceptor(final int index, final CancelableCountDownLatch counter, final UploadTask task) {
        // Beyond the last stage nothing is called; the last countDown has already brought the
        // latch to zero.
        LogUtils.d(TAG, "doInterceptor["+index+"] "+task.path);
        if(index < mInterceptors.size()) {
            mInterceptors.get(index).process(task, new UploadInterceptorCallback() {
                @Override
                public void onContinue(UploadTask task) {
                    counter.countDown();
                    // The next stage runs on whichever thread called onContinue, for example a
                    // network callback thread.
                    doInterceptor(index +1, counter, task);
                }

                @Override
                public void onInterrupt(Throwable e) {
                    // The tag must be set before cancel so the released thread sees it. It holds
                    // the message, or "No message." when there is none, so that a failure never
                    // reads as success; the manager uses its toString().
                    task.setTag(null == e || null == e.getMessage() ? "No message." : e.getMessage());
                    counter.cancel();
                }
            });
        }
    }


    /**
     * Drops waiting tasks and sets the stop flag; a task already taken by the worker is not
     * cancelled.
     */
    public void cancelAll() {
        mQueue.clear();
        isQuit = true;
    }

    /**
     * Counts only waiting tasks; the one the worker is processing has already left the queue.
     */
    public boolean isUploading() {
        return !mQueue.isEmpty();
    }
}
