/*
 * Turns a DownloadTask into an okdownload task that writes to the task's path, and reports start,
 * success, cancellation or error to a single settable listener, passing back the task's tag.
 * download makes sure the okdownload singleton exists, builds and enqueues the task, and returns
 * it so callers can keep or cancel it. The listener field is read each time an event fires, so
 * replacing it also affects downloads already queued.
 */
package qsbk.app.core.utils;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import java.io.File;

/**
 * Downloads files one task each (okdownload) and tells its one listener, by the task's tag, on the
 * main thread.
 */
public class DownloadHelper {

    public interface DownLoadListener {
        void onDownloadStart(Object tag);

        void onDownloadProgress(Object tag, int size);

        void onDownloadError(Object tag, Throwable t);

        void onDownloadCanceled(Object tag);

        void onDownloadSuccess(Object tag);
    }

    private DownLoadListener mListener;

    public void setDownLoadListener(DownLoadListener listener) {
        mListener = listener;
    }

    public com.liulishuo.okdownload.DownloadTask download(DownloadTask task) {
        try {
            // with() throws when no singleton exists yet; the catch then installs one built from
            // the app context.
            com.liulishuo.okdownload.OkDownload.with();
        } catch (RuntimeException e) {
            // not started by the gift resources yet
            com.liulishuo.okdownload.OkDownload.setSingletonInstance(
                    new com.liulishuo.okdownload.OkDownload.Builder(AppUtils.getInstance().getAppContext()).build());
        }
        File file = new File(task.path);
        // The path's folder becomes the target directory and its last part the file name;
        // setPassIfAlreadyCompleted(false) downloads again even when a completed copy exists.
        com.liulishuo.okdownload.DownloadTask okTask = new com.liulishuo.okdownload.DownloadTask.Builder(task.url, file.getParentFile())
                .setFilename(file.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        okTask.setTag(task.tag);
        okTask.enqueue(new DownloadListener2() {
            @Override
            public void taskStart(com.liulishuo.okdownload.DownloadTask t) {
                if (mListener != null) mListener.onDownloadStart(t.getTag());
            }

            @Override
            public void taskEnd(com.liulishuo.okdownload.DownloadTask t, EndCause cause, Exception realCause) {
                if (mListener == null) {
                    return;
                }
                // Any end cause other than completed or canceled is reported as an error, together
                // with the underlying exception.
                if (cause == EndCause.COMPLETED) {
                    mListener.onDownloadSuccess(t.getTag());
                } else if (cause == EndCause.CANCELED) {
                    mListener.onDownloadCanceled(t.getTag());
                } else {
                    mListener.onDownloadError(t.getTag(), realCause);
                }
            }
        });
        return okTask;
    }
}
