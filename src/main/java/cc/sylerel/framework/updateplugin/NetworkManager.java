/*
 * Downloads one file over HTTP with a Range request into a pre-sized file. It resumes from the
 * byte offset stored in Constant.TEMP_FILE. downloadFile runs on the caller's thread and starts a
 * second loop that reports the latest progress every 55 ms while flag is true. Every listener call
 * is posted to the main looper. Another thread stops the download with setState(STATE_PAUSE),
 * which is checked after each chunk.
 */
package cc.sylerel.framework.updateplugin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

class NetworkManager implements Serializable {

    /**
     * Values shared with callers through getState, and reused as the mark for runInMainThread.
     */
    public static final int STATE_START = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_DOWNLOAD = 3;
    public static final int STATE_FAIL = 4;

    /**
     * Read by the reporting thread and by DownloadService, so volatile makes the stop visible
     * across threads.
     */
    private volatile boolean flag = true; // 是否在下载

    private String mFileUrl; // 下载路径
    private File mSaveFilePath; // 保存位置
    private long mApkSize; // 文件长度

    private int mStart; // 开始位置
    private int mEnd; // 结束位置
    /**
     * Written by other threads through setState and read by the download loop.
     */
    private volatile int mState; // 下载状态
    private int lastPos; // 最后位置
    /**
     * Holds the file size at index 0 and the last written position at index 1. The download thread
     * writes it and the reporting loop reads it.
     */
    private int[] proInt = new int[2];

    private DownloadListener listener;

    public NetworkManager(String fileUrl, File saveFilePath, long size) {
        mFileUrl = fileUrl;
        mSaveFilePath = saveFilePath;
        mApkSize = size;
        mState = STATE_START;
    }

    private MyAsyncTask myAsyncTask = new MyAsyncTask() {
        @Override
        public void onPrevious() {
        }

        @Override
        public void onWorkThread() {
            while (flag) {
                // Sends the latest values whether or not they changed, and sends zeros until the
                // first chunk lands.
                runInMainThread(STATE_DOWNLOAD, proInt[0], proInt[1]);
                SystemClock.sleep(55);
            }
        }

        @Override
        public void onPost() {

        }
    };

    public void downloadFile() {
        URL url;
        HttpURLConnection conn = null;
        RandomAccessFile outputFile = null;
        InputStream input = null;
        File tempFile;
        // Reporting starts before any check, and it stops only once flag turns false.
        myAsyncTask.execute();

        try {
            // A size of 0 would make the range end -1, so it fails before connecting.
            if (mApkSize == 0) throw new Exception("获取文件长度失败");

            url = new URL(mFileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);

            // The Range end is inclusive; for example, a size of 10,000,000 gives bytes 0 to
            // 9,999,999.
            mEnd = (int) (mApkSize - 1);
            mStart = 0;

            // 检查临时文件是否存在
            tempFile = Constant.TEMP_FILE;
            if (tempFile.exists() && tempFile.length() > 0) {
                FileInputStream fis = new FileInputStream(tempFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                try {
                    // 读取上次下载的位置
                    int pos = Integer.parseInt(br.readLine());
                    // A saved offset is used only when it lies strictly between 0 and mEnd;
                    // otherwise the download starts from 0. Text that is not a number throws and
                    // ends in the failure callback.
                    mStart = (pos > 0 && pos < mEnd) ? pos : 0;
                } finally {
                    br.close();
                }
            }

            System.out.println("mStart: -> " + mStart);
            //设置获取资源部分
            conn.setRequestProperty("Range", "bytes=" + mStart + "-" + mEnd);
            int code = conn.getResponseCode();
            // 200：服务器忽略了 Range，返回整个文件，从头写入
            if (code == 200) mStart = 0;

            // Any other response code throws and is reported as a failure.
            if (code == 206 || code == 200) {
                // 创建可写
                outputFile = new RandomAccessFile(mSaveFilePath, "rwd");
                // 设置文件大小
                outputFile.setLength(mApkSize);
                // 指定文件位置
                outputFile.seek(mStart);
                // 写入文件
                byte[] buffer = new byte[1024 * 1024];
                input = conn.getInputStream();
                int len;
                int total = 0;
                while ((len = input.read(buffer)) != -1) {
                    outputFile.write(buffer, 0, len);
                    total += len;
                    // For example, a resume at 4,194,304 followed by one 1,048,576-byte chunk
                    // gives 5,242,880, and that value is saved as the next offset.
                    lastPos = mStart + total;
                    // 创建可写 临时文件
                    RandomAccessFile raf = new RandomAccessFile(tempFile, "rwd");
                    // 写入最后位置
                    raf.write((lastPos + "").getBytes());
                    raf.close();

                    proInt[0] = (int) mApkSize;
                    proInt[1] = lastPos;

                    // Checked only after the chunk is written and its offset saved, so the saved
                    // offset always matches the data on disk.
                    if (mState == STATE_PAUSE) {
                        flag = false;
                        runInMainThread(STATE_PAUSE);
                        break;
                    }
                }
                // 判断 是否不是暂停跳出循环
                if (mState != STATE_PAUSE) {
                    flag = false;
                    mState = STATE_COMPLETE;
                    runInMainThread(STATE_COMPLETE, mSaveFilePath);
                }
            } else {
                throw new Exception("下载失败，响应码：" + code);
            }
        } catch (Exception e) {
            // A failure sets flag and state only when a listener is set.
            if (listener != null) {
                flag = false;
                mState = STATE_FAIL;
                runInMainThread(STATE_FAIL, e);
            }
        } finally {
            if (outputFile != null) Utils.closeStream(outputFile);
            Utils.closeStream(input);
            // 释放连接
            if (conn != null) conn.disconnect();
        }
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setOnDownloadListener(DownloadListener downloadListener) {
        listener = downloadListener;
    }

    public boolean getFlag() {
        return flag;
    }

    private void runInMainThread(final int mark, final Object... obj) {
        // A delay of 0 still queues the call on the main thread, so listener callbacks never run
        // on the download thread. The listener must be set before any of these run.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (mark) {
                    case STATE_DOWNLOAD :
                        // The varargs boxed the int values as Integer; they widen to long for the
                        // listener.
                        Integer apkSize = (Integer) obj[0];
                        Integer lastPos = (Integer) obj[1];
                        listener.onDownloadListener(apkSize, lastPos);
                        break;
                    case STATE_COMPLETE :
                        listener.onSuccess((File) obj[0]);
                        break;
                    case STATE_PAUSE :
                        listener.onPause();
                        break;
                    case STATE_FAIL :
                        listener.onFail((Throwable)obj[0]);
                        break;
                }
            }
        }, 0);
    }

    public interface DownloadListener {
        public void onDownloadListener(long apkSize, long lastPos);

        public void onFail(Throwable e);

        public void onSuccess(File file);

        public void onPause();
    }


}
