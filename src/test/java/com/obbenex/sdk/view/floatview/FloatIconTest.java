package com.obbenex.sdk.view.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evvetro.zzwz.bl.dkm.GameHost;
import com.evvetro.zzwz.bl.dkm.MainActivity;
import com.evvetro.zzwz.bl.dkm.R;
import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.obbenex.sdk.activity.DkmPersoncenter;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.floatview.widget.FloatContainer;
import com.obbenex.sdk.view.floatview.widget.GameFloatIcon;
import com.obbenex.sdk.view.floatview.widget.MenuLeft;
import com.obbenex.sdk.view.floatview.widget.MenuRight;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The floating icon on the game's window, driven by touches as a player would, and the pages of
 * its side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {

    private static final String SDK_PAGE = "http://127.0.0.1:8080/sdk/open?page=";

    private ActivityController<MainActivity> game;

    @Before
    public void noUser() {
        // Each test starts logged out, so pages get empty user_id and token unless a test logs in.
        DkmUserModel.setLoginUserInfo(null);
    }

    /**
     * Null when the float is closed.
     */
    private FloatContainer container() {
        ViewGroup window = (ViewGroup) game.get().getWindow().getDecorView();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof FloatContainer) return (FloatContainer) window.getChildAt(i);
        }
        return null;
    }

    private GameFloatIcon icon() {
        return (GameFloatIcon) container().getChildAt(0);
    }

    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        icon().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap() {
        // Touches the icon's centre in window coordinates.
        float x = GameFloatModel.mFloatX + icon().width() / 2f;
        float y = GameFloatModel.mFloatY + icon().height() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent clickAndGetStarted(int buttonId, View menu) {
        menu.findViewById(buttonId).performClick();
        return shadowOf(game.get()).getNextStartedActivity();
    }

    private static String loadedUrl(Class<? extends Activity> page, Intent intent) {
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void dragDocksAtTheNearestEdgeHidesAfterThreeSecondsAndTapsBringItBackThenOpenTheMenu() throws Exception {
        game = GameHost.start("");
        int right = GameFloatModel.getInstance(null).getDisplayFrame().right;
        int width = icon().width();
        assertEquals(0, GameFloatModel.mFloatX);
        assertEquals(R.drawable.dkm_icon, drawableOf(icon()));

        float y = GameFloatModel.mFloatY + width / 2f;
        touch(MotionEvent.ACTION_DOWN, width / 2f, y);
        touch(MotionEvent.ACTION_MOVE, right / 2f + 40, y + 30);
        // While dragged, the icon keeps the grip point, so its left edge is the finger minus half
        // its width.
        assertEquals((int) (right / 2f + 40 - width / 2f), GameFloatModel.mFloatX);
        touch(MotionEvent.ACTION_UP, right / 2f + 40, y + 30);
        // Dropped again while the first glide runs: once docked, no glide is left to pull back
        // the icon held elsewhere.
        touch(MotionEvent.ACTION_DOWN, right / 2f + 40, y + 30);
        touch(MotionEvent.ACTION_MOVE, right / 2f + 80, y + 30);
        touch(MotionEvent.ACTION_UP, right / 2f + 80, y + 30);
        // A null timer means the glide to the edge has finished.
        GameHost.idleUntil(() -> icon().mTimer == null, 10000);
        assertEquals(right - width, GameFloatModel.mFloatX);
        touch(MotionEvent.ACTION_DOWN, right - width / 2f, y + 30);
        touch(MotionEvent.ACTION_MOVE, right / 2f, y + 30);
        // Real time for the drag's background work to post to the main looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) (right / 2f - width / 2f), GameFloatModel.mFloatX);
        touch(MotionEvent.ACTION_UP, right / 2f + 40, y + 30);
        GameHost.idleUntil(() -> icon().mTimer == null, 10000);
        assertEquals(right - width, GameFloatModel.mFloatX);

        // Still fully shown at 2.9 s; by 3.9 s it has slid 70% of its width past the edge and
        // shows the hide image.
        idleFor(2900);
        assertEquals(0f, icon().getTranslationX(), 0f);
        idleFor(1000);
        assertEquals(0.7f * width, icon().getTranslationX(), 0.01f);
        assertEquals(R.drawable.dkm_float_hide, drawableOf(icon()));

        // The first tap only brings a hidden icon back; the second opens the menu, on the right
        // for an icon docked right.
        tap();
        assertEquals(0f, icon().getTranslationX(), 0f);
        assertEquals(R.drawable.dkm_icon, drawableOf(icon()));
        assertNull(MenuRight.getInstance(null));
        tap();
        assertTrue(MenuRight.getInstance(null).isShowing());
        assertNull(MenuLeft.getInstance(null));

        // A configuration change dismisses the menu.
        game.configurationChange();
        assertFalse(MenuRight.getInstance(null).isShowing());
    }

    @Test
    public void menuBesideAnIconOnTheLeftOpensTheHomePageCustomerServiceAndForAUserTheGift() throws Exception {
        game = GameHost.start("");
        tap();
        tap();
        MenuLeft menu = MenuLeft.getInstance(null);
        assertTrue(menu.isShowing());
        game.pause().resume();
        assertFalse(menu.isShowing());

        tap();
        Intent home = clickAndGetStarted(R.id.dkm_rbtn_float_homepage_left, menu.getContentView());
        assertFalse(menu.isShowing());
        assertEquals("usercenter", home.getStringExtra("type"));
        assertEquals(SDK_PAGE + "usercenter&user_id=&token=", loadedUrl(DkmPersoncenter.class, home));

        tap();
        Intent kefu = clickAndGetStarted(R.id.dkm_rbtn_float_kefu_left, menu.getContentView());
        assertSame(DkmPersoncenter.class.getName(), kefu.getComponent().getClassName());
        assertEquals("kefu", kefu.getStringExtra("type"));

        tap();
        // Without a login the gift button starts nothing.
        assertNull(clickAndGetStarted(R.id.dkm_rbtn_float_gift_left, menu.getContentView()));
        // The space and the ampersand check the encoding: "u 1" becomes u+1 and "t&k" becomes
        // t%26k.
        DkmUserModel.setLoginUserInfo(new DkmUserInfo("u 1", "t&k"));
        tap();
        Intent gift = clickAndGetStarted(R.id.dkm_rbtn_float_gift_left, menu.getContentView());
        assertEquals(SDK_PAGE + "gift&user_id=u+1&token=t%26k", gift.getStringExtra("url"));
        assertEquals(gift.getStringExtra("url"), loadedUrl(DkmGoWebsiteActivity.class, gift));
    }

    @Test
    public void channel9130PicksItsIconHidesGiftAndOpensOnlineCustomerService() throws Exception {
        game = GameHost.start("9130");
        assertEquals(R.drawable.dkm_icon9130, drawableOf(icon()));
        tap();
        tap();
        View menu = MenuLeft.getInstance(null).getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.dkm_rbtn_float_gift_left).getVisibility());
        assertEquals(R.drawable.dkm_icon9130, drawableOf((ImageView) menu.findViewById(R.id.dkm_rbtn_float_head)));
        Intent kefu = clickAndGetStarted(R.id.dkm_rbtn_float_kefu_left, menu);
        assertEquals(DkmGoWebsiteActivity.class.getName(), kefu.getComponent().getClassName());
        assertEquals(SDK_PAGE + "kefuonline&user_id=&token=", kefu.getStringExtra("url"));
    }

    @Test
    public void closeFloatTakesTheIconOffAndShowFloatBringsItBackWhereItWasAlsoOnTheGamesNextActivity() {
        game = GameHost.start("");
        // The Y set here must survive closing and showing the float.
        GameFloatModel.getInstance(null).updateFloatViewXY(0, 200);
        FloatManager.getInstance().closeFloat();
        assertNull(container());
        FloatManager.getInstance().showFloat(game.get());
        assertEquals(200, GameFloatModel.mFloatY);
        assertEquals(R.drawable.dkm_icon, drawableOf(icon()));
        game.destroy();
        assertNull(container());

        // The game started again in the same process, the SDK's statics kept.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(200, ((ViewGroup.MarginLayoutParams) icon().getLayoutParams()).topMargin);
        assertEquals(R.drawable.dkm_icon, drawableOf(icon()));
        tap();
        tap();
        assertTrue(MenuLeft.getInstance(null).isShowing());
    }
}
