/*
 * Drives the work screens (events, announcements, assessment bulletins) from the function grid on
 * the main screen's second tab, after a real sign-in. Navigation goes through open, back and idle,
 * which keep an ActivityController for every live screen in screens and the paused starters in
 * paused, so each screen is paused, stopped and destroyed once, the way Android would do it. open
 * must be given the activity that started the new screen, and back is called only once the screens
 * above it have finished. After each action the tests check both the views and the backend's
 * tables.
 */
package net.caltador.lz_hzz;

import static net.caltador.lz_hzz.TestSupport.await;
import static net.caltador.lz_hzz.TestSupport.awaitToast;
import static net.caltador.lz_hzz.TestSupport.click;
import static net.caltador.lz_hzz.TestSupport.findText;
import static net.caltador.lz_hzz.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.activity.MainActivity;
import net.caltador.lz_hzz.activity.work.AnnouncementWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;

/** Events, announcements and assessment bulletins, through the 功能 menu against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    /**
     * The backend from TestSupport.backend(); tests add rows to it and read the rows that screens
     * changed.
     */
    private Backend b;
    private Activity main;
    /**
     * Maps each live activity to its controller, so open can pause a starter and idle can tear
     * down finished screens.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /**
     * Starters that open already paused; idle removes them from this set instead of pausing them a
     * second time.
     */
    private final Set<Activity> paused = new HashSet<>();

    @Before
    public void signIn() throws Exception {
        b = TestSupport.backend();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = c.get();
        screens.put(login, c);
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login.findViewById(R.id.rl_login));
        // Waits until the main screen's Intent is next in the queue, passing over implicit
        // Intents.
        await(() -> started(MainActivity.class));
        // Builds the main screen and pauses the login; once the login finishes, idle destroys it.
        main = open(login);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        idle();
    }

    /** Whether the next screen started is this one (passing over the login's permission request, browser pages). */
    private static boolean started(Class<?> screen) {
        // Drops Intents with no component (implicit ones) from the front of the queue, then peeks
        // without consuming, so open can still take the Intent.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
            app.getNextStartedActivity();
        }
        Intent i = app.peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(screen.getName());
    }

    /** Builds the screen the given one started last, pausing the starter as Android would. */
    private <T extends Activity> T open(Activity from) throws Exception {
        // Reads the Intents that this activity started, which is why open must be given the
        // starter.
        Intent i = shadowOf(from).getNextStartedActivity();
        while (i != null && i.getComponent() == null) { // the login's permission request, a browser page
            i = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started", i);
        // The starter is paused before the new screen is set up, matching the order Android uses.
        screens.get(from).pause();
        paused.add(from);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        screens.put(c.get(), c);
        idle();
        // The cast is to whatever type the caller expects; a mismatch fails at the caller's
        // assignment.
        @SuppressWarnings("unchecked") T t = (T) c.get();
        return t;
    }

    /** Back on a screen after the ones above it finished. */
    private void back(Activity to) {
        // The first idle destroys the screens that finished above this one before it is resumed.
        idle();
        screens.get(to).resume();
        paused.remove(to);
        idle();
    }

    /** Lets the main looper run, and destroys finished screens as Android would. */
    private void idle() {
        // Moves the main looper on by 500 ms, so delayed posts and animations complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Iterates over a copy, because finished entries are removed from screens inside the loop.
        for (Map.Entry<Activity, ActivityController<? extends Activity>> e : new ArrayList<>(screens.entrySet())) {
            if (e.getKey().isFinishing()) {
                // A screen that was still resumed is paused first; one open already paused is only
                // dropped from the set.
                if (!paused.remove(e.getKey())) {
                    e.getValue().pause();
                }
                e.getValue().stop().destroy();
                screens.remove(e.getKey());
            }
        }
    }

    /** Taps the row of a list or grid showing the text. */
    private void tapRow(Activity a, int listId, String text) {
        AdapterView<?> list = a.findViewById(listId);
        // Looks only among laid-out children and passes the child index p as both position and id,
        // which matches the adapter position only while the list shows its first row at the top.
        TestSupport.pastGuard();
        for (int p = 0; p < list.getChildCount(); p++) {
            View row = list.getChildAt(p);
            if (findText(row, text) != null) {
                list.performItemClick(row, p, p);
                idle();
                return;
            }
        }
        // The failure message lists the texts the list does show.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private Activity menu(String item) throws Exception {
        tapRow(main, R.id.gv_items2, item);
        return open(main);
    }

    private JsonObject event(String id) {
        return b.find("events", "ID", id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void pendingEventsListAndDetail() throws Exception {
        Activity list = menu("事件处理");
        await(() -> findText(list, "西大河") != null);
        List<String> rows = texts(list.findViewById(R.id.lv_news));
        // Checked by contents rather than position, since row order is not what this test is
        // about.
        assertTrue(rows.toString(), rows.containsAll(List.of("大浃江", "2026-12-06 09:12:00", "巡河上报", "处理中")));
        // e3 is finished, so its time must not appear in the pending list.
        assertFalse(rows.toString(), rows.contains("2026-11-20 10:05:00")); // e3 is finished
        TextView state = (TextView) findText(list, "处理中");
        // 0xFFFF9900 is the opaque colour the in-progress state is drawn in.
        assertEquals(0xFFFF9900, state.getCurrentTextColor());

        tapRow(list, R.id.lv_news, "大浃江");
        Activity detail = open(list);
        await(() -> "大浃江".equals(text(detail, R.id.tv_river_name)));
        assertEquals("e1", text(detail, R.id.tv_eventID));
        assertEquals("大浃江桥下河面有漂浮垃圾", text(detail, R.id.et_desc));
        assertEquals("张三", text(detail, R.id.tv_submitter));
        assertEquals("2026-12-06 09:12:00", text(detail, R.id.tv_time));
        // The checkboxes reflect the event's problem categories.
        assertTrue(((CheckBox) detail.findViewById(R.id.cb_item211)).isChecked());
        assertTrue(((CheckBox) detail.findViewById(R.id.cb_item995)).isChecked());
        assertFalse(((CheckBox) detail.findViewById(R.id.cb_item311)).isChecked());
        AdapterView<?> photos = detail.findViewById(R.id.gv_photo);
        assertEquals(1, photos.getAdapter().getCount());
        click(photos.getChildAt(0).findViewById(R.id.iv_photo));
        Intent image = shadowOf(detail).getNextStartedActivity();
        // The image viewer gets a JSON extra whose file URLs point at the backend host.
        assertTrue(image.getStringExtra("json"), image.getStringExtra("json").contains(b.host() + "/"));
        // A pending event shows the handle and assign buttons but not the handling section.
        assertTrue(detail.findViewById(R.id.rl_search).isShown());
        assertTrue(detail.findViewById(R.id.rl_Assigned).isShown());
        assertFalse(detail.findViewById(R.id.ll_deal).isShown());
    }

    @Test
    public void handleEventWithPhoto() throws Exception {
        Activity list = menu("事件处理");
        await(() -> findText(list, "西大河") != null);
        tapRow(list, R.id.lv_news, "大浃江");
        Activity detail = open(list);
        await(() -> detail.findViewById(R.id.rl_search).isShown());
        click(detail.findViewById(R.id.rl_search));
        Activity deal = open(detail);
        assertEquals("张三", text(deal, R.id.et_handler));
        assertEquals("13800000001", text(deal, R.id.et_handlerContact));
        type(deal, R.id.et_handleContent, "已打捞漂浮垃圾");
        // Submitting without an organisation shows a toast and leaves the event's status at "2".
        click(deal.findViewById(R.id.rl_search));
        awaitToast("请输入单位");
        assertEquals("2", Backend.str(event("e1"), "status"));

        type(deal, R.id.et_handlerOrg, "大浃江街道");
        // Storage is reported as mounted so the screen can build a camera output path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdapterView<?> grid = deal.findViewById(R.id.gv_photo);
        click(grid.getChildAt(0).findViewById(R.id.rv_crossImg));
        PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pick.getContentView().findViewById(R.id.ll_takephoto));
        Intent camera = shadowOf(deal).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path starts with "/external"; stripping that maps it into external
        // storage, e.g. "/external/x.jpg" becomes <storage>/x.jpg, where the JPEG is written as a
        // camera would.
        File shot = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length()));
        try (FileOutputStream f = new FileOutputStream(shot)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // Null data, as a camera that wrote to EXTRA_OUTPUT returns it.
        shadowOf(deal).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo grid's count reaches 2 once the new photo has been added.
        await(() -> grid.getAdapter().getCount() == 2);

        click(deal.findViewById(R.id.rl_search));
        awaitToast("处理成功");
        idle();
        // A successful handling finishes both the handling screen and the detail under it.
        assertTrue(deal.isFinishing() && detail.isFinishing());
        JsonObject e1 = event("e1");
        assertEquals("3", Backend.str(e1, "status"));
        assertEquals("大浃江街道", Backend.str(e1, "handlerOrg"));
        String photo = e1.getAsJsonArray("dealFiles").get(0).getAsJsonObject().get("filename").getAsString();
        // Uploads are kept under their bare file name, the part after the last '/'.
        assertTrue(b.stored.containsKey(photo.substring(photo.lastIndexOf('/') + 1)));

        back(list);
        // After returning, the list reloads and e1 is no longer pending.
        await(() -> findText(list, "大浃江") == null);
        assertNotNull(findText(list, "西大河"));
        click(list.findViewById(R.id.bt_titlebar_right));
        Activity history = open(list);
        await(() -> findText(history, "2026-12-06 09:12:00") != null);
        tapRow(history, R.id.lv_news, "2026-12-06 09:12:00");
        Activity done = open(history);
        await(() -> done.findViewById(R.id.ll_deal).isShown());
        assertFalse(done.findViewById(R.id.ll_dealButton).isShown());
        // The finished detail shows name and phone together in the contact field.
        assertEquals("张三 13800000001", text(done, R.id.et_handlerContact));
        assertEquals("大浃江街道", text(done, R.id.et_handlerOrg));
        assertEquals("已打捞漂浮垃圾", text(done, R.id.et_handleContent));
        assertEquals(1, ((AdapterView<?>) done.findViewById(R.id.gv_photo_deal)).getAdapter().getCount());
    }

    @Test
    public void assignEvent() throws Exception {
        Activity list = menu("事件处理");
        await(() -> findText(list, "西大河") != null);
        tapRow(list, R.id.lv_news, "大浃江");
        Activity detail = open(list);
        await(() -> detail.findViewById(R.id.rl_Assigned).isShown());
        click(detail.findViewById(R.id.rl_Assigned));
        Activity assign = open(detail);
        type(assign, R.id.et_handleContent, "请区级协调清理");
        click(assign.findViewById(R.id.rl_search));
        // With no assignee picked, the submit fails with a toast and the event keeps its user.
        awaitToast("交办提交失败：请选择交办对象");
        assertEquals("u1", Backend.str(event("e1"), "userid"));

        click(assign.findViewById(R.id.tv_handler));
        // peek keeps this Intent so it can be handed to receiveResult below, while open consumes
        // the queued copy.
        Intent pickIntent = shadowOf(assign).peekNextStartedActivity();
        Activity pick = open(assign);
        AdapterView<?> people = pick.findViewById(R.id.listView);
        // Three candidates load; the search text and the category pick each narrow the list to
        // one.
        await(() -> people.getAdapter().getCount() == 3);
        type(pick, R.id.et_search, "环保");
        await(() -> people.getAdapter().getCount() == 1 && findText(pick, "区环保局") != null);
        type(pick, R.id.et_search, "");
        click(pick.findViewById(R.id.dateLayout1));
        // Item 1 of the category dialog is the river-chief category checked on the next lines.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 河长
        await(() -> people.getAdapter().getCount() == 1);
        assertEquals("河长", text(pick, R.id.date1));
        tapRow(pick, R.id.listView, "李四");
        assertTrue(pick.isFinishing());
        // Relays the picker's result code and Intent to the assign screen by hand, since the
        // controllers are not linked.
        shadowOf(assign).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        back(assign);
        assertEquals("李四", text(assign, R.id.tv_handler));
        assertEquals("河长", text(assign, R.id.tv_handleStyle));

        click(assign.findViewById(R.id.rl_search));
        await(assign::isFinishing);
        // Assigning also finishes the detail screen.
        assertTrue(detail.isFinishing());
        JsonObject e1 = event("e1");
        assertEquals("u2", Backend.str(e1, "userid"));
        // The event's log records the assignment with its message.
        assertTrue(e1.get("log").toString().contains("张三交办给李四：请区级协调清理"));
        back(list);
        await(() -> findText(list, "大浃江") == null);
        assertNotNull(findText(list, "西大河"));
    }

    @Test
    public void finishedEventsInDateRange() throws Exception {
        Activity list = menu("事件处理");
        click(list.findViewById(R.id.bt_titlebar_right));
        Activity history = open(list);
        // a range without e3 first, then November: each search replaces the list
        pickDate(history, R.id.rl_month_item_pre, 2026, 12, 1);
        pickDate(history, R.id.rl_month_item_last, 2026, 12, 31);
        search(history);
        // The first range leaves out e3, so its row must be absent before the second search.
        await(() -> findText(history, "2026-11-20 10:05:00") == null);
        pickDate(history, R.id.rl_month_item_pre, 2026, 11, 1);
        pickDate(history, R.id.rl_month_item_last, 2026, 11, 30);
        assertEquals("开始:2026-11-01", text(history, R.id.tv_month_item_pre));
        assertEquals("截止:2026-11-30", text(history, R.id.tv_month_item_last));
        search(history);
        await(() -> findText(history, "2026-11-20 10:05:00") != null);
        List<String> rows = texts(history.findViewById(R.id.lv_news));
        assertTrue(rows.toString(), rows.containsAll(List.of("大浃江", "巡河上报", "已处理")));
        assertFalse(rows.contains("2026-10-15 14:20:00")); // li si's, and out of range
    }

    /** 查询: a worker thread has the screen re-query 200 ms after the tap. */
    private static void search(Activity history) throws InterruptedException {
        click(history.findViewById(R.id.rl_search));
        // A real sleep lets the worker thread post its re-query; idling 300 ms then runs it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void pickDate(Activity a, int id, int y, int m, int d) {
        click(a.findViewById(id));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Converts the 1-based month to the 0-based one updateDate expects.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens e1's detail from the pending list. */
    private Activity detailOfE1() throws Exception {
        Activity list = menu("事件处理");
        await(() -> findText(list, "大浃江") != null);
        tapRow(list, R.id.lv_news, "大浃江");
        Activity detail = open(list);
        await(() -> "大浃江".equals(text(detail, R.id.tv_river_name)));
        return detail;
    }

    @Test
    public void eventFlowLog() throws Exception {
        Activity detail = detailOfE1();
        click(detail.findViewById(R.id.rl_eventlog));
        Activity log = open(detail);
        // The flow log loads asynchronously; its rows are read once an entry appears.
        await(() -> findText(log, "交张三处理") != null);
        List<String> rows = texts(log.findViewById(R.id.listView));
        assertTrue(rows.toString(), rows.containsAll(List.of("张三上报问题", "时间：2026-12-06 09:12:00", "时间：2026-12-06 09:30:00")));
    }

    @Test
    public void eventLocationOnMap() throws Exception {
        Activity detail = detailOfE1();
        click(detail.findViewById(R.id.tv_titlebar_right));
        Activity map = open(detail);
        // The map screen gets its place text as a view and its coordinates as string extras.
        assertEquals("上报地点：\n大浃江桥", text(map, R.id.tv_position));
        assertEquals("121.6850", map.getIntent().getStringExtra("lon"));
        assertEquals("29.9525", map.getIntent().getStringExtra("lat"));
    }

    /** The count on a 功能 menu item, "" when none shows. */
    private String badge(String item) {
        AdapterView<?> grid = main.findViewById(R.id.gv_items2);
        for (int p = 0; p < grid.getChildCount(); p++) {
            if (findText(grid.getChildAt(p), item) != null) {
                TextView num = grid.getChildAt(p).findViewById(R.id.tv_message_num);
                // A hidden badge counts as "", so callers can await an exact count string.
                return num.isShown() ? num.getText().toString() : "";
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void announcementsPagedAndRead() throws Exception {
        // Adds 20 announcements, x10 to x29, each with a read record for u1, so the list runs past
        // its first page while the unread badge stays 2.
        for (int i = 10; i < 30; i++) { // 23 for zhangsan: a second page
            JsonObject a = new JsonObject();
            a.addProperty("aid", "x" + i);
            a.addProperty("title", "河道保洁周报第" + i + "期");
            a.addProperty("time", "2026-10-" + i + " 08:00:00");
            a.addProperty("body", "<p>周报</p>");
            b.table("announcements").add(a);
            JsonObject t = new JsonObject();
            t.addProperty("id", "tx" + i);
            t.addProperty("aid", "x" + i);
            t.addProperty("userid", "u1");
            t.addProperty("isread", "true");
            b.table("tzggUser").add(t);
        }
        // The badge counts unread announcements; before anything is opened it shows 2.
        await(() -> "2".equals(badge("通知公告")));
        Activity list = menu("通知公告");
        AdapterView<?> rows = list.findViewById(R.id.lv_news);
        // The first page holds 20 rows.
        await(() -> rows.getAdapter().getCount() == 20);
        // a pull-up whose request fails ends the pull, and the next one still gets the second page
        TestSupport.failedPullUpThenAgain(list.findViewById(R.id.sv_content), "/api/app/getAnnouncementList");
        // The second page brings the total to 23.
        await(() -> rows.getAdapter().getCount() == 23);

        // unread rows in the row layout's colour, also where a reused row last held a read one; read rows grey
        int normal = list.getResources().getColor(R.color.text_black);
        int grey = list.getResources().getColor(R.color.black_20);
        assertEquals(normal, ((TextView) findText(list, "河长制工作考核办法")).getCurrentTextColor());
        assertEquals(normal, ((TextView) findText(list, "十二月河长巡河工作安排")).getCurrentTextColor());
        tapRow(list, R.id.lv_news, "十二月河长巡河工作安排");
        // Tapping an unread row marks its read record (t2) true before the page opens.
        await(() -> "true".equals(Backend.str(b.find("tzggUser", "id", "t2"), "isread")));
        await(() -> started(AnnouncementWebViewActivity.class));
        Activity page = open(list);
        assertEquals("十二月河长巡河工作安排", text(page, R.id.tv_titlebar_title));
        WebView web = page.findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("本月各级河长按规定频次巡河"));
        // the Chinese text is read in the charset it is sent in
        assertEquals("text/html; charset=utf-8", shadowOf(web).getLastLoadData().mimeType);
        assertTrue(Charset.isSupported(shadowOf(web).getLastLoadData().encoding));

        page.finish();
        // Finishing the page and resuming the list reloads its first page, now with that row grey.
        back(list);
        await(() -> rows.getAdapter().getCount() == 20);
        assertEquals(grey, ((TextView) findText(list, "十二月河长巡河工作安排")).getCurrentTextColor());
        assertEquals(normal, ((TextView) findText(list, "河长制工作考核办法")).getCurrentTextColor());
        list.finish();
        back(main);
        // With one announcement read, the badge drops from 2 to 1.
        await(() -> "1".equals(badge("通知公告")));
    }

    @Test
    public void assessmentBulletins() throws Exception {
        Activity list = menu("考核通报");
        await(() -> findText(list, "第二季度河长制考核通报") != null);
        List<String> rows = texts(list.findViewById(R.id.listView));
        assertTrue(rows.toString(), rows.containsAll(List.of("第一季度河长制考核通报", "2026年第一季度", "2026-04-10")));
        tapRow(list, R.id.listView, "第一季度河长制考核通报");
        // The row opens a PDF page titled after the bulletin, loading the viewer URL for its file
        // on the backend host.
        Activity pdf = open(list);
        assertEquals("第一季度河长制考核通报", text(pdf, R.id.tv_titlebar_title));
        assertEquals("https://portal.example/pdfview/web/viewer.html?pdfurl=" + b.host() + "/docs/khtb_2026q1.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
