/*
 * Holds the CustomDialogView that BaseActivity's handler reads to update the download button and
 * close icon.
 */
package cc.sylerel.framework.updateplugin;

public class DialogInfo {

    private CustomDialogView customDialogView;

    public CustomDialogView getCustomDialogView() {
        return customDialogView;
    }

    public void setCustomDialogView(CustomDialogView customDialogView) {
        this.customDialogView = customDialogView;
    }
}
