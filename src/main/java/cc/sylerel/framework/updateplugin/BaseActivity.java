/*
 * Base class for the update-plugin activity; MainHandler is built from a MyActivity. It drives the
 * update dialog's download button from state messages. Most state is static and shared.
 * MyServiceConnection supplies the download binder iDownload and passes it mApkInfo. MainHandler
 * runs on the main looper and reads DialogManager.dialogInfo to update the button and close icon
 * for each state code. onCreate fixes the temp download path in Constant.TEMP_FILE, and onDestroy
 * drops mainHandler and dismisses the dialog. The count and isStart fields decide whether a failed
 * download restarts, opens a website, or offers a manual retry.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

abstract class BaseActivity extends Activity {

    /**
     * Shared across instances and cleared in onDestroy.
     */
    static MainHandler mainHandler;

    /**
     * These are the message codes handled by MainHandler. STATE_FAIL here is distinct from
     * NetworkManager.STATE_FAIL, which is the download state returned by iDownload.getState().
     */
    static final int STATE_FAIL = 0; // 下载失败
    static final int STATE_DOWNLOAD = 1; // 正在下载
    static final int STATE_PAUSE = 2; // 下载暂停
    static final int STATE_COMPLETE = 3; // 下载完毕
    static final int STATE_NETWORK = 4; // 网络变化
    /**
     * Set by MyServiceConnection when the download service binds; null before that.
     */
    static IDownload iDownload;
    static NetworkReceiver networkReceiver;
    static MyServiceConnection sc;
    static ApkInfo mApkInfo;
    /**
     * STATE_PAUSE acts only while this is true and clears it, STATE_NETWORK restarts only while it
     * is true, and the first forced-update retry sets it again.
     */
    static boolean isStart = false;
    /**
     * Set just before the handler finishes the activity after a completed download.
     */
    static boolean isClose = false;
    /**
     * Retry counter for failed forced updates (update type 2) in STATE_COMPLETE. At 1, the
     * download restarts and the counter becomes 2; at 2, the website is opened instead.
     */
    static int count = 1;
    
    /**
     * Per instance, unlike the static state; dismissed in onDestroy.
     */
    AlertDialog mAlertDialog;	
    
    /**
     * Bound to the main looper, so button updates run on the UI thread whichever thread sends the
     * message. The activity is held weakly so the static handler does not keep a destroyed
     * activity alive.
     */
    static class MainHandler extends Handler implements Serializable {

        WeakReference<BaseActivity> wr;

        public MainHandler(MyActivity activity) {
            super(Looper.getMainLooper());
            wr = new WeakReference<BaseActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            // wr.get() returns null once the activity has been collected; STATE_DOWNLOAD and
            // STATE_PAUSE touch only the button, not ma.
            final BaseActivity ma = wr.get();
            // The button is looked up on every message, so DialogManager.dialogInfo must already
            // hold a view when any message arrives.
            final DialogInfo dialogInfo = DialogManager.dialogInfo;
            final DownloadProgressButton downloadButton = dialogInfo
                    .getCustomDialogView().getDownloadButton();
            switch (msg.what) {
                case STATE_DOWNLOAD:
                    downloadButton.setState(1); // STATE_DOWNLOADING
                    // arg1 carries the progress value drawn with the "下载中" text.
                    downloadButton.setProgressText("下载中", msg.arg1);
                    break;
                case STATE_PAUSE:
                    if (isStart) {
                        downloadButton.setState(2);
                        downloadButton.setCurrentText("暂停");
                        isStart = false;

                    }
                    break;

                case STATE_NETWORK:// 正在使用数据网络下载。
                    if (isStart && null != iDownload && Utils.getNetWorkState(ma) != 0) {
                        // 网络类型　无网络＝0,Wifi网络＝1,数据网络＝2
                        if (Utils.getNetWorkState(ma) == 2)
                            ma.showMsg("正在使用数据网络下载。");
                        // A download that failed is restarted once the network comes back.
                        if (iDownload.getState() == NetworkManager.STATE_FAIL) {
                            iDownload.restartDownload();

                            if (dialogInfo.getCustomDialogView() != null)
                                dialogInfo.getCustomDialogView().getCloseView().setVisibility(View.INVISIBLE);
                        }
                    }
                    break;

                case STATE_FAIL:
                    downloadButton.setState(2);// STATE_CONNECT
                    downloadButton.setCurrentText("等待连接中...");
                    // With the network present, one re-check is made after 3000 ms and the
                    // download restarts if it is still in NetworkManager.STATE_FAIL.
                    if (Utils.getNetWorkState(AkSDK.getInstance().getActivity()) == 0) {
                        ma.showMsg("已断开网络");
                    } else {
                        // The TimerTask runs on the Timer's own thread, not the main looper, and
                        // cancels the timer in every branch, so it fires at most once.
                        final Timer t = new Timer();
                        t.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (Utils.getNetWorkState(AkSDK.getInstance().getActivity()) == 0) {
                                    t.cancel();

                                } else {
                                    if (iDownload.getState() != NetworkManager.STATE_FAIL) {
                                        t.cancel();
                                    } else {
                                        iDownload.restartDownload();
                                        t.cancel();
                                    }
                                }

                            }
                        }, 3000);
                    }
                    // On every failure the close icon is shown so the user can leave the dialog.
                    dialogInfo.getCustomDialogView().getCloseView().setVisibility(View.VISIBLE);
                    break;
                case STATE_COMPLETE:// 下载完毕
                    // msg.obj must be a Boolean telling whether the download succeeded.
                    boolean success = (boolean) msg.obj;
                    // Type 2 and failed goes through the count retries; type 2 and succeeded shows
                    // 安装; type 1 and failed shows 重新下载. Any other case (type 1 succeeded, or any
                    // other type) sets isClose and finishes.
                    if (mApkInfo.getUpdateType() == 2 && !success) {
                        if (count == 1) {
                            ma.showMsg("正在为您重新下载。");
                            downloadButton.setCurrentText("准备重新下载中...");
                            downloadButton.setMaxProgress(100);
                            downloadButton.setMinProgress(0);
                            downloadButton.setProgress(0);
                            downloadButton.setState(1);
                            isStart = true;
                            dialogInfo.getCustomDialogView().getCloseView().setVisibility(View.INVISIBLE);
                            // The counter moves to 2 after this restart, so the next failure takes
                            // the website branch.
                            iDownload.startDownload();
                            count++;
                        } else if (count == 2) {
                            // The URL from dkmHttp.SdkOpenUrl is opened through openBrowser, and
                            // the button is reset to a bordered manual-retry state.
                            String url = dkmHttp.SdkOpenUrl("", "",
                                    "website");
                            ma.openBrowser(url);

                            downloadButton.setCurrentText("重新下载");
                            downloadButton.setMaxProgress(100);
                            downloadButton.setMinProgress(0);
                            downloadButton.setProgress(0);
                            downloadButton.setState(0);
                            downloadButton.setShowBorder(true);
                            dialogInfo.getCustomDialogView().getCloseView().setVisibility(View.VISIBLE);
                        } else {

                            downloadButton.setCurrentText("重新下载");
                            downloadButton.setMaxProgress(100);
                            downloadButton.setMinProgress(0);
                            downloadButton.setProgress(0);
                            downloadButton.setState(0);
                            downloadButton.setShowBorder(true);
                            dialogInfo.getCustomDialogView().getCloseView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mApkInfo.getUpdateType() == 2) {
                            downloadButton.setCurrentText("安装");
                            downloadButton.setMaxProgress(100);
                            downloadButton.setMinProgress(0);
                            downloadButton.setProgress(0);
                            downloadButton.setState(0);
                            downloadButton.setShowBorder(false);
                            dialogInfo.getCustomDialogView().getCloseView().setVisibility(View.VISIBLE);
                        } else if (mApkInfo.getUpdateType() == 1 && !success) {
                            downloadButton.setCurrentText("重新下载");
                            downloadButton.setMaxProgress(100);
                            downloadButton.setMinProgress(0);
                            downloadButton.setProgress(0);
                            downloadButton.setState(0);
                            downloadButton.setShowBorder(true);
                            dialogInfo.getCustomDialogView().getCloseView().setVisibility(View.VISIBLE);
                        } else {
                            isClose = true;
                            ma.finish();
                        }
                    }
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println(mApkInfo);
        // The temp file name is created once and kept in shared preferences, so later launches
        // reuse the same file under external storage. The first launch builds it from the current
        // milliseconds plus ".path", e.g. 123456789.path.
        String tempFile = Utils.getSharePreValue(this, "tempFile");
        if (TextUtils.isEmpty(tempFile)) {
            tempFile = System.currentTimeMillis() + ".path";
            Utils.setSharePreContent(this, "tempFile", tempFile);
        }
        Constant.TEMP_FILE = new File(Environment.getExternalStorageDirectory(),
                tempFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static handler lets a new instance install its own; dismissing the dialog
        // keeps its window from outliving the activity.
        mainHandler = null;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog.cancel();
        }
    }

    /**
     * Compares the given string with the installed versionCode as text, so "12" matches 12 but
     * "012" does not. If the package lookup fails, it shows a toast and still returns true.
     */
    public boolean equalsVersion(String versionCode) {
        boolean isEquals = true;
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            if (!versionCode.equals(info.versionCode + "")) {
                isEquals = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            showMsg("获取版本信息失败");
        }
        return isEquals;
    }

    protected void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts an ACTION_VIEW intent for the URL; if no app can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    protected void openBrowser(String str) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(str);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * DialogManager builds the dialog; the instance is kept so onDestroy can dismiss it.
     */
    void showUpdateDialog() {
        mAlertDialog = DialogManager.getDialog(this);
        mAlertDialog.show();
    }

    /**
     * onServiceConnected casts the binder to IDownload, so the bound service must return such a
     * binder. It then hands the binder the current mApkInfo.
     */
    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iDownload = (IDownload) service;
            iDownload.setApkInfo(mApkInfo);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
