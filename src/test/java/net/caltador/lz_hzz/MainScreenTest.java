/*
 * Robolectric tests that sign in through LoginActivity, then build MainActivity and the screens it
 * starts from the intents the application records. They check the home, 功能 and settings pages
 * against rows in Backend's tables. signIn waits for the login screen to finish. open takes the
 * next started intent of a class. settle runs the main looper between short sleeps so HTTP answers
 * get handled. tab and item tap a view and then run the looper. Several tests edit backend rows
 * after a page loads and tap a tab again to see the change. Started intents are taken in order and
 * skipped ones are dropped, so each typeOf or open must follow the tap that starts its screen.
 */
package net.caltador.lz_hzz;

import static net.caltador.lz_hzz.TestSupport.await;
import static net.caltador.lz_hzz.TestSupport.awaitToast;
import static net.caltador.lz_hzz.TestSupport.click;
import static net.caltador.lz_hzz.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonObject;

import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.activity.MainActivity;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.activity.XcjdxqActivity;
import net.caltador.lz_hzz.activity.info_check.BaseInfoListActivity;
import net.caltador.lz_hzz.activity.setting.AboutActivity;
import net.caltador.lz_hzz.activity.setting.PasswordActivity;
import net.caltador.lz_hzz.activity.setting.QRCodeActivity;
import net.caltador.lz_hzz.activity.work.AnnouncementActivity;
import net.caltador.lz_hzz.activity.work.EventsDealListActivity;
import net.caltador.lz_hzz.activity.work.KHTBActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Backend;

/** The main screen's tabs, home statistics, function menu and settings, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Tests edit its db and tables directly, and may replace routes, after screens have
        // loaded.
        backend = TestSupport.backend();
    }

    /** Signs in through the login screen and opens the screen it starts, MainActivity. */
    private static MainActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.findViewById(R.id.rl_login));
        // The login screen finishes only after a successful sign-in, as LoginTest checks, so once
        // it finishes MainActivity has been started.
        await(login::isFinishing);
        // Built from the intent the login screen started, so the extras it carries reach
        // MainActivity.
        MainActivity main = (MainActivity) open(MainActivity.class);
        settle();
        return main;
    }

    /** The next screen started of this class (the login screen's permission requests are passed over). */
    private static Intent started(Class<?> type) {
        Intent next;
        // Each call pops intents from the application's queue until one matches. Those that do not
        // match are dropped for good, so later calls cannot find them.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        // Reached when the queue runs dry, meaning the last tap started no screen of this class.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Builds the screen started of this class. */
    private static Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Lets the pending HTTP answers arrive. */
    private static void settle() {
        // 30 rounds of idling with a 20 ms sleep give background requests about 0.6 s to answer.
        // Each round runs the callbacks they have posted to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing the test.
                return;
            }
        }
    }

    private static void tab(MainActivity main, int i) {
        // Tab i is tapped through its indicator view in the TabWidget, then settle lets the page's
        // requests finish.
        click(((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(i));
        settle();
    }

    /** Taps the entry of a grid or list showing this text. */
    private static void item(Activity root, int listId, String text) {
        AdapterView<?> list = root.findViewById(listId);
        // Only the children that are laid out are searched, so an entry scrolled out of view is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                TestSupport.pastGuard();
                // The child index is passed as both position and id. That matches the adapter only
                // while the first child is at position 0.
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String typeOf(Class<?> type) {
        // The type extra picks which list BaseInfoListActivity shows; null means the starting code
        // put none.
        return started(type).getStringExtra("type");
    }

    private JsonObject row(String table, String field, String value) {
        return backend.find(table, field, value);
    }

    /** The valid patrols of u1 in the stand-in this month (what 已巡 counts). */
    private int patrolsThisMonth() {
        // startTM is compared as text, so a row counts only if it begins with the current year and
        // month in yyyy-MM form.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int n = 0;
        for (var p : backend.table("patrols")) {
            JsonObject o = p.getAsJsonObject();
            // A row counts when it belongs to u1, started this month and has valid set to true.
            n += Backend.str(o, "userid").equals("u1") && Backend.str(o, "startTM").startsWith(month)
                    && o.get("valid").getAsBoolean() ? 1 : 0;
        }
        return n;
    }

    private void addPatrols(int n) {
        // Every added patrol starts now, so each falls in the current month and counts in
        // patrolsThisMonth.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (int i = 0; i < n; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("ID", "t" + i);
            p.addProperty("userid", "u1");
            p.addProperty("riverID", "r2");
            p.addProperty("startTM", now);
            p.addProperty("valid", true);
            backend.table("patrols").add(p);
        }
    }

    @Test
    public void tabsShowEachPageAndRefreshIt() {
        MainActivity main = signIn("zhangsan", "123456");
        // The home page is the first one shown after sign-in.
        assertTrue(texts(main.findViewById(R.id.realtabcontent)).contains("事件处理统计"));
        tab(main, 1);
        List<String> function = texts(main.findViewById(R.id.realtabcontent));
        assertTrue(function.containsAll(Arrays.asList("河湖信息", "河湖工作", "通知公告")));
        // an announcement read elsewhere: tapping 功能 again refreshes its badge (2 → 1)
        row("tzggUser", "id", "t2").addProperty("isread", "true");
        tab(main, 1);
        // texts lists the page's strings in order, so each badge count follows its entry name:
        // 事件处理 then 2, and 通知公告 then 1.
        assertTrue(texts(main.findViewById(R.id.realtabcontent)).containsAll(Arrays.asList("事件处理", "2", "通知公告", "1")));
        tab(main, 2);
        assertTrue(texts(main.findViewById(R.id.realtabcontent)).contains("修改密码"));
        tab(main, 0);
        // e1 gets finished and 7 patrols are done (more than the 6 due): tapping 首页 refreshes the page in
        // place, the bar full
        row("events", "status", "2").addProperty("status", "3");
        addPatrols(7);
        tab(main, 0);
        // text1 and text2 now read 2 and 1 instead of 1 and 2, because e1 moved from in hand to
        // finished.
        assertEquals("2", text(main, R.id.text1));
        assertEquals("1", text(main, R.id.text2));
        int done = patrolsThisMonth();
        // done covers the seven patrols just added plus any other valid ones of u1 this month; 6
        // stays the due count.
        assertEquals("已巡/应巡(" + done + "/6)", text(main, R.id.tv_xctj));
        ProgressBar bar = main.findViewById(R.id.progressBarHorizontal);
        // With more patrols done than due, the bar's max is raised to done, so it shows full
        // instead of overflowing.
        assertEquals(done, bar.getMax());
        assertEquals(done, bar.getProgress());
        tab(main, 1);
        tab(main, 2);
        tab(main, 0);
        // After a full round of tabs the home page still shows the user's name.
        assertTrue(texts(main.findViewById(R.id.realtabcontent)).contains("张三"));
    }

    @Test
    public void functionTabBadgeCountsPendingEventsAndUnreadNotices() {
        MainActivity main = signIn("zhangsan", "123456");
        // The 功能 tab's indicator holds the badge views rl_message_num and tv_message_num.
        View function = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(1);
        // 2 pending events (e1, e2) + 2 unread announcements (t2, t3)
        assertEquals("4", ((TextView) function.findViewById(R.id.tv_message_num)).getText().toString());
        // Finishing every event and marking both notices read brings the count to zero.
        for (var e : backend.table("events")) {
            e.getAsJsonObject().addProperty("status", "3");
        }
        row("tzggUser", "id", "t2").addProperty("isread", "true");
        row("tzggUser", "id", "t3").addProperty("isread", "true");
        // Switching to the settings tab is enough to refresh the badge. With nothing pending, the
        // whole badge layout is hidden.
        tab(main, 2);
        assertEquals(View.GONE, function.findViewById(R.id.rl_message_num).getVisibility());
        // A count of 100 or more unread notices is shown as "..." instead of digits.
        for (int i = 0; i < 100; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", "n" + i);
            t.addProperty("userid", "u1");
            t.addProperty("isread", "false");
            backend.table("tzggUser").add(t);
        }
        tab(main, 2);
        assertEquals(View.VISIBLE, function.findViewById(R.id.rl_message_num).getVisibility());
        assertEquals("...", ((TextView) function.findViewById(R.id.tv_message_num)).getText().toString());
    }

    @Test
    public void homeShowsUserStatisticsAndPatrolProgressDetails() {
        MainActivity main = signIn("zhangsan", "123456");
        // tv_position shows the title for the position_level 7 stored at sign-in.
        assertEquals("张三", text(main, R.id.tv_username));
        assertEquals("守护一江清水", text(main, R.id.tv_content));
        assertEquals("镇级河长", text(main, R.id.tv_position));
        // The as-of date is today, formatted yyyy-MM-dd.
        assertEquals("统计截至：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(main, R.id.tv_time));
        // 3 events of zhangsan: e3 finished, e1 and e2 in hand; each ring is drawn over the 3 and reads its count
        int[] counts = {1, 2};
        for (int i = 0; i < 2; i++) {
            DonutProgress ring = main.findViewById(new int[]{R.id.donut_progress1, R.id.donut_progress2}[i]);
            // Each ring's max is the user's total of 3 events, and its progress is the count of
            // its own kind.
            assertEquals(3, ring.getMax());
            assertEquals(counts[i], ring.getProgress());
            assertEquals("件", ring.getSuffixText());
        }
        assertEquals("1", text(main, R.id.text1));
        assertEquals("2", text(main, R.id.text2));
        int done = patrolsThisMonth();
        assertEquals("已巡/应巡(" + done + "/6)", text(main, R.id.tv_xctj));
        assertEquals(done, ((ProgressBar) main.findViewById(R.id.progressBarHorizontal)).getProgress());
        // level 7 with two rivers: 巡查进度详情 lists each river's patrols due and done
        await(() -> main.findViewById(R.id.tv_jdxq).isShown());
        click(main.findViewById(R.id.tv_jdxq));
        Activity detail = open(XcjdxqActivity.class);
        // The list fills asynchronously. Waiting for two rows and then settling lets each row's
        // counts arrive.
        await(() -> ((AdapterView<?>) detail.findViewById(R.id.listView)).getCount() == 2);
        settle();
        List<String> rows = texts(detail.findViewById(R.id.listView));
        // Each row reads river name, due count, done count. The first river's done equals
        // patrolsThisMonth and 西大河 has 0, so all of u1's counted patrols this month belong to 大浃江.
        assertEquals(Arrays.asList("大浃江", "4", String.valueOf(done), "西大河", "2", "0"), rows);
    }

    @Test
    public void patrolDetailsEntryOnlyForLevels6To9WithSeveralRivers() {
        MainActivity main = signIn("zhangsan", "123456");
        await(() -> main.findViewById(R.id.tv_jdxq).getVisibility() == View.VISIBLE);
        // then wangwu on the same device: level 8, one river
        MainActivity wangwu = signIn("wangwu", "111111");
        // Waits for the value "0" under key "0" before tabs 1 and 0 rebuild the home page for
        // wangwu.
        await(() -> SpUtils.getInstance(wangwu).getString("0", "").equals("0"));
        tab(wangwu, 1);
        tab(wangwu, 0);
        assertEquals(View.GONE, wangwu.findViewById(R.id.tv_jdxq).getVisibility());
        // lisi: level 3, no patrol entries on the home grid
        MainActivity lisi = signIn("lisi", "654321");
        // At level 3 the home grid holds only 我的河湖.
        assertEquals(Arrays.asList("我的河湖"), texts(lisi.findViewById(R.id.gv_items)));
        assertEquals(View.GONE, lisi.findViewById(R.id.tv_jdxq).getVisibility());
        // a sign-in answer with no river list still gives the home and 功能 pages
        Backend.Route[] login = {null};
        login[0] = backend.route("/api/app/LoginPhone", req -> {
            JsonObject answer = (JsonObject) login[0].handle(req);
            answer.remove("rivers");
            return answer;
        });
        MainActivity none = signIn("lisi", "654321");
        // Without rivers the home page still loads its event statistics.
        assertTrue(texts(none.findViewById(R.id.realtabcontent)).contains("事件处理统计"));
        tab(none, 1);
        assertTrue(texts(none.findViewById(R.id.realtabcontent)).contains("通知公告"));
    }

    @Test
    public void homeEntriesOpenTheirScreensAndLogoutPrefillsTheAccount() {
        MainActivity main = signIn("zhangsan", "123456");
        item(main, R.id.gv_items, "河湖巡查");
        assertEquals("hhxc", typeOf(BaseInfoListActivity.class));
        item(main, R.id.gv_items, "我的河湖");
        assertEquals("wdhh", typeOf(BaseInfoListActivity.class));
        item(main, R.id.gv_items, "事件处理");
        // 事件处理 opens its own screen and passes no type extra.
        assertNull(typeOf(EventsDealListActivity.class));
        click(main.findViewById(R.id.rl_logout));
        assertTrue(main.isFinishing());
        // Built from the intent that logout started; the account field reads zhangsan, so logout
        // keeps the stored account.
        LoginActivity login = (LoginActivity) open(LoginActivity.class);
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void functionMenuByLevelWithBadgesAndEntries() {
        MainActivity main = signIn("zhangsan", "123456");
        tab(main, 1);
        // Level 7 gets these four entries in the first grid and no 事件上报 in the second; badges 2
        // and 2 follow 事件处理 and 通知公告.
        assertEquals(Arrays.asList("一张图", "基础信息", "我的河湖", "下级履职"), texts(main.findViewById(R.id.gv_items1)));
        assertEquals(Arrays.asList("河湖巡查", "事件处理", "2", "通知公告", "2", "考核通报"),
                texts(main.findViewById(R.id.gv_items2)));
        // Pairs of entry text and expected type extra. 基础信息 passes an empty string, unlike the
        // null of screens that put no extra.
        String[][] first = {{"一张图", "yzt"}, {"基础信息", ""}, {"我的河湖", "wdhh"}, {"下级履职", "xjlz"}};
        for (String[] e : first) {
            item(main, R.id.gv_items1, e[0]);
            assertEquals(e[1], typeOf(BaseInfoListActivity.class));
        }
        item(main, R.id.gv_items2, "河湖巡查");
        assertEquals("hhxc", typeOf(BaseInfoListActivity.class));
        item(main, R.id.gv_items2, "事件处理");
        assertNull(typeOf(EventsDealListActivity.class));
        item(main, R.id.gv_items2, "通知公告");
        assertNull(typeOf(AnnouncementActivity.class));
        item(main, R.id.gv_items2, "考核通报");
        assertNull(typeOf(KHTBActivity.class));
        // lisi (level 3): the other set, with 事件上报; 1 pending event, 2 unread announcements
        main = signIn("lisi", "654321");
        tab(main, 1);
        assertEquals(Arrays.asList("河湖巡查", "事件上报", "事件处理", "1", "通知公告", "2", "考核通报"),
                texts(main.findViewById(R.id.gv_items2)));
        // 事件上报 also opens BaseInfoListActivity, with type sjsb.
        item(main, R.id.gv_items2, "事件上报");
        assertEquals("sjsb", typeOf(BaseInfoListActivity.class));
    }

    @Test
    public void changePassword() {
        MainActivity main = signIn("zhangsan", "123456");
        tab(main, 2);
        item(main, R.id.listView, "修改密码");
        PasswordActivity pwd = (PasswordActivity) open(PasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.et_oldpwd)).setText("123456");
        ((EditText) pwd.findViewById(R.id.et_newpwd)).setText("abc123");
        ((EditText) pwd.findViewById(R.id.et_newpwd_check)).setText("abc124");
        // The new and confirm fields differ (abc123 vs abc124), and this is rejected before any
        // request. The toast is read at once, and after settling the stored password is unchanged.
        click(pwd.findViewById(R.id.bt_titlebar_right));
        assertEquals("两次新密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("123456", Backend.str(row("accounts", "UserID", "u1"), "password"));
        ((EditText) pwd.findViewById(R.id.et_oldpwd)).setText("000000");
        ((EditText) pwd.findViewById(R.id.et_newpwd_check)).setText("abc123");
        // The new passwords now match but the old one is wrong, so the refusal comes from the
        // answer and the screen stays open.
        click(pwd.findViewById(R.id.bt_titlebar_right));
        awaitToast("原密码错误");
        assertFalse(pwd.isFinishing());
        ((EditText) pwd.findViewById(R.id.et_oldpwd)).setText("123456");
        click(pwd.findViewById(R.id.bt_titlebar_right));
        // Success closes the screen, and the account row now holds abc123.
        awaitToast("密码修改成功");
        assertTrue(pwd.isFinishing());
        assertEquals("abc123", Backend.str(row("accounts", "UserID", "u1"), "password"));
        // Signing in again with the new password reaches the home page with the user's name.
        assertTrue(texts(signIn("zhangsan", "abc123").getWindow().getDecorView()).contains("张三"));
    }

    @Test
    public void aboutUpdateDeveloperInfoAndQrCode() {
        MainActivity main = signIn("zhangsan", "123456");
        tab(main, 2);
        // 关于我们: the support number, called only with the call permission
        item(main, R.id.listView, "关于我们");
        AboutActivity about = (AboutActivity) open(AboutActivity.class);
        // The contact is tapped twice. Without CALL_PHONE the confirmed call only shows a toast;
        // once the permission is granted it starts ACTION_CALL.
        for (boolean granted : new boolean[]{false, true}) {
            if (granted) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            }
            click(about.findViewById(R.id.ll_contact));
            AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(call.getWindow().getDecorView()).contains("(0000)12345678"));
            click(call.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        // The toast comes from the first pass and the call intent from the second.
        assertEquals("未开启电话权限,请到设置中开启", ShadowToast.getTextOfLatestToast());
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:(0000)12345678", dial.getDataString());
        // 检查更新: same version, then a newer one on the server
        item(main, R.id.listView, "检查更新(当前1.0)");
        awaitToast("当前已是最新版本,无需更新");
        backend.db.getAsJsonObject("version").addProperty("version", 2);
        item(main, R.id.listView, "检查更新(当前1.0)");
        // The latest dialog must also contain tv_title, so an earlier dialog without that view is
        // not taken for the update prompt.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("版本升级提示", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("有新版本，是否立即更新?", ((TextView) update.findViewById(R.id.tv_info)).getText().toString());
        click(update.findViewById(R.id.btn_right));
        assertFalse(update.isShowing());
        // 开发信息
        item(main, R.id.listView, "开发信息");
        // The developer info is a single text, the first in the dialog, with its lines separated
        // by newlines.
        String info = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0);
        // The brand and the lines after it vary by device, so only the leading lines and the app
        // version line are checked.
        assertTrue(info, info.startsWith("当前用户：张三\n联系电话：13800000001\n手机品牌："));
        assertTrue(info, info.contains("app版本：1.0\n"));
        // 二维码分享
        item(main, R.id.listView, "二维码分享");
        Activity qr = open(QRCodeActivity.class);
        // The QR screen's title bar shows the same name as the settings entry.
        assertEquals("二维码分享", text(qr, R.id.tv_titlebar_title));
    }
}
