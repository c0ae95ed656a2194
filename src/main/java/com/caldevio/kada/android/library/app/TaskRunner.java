/*
 * Runs a task on a fresh background thread while a progress dialog is shown, then on the main
 * thread closes the dialog and passes the result or the thrown Exception to the matching callback.
 * Each run overload builds its dialog and wraps its work as a Callable for start; IndexedTask and
 * RangedTask get a horizontal bar whose progress is posted back to the main thread. The run
 * methods create and show a dialog, so they must be called on the main thread.
 */
package com.caldevio.kada.android.library.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs work on a background thread behind a progress dialog and hands the result, or the
 * exception, to callbacks on the main thread once the dialog is closed.
 */
public class TaskRunner {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Work done one index at a time, for indexes 0 to getCount() - 1; the dialog counts them.
     */
    public abstract static class IndexedTask<T> {
        public abstract int getCount();

        public abstract void runAt(int index) throws Exception;

        public abstract T getResult();
    }

    /**
     * Work that reports its own progress between 0 and getMax() through publish.
     */
    public abstract static class RangedTask<T> {
        private ProgressDialog dialog;
        private Handler handler;

        public abstract int getMax();

        public abstract T run() throws Exception;

        /**
         * Only valid while run() executes: dialog and handler are set by the RangedTask overload
         * just before start, and the update is posted because the dialog may only be touched on
         * the main thread.
         */
        protected final void publish(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Handler bound to the main looper; all dialog updates and callbacks go through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void run(Context context, CharSequence title, CharSequence message, boolean cancelable,
                               Callable<T> callable, ResultCallback<T> callback,
                               ResultCallback<Exception> errorCallback, boolean deliverIfCancelled) {
        ProgressDialog dialog = createDialog(context, title, message, cancelable, false);
        start(dialog, callable, callback, errorCallback, deliverIfCancelled);
    }

    public static <T> void run(Context context, int titleResId, int messageResId, boolean cancelable,
                               Callable<T> callable, ResultCallback<T> callback,
                               ResultCallback<Exception> errorCallback) {
        // Resource id 0 means no title or message; the outcome is dropped if the user cancels.
        run(context, text(context, titleResId), text(context, messageResId), cancelable, callable,
                callback, errorCallback, false);
    }

    public static <T> void run(final Context context, final int msgResId, final IndexedTask<T> task,
                               ResultCallback<T> callback, ResultCallback<Exception> errorCallback) {
        final ProgressDialog dialog = createDialog(context, null, text(context, msgResId), false, true);
        dialog.setMax(task.getCount());
        start(dialog, new Callable<T>() {
            @Override
            public T call() throws Exception {
                // getCount is read again on each pass. An exception from runAt stops the loop,
                // skips getResult and goes to errorCallback.
                for (int i = 0; i < task.getCount(); i++) {
                    task.runAt(i);
                    // Progress is the number of finished indexes: for a count of 3 the bar shows
                    // 1, 2 and 3 of 3.
                    final int done = i + 1;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setProgress(done);
                        }
                    });
                }
                return task.getResult();
            }
        }, callback, errorCallback, false);
    }

    public static <T> void run(Context context, int titleResId, int messageResId, final RangedTask<T> task,
                               ResultCallback<T> callback, ResultCallback<Exception> errorCallback) {
        ProgressDialog dialog = createDialog(context, text(context, titleResId), text(context, messageResId), false, true);
        // Not cancelable, so the outcome always reaches a non-null callback; the bar's max is
        // fixed from getMax before the task starts.
        dialog.setMax(task.getMax());
        task.dialog = dialog;
        task.handler = MAIN;
        start(dialog, new Callable<T>() {
            @Override
            public T call() throws Exception {
                return task.run();
            }
        }, callback, errorCallback, false);
    }

    private static CharSequence text(Context context, int resId) {
        return resId == 0 ? null : context.getText(resId);
    }

    private static ProgressDialog createDialog(Context context, CharSequence title, CharSequence message,
                                               boolean cancelable, boolean horizontal) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Touches outside never cancel; only the back key can, and only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        if (horizontal) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(false);
        }
        return dialog;
    }

    /**
     * A cancelled dialog drops the outcome unless deliverIfCancelled is set; the work itself
     * runs to its end either way.
     */
    private static <T> void start(final ProgressDialog dialog, final Callable<T> callable,
                                  final ResultCallback<T> callback, final ResultCallback<Exception> errorCallback,
                                  final boolean deliverIfCancelled) {
        // One-element array so the listener can set a flag the posted runnable reads; both run on
        // the main thread, so no lock is needed.
        final boolean[] cancelled = new boolean[1];
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelled[0] = true;
            }
        });
        // Shown before the thread starts, so the dialog is up even if the work ends at once.
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    error = e;
                }
                final T finalResult = result;
                final Exception finalError = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled dialog is already gone, hence the check before dismiss.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (cancelled[0] && !deliverIfCancelled) {
                            return;
                        }
                        // Either callback may be null; a null result with no error still goes to
                        // callback.
                        if (finalError != null) {
                            if (errorCallback != null) {
                                errorCallback.onResult(finalError);
                            }
                        } else if (callback != null) {
                            callback.onResult(finalResult);
                        }
                    }
                });
            }
        }, "TaskRunner").start();
    }
}
