/*
 * Operations a bound client uses to drive the update download; the service binder forwards each
 * call.
 */
package cc.sylerel.framework.updateplugin;

public interface IDownload {

    public void setApkInfo(ApkInfo apkInfo) ;
    public void startDownload();
    public void pauseDownload();
    public void restartDownload();
    public boolean checkTargetFile();

    public ApkInfo getApkInfo();
    public int getState();
}
