/*
 * Entry screen of the update flow. start stores the ApkInfo in the shared static field and
 * launches this activity. init either finishes at once or starts and binds DownloadService,
 * registers the network receiver and shows the update dialog. onDestroy relaunches the activity
 * unless isClose is set, so every exit path must set it first.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cc.sylerel.openapi.AkSDK;

public class MyActivity extends BaseActivity {

    /**
     * 游戏检查到更新后调用：保存更新信息并打开更新界面
     */
    public static void start(Activity activity, ApkInfo apkInfo) {
        // Must be set before the launch, because init reads it as soon as onCreate runs.
        mApkInfo = apkInfo;
        activity.startActivity(new Intent(activity, MyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    void init() {
        // Update types 0 and 3 show nothing; isClose is set first so onDestroy does not reopen the
        // activity.
        if (mApkInfo.getUpdateType() == 0 || mApkInfo.getUpdateType() == 3) {
            isClose = true;
            finish();
        }else{
            mainHandler = new MainHandler(this);
            sc = new MyServiceConnection();

            //绑定服务
            final Activity activity = AkSDK.getInstance().getActivity();
            Intent intent = new Intent(activity, DownloadService.class);
            // Starting the service before binding keeps it alive after this activity unbinds or is
            // destroyed.
            activity.startService(intent);
            boolean isRunning = activity.bindService(intent, sc, Service.BIND_AUTO_CREATE);
            System.out.println("bindService : -> " + isRunning);

            // 匹配版本号
            if (!equalsVersion(mApkInfo.getVersion())) {
                // 注册网络变化器
                if (networkReceiver == null ){
                    networkReceiver = new NetworkReceiver();
                    IntentFilter inf = new IntentFilter();
                    inf.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    activity.registerReceiver(networkReceiver, inf);
                }

                // 显示更新对话框
                showUpdateDialog();
            }else{
                isClose = true;
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("MyActivity -> onDestroy");
        if (!isClose) {
            // Relaunches the update screen, so it cannot be closed without isClose.
            Intent intent = new Intent(this,MyActivity.class);
            startActivity(intent);
        }
    }
}
