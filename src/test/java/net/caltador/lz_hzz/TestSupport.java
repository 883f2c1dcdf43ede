package net.caltador.lz_hzz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.helper.DBHelper;
import net.caltador.lz_hzz.utils.SpUtils;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared by the tests: the backend stand-in (one per JVM, seed reloaded per test) and waiting helpers. */
public final class TestSupport {

    public static final Backend BACKEND;

    static {
        try {
            BACKEND = Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Config reads these when it is first loaded
        System.setProperty("lzhzz.host", BACKEND.host());
        System.setProperty("lzhzz.update", BACKEND.host() + "/htmarket/");
    }

    private TestSupport() {
    }

    /** Fresh stand-in state and app statics, for the start of each test. */
    public static Backend backend() throws Exception {
        BACKEND.reset();
        MyApplication.activities.clear();
        // singletons that would keep the previous test's preferences and database
        for (Class<?> c : new Class<?>[]{SpUtils.class, DBHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        return BACKEND;
    }

    /** The stand-in answers the next request to this path with 404, as a failing server would, and then as before. */
    public static void failOnce(String path) {
        Backend.Route[] kept = new Backend.Route[1];
        kept[0] = BACKEND.route(path, req -> {
            BACKEND.route(path, kept[0]);
            return null;
        });
    }

    /** Scrolls to the end of the list and drags it up past the footer, as a finger would. */
    public static void pullUp(PullToRefreshScrollView sv) {
        ScrollView inner = sv.getRefreshableView();
        inner.scrollTo(0, inner.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        float x = sv.getWidth() / 2f, y = sv.getHeight() - 5;
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            sv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** A pull-up whose request to this path fails ends the pull; then a second pull-up, which should get the same page. */
    public static void failedPullUpThenAgain(PullToRefreshScrollView sv, String path) {
        failOnce(path);
        pullUp(sv);
        awaitToast("无法访问服务");
        assertFalse(sv.isRefreshing());
        pullUp(sv);
    }

    /** Idles the main looper (where HTTP callbacks arrive) until done, or fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the latest toast says text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static long lastClick;

    /** Lets the app's and xUtils' double-click guards (which read the wall clock) pass since the last tap. */
    public static void pastGuard() {
        long wait = lastClick + 550 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastClick = System.currentTimeMillis();
    }

    /** Clicks a view as a person would, past the app's double-click guard. */
    public static void click(View v) {
        pastGuard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static View findText(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    /** The texts of every shown TextView under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
