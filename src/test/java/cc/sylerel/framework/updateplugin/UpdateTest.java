package cc.sylerel.framework.updateplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evvetro.zzwz.bl.dkm.GameHost;
import com.evvetro.zzwz.bl.dkm.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app update as the game starts it: MyActivity from its start, the dialog's own button, and
 * DownloadService bound as the host would bind it. A local server serves the APK with Range.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The server writes the APK in pieces of this size, flushing and sleeping between them, so a
     * pause can land partway through: 64 KiB is 32 pieces.
     */
    private static final int CHUNK = 2048;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seeded with 7, so the bytes and their MD5 are the same on every run.
     */
    private final byte[] apk = new byte[64 * 1024];
    /**
     * The handler runs on the server's pool threads while the test thread reads the list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile because tests change these while a server thread is serving.
     */
    private volatile int chunkDelayMs = 0;
    private volatile int status = 206;
    private HttpServer server;
    private String url;
    private MyActivity activity;

    @Before
    public void serveApk() throws IOException {
        // Port 0 lets the system pick a free port; the URL is built from the port actually bound.
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Every request is recorded, the 404s too, so the list's size counts download attempts
            // as well as their ranges.
            ranges.add(range);
            if (status == 404) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
            // The app is expected to ask for both ends, "bytes=from-to"; the groups are read only
            // after matches().
            m.matches();
            // 200: the server ignores the Range and sends the whole file
            int from = status == 200 ? 0 : Integer.parseInt(m.group(1));
            int to = Integer.parseInt(m.group(2));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            // The length is inclusive of both ends, e.g. bytes=0-65535 is 65536 bytes.
            exchange.sendResponseHeaders(status, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int pos = from; pos <= to; pos += CHUNK) {
                    // The last piece is cut to what is left, so the response never runs past "to".
                    out.write(apk, pos, Math.min(CHUNK, to + 1 - pos));
                    out.flush();
                    Thread.sleep(chunkDelayMs);
                }
            } catch (IOException | InterruptedException e) {
                // the app paused and closed the connection
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";

        // The plugin keeps its state in statics, so each test starts from no dialog, no receiver
        // and no download callback.
        DialogManager.dialogInfo = null;
        BaseActivity.count = 1;
        BaseActivity.isStart = false;
        BaseActivity.isClose = false;
        BaseActivity.networkReceiver = null;
        BaseActivity.iDownload = null;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Binds the real service first so the app's bindService gets its binder, then launches
     * MyActivity from the intent the game started, as on a device.
     */
    private void open(ApkInfo info) {
        MainActivity game = GameHost.start("").get();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        MyActivity.start(game, info);
        activity = Robolectric.buildActivity(MyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Runs the posted work, so the dialog is showing when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadProgressButton button() {
        return DialogManager.dialogInfo.getCustomDialogView().getDownloadButton();
    }

    private File saved() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "game.apk");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        GameHost.idleUntil(condition, 20000);
    }

    /**
     * Peeks so the wait does not consume the intent, then takes it, so the next call sees only
     * later starts.
     */
    private Intent awaitStarted() throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive; %032x restores leading zeros BigInteger drops.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private void assertInstallerOpened() throws Exception {
        Intent installer = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(saved()), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
        // A finished download leaves no temp file behind.
        assertFalse(Constant.TEMP_FILE.exists());
    }

    private void startAndPause() throws Exception {
        // At 40 ms a piece the whole file takes about 1.3 s, long enough for the second click to
        // pause it.
        chunkDelayMs = 40;
        open(new ApkInfo(1, 1, url, "", apk.length, "2", md5(apk)));
        button().performClick();
        await(() -> button().getText().toString().startsWith("下载中 "));

        button().performClick();
        await(() -> button().getState() == 2 && "暂停".equals(button().getText().toString()));
    }

    @Test
    public void downloadRunsToTheEndChecksTheMd5AndOpensTheInstaller() throws Exception {
        open(new ApkInfo(1, 1, url, "修复若干问题", apk.length, "2", md5(apk)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("修复若干问题", DialogManager.dialogInfo.getCustomDialogView().getContentView().getText().toString());
        assertTrue(DialogManager.dialogInfo.getCustomDialogView().getSizeView().getText().toString().endsWith("( v2 )"));

        button().performClick();
        assertInstallerOpened();
        // A fresh download asks for the whole file in one range.
        assertEquals("bytes=0-" + (apk.length - 1), ranges.get(0));
        await(() -> activity.isFinishing());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseAndResumeGoOnFromTheTempFilePosition() throws Exception {
        startAndPause();
        // The temp file holds the paused byte position as text.
        int paused = Integer.parseInt(new String(Files.readAllBytes(Constant.TEMP_FILE.toPath())).trim());
        assertTrue(paused > 0 && paused < apk.length);

        chunkDelayMs = 0;
        button().performClick();
        assertInstallerOpened();
        // The resume asks from exactly that position to the end.
        assertEquals("bytes=" + paused + "-" + (apk.length - 1), ranges.get(1));
    }

    @Test
    public void aFailedResumeWaitsAndRetriesAndAWholeFileIgnoringTheRangeIsWrittenFromTheStart() throws Exception {
        startAndPause();
        // The resume fails; then a 200 sends the whole file from byte 0, so the retry must
        // overwrite rather than append.
        status = 404;
        button().performClick();
        await(() -> "等待连接中...".equals(button().getText().toString()));
        chunkDelayMs = 0;
        status = 200;
        // the retry 3 s later
        assertInstallerOpened();
    }

    @Test
    public void wrongMd5DeletesTheFileAndTheForcedUpdateRetriesThenOpensTheWebsite() throws Exception {
        // This MD5 never matches, so every finished download fails the check.
        open(new ApkInfo(2, 1, url, "", apk.length, "2", "0123456789abcdef0123456789abcdef"));
        button().performClick();
        // One download and one retry.
        await(() -> ranges.size() == 2);
        assertTrue(ShadowToast.showedToast("正在为您重新下载。"));

        Intent website = awaitStarted();
        // No user is logged in, so the website page gets empty user_id and token.
        assertEquals(Uri.parse("http://127.0.0.1:8080/sdk/open?page=website&user_id=&token="), website.getData());
        assertFalse(saved().exists());
        assertEquals("重新下载", button().getText().toString());
        assertEquals(0, button().getState());
    }

    @Test
    public void noUpdateOrTheSameVersionClosesAtOnce() {
        // Both cases close without a dialog; the last assert covers both opens.
        open(new ApkInfo(0, 1, url, "", apk.length, "2", ""));
        assertTrue(activity.isFinishing());
        open(new ApkInfo(1, 1, url, "", apk.length, "1", ""));
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void browserTypeOpensTheUrlAndTheCloseIconCancels() throws Exception {
        open(new ApkInfo(1, 2, "http://127.0.0.1:8080/game.html", "", apk.length, "2", ""));
        button().performClick();
        assertEquals(Uri.parse("http://127.0.0.1:8080/game.html"), awaitStarted().getData());

        DialogManager.dialogInfo.getCustomDialogView().getCloseView().performClick();
        assertTrue(activity.isFinishing());
        // The browser type never requests the APK.
        assertTrue(ranges.isEmpty());
    }
}
