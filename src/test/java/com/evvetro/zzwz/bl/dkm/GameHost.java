package com.evvetro.zzwz.bl.dkm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.view.floatview.FloatManager;
import com.obbenex.sdk.view.floatview.widget.MenuLeft;
import com.obbenex.sdk.view.floatview.widget.MenuRight;

/**
 * Starts the game as the device would, after clearing the SDK's process-wide singletons that an
 * earlier test in the same Robolectric sandbox left behind.
 */
public final class GameHost {

    /**
     * Earlier tests in the sandbox leave these singletons set; clearing them makes this start
     * build fresh ones.
     */
    public static ActivityController<MainActivity> start(String channel) {
        setStatic(FloatManager.class, "ourInstance", null);
        setStatic(PlatformConfig.class, "instance", null);
        setStatic(MenuLeft.class, "sDialog", null);
        setStatic(MenuRight.class, "sDialog", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The channel setting is the config asset's, read through the game's activity.
        AkSDK.getInstance().init(controller.get());
        ((Properties) get(PlatformConfig.getInstance(), "mData")).setProperty("AK_NOMARKED", channel);
        return controller.setup();
    }

    /** Runs the main looper while background threads post to it, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // Wall-clock time, since Robolectric's clock does not move while the test waits.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the background threads time to post before the looper is idled again.
            Thread.sleep(10);
        }
    }

    /**
     * Reflection failures become assertion errors, so a renamed field fails the test at this name.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Object owner, String name) {
        try {
            // Looks only in the owner's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
