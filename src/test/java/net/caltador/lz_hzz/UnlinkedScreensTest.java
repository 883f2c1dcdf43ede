/*
 * Drives app screens that no menu opens, building each one directly from an Intent that carries
 * the extras its starter would pass. Every test first runs a real sign-in in signIn, which fills
 * the shared preferences and the rivers list that river(i) puts into extras. Tests start screens
 * with open or follow, act on them through views and the TestSupport helpers, then check both what
 * is shown and what the backend stored, through rows and last. follow and assertPdf consume the
 * application's queue of started Intents, so each test must read those Intents in the order the
 * screens started them.
 */
package net.caltador.lz_hzz;

import static net.caltador.lz_hzz.TestSupport.await;
import static net.caltador.lz_hzz.TestSupport.awaitToast;
import static net.caltador.lz_hzz.TestSupport.click;
import static net.caltador.lz_hzz.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.activity.info_check.RiverOtherActivity;
import net.caltador.lz_hzz.activity.info_check.StartEndActivity;
import net.caltador.lz_hzz.activity.info_check.SzjcActivity;
import net.caltador.lz_hzz.activity.info_check.YjfkActivity;
import net.caltador.lz_hzz.activity.setting.FeedbackActivity;
import net.caltador.lz_hzz.activity.work.DynamicActivity;
import net.caltador.lz_hzz.activity.work.EventsCsActivity;
import net.caltador.lz_hzz.activity.work.InfoActivity;
import net.caltador.lz_hzz.activity.work.MsgActivity;
import net.caltador.lz_hzz.activity.work.PolicyActivity;
import net.caltador.lz_hzz.activity.work.RWMBActivity;
import net.caltador.lz_hzz.activity.work.YHYCActivity;
import net.caltador.lz_hzz.activity.work.YHYDActivity;
import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The screens no menu opens, opened by Intent with their starters' extras after signing in. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {

    /**
     * The backend from TestSupport.backend(); tests change its tables to arrange data and read
     * them to check what a screen posted.
     */
    private Backend backend;
    /**
     * The river list the login saved to preferences, decoded in signIn; river(i) passes element i
     * as the "river" extra, and tests assume element 0 is r1.
     */
    private List<AllRiverBean> rivers;

    /**
     * Signs in through the real LoginActivity so that the preferences and session hold what the
     * later screens read.
     */
    @Before
    public void signIn() throws Exception {
        backend = TestSupport.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login.findViewById(R.id.rl_login));
        // Polls until the login screen finishes, which happens only after its login response has
        // been handled.
        await(login::isFinishing);
        // Drops the Intents the login started, so follow and getNextStartedActivity in a test see
        // only the screens that the test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Parses the stored JSON array of AllRiverBean; the empty-string default makes Gson return
        // null, so a login that saved no list fails on the next line.
        rivers = new Gson().fromJson(sp().getString("river_list", ""), new TypeToken<List<AllRiverBean>>() {
        }.getType());                                                  // as FunctionFragment reads it
        // Every river(0) below relies on this order, so a different order fails here instead of
        // deep inside a test.
        assertEquals("r1", rivers.get(0).getSid());
    }

    // ---- 1. instructions ----

    @Test
    public void msgReceivedRepliedAndSent() {
        // Set before open, because the screen is created inside open and the preference must
        // already hold what its starter writes.
        sp().put("send_names_and_ids", "");                       // as jumpToMsg
        // Null extras: intent() then builds a bare Intent for the class.
        MsgActivity msg = open(MsgActivity.class, null);
        await(() -> findText(msg, "来至：李四") != null);
        assertNotNull(findText(msg, "内容：请加强大浃江巡查频次"));
        // The reply control is looked up inside the laid-out row showing that sender, so the
        // received list must have loaded first.
        click(rowWith(msg, "来至：李四").findViewById(R.id.rl_reply));
        Activity reply = follow();
        assertNotNull(findText(reply, "发送至：李四"));
        // send types into et_value and taps the title bar's right button, so the reply and order
        // screens share one field and one button.
        send(reply, "已安排，今日巡查");
        awaitToast("发送成功");
        assertTrue(reply.isFinishing());
        // Exactly one matching row from u1 to u2 shows the reply was stored once, not duplicated.
        assertEquals(1, rows("messages", "Send", "u1", "Recv", "u2", "Msg", "已安排，今日巡查").size());

        ((ViewPager) msg.findViewById(R.id.pager)).setCurrentItem(1);   // 已发送
        await(() -> findText(msg, "内容：已安排，今日巡查") != null);
        assertNotNull(findText(msg, "内容：收到，本周增加两次巡查"));
    }

    @Test
    public void msgToTickedContactsReachesTheirReceivedLists() {
        sp().put("send_names_and_ids", "");
        MsgActivity msg = open(MsgActivity.class, null);
        ViewPager pager = msg.findViewById(R.id.pager);
        // With no contact ticked, the expected result is a toast, a jump to the contacts tab
        // (index 2) and no screen started.
        click(msg.findViewById(R.id.bt_titlebar_right2));            // nobody ticked
        assertEquals("请选择要发送的联系人", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(findText(msg, "通讯录").isSelected());
        // peek leaves the queue untouched, so the follow() further down still sees the Intent that
        // the real send starts.
        assertNull(shadowOf(msg).peekNextStartedActivity());

        // The contacts list arrives asynchronously; rows can be tapped only once they are laid
        // out.
        await(() -> findText(msg, "李四") != null);
        click(rowWith(msg, "李四"));
        click(rowWith(msg, "张三"));
        click(msg.findViewById(R.id.bt_titlebar_right2));
        Activity reply = follow();
        // Both ticked names appear in the send screen's header, in the order they were ticked.
        assertNotNull(findText(reply, "发送至：李四,张三"));
        // Whitespace only counts as empty input and is refused with a toast.
        send(reply, "  ");
        assertEquals("请输入需要发送的指令", ShadowToast.getTextOfLatestToast());
        send(reply, "明日联合巡河");
        awaitToast("发送成功");
        // One stored row per recipient: the other contact (u2) and the signed-in user (u1), each
        // exactly once.
        assertEquals(1, rows("messages", "Send", "u1", "Recv", "u2", "Msg", "明日联合巡河").size());
        assertEquals(1, rows("messages", "Send", "u1", "Recv", "u1", "Msg", "明日联合巡河").size());
        // the receiver's own list
        pager.setCurrentItem(0);
        // Tab 0 lists received messages, so a message the user also sent to themselves shows up
        // there.
        await(() -> findText(msg, "内容：明日联合巡河") != null);
        // a finger on 返回 goes back (发送 sits at the right of the title bar, not over it)
        View back = msg.findViewById(R.id.bt_titlebar_left);
        // Centre of the back button in window coordinates; dispatching through the decor view runs
        // real hit-testing rather than performClick on the button.
        int[] at = new int[2];
        back.getLocationInWindow(at);
        float x = at[0] + back.getWidth() / 2f, y = at[1] + back.getHeight() / 2f;
        TestSupport.pastGuard();
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point make a tap.
        msg.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        msg.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click the view posts on touch up, after which the screen should be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(msg.isFinishing());
    }

    // ---- 2. river chief orders ----

    @Test
    public void yjfkOrdersAndSendToTickedOffice() {
        // Same rule as for the messages screen: the preference is written before the screen is
        // created.
        sp().put("send_hzb_names_and_ids", "");                   // as jumpToYjfk
        YjfkActivity yjfk = open(YjfkActivity.class, null);
        ViewPager pager = yjfk.findViewById(R.id.pager);
        // Both the replied and the unreplied feedback rows load asynchronously.
        await(() -> findText(yjfk, "回复内容：已安排城管中队处理") != null);
        assertNotNull(findText(yjfk, "反馈内容：大浃江中段淤积严重，请安排清淤"));
        assertNotNull(findText(yjfk, "未回复"));

        // With nothing ticked, the expected result is a toast and a switch to the contacts tab.
        click(yjfk.findViewById(R.id.bt_titlebar_right2));
        assertEquals("请选择发送对象", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());                     // setCurrentItem(2) of two tabs: the last
        assertTrue(findText(yjfk, "通讯录").isSelected());
        await(() -> findText(yjfk, "区河长办") != null);
        // Only one of the two offices is offered in this list.
        assertNull(findText(yjfk, "庄市街道河长办"));
        click(rowWith(yjfk, "区河长办"));
        click(yjfk.findViewById(R.id.bt_titlebar_right2));
        Activity send = follow();
        assertNotNull(findText(send, "发送至：区河长办"));
        send(send, "请协调大浃江清淤");
        awaitToast("发送成功");
        assertTrue(send.isFinishing());
        // The last row of hzbMessages is the order just sent; h1 is the id behind the ticked
        // office row.
        JsonObject order = last("hzbMessages");
        assertEquals("h1", Backend.str(order, "Recv"));
        assertEquals("请协调大浃江清淤", Backend.str(order, "Msg"));
        pager.setCurrentItem(0);
        // The new order then appears on the first tab.
        await(() -> findText(yjfk, "反馈内容：请协调大浃江清淤") != null);
    }

    // ---- 3. work updates ----

    @Test
    public void dynamicListsByDateAndPostsAnUpdate() {
        // The controller is kept so the list can be paused and resumed around the add screen, as
        // Android would do.
        ActivityController<DynamicActivity> list = Robolectric.buildActivity(DynamicActivity.class,
                intent(DynamicActivity.class, river(0))).setup();   // as jumpToDynamic
        DynamicActivity dyn = list.get();
        // Months go straight to DatePickerDialog.updateDate, which counts from 0, so month 10 here
        // shows as 11 in the end label checked below.
        pickDate(dyn, R.id.rl_month_item_pre, 2026, 10, 20);
        pickDate(dyn, R.id.rl_month_item_last, 2026, 10, 30);
        assertNotNull(findText(dyn, "截止:2026-11-30"));
        click(dyn.findViewById(R.id.rl_search));
        // settle lets delayed posts run; the row dated outside the picked range must be gone after
        // the search.
        settle(() -> findText(dyn, "完成大浃江沿岸垃圾清理") == null);  // 12-05: outside the range
        assertNotNull(findText(dyn, "大浃江排污口整治验收"));
        // Only river r1's updates are listed, because the Intent carries river(0).
        assertNull(findText(dyn, "西大河河长公示牌更新"));           // another river's

        click(dyn.findViewById(R.id.bt_titlebar_right));
        // Paused before the add screen is built, so resume() later replays what returning to the
        // list does.
        list.pause();
        Activity add = follow();
        click(add.findViewById(R.id.bt_titlebar_right));
        assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_value)).setText("大浃江北岸绿化补种完成");
        click(add.findViewById(R.id.bt_titlebar_right));
        awaitToast("发布成功");
        assertTrue(add.isFinishing());
        // riverID r1 shows the add screen took its river from the list screen's extras.
        assertEquals("r1", Backend.str(last("zldt"), "riverID"));
        list.resume();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based like
        // updateDate, so today becomes the end and the new update falls inside the range.
        java.util.Calendar today = java.util.Calendar.getInstance();
        pickDate(dyn, R.id.rl_month_item_last, today.get(1), today.get(2), today.get(5));
        click(dyn.findViewById(R.id.rl_search));
        settle(() -> findText(dyn, "大浃江北岸绿化补种完成") != null);
    }

    // ---- 4. copied events ----

    @Test
    public void eventsCsOpensReadOnlyDetailAndMarksRead() {
        // Marks e2 as copied to u1 and already read by u1, so the list holds one read row (e2) and
        // one unread row (e4).
        JsonObject e2 = backend.find("events", "ID", "e2");                 // 西大河, copied to 张三 and read
        e2.getAsJsonArray("cs").add("u1");
        e2.getAsJsonArray("csRead").add("u1");
        EventsCsActivity cs = open(EventsCsActivity.class, null);
        await(() -> findText(cs, "大浃江") != null && findText(cs, "西大河") != null);
        // the unread row, drawn in the reused view of the read one, in the row layout's colours
        ListView lv = cs.findViewById(R.id.lv_news);
        // A null convertView makes the adapter inflate a fresh row for the read item.
        View read = lv.getAdapter().getView(lv.getPositionForView(rowWith(cs, "西大河")), null, lv);
        assertEquals(cs.getColor(R.color.black_20), ((TextView) read.findViewById(R.id.tv_rivername)).getCurrentTextColor());
        // The read row is passed back as convertView, so the adapter must reset the colour when
        // reusing it, not just set it for read rows.
        View unread = lv.getAdapter().getView(lv.getPositionForView(rowWith(cs, "大浃江")), read, lv);
        assertEquals(cs.getColor(R.color.text_black), ((TextView) unread.findViewById(R.id.tv_rivername)).getCurrentTextColor());
        // Before the tap, e4 does not record u1 as a reader.
        assertFalse(backend.find("events", "ID", "e4").getAsJsonArray("csRead").toString().contains("u1"));
        clickRow(cs, "大浃江");
        // The read mark is checked only after the detail has been started, by which time the tap's
        // request has been handled.
        await(() -> shadowOf(cs).peekNextStartedActivity() != null);
        assertTrue(backend.find("events", "ID", "e4").getAsJsonArray("csRead").toString().contains("u1"));
        Activity detail = follow();
        assertEquals("e4", detail.getIntent().getStringExtra("eventID"));
        await(() -> findText(detail, "大浃江中段淤积严重，影响行洪") != null);
        // Opened from the copied list, the detail shows no handling buttons.
        assertFalse(detail.findViewById(R.id.ll_dealButton).isShown());
    }

    // ---- 5. documents ----

    @Test
    public void infoListsPlanAndArchiveOfTheRiver() {
        // Each entry gives the type extra, a row title and the file expected behind that row;
        // types 1 and 2 select the two kinds of document.
        for (String[] t : new String[][]{{"1", "问题清单", "yhyc_r1_wtqd.pdf"}, {"2", "大浃江治理工作会议纪要", "yhyd_r1_hywj.pdf"}}) {
            Bundle b = river(0);
            b.putSerializable("type", t[0]);                           // as jumpToView
            b.putSerializable("rivernames", new String[]{"大浃江", "西大河"});
            // Gson builds an ArrayList for a List type, so the cast to Serializable holds.
            b.putSerializable("riverlist", (Serializable) rivers);
            InfoActivity info = open(InfoActivity.class, b);
            await(() -> findText(info, t[1]) != null);
            // Five rows, only the chosen river's, even though the riverlist extra names two
            // rivers.
            assertEquals(5, ((ListView) info.findViewById(R.id.listView)).getAdapter().getCount());   // the river's own
            clickRow(info, t[1]);
            // assertPdf consumes the next started Intent, so each loop pass checks its own tap.
            assertPdf("https://river.service.example", t[2]);
        }
    }

    @Test
    public void yhycOpensItsFiveDocuments() {
        // A one-element array, so the listener lambda can set it.
        boolean[] loaded = {false};
        // The flag turns true when any request on the app's shared queue finishes; the listener
        // stays registered, so resetting the flag lets the second screen be awaited the same way.
        MyApplication.mQueue.addRequestFinishedListener(r -> loaded[0] = true);
        YHYCActivity yhyc = open(YHYCActivity.class, river(0));
        String[] files = {"wtqd", "mbqd", "rwqd", "cszrqd", "fa"};
        // Row ids line up one-to-one with the files array.
        int[] rows = {R.id.rl_01, R.id.rl_02, R.id.rl_03, R.id.rl_04, R.id.rl_05};
        await(() -> loaded[0]);                                        // its list has come
        for (int i = 0; i < 5; i++) {
            click(yhyc.findViewById(rows[i]));
            // Each tap starts the viewer for that row's file; assertPdf removes it from the queue
            // before the next tap.
            assertPdf("https://app.riverchief.example", "yhyc_r1_" + files[i] + ".pdf");
        }

        // 西大河 has no 目标清单: its row opens no viewer
        loaded[0] = false;
        YHYCActivity other = open(YHYCActivity.class, river(1));
        await(() -> loaded[0]);
        click(other.findViewById(R.id.rl_02));
        // A document missing for the river shows a toast, and getNextStartedActivity returns null
        // because nothing was started.
        awaitToast("暂无目标清单");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void yhydListsEachCategory() {
        YHYDActivity yhyd = open(YHYDActivity.class, river(0));
        ViewPager pager = yhyd.findViewById(R.id.pager);
        String[] names = {"大浃江治理工作会议纪要", "大浃江清淤工程公告", "大浃江综合整治规划", "大浃江沿岸执法检查通报", "大浃江基础档案"};
        for (int i = 0; i < 5; i++) {
            // Each tab loads its own list, awaited before its row is tapped.
            pager.setCurrentItem(i);
            String n = names[i];
            await(() -> findText(yhyd, n) != null);
            clickRow(yhyd, n);
            // Only the viewer prefix is checked here, not the file.
            assertTrue(shadowOf(yhyd).getNextStartedActivity().getStringExtra("url").startsWith("https://app.example/pdfview"));
        }
        // The other river's document is never listed.
        assertNull(findText(yhyd, "西大河生态修复规划"));
    }

    @Test
    public void policyTabsAndTaskGoal() {
        PolicyActivity policy = open(PolicyActivity.class, null);
        await(() -> findText(policy, "关于全面推行河长制的实施意见") != null);
        ((ViewPager) policy.findViewById(R.id.pager)).setCurrentItem(1);
        await(() -> findText(policy, "河长制工作考核细则") != null);
        clickRow(policy, "河长制工作考核细则");
        assertPdf("https://river-service.example", "policy_hzb_2.pdf");

        RWMBActivity rwmb = open(RWMBActivity.class, null);
        WebView web = rwmb.findViewById(R.id.webView);
        // The page URL is loaded after setup, so it is awaited.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://portal.example/pdfview/web/viewer.html?pdfurl=" + backend.host() + "/docs/rwmb_2026.pdf",
                shadowOf(web).getLastLoadedUrl());
    }

    // ---- 6. water quality ----

    @Test
    public void szjcTabsLoadTheirPages() throws Exception {
        SzjcActivity szjc = open(SzjcActivity.class, null);
        List<String> urls = new ArrayList<>();
        // Collects the shown WebViews in view-tree order, which is the tab order compared below.
        for (View v : views(szjc.getWindow().getDecorView(), WebView.class, new ArrayList<>())) {
            urls.add(shadowOf((WebView) v).getLastLoadedUrl());
        }
        // Each tab's WebView loaded its configured page, in that order.
        assertEquals(List.of(InterfaceConfig.GET_DMSZ, InterfaceConfig.GET_SYDSZ), urls);
    }

    // ---- 7. start and end points ----

    @Test
    public void startEndPointsAddedAndEdited() {
        RiverOtherActivity other = open(RiverOtherActivity.class, river(0));   // as JumpToRiverOther
        click(other.findViewById(R.id.tv_qsd));
        Activity list = follow();
        await(() -> findText(list, "上传时间：2026-03-01 10:00:00") != null);
        click(list.findViewById(R.id.tv_titlebar_right));                      // 增加
        StartEndActivity add = (StartEndActivity) follow();
        EditText pos = add.findViewById(R.id.et_boardnum_addr);
        settle(() -> pos.length() > 0);         // the map SDK's own first fix (here a failed one: 0,0)
        // An empty position is refused with the location error toast, and the screen stays open.
        pos.setText("");
        click(add.findViewById(R.id.ll_submit));
        assertEquals(add.getString(R.string.location_err_hit), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Calling the camera-change callback directly sets the position from the camera target.
        add.onCameraChangeFinish(new CameraPosition(new LatLng(29.9612, 121.7034), 15, 0, 0));  // map moved
        add.findViewById(R.id.rd_end).performClick();
        ((EditText) add.findViewById(R.id.et_latlng_addr)).setText("甬江口");
        click(add.findViewById(R.id.ll_submit));
        await(add::isFinishing);
        JsonObject end = rows("startEnd", "riverID", "r1", "type", "end").get(0);
        // Stored with six decimals: 121.7034 becomes "121.703400", in LGTD, and the latitude goes
        // in LATD.
        assertEquals("121.703400", Backend.str(end, "LGTD"));
        assertEquals("29.961200", Backend.str(end, "LATD"));
        assertEquals("甬江口", Backend.str(end, "location"));
        // The activities are separate controllers, so the add screen's RESULT_OK is handed to the
        // list by hand; the list then reloads.
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, new Intent());
        await(() -> ((ListView) list.findViewById(R.id.lv_news)).getAdapter().getCount() == 2);
        // Once two rows are listed, the title bar's add button is no longer shown.
        assertFalse(list.findViewById(R.id.bt_titlebar_right).isShown());

        click(rowWith(list, "上传时间：2026-03-01 10:00:00").findViewById(R.id.ll_edit));           // edit the start
        // The edit control opens a dialog whose btn_left goes on to the edit screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
        StartEndActivity edit = (StartEndActivity) follow();
        // The edit screen comes filled in with the start point's stored location name.
        assertEquals("大浃江闸", ((EditText) edit.findViewById(R.id.et_latlng_addr)).getText().toString());
        EditText editPos = edit.findViewById(R.id.et_boardnum_addr);
        settle(() -> editPos.length() > 0);
        Location fix = new Location("gps");
        fix.setLatitude(29.9501);
        fix.setLongitude(121.6812);
        // A location fix overwrites the position field as longitude,latitude with six decimals
        // each.
        edit.onMyLocationChange(fix);                                           // the location fix
        assertEquals("121.681200,29.950100", editPos.getText().toString());
        click(edit.findViewById(R.id.ll_submit));
        await(edit::isFinishing);
        JsonObject start = rows("startEnd", "riverID", "r1", "type", "start").get(0);
        // Longitude and location name are joined with "/" so a single comparison checks both.
        assertEquals("121.681200/大浃江闸", Backend.str(start, "LGTD") + "/" + Backend.str(start, "location"));
    }

    // ---- 8. feedback ----

    @Test
    public void feedbackIsStored() {
        FeedbackActivity fb = open(FeedbackActivity.class, null);
        click(fb.findViewById(R.id.bt_titlebar_right));
        assertEquals("请输入意见反馈信息", ShadowToast.getTextOfLatestToast());
        // Nothing is stored while the text is empty.
        assertEquals(0, backend.table("advice").size());
        ((EditText) fb.findViewById(R.id.et_value)).setText("巡河轨迹希望能导出");
        ((EditText) fb.findViewById(R.id.et_contactnm)).setText("张三");
        click(fb.findViewById(R.id.bt_titlebar_right));
        awaitToast("提交成功");
        assertTrue(fb.isFinishing());
        JsonObject a = last("advice");
        assertEquals("巡河轨迹希望能导出", Backend.str(a, "description"));
        assertEquals("张三", Backend.str(a, "submitter"));
        // The link field is stored as an empty string when nothing was entered.
        assertEquals("", Backend.str(a, "link"));
    }

    // ---- helpers ----

    /** Picks a date in the dialog the label opens. */
    private static void pickDate(Activity a, int label, int year, int month, int day) {
        // The label tap opens the picker, which getLatestDialog then returns.
        click(a.findViewById(label));
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's button posted, so the label is updated before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like await, letting the clock run (delayed posts, animations). */
    private static void settle(BooleanSupplier done) {
        // Each poll first moves the main looper on by 100 ms, so delayed work runs before the
        // condition is checked; how long polling lasts is up to await.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static SpUtils sp() {
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The river is sent under the "river" key that the screens read.
     */
    private Bundle river(int i) {
        Bundle b = new Bundle();
        b.putSerializable("river", rivers.get(i));
        return b;
    }

    private static Intent intent(Class<?> c, Bundle extras) {
        // Null extras are allowed and leave the Intent without extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (extras != null) {
            i.putExtras(extras);
        }
        return i;
    }

    private static <T extends Activity> T open(Class<T> c, Bundle extras) {
        // setup() runs the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(c, intent(c, extras)).setup().get();
    }

    /** Builds the activity the app started last. */
    private static Activity follow() {
        // getNextStartedActivity removes the Intent from the queue, so each started screen can be
        // followed only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        try {
            // The class comes from the Intent's component, so this needs an Intent naming an
            // explicit activity.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_value)).setText(text);
        click(a.findViewById(R.id.bt_titlebar_right));
    }

    /** The row of a shown list that shows this text. */
    private static View rowWith(Activity a, String text) {
        // Searches only shown ListViews and only their laid-out children, returning the first
        // matching row in tree order.
        for (View v : views(a.getWindow().getDecorView(), ListView.class, new ArrayList<>())) {
            for (int i = 0; i < ((ListView) v).getChildCount(); i++) {
                if (findText(((ListView) v).getChildAt(i), text) != null) {
                    return ((ListView) v).getChildAt(i);
                }
            }
        }
        // Fails the test when no visible row shows the text.
        throw new AssertionError("no row " + text);
    }

    /** Taps the row showing this text. */
    private static void clickRow(Activity a, String text) {
        View row = rowWith(a, text);
        ListView lv = (ListView) row.getParent();
        // The adapter position comes from getPositionForView, so this also works when the list is
        // scrolled; the id passed is 0.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }

    private static List<View> views(View root, Class<?> type, List<View> out) {
        // Depth-first, parent before children; hidden views are skipped, but their children are
        // still visited.
        if (type.isInstance(root) && root.isShown()) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private void assertPdf(String viewer, String file) {
        // Consumes the next started Intent; for viewer V and file f the expected url is V +
        // "/pdfview/web/viewer.html?pdfurl=" + the backend host + "/docs/" + f.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(viewer + "/pdfview/web/viewer.html?pdfurl=" + backend.host() + "/docs/" + file,
                next.getStringExtra("url"));
    }

    /** The stand-in's rows of a table with these field values. */
    private List<JsonObject> rows(String table, String... kv) {
        // kv holds field,value pairs and must have even length; with no pairs every row matches.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : backend.table(table)) {
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) {
                // Backend.str reads a field as text, so each value is compared as a string.
                match &= Backend.str(e.getAsJsonObject(), kv[i]).equals(kv[i + 1]);
            }
            if (match) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject last(String table) {
        // The most recently added row; fails on an empty table.
        return backend.table(table).get(backend.table(table).size() - 1).getAsJsonObject();
    }
}
