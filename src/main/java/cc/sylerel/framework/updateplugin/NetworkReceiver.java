/*
 * Forwards each connectivity-change broadcast to MyActivity.mainHandler as a STATE_NETWORK
 * message; the message is dropped while no handler exists.
 */
package cc.sylerel.framework.updateplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Message msg = Message.obtain();
        msg.what = BaseActivity.STATE_NETWORK;
        if (MyActivity.mainHandler != null) MyActivity.mainHandler.sendMessage(msg);
    }
}
