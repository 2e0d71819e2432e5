/*
 * Package-private static helpers: the current network type, string values in a private preferences
 * file, a file's MD5 digest, and a close that swallows errors.
 */
package cc.sylerel.framework.updateplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

class Utils {

    private static final String SHARE_PRE_NAME = "updateplugin";

    /**
     * 网络类型　无网络＝0,Wifi网络＝1,数据网络＝2
     */
    static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives 0. Any connected non-Wi-Fi type,
        // such as mobile data or Ethernet, gives 2.
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    static String getSharePreValue(Context context, String key) {
        // A missing key reads as an empty string, never null, so an unset key looks the same as a
        // stored empty value.
        return sharePre(context).getString(key, "");
    }

    static void setSharePreContent(Context context, String key, String value) {
        // apply writes to disk in the background, but a read in the same process right after
        // already sees the new value.
        sharePre(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences sharePre(Context context) {
        return context.getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 文件的 md5（小写十六进制），读取失败时为空串
     */
    static String encrytionToMD5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // The file is read in 8 KiB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns each signed byte into 0..255 so it prints as exactly two hex
                // digits, for example -1 becomes ff. The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file, an unreadable file or no MD5 provider, is
            // printed and reported as an empty string instead of thrown.
            return "";
        } finally {
            // Runs on both the success and the failure path. in is still null if opening the file
            // failed, and closeStream accepts that.
            closeStream(in);
        }
    }

    static void closeStream(Closeable closeable) {
        // A null argument is ignored, and an error while closing is printed rather than thrown.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
