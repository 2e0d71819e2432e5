/*
 * Bound service that downloads the update APK to external storage, checks it by MD5 and opens the
 * system installer. Clients bind and receive a SubDownloadService binder, which forwards each
 * IDownload call to the service. setApkInfo must come before startDownload or checkTargetFile,
 * because both read the URL and MD5 from it. Each start creates a fresh NetworkManager inside a
 * MyAsyncTask. Its listener callbacks become messages for MyActivity.mainHandler, and broadcasts
 * for the notification receiver.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;

public class DownloadService extends Service implements  Serializable{


    /**
     * Replaced in onCreate; this value is used only if onCreate has not run.
     */
    private int downloadId = 102;

    private int completeDownloadId;

    private ApkInfo mApkInfo;
    private File mSavePathFile;
    private NetworkManager mNetworkManager;
    private NotifyDownloadReceiver receiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return new SubDownloadService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The current time truncated to int gives each service instance its own notification id;
        // the completion notice uses the id 2 below it, for example 1000 and 998.
        downloadId = (int) System.currentTimeMillis();
        completeDownloadId = downloadId -2;

        // Below API 16 receiver stays null, and every broadcast in the download listener is
        // skipped, because each is guarded by receiver != null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            receiver = new NotifyDownloadReceiver();
            IntentFilter inf = new IntentFilter();
            inf.addAction("com.hzp.demo.download");
            inf.addAction("com.hzp.demo.pause");
            inf.addAction("com.hzp.demo.complete");
            registerReceiver(receiver, inf);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Matches the conditional registration in onCreate.
            unregisterReceiver(receiver);
        }
    }

    public int getState(){
        // -1 means no active manager, either because none was started or because pauseDownload
        // dropped it.
        return mNetworkManager != null ? mNetworkManager.getState() : -1;
    }

    public ApkInfo getApkInfo(){
        return  mApkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        mApkInfo = apkInfo;
    }

    public void startDownload() {

        // The path is set on the first start only; checkTargetFile recomputes it on every call.
        if (mSavePathFile == null) {
            mSavePathFile = new File(Environment.getExternalStorageDirectory(), getApkName(mApkInfo.getUrl()));
        }

        // Drops the reference to any earlier manager; an earlier worker keeps running on its own
        // copy held in the task.
        mNetworkManager = null;
        downloadFile();
    }

    public void pauseDownload() {
        if (mNetworkManager != null){
            // The download loop checks this state after each chunk. Clearing the field also stops
            // progress messages to the UI, because the listener requires mNetworkManager to be
            // non-null.
            mNetworkManager.setState(NetworkManager.STATE_PAUSE);
            mNetworkManager = null;
        }
    }

    public void restartDownload(){
        // The resume offset is read from Constant.TEMP_FILE inside NetworkManager, so a restart
        // continues where the last run stopped.
        startDownload();
    }

    public boolean checkTargetFile(){
        mSavePathFile = new File(Environment.getExternalStorageDirectory(), getApkName(mApkInfo.getUrl()));
        boolean b = false;
        // Only a file that already exists and matches the expected MD5 counts. The progress file
        // is then deleted and the installer opened. Otherwise false is returned and the file is
        // left in place.
        if (mSavePathFile.exists() && checkMD5(mSavePathFile)){
            Constant.TEMP_FILE.delete();
            installPackage(mSavePathFile);
            b = true;
        }
        return b;
    }

    private void downloadFile() {
        System.out.println(mSavePathFile.getAbsolutePath());

        new MyAsyncTask() {
            // 工作线程使用这份引用：暂停时字段 mNetworkManager 会被置空
            NetworkManager networkManager;

            @Override
            public void onPrevious() {
                // Runs on the calling thread before the worker starts, so the manager and listener
                // exist before downloadFile is called.
                mNetworkManager = new NetworkManager(mApkInfo.getUrl(), mSavePathFile,mApkInfo.getApkSize());
                networkManager = mNetworkManager;
                mNetworkManager.setState(NetworkManager.STATE_START);
                mNetworkManager.setOnDownloadListener(new NetworkManager.DownloadListener() {
                    @Override
                    public void onDownloadListener(long apkSize, long lastPos) {
                        // For example, 5,242,880 of 10,485,760 bytes gives 50.0, sent as 50.
                        // Before the first chunk both values are 0; 0/0 as float is NaN, which
                        // casts to 0.
                        float process = lastPos * 100.0F / apkSize;

                        // 发送进度到界面
                        if (mNetworkManager != null && mNetworkManager.getFlag() == true ) {
                            Message msg = Message.obtain();
                            msg.what = BaseActivity.STATE_DOWNLOAD;
                            msg.arg1 = (int) process;
                            if (MyActivity.mainHandler != null) MyActivity.mainHandler.sendMessage(msg);
                        }

                        // 广播通知
                        if (receiver != null) {
                            Intent intent = new Intent("com.hzp.demo.download");
                            intent.putExtra("process", (int)process);
                            intent.putExtra("notifyId", downloadId);
                            sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        // The save file travels in obj so the failure handler can reach it.
                        msg.obj = mSavePathFile;
                        msg.what = BaseActivity.STATE_FAIL;
                        if (MyActivity.mainHandler != null) MyActivity.mainHandler.sendMessage(msg);

                        //通知
                        if (receiver != null) {
                            Intent intent = new Intent("com.hzp.demo.pause");
                            intent.putExtra( "notifyId", downloadId);
                            sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void onSuccess(File file) {

                        if (receiver != null) {
                            Intent intent = new Intent("com.hzp.demo.complete");
                            intent.putExtra("preId", downloadId);
                            intent.putExtra("notifyId", completeDownloadId);
                            sendBroadcast(intent);
                        }

                        boolean pass = true;
                        // The offset file is deleted whatever the MD5 result. On a mismatch the
                        // download is deleted too, so the next start begins from byte 0.
                        Constant.TEMP_FILE.delete();
                        if (checkMD5(mSavePathFile)) {
                            showToast("下载成功");
                            installPackage(mSavePathFile);
                        }else{
                            showToast("安装包指纹不一致。安装失败");
                            mSavePathFile.delete();
                            pass = false;
                        }

                        Message msg = Message.obtain();
                        msg.what = BaseActivity.STATE_COMPLETE;
                        // Autoboxed to Boolean: true only when the MD5 matched and install was
                        // opened.
                        msg.obj = pass;
                        if (MyActivity.mainHandler != null) MyActivity.mainHandler.sendMessage(msg);
                    }

                    @Override
                    public void onPause() {
                        Message msg = Message.obtain();
                        msg.what = BaseActivity.STATE_PAUSE;
                        if (MyActivity.mainHandler != null) MyActivity.mainHandler.sendMessage(msg);

                        // 发送通知
                        if (receiver != null) {
                            Intent intent = new Intent("com.hzp.demo.pause");
                            intent.putExtra("notifyId", downloadId);
                            sendBroadcast(intent);
                        }
                    }
                });
            }

            @Override
            public void onWorkThread() {
                // Uses the task's own reference, because pauseDownload sets the field to null
                // while this thread may still run.
                networkManager.downloadFile();
            }

            @Override
            public void onPost() {

            }
        }.execute();
    }

    /**
     * Takes the text after the last slash and URL-decodes it; for example
     * ".../files/game%20v2.apk" becomes "game v2.apk". getName drops any path part produced by
     * decoding. If decoding fails, the undecoded name is kept.
     */
    private String getApkName(String apkUrl) {
        int pos = apkUrl.lastIndexOf("/");
        String apkName = apkUrl.substring(pos + 1);

        try {
            apkName = new File(URLDecoder.decode(apkName,"utf-8")).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkName;
    }

    private boolean checkMD5(File file) {
        String targzMd5 = Utils.encrytionToMD5(file.getAbsolutePath());
        // An exact string comparison, so the expected MD5 must be written in the same form Utils
        // produces.
        return mApkInfo.getMd5().equals(targzMd5);
    }

    private void installPackage(File apkFile) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        // A file URI with the package MIME type lets the system package installer handle the
        // intent.
        it.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Required when starting an activity from a service context, which has no task of its own.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    private void showToast(final String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }


    /**
     * An in-process binder: bound clients cast it to IDownload, and each call runs directly on the
     * service.
     */
    private class SubDownloadService  extends Binder implements IDownload,Serializable{

        @Override
        public void setApkInfo(ApkInfo apkInfo) {
            DownloadService.this.setApkInfo(apkInfo);
        }

        @Override
        public void startDownload() {
            DownloadService.this.startDownload();
        }

        @Override
        public void pauseDownload() {
            DownloadService.this.pauseDownload();
        }

        @Override
        public void restartDownload() {
            DownloadService.this.restartDownload();
        }

        @Override
        public boolean checkTargetFile() {
            return DownloadService.this.checkTargetFile();
        }

        @Override
        public ApkInfo getApkInfo() {
            return DownloadService.this.getApkInfo();
        }

        @Override
        public int getState() {
            return DownloadService.this.getState();
        }
    }
}
