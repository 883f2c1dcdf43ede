/*
 * Exercises the app's water-list screens under Robolectric against the shared test Backend:
 * paging, search and chooser filters, the screen each list type opens, the location fix, the
 * base-info tabs, the my-river and one-map web pages, and the subordinates' performance view.
 * Every test signs in through the login screen first, because the lists and their default filters
 * follow the signed-in user. The helpers below wrap taps and choosers so they get past the app's
 * double-click guard. They also wait on the main looper through TestSupport.await until rows or
 * texts match.
 */
package net.caltador.lz_hzz;

import static net.caltador.lz_hzz.TestSupport.await;
import static net.caltador.lz_hzz.TestSupport.awaitToast;
import static net.caltador.lz_hzz.TestSupport.click;
import static net.caltador.lz_hzz.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonObject;

import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.activity.MainActivity;
import net.caltador.lz_hzz.activity.info_check.BaseInfoActivity;
import net.caltador.lz_hzz.activity.info_check.BaseInfoListActivity;
import net.caltador.lz_hzz.activity.info_check.MyRiverActivity;
import net.caltador.lz_hzz.activity.info_check.OneMapActivity;
import net.caltador.lz_hzz.activity.info_check.XjlzHdListActivity;
import net.caltador.lz_hzz.activity.info_check.XjlzInfoActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolProblemActivity;
import net.caltador.lz_hzz.activity.webViewActivity;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.fragment.BaseInfoChildFragment;
import net.caltador.lz_hzz.fragment.JcxxFragment;
import net.caltador.lz_hzz.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Backend;

/** Water lists and river information, through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RiverInfoTest {

    /**
     * Reset for each test; tests add or remove rows in its tables and build expected page URLs
     * from its host.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Besides resetting tables, this clears MyApplication.activities and nulls the static
        // non-final fields of SpUtils and DBHelper, so no test sees the previous one's preferences
        // or database.
        backend = TestSupport.backend();
        // 25 more reaches under 大浃江, so that lists run past one page of 20
        for (int i = 1; i <= 25; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("sid", "t" + i);
            // Two-digit padding gives 测试河01 … 测试河25, the names the tests expect at rows 3 and 27.
            r.addProperty("name", String.format("测试河%02d", i));
            r.addProperty("waterType", "reach");
            r.addProperty("hllevel", "镇级");
            r.addProperty("hdlevel", "镇级");
            r.addProperty("districtCode", "330211001000");
            // Parent r1 and level 镇级 put these reaches both in the plain list's default filter and
            // under 大浃江's lower waters.
            r.addProperty("parentSid", "r1");
            backend.table("rivers").add(r);
        }
    }

    @Test
    public void waterListPagesSearchesAndFilters() {
        // MainActivity is built from the intent signIn returned, so it starts as the login screen
        // would start it.
        Activity main = Robolectric.buildActivity(MainActivity.class, signIn("zhangsan", "123456")).setup().get();
        // Tab 1 holds the function grid gv_items1.
        click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1));
        AdapterView<?> grid = main.findViewById(R.id.gv_items1);
        // The grid entry is found by its item's string form, not by position; see tapItem.
        tapItem(grid, "基础信息");
        BaseInfoListActivity list = next(main, BaseInfoListActivity.class);
        // An empty type is the plain base-info list; the other tests pass module codes such as yzt
        // or xjlz.
        assertEquals("", list.getIntent().getStringExtra("type"));
        ListView lv = list.findViewById(R.id.lv_rivers);
        // first page: 20 of the 27 waters whose reach level is the user's own (镇级)
        await(() -> lv.getAdapter().getCount() == 20);
        // The reach-level chooser starts on the user's own level, so the first page is already
        // filtered.
        assertEquals("镇级", text(list, R.id.date3));
        assertEquals(Arrays.asList("大浃江", "西大河", "测试河01"), rows(lv).subList(0, 3));
        // 20 + 7 = 27: the second page holds the remaining seven, ending with 测试河25.
        TestSupport.pullUp(list.findViewById(R.id.sv_content));
        await(() -> lv.getAdapter().getCount() == 27);
        assertEquals("测试河25", rows(lv).get(26));

        search(list, "西大");
        awaitRows(lv, "西大河");
        search(list, "不存在的河");
        await(() -> list.findViewById(R.id.ll_no_record).isShown());
        assertTrue(findText(list, "暂无记录") != null);
        // Clearing the search alone leaves the 镇级 filter in place; 不限 then lifts it, giving a full
        // first page of 20.
        search(list, "");
        pick(list, R.id.dateLayout3, "不限");
        await(() -> lv.getAdapter().getCount() == 20);
        assertFalse(list.findViewById(R.id.ll_no_record).isShown());
        // dateLayout1 filters by water type; only 中心渠 is a canal.
        pick(list, R.id.dateLayout1, "渠道");
        awaitRows(lv, "中心渠");
        pick(list, R.id.dateLayout1, "不限");
        // Filters combine: type back to 不限, then level 区级 leaves two waters, and the district 庄市街道
        // narrows those to one.
        pick(list, R.id.dateLayout2, "区级");
        awaitRows(lv, "大浃江", "姚江水库");
        pick(list, R.id.dateLayout4, "庄市街道");
        awaitRows(lv, "姚江水库");
        assertEquals("庄市街道", text(list, R.id.date4));

        // The remaining row is 姚江水库, whose river extra must carry sid r4.
        tap(lv, 0);
        assertEquals("r4", river(started(list, BaseInfoActivity.class)));
    }

    @Test
    public void eachListTypeOpensItsScreen() {
        signIn("zhangsan", "123456");
        // Each pair is a list type code and the screen a row tap must start for it.
        Object[][] cases = {{"yzt", OneMapActivity.class}, {"wdhh", MyRiverActivity.class},
                {"xjlz", XjlzHdListActivity.class}, {"hhxc", PatrolActivity.class}};
        for (Object[] c : cases) {
            BaseInfoListActivity list = openList((String) c[0]);
            // a module list shows the user's own waters (张三: 大浃江, 西大河)
            awaitRows(list.findViewById(R.id.lv_rivers), "大浃江", "西大河");
            // Row 1 is 西大河, so every module must pass sid r2.
            tap(list.findViewById(R.id.lv_rivers), 1);
            assertEquals("r2", river(started(list, (Class<?>) c[1])));
        }
        // 下级履职 for a user outside levels 6-9 opens the performance screen itself
        signIn("lisi", "654321");
        BaseInfoListActivity list = openList("xjlz");
        // 不限 lifts 李四's default reach-level filter so 大浃江 appears.
        pick(list, R.id.dateLayout3, "不限");
        awaitRows(list.findViewById(R.id.lv_rivers), "大浃江");
        tap(list.findViewById(R.id.lv_rivers), 0);
        assertEquals("r1", river(started(list, XjlzInfoActivity.class)));
    }

    @Test
    public void eventReportListStoresTheLocationFixAndOpensTheReport() {
        signIn("lisi", "654321");
        // Without both location permissions granted the list would not get the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BaseInfoListActivity list = openList("sjsb");
        // The fix is delivered before rows load, so it is already known when the row is tapped.
        locatedAt(list, 29.9512, 121.6834);
        pick(list, R.id.dateLayout3, "不限");
        awaitRows(list.findViewById(R.id.lv_rivers), "大浃江");
        tap(list.findViewById(R.id.lv_rivers), 0);
        Intent i = started(list, PatrolProblemActivity.class);
        assertEquals("sjsb", i.getStringExtra("moduleType"));
        assertEquals("r1", river(i));
        // The fix is kept in preferences as "lat,lon", here 29.9512 and 121.6834.
        assertEquals("29.9512,121.6834", SpUtils.getInstance(list).getString("location", ""));
    }

    @Test
    public void navigationListRoutesFromTheLocationFix() {
        signIn("lisi", "654321");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.versionName = "1";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        BaseInfoListActivity list = openList("daohang");
        locatedAt(list, 29.9512, 121.6834);
        pick(list, R.id.dateLayout3, "不限");
        awaitRows(list.findViewById(R.id.lv_rivers), "大浃江");
        tap(list.findViewById(R.id.lv_rivers), 0);
        // peek leaves the intent in place; getNextStartedActivity below then takes it.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        String route = shadowOf(list).getNextStartedActivity().getDataString();
        // The source coordinates come from the simulated fix; only the prefix is checked, as the
        // destination follows from the river's data.
        assertTrue(route, route.startsWith("androidamap://route?sourceApplication=amap&slat=29.9512&slon=121.6834&dlat="));
    }

    @Test
    public void baseInfoTabsShowTheRiversFacilitiesWhicheverArrivesFirst() {
        signIn("zhangsan", "123456");
        BaseInfoListActivity list = openList("");
        await(() -> ((ListView) list.findViewById(R.id.lv_rivers)).getAdapter().getCount() == 20);
        tap(list.findViewById(R.id.lv_rivers), 0);
        // The same intent builds BaseInfoActivity twice, once per arrival order.
        Intent open = started(list, BaseInfoActivity.class);
        for (boolean replyFirst : new boolean[]{true, false}) {
            // Only create() runs here, so the request is sent before the tab pages exist.
            ActivityController<BaseInfoActivity> c = Robolectric.buildActivity(BaseInfoActivity.class, open).create();
            if (replyFirst) {
                // the reply lands before the tab pages have made their views
                await(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
            BaseInfoActivity info = c.start().postCreate(null).resume().visible().get();
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("大浃江", text(info, R.id.tv_titlebar_title));
            // Each row's texts joined by a space, e.g. label "河段长度(km)" and value "12.6".
            assertEquals(Arrays.asList("河段长度(km) 12.6", "平均宽度(m) 35", "起点 大浃江闸", "终点 甬江口", "所属流域 甬江流域"),
                    rows(page(info, null)));
            click(findText(info, "水闸"));
            // 水闸 is the second tab, pager index 1.
            assertEquals(1, ((ViewPager) info.findViewById(R.id.pager)).getCurrentItem());
            assertTrue(rows(page(info, "水闸")).get(0).contains("大浃江闸 所在县： 镇海区"));
            click(findText(info, "泵站"));
            assertEquals(1, rows(page(info, "泵站")).size());
            assertTrue(rows(page(info, "泵站")).get(0).contains("大浃江排涝站"));
            // Tearing the activity down lets the next round's dialog become the latest one.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void myRiverShowsItsPageAndLowerWaters() throws Exception {
        signIn("zhangsan", "123456");
        BaseInfoListActivity list = openList("wdhh");
        awaitRows(list.findViewById(R.id.lv_rivers), "大浃江", "西大河");
        tap(list.findViewById(R.id.lv_rivers), 0);
        MyRiverActivity river = next(list, MyRiverActivity.class);
        assertEquals("大浃江", text(river, R.id.tv_titlebar_title));
        WebView web = river.findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is the backend host plus /pad/river.html with the river's sid, r1 for 大浃江.
        assertEquals(backend.host() + "/pad/river.html?riverID=r1", url);

        // The 下级水域 tab holds a paged list of the lower waters, 25 test reaches plus the seed ones.
        click(findText(river, "下级水域"));
        ListView lv = river.findViewById(R.id.lv_rivers);
        await(() -> lv.getAdapter().getCount() == 20);
        // a failed pull-up ends the pull, and the next one still gets the second page
        TestSupport.failedPullUpThenAgain(river.findViewById(R.id.sv_content), "/api/app/getXJriver");
        await(() -> lv.getAdapter().getCount() == 27);
        // Searching 中心 leaves only 中心渠, whose page opens with sid r5.
        search(river, "中心");
        awaitRows(lv, "中心渠");
        tap(lv, 0);
        await(() -> shadowOf(river).peekNextStartedActivity() != null);
        webViewActivity page = next(river, webViewActivity.class);
        assertEquals("中心渠", text(page, R.id.tv_titlebar_title));
        assertEquals(backend.host() + "/pad/river.html?riverID=r5", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void oneMapLoadsTheRiversMapOrShowsTheRefusal() throws Exception {
        signIn("zhangsan", "123456");
        BaseInfoListActivity list = openList("yzt");
        awaitRows(list.findViewById(R.id.lv_rivers), "大浃江", "西大河");
        tap(list.findViewById(R.id.lv_rivers), 0);
        OneMapActivity map = next(list, OneMapActivity.class);
        WebView web = map.findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The map page path differs from my-river's: /api/pad/index_yzt.html with the sid.
        assertEquals(backend.host() + "/api/pad/index_yzt.html?riverID=r1", shadowOf(web).getLastLoadedUrl());
        // opened with the river list alone: 我的河湖 until 切换 picks a river
        ArrayList<AllRiverBean> both = new ArrayList<>();
        // The first two adapter items are the AllRiverBeans of 大浃江 and 西大河, in row order.
        for (int p = 0; p < 2; p++) {
            both.add((AllRiverBean) ((ListView) list.findViewById(R.id.lv_rivers)).getAdapter().getItem(p));
        }
        // Started with riverlist and rivernames instead of a single river, the screen titles
        // itself 我的河湖 and loads nothing until a river is chosen.
        OneMapActivity mine = Robolectric.buildActivity(OneMapActivity.class, new Intent(list, OneMapActivity.class)
                .putExtra("riverlist", both).putExtra("rivernames", new String[]{"大浃江", "西大河"})).setup().get();
        assertEquals("我的河湖", text(mine, R.id.tv_titlebar_title));
        // The titlebar's right button opens a chooser of the passed names; picking 西大河 loads sid
        // r2.
        pick(mine, R.id.bt_titlebar_right, "西大河");
        WebView mineWeb = mine.findViewById(R.id.webView);
        await(() -> shadowOf(mineWeb).getLastLoadedUrl() != null);
        assertEquals(backend.host() + "/api/pad/index_yzt.html?riverID=r2", shadowOf(mineWeb).getLastLoadedUrl());
        // 西大河 is gone from the server by the time it is tapped
        backend.table("rivers").remove(backend.find("rivers", "sid", "r2"));
        tap(list.findViewById(R.id.lv_rivers), 1);
        OneMapActivity gone = next(list, OneMapActivity.class);
        awaitToast("未找到该水域的页面");
        // No URL is loaded after the refusal toast.
        assertEquals(null, shadowOf((WebView) gone.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void subordinatesPerformanceListsReachesAndShowsEachPerson() {
        // 李四 also answers for 骆驼桥河
        backend.find("accounts", "UserID", "u2").getAsJsonArray("rivers").add("r3");
        signIn("zhangsan", "123456");
        BaseInfoListActivity list = openList("xjlz");
        // 张三's own waters; tapping 大浃江 lists the reaches below it.
        awaitRows(list.findViewById(R.id.lv_rivers), "大浃江", "西大河");
        tap(list.findViewById(R.id.lv_rivers), 0);
        XjlzHdListActivity reaches = next(list, XjlzHdListActivity.class);
        ListView lv = reaches.findViewById(R.id.lv_rivers);
        await(() -> lv.getAdapter().getCount() == 20);
        // 骆驼桥河 and 中心渠 come before the 25 test reaches on the first page of 20.
        assertEquals(Arrays.asList("骆驼桥河", "中心渠", "测试河01"), rows(lv).subList(0, 3));
        // a pull-up whose request fails ends the pull, and the next one still gets the second page
        TestSupport.failedPullUpThenAgain(reaches.findViewById(R.id.sv_content), "/api/app/getXJriver");
        await(() -> lv.getAdapter().getCount() == 27);
        // 村级 keeps only the two seed reaches; 区级 then matches none and shows the empty notice.
        pick(reaches, R.id.dateLayout3, "村级");
        awaitRows(lv, "骆驼桥河", "中心渠");
        pick(reaches, R.id.dateLayout2, "区级");
        await(() -> reaches.findViewById(R.id.ll_no_record).isShown());
        // The level filter returns to 不限 before searching, so only the name narrows the list.
        pick(reaches, R.id.dateLayout2, "不限");
        search(reaches, "骆驼");
        awaitRows(lv, "骆驼桥河");
        tap(lv, 0);

        XjlzInfoActivity info = next(reaches, XjlzInfoActivity.class);
        assertEquals("骆驼桥河", text(info, R.id.tv_titlebar_title));
        // The view prefixes patrol figures with the current month as yyyy-MM, so the expected text
        // is built from today's date.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // The counts arrive by request; "共" marks the summary text as filled.
        await(() -> text(info, R.id.tv_time).startsWith("共"));
        assertEquals("李四", text(info, R.id.date1));
        assertEquals("共2件事件，待处理0件，处理中1件，处理完成1件", text(info, R.id.tv_time));
        // The donut's maximum is the event total of 2.
        assertEquals(2, ((DonutProgress) info.findViewById(R.id.donut_progress1)).getMax());
        assertEquals(1, ((DonutProgress) info.findViewById(R.id.donut_progress1)).getProgress());
        assertEquals("1", text(info, R.id.text2));
        assertEquals(month + "应巡8次，有效巡查0次", text(info, R.id.tv_xctime));
        assertEquals("已巡/应巡(0/8)", text(info, R.id.tv_xctj));

        // The chooser lists everyone answering for the reach; 李四 appears because setUp's account
        // edit gave him r3.
        assertEquals(Arrays.asList("李四", "王五"), pick(info, R.id.dateLayout1, "王五"));
        // Waiting on the text is needed because 王五's figures load by a new request.
        await(() -> text(info, R.id.tv_time).equals("共0件事件，待处理0件，处理中0件，处理完成0件"));
        assertEquals("王五", text(info, R.id.date1));
        assertEquals(month + "应巡4次，有效巡查0次", text(info, R.id.tv_xctime));
        // The bar's maximum follows the due patrol count, 4 for 王五 against 8 for 李四.
        assertEquals(4, ((ProgressBar) info.findViewById(R.id.progressBarHorizontal)).getMax());
        assertEquals("已巡/应巡(0/4)", text(info, R.id.tv_xctj));
    }

    // ---- helpers ----

    /** Signs in through the login screen; returns the intent of the screen that follows. */
    private static Intent signIn(String account, String password) {
        // A fresh login screen each call, so earlier screens' state does not interfere.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.findViewById(R.id.rl_login));
        // Sign-in success is taken as the login screen finishing.
        await(login::isFinishing);
        Intent main = null;
        // the login screen's permission requests are started too
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
            main = i.getComponent() != null ? i : main;
        }
        return main;
    }

    /** The water list as the menus open it (FunctionFragment/HomeFragment jumpToBaseInfo). */
    private static BaseInfoListActivity openList(String type) {
        // The type extra picks the module, e.g. "" base info, yzt map, wdhh my river, xjlz lower
        // performance, hhxc patrol, sjsb event report, daohang navigation.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseInfoListActivity.class);
        i.putExtra("type", type);
        return Robolectric.buildActivity(BaseInfoListActivity.class, i).setup().get();
    }

    /** Android's location system gets a GPS fix at this place. */
    private static void locatedAt(Activity a, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Provider, accuracy, time and elapsed realtime are the fields Location.isComplete checks,
        // so the fix is a complete one.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Robolectric's location manager passes the fix to listeners the activity registered.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The screen started from this one, which must be of this class. */
    private static Intent started(Activity from, Class<?> cls) {
        // The intent is consumed, so each started screen is checked once; with none started the
        // next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The screen is built from the very intent the app started, extras included.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    private static String river(Intent i) {
        // The river extra is a serialized AllRiverBean; only its sid is compared.
        return ((AllRiverBean) i.getSerializableExtra("river")).getSid();
    }

    /** Types a name and taps 搜索, half a second after the last tap (the app's double-tap guard reads the wall clock). */
    private static void search(Activity a, String name) {
        ((EditText) a.findViewById(R.id.et_search)).setText(name);
        TestSupport.pastGuard();
        click(a.findViewById(R.id.rl_search));
    }

    /** Opens a chooser and picks the option with this label; returns the options. */
    private static List<String> pick(Activity a, int layout, String label) {
        // The click is retried on each wait round until a showing alert dialog appears; the
        // isShowing check keeps an earlier, dismissed chooser from counting.
        await(() -> {
            click(a.findViewById(layout));
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence s : shadowOf(d).getItems()) {
            items.add(s.toString());
        }
        // On failure the message lists the options actually offered.
        assertTrue(label + " in " + items, items.contains(label));
        shadowOf(d).clickOnItem(items.indexOf(label));
        // Dismissed so the next pick cannot mistake this dialog for its own.
        d.dismiss();
        return items;
    }

    private static void tapItem(AdapterView<?> grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A grid item's string form contains "text=" and its label; the first match is tapped.
            if (String.valueOf(grid.getAdapter().getItem(i)).contains("text=" + label)) {
                TestSupport.pastGuard();
                tap(grid, i);
                return;
            }
        }
        // Thrown when no item carries the label.
        throw new AssertionError(label + " not in the menu");
    }

    /** Taps a row, past the app's double-click guard. */
    private static void tap(AdapterView<?> lv, int position) {
        // Advances the main looper a second and runs what is due before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row view comes fresh from the adapter, with position used as id; performItemClick
        // returns true only when an item listener ran.
        assertTrue(lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position));
        // Runs what the tap posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab page's list: the 基础信息 page for null, else the child page of that type. */
    private static ListView page(BaseInfoActivity a, String type) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // null picks the JcxxFragment page; otherwise the BaseInfoChildFragment whose "type"
            // argument equals type, e.g. 水闸.
            if (type == null ? f instanceof JcxxFragment
                    : f instanceof BaseInfoChildFragment && type.equals(f.getArguments().getString("type"))) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Each row's texts, joined by spaces. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet yields an empty list rather than failing.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // getView with no convertView makes a new row view for each position.
            collect(lv.getAdapter().getView(i, null, lv), texts);
            out.add(String.join(" ", texts));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // No isShown check here, since rows made by getView are not attached to a window.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void awaitRows(ListView lv, String... names) {
        // If await times out, the assertion in finally throws instead and reports expected against
        // actual rows.
        try {
            await(() -> rows(lv).equals(Arrays.asList(names)));
        } finally {
            assertEquals(Arrays.asList(names), rows(lv));
        }
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
