/*
 * Builds the non-cancelable update dialog and wires its download and close controls. One
 * CustomDialogView is created on the first call, filled from BaseActivity.mApkInfo and cached in
 * the static dialogInfo. Later calls reuse that view and only rebind the listeners to the new
 * activity. Clicks on the download button drive BaseActivity.iDownload according to the button's
 * current state. The close control either sends the user to the home screen and ends the process,
 * or pauses the download and finishes the activity.
 */
package cc.sylerel.framework.updateplugin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.openapi.AkSDK;

abstract class DialogManager {

    /**
     * Shared by every activity instance; null until the first getDialog call, and that null test
     * alone decides whether the view is built or reused.
     */
    static DialogInfo dialogInfo;

    public static AlertDialog getDialog(final BaseActivity baseActivity){
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        CustomDialogView dialogView;
        // On reuse the listeners are set again because they capture the activity passed in here;
        // the text and progress stay as the view last had them.
        if (dialogInfo != null){
            dialogView = dialogInfo.getCustomDialogView();
            setDialogClickListener(baseActivity,dialogView.getDownloadButton(),dialogView.getCloseView());
        }else{
            dialogInfo = new DialogInfo();
            dialogView = new CustomDialogView(AkSDK.getInstance().getActivity().getApplicationContext(),AkSDK.getInstance().getActivity());
            dialogInfo.setCustomDialogView(dialogView);

            TextView tv_content = dialogView.getContentView();
            TextView tv_size = dialogView.getSizeView();
            final DownloadProgressButton downloadButton = dialogView.getDownloadButton();
            final ImageView closeView = dialogView.getCloseView();

            tv_content.setText(BaseActivity.mApkInfo.getContent());
            // Appends to the size view's existing text, giving for example its label followed by a
            // formatted size such as "12 MB ( v1.2 )". This branch runs only once per cached view,
            // so the suffix is never appended twice.
            tv_size.setText(tv_size.getText() + Formatter.formatFileSize(baseActivity, BaseActivity.mApkInfo.getApkSize()) + " ( v"+BaseActivity.mApkInfo.getVersion() +" )");

            downloadButton.setShowBorder(false);
            downloadButton.setCurrentText("安装");
            // The 0 to 100 range matches the whole-number percent that DownloadService sends as
            // arg1 of STATE_DOWNLOAD messages.
            downloadButton.setMaxProgress(100);
            downloadButton.setMinProgress(0);
            downloadButton.setProgress(0);

            setDialogClickListener(baseActivity,downloadButton,closeView);

        }

        // A view can have only one parent, and adding an attached view throws. The cached view may
        // still sit in the container of an earlier dialog, so that container is emptied before
        // setView.
        ViewGroup parent = (ViewGroup) dialogView.getParent();
        if (parent != null){
            parent.removeAllViewsInLayout();
        }
        builder.setView(dialogView);
        // The back key and outside touches do not dismiss the dialog, so the close view is the
        // only way out of it.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        SystemClock.sleep(10);
        return  alertDialog;
    }

    private static void setDialogClickListener(final BaseActivity baseActivity, final DownloadProgressButton downloadButton, final ImageView closeView) {
        // 下载按钮
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = downloadButton.getState();
                switch (state){
                    case 0: // 开始
                        // Type 2 hands the URL to the browser and never starts the in-app
                        // download.
                        if (BaseActivity.mApkInfo.getType() == 2 ) {
                            baseActivity.openBrowser(BaseActivity.mApkInfo.getUrl());
                        }else{
                            // 验证目标文件的md5是否相同
                            if ( !BaseActivity.iDownload.checkTargetFile()) {
                                // checkTargetFile installs an existing file whose MD5 matches and
                                // returns true, and then nothing else happens here. Only a false
                                // result starts the download, and the close view is hidden while
                                // it runs.
                                downloadButton.setState(1);
                                downloadButton.setCurrentText("正在建立连接");
                                downloadButton.setShowBorder(true);
                                closeView.setVisibility(ImageView.INVISIBLE);
                                BaseActivity.isStart = true;
                                BaseActivity.iDownload.startDownload();
                            }
                        }
                        break;
                    case 1: // 下载中
                        // Pausing shows the close view again; the worker stops after its current
                        // chunk.
                        closeView.setVisibility(ImageView.VISIBLE);
                        BaseActivity.iDownload.pauseDownload();
                        break;
                    case 2: // 暂停或 下载失败
                        int networkState = Utils.getNetWorkState(baseActivity);
                        // With a network state of 0 the button stays in state 2 and shows a
                        // waiting label, and no download call is made. isStart is set to true in
                        // both branches.
                        if (networkState == 0) {
                            downloadButton.setState(2);
                            downloadButton.setCurrentText("等待连接中...");
                            BaseActivity.isStart = true;
                        }else{
                            downloadButton.setCurrentText("正在建立连接");
                            downloadButton.setState(1);
                            closeView.setVisibility(ImageView.INVISIBLE);
                            BaseActivity.isStart = true;
                            BaseActivity.iDownload.restartDownload();
                        }
                        break;
                }


            }
        });
        // 关闭按钮
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyActivity.onDestroy relaunches the activity unless isClose is true, so isClose
                // must be set before finish or exit.
                BaseActivity.isClose = true;

                if (BaseActivity.mApkInfo.getUpdateType() == 2) { // 强制更新
                    // A forced update cannot be dismissed into the game: the user is sent to the
                    // home screen and the process is terminated.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    baseActivity.startActivity(home);
                    System.exit(0);
                }else{
                    if (BaseActivity.mApkInfo.getType() == 1) baseActivity.showMsg("取消更新");
                    // Pausing before finish leaves the byte offset saved, so a later start resumes
                    // from it.
                    BaseActivity.iDownload.pauseDownload();
                    baseActivity.finish();
                }
            }
        });
    }
}
