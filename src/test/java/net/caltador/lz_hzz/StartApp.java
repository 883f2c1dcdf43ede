/*
 * Starts the app under Robolectric for a person to watch rather than to check. It binds
 * LocationService by hand, grants every requested permission, and opens the login screen, signing
 * in when account and password properties are given. The taps property then drives it step by
 * step, typing into a view by id or tapping visible text, and follows each screen that opens. show
 * prints every screen's texts and latest toast and saves a PNG. settle advances the main looper
 * between steps so replies and posted work can land.
 */
package net.caltador.lz_hzz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start (not a test; surefire's default patterns leave it out): the backend stand-in
 * on 127.0.0.1, the launcher screen under Robolectric, its visible texts printed and a screenshot
 * saved. With -Daccount and -Dpassword it signs in through the login screen and shows what follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Touching TestSupport.BACKEND runs its static setup, which starts the backend and sets
        // the lzhzz.host property before the app reads it.
        System.out.println("backend stand-in: " + TestSupport.BACKEND.host());
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the host's part: Robolectric creates no bound service itself
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        // Any bindService for LocationService then receives the binder from this one created
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.get().onBind(new Intent(app, LocationService.class)));

        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        // With no account set the screen stays on login.
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            ((EditText) screen.findViewById(R.id.et_username)).setText(account);
            ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
            TestSupport.click(screen.findViewById(R.id.rl_login));
            Activity login = screen;
            // Sign-in ends on any of three outcomes: a started screen, the login screen finishing,
            // or a toast such as an error.
            TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing()
                    || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
            settle();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
            }
        }
        // -Dtaps="功能,事件处理": visible texts tapped one after the other, following the screens they open
        for (String text : System.getProperty("taps", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            show(screen);
            int eq = text.indexOf('=');
            // An entry of the form id=text, e.g. "et_search=西大", types into that view; eq must be
            // above 0, and a name that is no id makes getIdentifier return 0, so the entry is
            // tapped as text.
            int id = eq > 0 ? screen.getResources().getIdentifier(text.substring(0, eq), "id", screen.getPackageName()) : 0;
            if (id != 0) {
                System.out.println("type: " + text);
                ((android.widget.TextView) screen.findViewById(id)).setText(text.substring(eq + 1));
                continue;
            }
            System.out.println("tap: " + text);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Text in a showing dialog wins over the screen, so chooser items can be tapped.
            View v = dialog != null && dialog.isShowing() ? TestSupport.findText(dialog.getWindow().getDecorView(), text) : null;
            if (v == null) {
                v = TestSupport.findText(screen, text);
            }
            if (v == null) {
                throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName());
            }
            tap(v);
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent naming a component becomes the new screen; one without, such as a route
            // URI, is only printed.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
            } else if (next != null) {
                System.out.println("intent: " + next);
            }
        }
        show(screen);
    }

    /** Taps v: a list row through its list, else the nearest clickable view. */
    private static void tap(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // A view inside a list is tapped as its row; otherwise the first clickable ancestor is
            // clicked, and with none nothing happens.
            if (c.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable()) {
                TestSupport.click(c);
                return;
            }
        }
    }

    private static void settle() {
        // Thirty rounds advance about 3 s of looper time; the short real sleeps give other threads
        // time to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        View root = screen.getWindow().getDecorView();
        for (String t : TestSupport.texts(root)) {
            System.out.println("  " + t);
        }
        // The bitmap takes the decor view's size, fixed by the class's screen qualifiers, and
        // NATIVE graphics mode draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the activity, so showing the same screen twice overwrites its file.
        File out = new File("target/start-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
