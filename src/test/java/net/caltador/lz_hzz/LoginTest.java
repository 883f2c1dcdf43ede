/*
 * Robolectric tests of the login screen, run against a Backend from TestSupport whose db and
 * routes a test may change to shape the answers. open builds LoginActivity, runs the main looper
 * for a second and checks that the login layout shows. signIn fills account and password and taps
 * the login button. The tests then wait on started activities, toasts, dialogs or stored
 * preferences. They also check what SpUtils keeps for the next start.
 */
package net.caltador.lz_hzz;

import static net.caltador.lz_hzz.TestSupport.await;
import static net.caltador.lz_hzz.TestSupport.awaitToast;
import static net.caltador.lz_hzz.TestSupport.click;
import static net.caltador.lz_hzz.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.activity.MainActivity;
import net.caltador.lz_hzz.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

/** Sign-in and the update prompt on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Fetched before any screen is built; edits a test makes to its db or routes change what
        // that test's screens receive.
        backend = TestSupport.backend();
        // the user has answered the permission request of an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private static LoginActivity open() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Running the looper for a second lets work posted with a delay during setup finish before
        // the layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginLayout).getVisibility());
        return a;
    }

    private static void signIn(LoginActivity a, String account, String password) {
        ((EditText) a.findViewById(R.id.et_username)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        click(a.findViewById(R.id.rl_login));
    }

    @Test
    public void loginScreenShowsAccountPasswordAndButton() {
        LoginActivity a = open();
        assertTrue(a.findViewById(R.id.et_username).isShown());
        assertTrue(a.findViewById(R.id.et_password).isShown());
        assertTrue(a.findViewById(R.id.rl_login).isShown());
    }

    @Test
    public void rightPasswordOpensMainAndStoresTheAccountForTheNextStart() {
        LoginActivity a = open();
        signIn(a, "zhangsan", "123456");
        // peek leaves the intent queued so that the get on the next line can take it and check its
        // class.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        SpUtils sp = SpUtils.getInstance(a);
        assertEquals("张三", sp.getString("user_name", ""));
        assertEquals("u1", sp.getString("user_id", ""));
        assertEquals("7", sp.getString("position_level", ""));
        // river_list is stored as JSON text; only the presence of the river with sid r2 is
        // checked.
        assertTrue(sp.getString("river_list", "").contains("\"sid\":\"r2\""));

        // A second LoginActivity in the same application reads the stored account, showing that it
        // outlives the first screen.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) next.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStays() {
        LoginActivity a = open();
        signIn(a, "zhangsan", "wrong");
        awaitToast("用户名或密码错误");
        // After a refusal, no activity is started and the screen stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // a refusal that carries no message is still a refusal
        backend.route("/api/app/LoginPhone", req -> Backend.fail(""));
        signIn(a, "zhangsan", "123456");
        // Taken right after the tap, so this is the dialog shown while the sign-in request runs.
        Dialog pd = ShadowDialog.getLatestDialog();
        await(() -> !pd.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyAccountAsksForIt() {
        LoginActivity a = open();
        ((EditText) a.findViewById(R.id.et_password)).setText("123456");
        // Only the password is filled; the account field stays empty.
        click(a.findViewById(R.id.rl_login));
        awaitToast("请输入帐号");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void newerVersionPromptsAndOpensTheDownloadPage() {
        // Raising the server's version above 1 makes the login screen prompt for an update when it
        // opens.
        backend.db.getAsJsonObject("version").addProperty("version", 2);
        LoginActivity a = open();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(findText(d.getWindow().getDecorView(), "版本升级提示") != null);
        click(findText(d.getWindow().getDecorView(), "确定"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The download page is opened through ACTION_VIEW; only its .html ending is checked.
        assertTrue(browser.getData().toString().endsWith(".html"));

        // Opening a new screen checks that the prompt comes back on each start and that 取消 closes
        // it without starting anything.
        LoginActivity again = open();
        // Waiting for a dialog other than d makes sure d2 belongs to the new screen.
        await(() -> ShadowDialog.getLatestDialog() != d);
        Dialog d2 = ShadowDialog.getLatestDialog();
        click(findText(d2.getWindow().getDecorView(), "取消"));
        assertFalse(d2.isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNoPrompt() {
        // Precondition: the server's version is still 1, so no prompt is expected.
        assertEquals(1, backend.db.getAsJsonObject("version").get("version").getAsInt());
        LoginActivity a = open();
        // the answer has been read once its apk file name is stored
        await(() -> "lzhzz_1.apk".equals(SpUtils.getInstance(a).getString("apkfile", "")));
        // Checked only after the answer is in, so a missing dialog means no prompt rather than a
        // slow reply.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
