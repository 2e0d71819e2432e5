/*
 * Minimal task runner: execute calls onPrevious on the calling thread and runs onWorkThread on a
 * new thread. When that returns, it posts an empty message to a main-looper handler, which calls
 * onPost. Each execute starts a new thread.
 */
package cc.sylerel.framework.updateplugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

abstract  class MyAsyncTask implements Serializable {
    /**
     * Bound to the main looper, so onPost runs on the UI thread whichever thread created the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onPost();
        }
    };


    /**
     * 执行线程
     */
    public final void execute() {
        // 执行onPrevious方法
        onPrevious();
        // 启动线程
        new Thread() {
            @Override
            public void run() {
                super.run();
                onWorkThread();
                // Sent only after onWorkThread returns normally; if it throws, onPost is never
                // called.
                mainHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 之前执行方法
     */
    public abstract void onPrevious();

    /**
     * 制定工作在子线程
     */
    public abstract void onWorkThread();

    /**
     * 之后执行方法
     */
    public abstract void onPost();

}
