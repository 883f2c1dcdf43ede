/*
 * Robolectric tests that drive the river-patrol screens end to end against the backend from
 * TestSupport: starting and resuming a patrol, GPS tracking and upload, patrol and problem photos,
 * problem reports with map markers, ending a patrol through its dialogs, and the monthly history
 * with its track map. Each test runs after setUp has signed in, then walks the UI through helpers.
 * open records every built activity so tearDown can destroy it, and next pulls the started intent
 * of the wanted screen and builds it. fix and walk feed GPS positions to the shadow
 * LocationManager. overlays, marker and lines read what the map SDK holds. Results are checked on
 * screen texts, dialog texts, toasts, local database rows and the backend's stored JSON.
 */
package net.caltador.lz_hzz;

import static net.caltador.lz_hzz.TestSupport.await;
import static net.caltador.lz_hzz.TestSupport.awaitToast;
import static net.caltador.lz_hzz.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.gson.JsonObject;

import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.activity.info_check.BaseInfoListActivity;
import net.caltador.lz_hzz.activity.patrol.CheckListActivity;
import net.caltador.lz_hzz.activity.patrol.CheckMapActivity;
import net.caltador.lz_hzz.activity.patrol.CheckMapDetailActivity;
import net.caltador.lz_hzz.activity.patrol.CommonImageActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolPhotoActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolProblemActivity;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.databean.bean.UserTaskLoc;
import net.caltador.lz_hzz.helper.DBHelper;
import net.caltador.lz_hzz.service.LocationService;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

/** River patrol (track, photos, problem reports, end, history) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest {

    /**
     * Fresh for each test from TestSupport; tests read its tables and one test wraps one of its
     * routes.
     */
    private Backend backend;
    private Application app;
    /**
     * Every activity built through open, in opening order, so tearDown destroys them in the same
     * order; tests that destroy a screen themselves remove it first.
     */
    private final Map<Activity, ActivityController<?>> opened = new java.util.LinkedHashMap<>();
    /**
     * Timestamp of the last simulated fix; fix advances it by 11 s each call, so each new fix is
     * newer and further apart than the one before.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps a static cache of path roots per authority; clearing it makes URIs
        // resolve against this test's external storage directory.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // the previous test's storage root
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The binder of this built service is handed to the shadow application, so any bindService
        // for LocationService connects to it and the patrol screen can reach location updates.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.onBind(new Intent(app, LocationService.class)));
        // Granted up front so the app's location requests are not refused under Robolectric.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each test starts signed in: the login form is filled and submitted, and setUp waits
        // until the login screen starts its next screen.
        Activity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        TestSupport.click(login.findViewById(R.id.rl_login));
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened.values()) { // EventBus registrations outlive the test otherwise
            try {
                // A failure here is swallowed so one screen that is already destroyed does not
                // stop the rest from being torn down.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent i) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views are laid out and usable at once.
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        opened.put(c.get(), c);
        return c.get();
    }

    /** The screen of this type that the activity started (others on the way are passed), built and shown. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i;
        do {
            // getNextStartedActivity consumes each intent, so unrelated screens started earlier
            // are passed and dropped; the assertion fails when the queue runs out before a match.
            i = shadowOf(from).getNextStartedActivity();
            assertNotNull("not started: " + type.getSimpleName(), i);
        } while (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()));
        return open(type, i);
    }

    /** The water list of a module, then the river 大浃江 in it. */
    private Activity openRiver(String type) {
        Activity list = open(BaseInfoListActivity.class, new Intent(app, BaseInfoListActivity.class).putExtra("type", type));
        // The list loads asynchronously; waiting for the row text makes sure the adapter holds the
        // river before it is searched.
        await(() -> findText(list, "大浃江") != null);
        AdapterView<?> lv = list.findViewById(R.id.lv_rivers);
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows are matched by the bean's name, not by position, so the order the backend
            // returns does not matter; with no match nothing is clicked and the caller's next()
            // fails.
            if ("大浃江".equals(((AllRiverBean) lv.getItemAtPosition(i)).getName())) {
                lv.performItemClick(null, i, i);
                break;
            }
        }
        return list;
    }

    /** 河湖巡查 → 大浃江 → 开始巡查. */
    private PatrolActivity startPatrol() {
        PatrolActivity p = next(openRiver("hhxc"), PatrolActivity.class);
        TestSupport.click(p.findViewById(R.id.ll_start));
        // The start button's label switching to 结束巡查 is taken as the sign that the patrol has
        // begun.
        await(() -> "结束巡查".equals(text(p, R.id.tv_start)));
        return p;
    }

    private JsonObject patrol(String id) {
        return backend.find("patrols", "ID", id);
    }

    /** The check id of the patrol the screen runs (the newest the stand-in issued). */
    private String patrolId(PatrolActivity p) {
        // Relies on the patrols table appending new rows at its end, so the last row is the patrol
        // this test started.
        return Backend.str(backend.table("patrols").get(backend.table("patrols").size() - 1).getAsJsonObject(), "ID");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A GPS fix given to Android's location system, spaced past the requested interval. */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        // 11 000 ms per fix, e.g. two fixes after a start time T carry T+11 000 and T+22 000.
        fixTime += 11_000;
        l.setTime(fixTime);
        // Elapsed realtime is in nanoseconds, so the millisecond time is multiplied by 1 000 000,
        // keeping both clocks in step.
        l.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
        // Idling the main looper delivers the simulated location to listeners before the call
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fixes about 11 m apart, from a point (29.95,121.68 is on 大浃江). */
    private void walk(int n, double lat, double lon) {
        for (int i = 0; i < n; i++) {
            // Each step adds 0.00005° of latitude and 0.0001° of longitude, e.g. the fourth fix (i
            // = 3) lands at 29.95015, 121.6803.
            fix(lat + i * 0.00005, lon + i * 0.0001);
        }
    }

    private static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Taps a tile of a photo grid. */
    private static void tapTile(Activity a, int pos, int viewId) {
        AdapterView<?> gv = a.findViewById(R.id.gv_photo);
        // A fresh tile view is built from the adapter with no convertView, and the child with
        // viewId is clicked on it.
        TestSupport.click(gv.getAdapter().getView(pos, null, gv).findViewById(viewId));
    }

    /** Add tile → 拍照 → the camera answers with a JPEG. */
    private void takePhoto(Activity a, int addPos) throws Exception {
        tapTile(a, addPos, R.id.rv_crossImg);
        // Tapping the add tile opens a popup window with the photo-source choices.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        TestSupport.click(pop.getContentView().findViewById(R.id.ll_takephoto));
        // The request is consumed from the started-for-result queue and must be a camera capture.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is not run, so the JPEG is written where the app asked for it, under
        // lzhzz/.photo/ named by the output URI's last segment; the result then carries no data
        // intent, since the file is the answer.
        jpeg(new File(Environment.getExternalStorageDirectory(), "lzhzz/.photo/" + out.getLastPathSegment()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static int gridCount(Activity a) {
        return ((AdapterView<?>) a.findViewById(R.id.gv_photo)).getAdapter().getCount();
    }

    /** What the map holds: markers and lines (the AMap SDK keeps them; it draws nothing here). */
    private static List<Object> overlays(Activity a) {
        try {
            // The SDK hides its overlays, so reflection goes from the AMap to its private
            // mapDelegate, then to getGlOverlayLayer, then to the first field of that layer whose
            // type is a Map.
            AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
            Field f = AMap.class.getDeclaredField("mapDelegate");
            f.setAccessible(true);
            Object delegate = f.get(map);
            Object layer = delegate.getClass().getMethod("getGlOverlayLayer").invoke(delegate);
            for (Field lf : layer.getClass().getDeclaredFields()) {
                lf.setAccessible(true);
                if (Map.class.isAssignableFrom(lf.getType())) {
                    // A copy of the map's values, so a later change to the map does not disturb
                    // the caller's iteration.
                    return new ArrayList<>(((Map<?, ?>) lf.get(layer)).values());
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an unchecked exception so callers inside await lambdas
            // need no throws clause.
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no overlays");
    }

    private static Marker marker(Activity a, String title) {
        for (Object o : overlays(a)) {
            if (o instanceof Marker && title.equals(((Marker) o).getTitle())) {
                return (Marker) o;
            }
        }
        // Null instead of failing, so callers can await the marker's appearance.
        return null;
    }

    private static long lines(Activity a) {
        return overlays(a).stream().filter(o -> o instanceof Polyline).count();
    }

    /** The texts of a list row as its adapter makes it. */
    private static List<String> rowTexts(AdapterView<?> list, int pos) {
        List<String> out = new ArrayList<>();
        View row = list.getAdapter().getView(pos, null, list);
        // The four texts come back in this fixed order: number, title, name, time.
        for (int id : new int[]{R.id.tv_item_num, R.id.tv_item_title, R.id.tv_item_name, R.id.tv_item_time}) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Taps a button of the dialog on top. */
    private static void answer(String label) {
        // The clicked view is the one that findText matches to the label in the newest dialog's
        // window.
        TestSupport.click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
    }

    private static String dialogTexts() {
        // All texts in the newest dialog joined into one string, so a message can be checked with
        // contains.
        return TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    // ---- jobs ----

    @Test
    public void startPatrolDrawsRiverAndResumesUnfinished() throws Exception {
        PatrolActivity p = startPatrol();
        // Called by hand because no real map loads; the single polyline awaited next is what the
        // screen draws after it.
        p.onMapLoaded(); // the map SDK's call once the map is shown
        await(() -> lines(p) == 1);
        // Idling 3.5 s of main-looper time ticks the timer, and the label shows whole seconds, so
        // 00:00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:00:03", text(p, R.id.tv_timer));
        String id = patrolId(p);
        // An empty endTM marks the patrol as not yet ended on the server.
        assertEquals("", Backend.str(patrol(id), "endTM"));

        // leave without ending; next time 开始巡查 offers the unfinished patrol
        opened.remove(p).pause().stop().destroy();
        PatrolActivity again = next(openRiver("hhxc"), PatrolActivity.class);
        TestSupport.click(again.findViewById(R.id.ll_start));
        await(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("上次巡查未结束"));
        answer("是");
        assertEquals("结束巡查", text(again, R.id.tv_start));
        // The resumed patrol shows a length of 0 because no fixes were given in this test.
        assertEquals("巡查长度：0米", text(again, R.id.tv_river_length));
        assertEquals(4, backend.table("patrols").size()); // 3 seeded + this one: no second patrol issued
        TestSupport.click(again.findViewById(R.id.ll_photo));
        // The photo screen is opened for the resumed patrol's check id, proving the old patrol
        // continues rather than a new one.
        assertEquals(id, shadowOf(again).getNextStartedActivity().getStringExtra("checkId"));
    }

    @Test
    public void trackIsSavedAndUploaded() throws Exception {
        PatrolActivity p = startPatrol();
        String id = patrolId(p);
        SpUtils sp = SpUtils.getInstance(p);
        assertTrue(Math.abs(sp.getLong("deltatime", -1)) < 2000); // server time − device time, written at start
        sp.put("deltatime", String.valueOf(3_600_000L)); // as if the server's clock ran an hour ahead
        // 32 fixes spaced 11 s apart, every one past the interval the app requests.
        walk(32, 29.95, 121.68); // 31 reports: a point saved every 5th, an upload every 6th point
        JsonObject stored = patrol(id);
        // The test waits until the stored points array of this patrol holds exactly 6 entries.
        await(() -> stored.getAsJsonArray("points").size() == 6);
        String length = Backend.str(stored, "length");
        // Fixes about 11 m apart add up to more than 50 m over the saved points, and the screen
        // must show the same length string the server stored.
        assertTrue(Double.parseDouble(length) > 50);
        assertEquals("巡查长度：" + length + "米", text(p, R.id.tv_river_length));
        // point times carry the stored offset: server time
        String time = stored.getAsJsonArray("points").get(0).getAsJsonObject().get("time").getAsString();
        // The offset set above is 3 600 000 ms, one hour; the point was stamped earlier than now
        // and toMinutes truncates, so a correct point lies 58 to 60 minutes ahead.
        long ahead = java.time.Duration.between(java.time.LocalDateTime.now(),
                java.time.LocalDateTime.parse(time.replace(' ', 'T'))).toMinutes();
        assertTrue(time, ahead >= 58 && ahead <= 60);
        await(() -> { // uploaded points leave the table; the newest stays for the running length
            try {
                // The query checks the local UserTaskLoc table for this task id.
                return DBHelper.getInstance().selector(UserTaskLoc.class).where("taskid", "=", id).count() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void patrolPhotosTakenPickedDeletedAndCounted() throws Exception {
        PatrolActivity p = startPatrol();
        TestSupport.click(p.findViewById(R.id.ll_photo));
        PatrolPhotoActivity photos = next(p, PatrolPhotoActivity.class);
        // Position 0 is the add tile while the grid holds no photo; afterwards the grid counts one
        // photo plus the add tile, hence 2.
        takePhoto(photos, 0);
        await(() -> gridCount(photos) == 2);
        // With one photo in the grid the add tile has moved to position 1.
        tapTile(photos, 1, R.id.rv_crossImg); // 相册
        TestSupport.click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_picklibrary));
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = jpeg(new File(app.getCacheDir(), "gallery.jpg"));
        // The gallery answer is a file URI to a real JPEG in the cache directory.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> gridCount(photos) == 3);
        // Deleting the first tile leaves one photo and the add tile.
        tapTile(photos, 0, R.id.iv_delete);
        assertEquals(2, gridCount(photos));
        // Going back is simulated by pausing the patrol screen, destroying the photo screen and
        // resuming the patrol screen, the order Android uses for a back press.
        opened.get(p).pause();
        opened.get(photos).pause().stop().destroy(); // back
        opened.get(p).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The photo count label is read after one second of idle, so whatever the resume posts has
        // run.
        assertEquals("照片(1)", text(p, R.id.tv_photo));
        List<TakephotoBean> kept = DBHelper.getInstance().selector(TakephotoBean.class).where("check_id", "=", patrolId(p)).findAll();
        assertEquals(1, kept.size());
        // The kept row must point to a file that exists with content.
        assertTrue(new File(kept.get(0).getImg()).length() > 0);
    }

    @Test
    public void reportProblemDuringPatrolAndOpenItsMarker() throws Exception {
        PatrolActivity p = startPatrol();
        // Two fixes give the patrol a position for the report.
        walk(2, 29.95, 121.68);
        TestSupport.click(p.findViewById(R.id.ll_problem));
        // peek leaves the intent in the queue for next() to consume, and keeps it to send the
        // form's result back later.
        Intent form = shadowOf(p).peekNextStartedActivityForResult().intent;
        PatrolProblemActivity problem = next(p, PatrolProblemActivity.class);
        ((EditText) problem.findViewById(R.id.et_desc)).setText("岸边堆放垃圾");
        takePhoto(problem, 0);
        await(() -> gridCount(problem) == 2);
        TestSupport.click(problem.findViewById(R.id.tv_report));
        // Reporting without a checked item is refused with this toast and the form stays open.
        awaitToast("请勾选巡查的异常情况");
        ((RadioButton) problem.findViewById(R.id.cb_item211)).setChecked(true);
        TestSupport.click(problem.findViewById(R.id.tv_report));
        await(problem::isFinishing);
        JsonObject ev = backend.find("events", "checkID", patrolId(p));
        assertEquals("211", Backend.str(ev, "item"));
        assertEquals("岸边堆放垃圾", Backend.str(ev, "description"));
        // The report carries the first fix's latitude, 29.95.
        assertTrue(Backend.str(ev, "LATD").startsWith("29.950"));
        String photoUrl = ev.getAsJsonArray("uploadFiles").get(0).getAsJsonObject().get("filename").getAsString();
        assertTrue(photoUrl, photoUrl.contains("/files/appEvent_"));

        // Separately built activities do not pass results, so the form's result code and intent
        // are delivered to the patrol screen by hand.
        shadowOf(p).receiveResult(form, shadowOf(problem).getResultCode(), shadowOf(problem).getResultIntent());
        // The marker is looked up by its title, which is the event id.
        Marker m = marker(p, Backend.str(ev, "ID"));
        assertNotNull(m);
        ((AMap.OnMarkerClickListener) p).onMarkerClick(m); // the map's tap on the marker
        CheckMapDetailActivity detail = next(p, CheckMapDetailActivity.class);
        await(() -> "岸边堆放垃圾".equals(text(detail, R.id.et_desc)));
        assertEquals(patrolId(p), text(detail, R.id.tv_num));
        assertEquals(Backend.str(ev, "ID"), text(detail, R.id.tv_event_num));
        assertEquals("张三", text(detail, R.id.tv_submitter));
        tapTile(detail, 0, R.id.iv_photo);
        CommonImageActivity image = next(detail, CommonImageActivity.class);
        assertEquals(photoUrl, image.getIntent().getStringExtra("curimg"));
        // One uploaded photo gives the page label 1/1.
        assertEquals("1/1", text(image, R.id.tv_page_no));
    }

    @Test
    public void problemReportedBeforeAnyFixCarriesNoEarlierPlace() throws Exception {
        // The stored place is set before the patrol starts, so the report must not reuse it.
        SpUtils.getInstance(app).put("location", "30.1,120.1"); // where an earlier report was made
        PatrolActivity p = startPatrol();
        TestSupport.click(p.findViewById(R.id.ll_problem));
        PatrolProblemActivity problem = next(p, PatrolProblemActivity.class);
        ((RadioButton) problem.findViewById(R.id.cb_item211)).setChecked(true);
        ((EditText) problem.findViewById(R.id.et_desc)).setText("河面漂浮物");
        takePhoto(problem, 0);
        await(() -> gridCount(problem) == 2);
        TestSupport.click(problem.findViewById(R.id.tv_report));
        await(problem::isFinishing);
        // With no fix during this patrol the report's latitude is 0, not the 30.1 stored above.
        assertEquals("0", Backend.str(backend.find("events", "description", "河面漂浮物"), "LATD"));
    }

    @Test
    public void reportEventWithoutPatrol() throws Exception {
        // The fix comes before any screen opens, so the position is already known when the form
        // reads it.
        fix(29.9600, 121.7000);
        Activity list = openRiver("sjsb");
        // In this module, choosing the river opens the report form instead of a patrol screen.
        PatrolProblemActivity form = next(list, PatrolProblemActivity.class);
        ((RadioButton) form.findViewById(R.id.cb_item311)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_desc)).setText("排水口有油污");
        takePhoto(form, 0);
        await(() -> gridCount(form) == 2);
        TestSupport.click(form.findViewById(R.id.tv_report));
        await(form::isFinishing);
        JsonObject ev = backend.find("events", "description", "排水口有油污");
        assertEquals("", Backend.str(ev, "checkID"));
        // The numbers come back without trailing zeros: 29.9600 as 29.96 and 121.7000 as 121.7.
        assertEquals("29.96", Backend.str(ev, "LATD"));
        assertEquals("121.7", Backend.str(ev, "LGTD"));
        assertTrue(list.isFinishing()); // the water list under the form closes with it
    }

    @Test
    public void endPatrolAsksUploadsAndOpensHistory() throws Exception {
        PatrolActivity p = startPatrol();
        String id = patrolId(p);
        TakephotoBean photo = new TakephotoBean(); // a patrol photo kept for this check
        photo.setFlag("photo");
        photo.setCheckId(id);
        photo.setImg(jpeg(new File(Environment.getExternalStorageDirectory(), "lzhzz/.photo/_end.jpg")).getPath());
        // The photo row goes straight into the local database; the pause and resume that follow
        // make the screen pass onResume again with it saved.
        DBHelper.getInstance().save(photo);
        opened.get(p).pause().resume();
        // Eight fixes well away from the river, giving a position that is not in range.
        walk(8, 29.9000, 121.6000); // far from the river
        TestSupport.click(p.findViewById(R.id.ll_start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The end is asked for well before five minutes have passed, so the first dialog warns
        // about the duration.
        assertTrue(dialogTexts().contains("巡查时长不到5分钟"));
        answer("是");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> dialogTexts().contains("本次巡查认定无效。"));
        answer("确定");
        // After the invalid notice comes the question of whether the patroller is a main leader; 是
        // here is stored as main_responsible 1.
        assertTrue(dialogTexts().contains("是否为党政主要领导"));
        answer("是");
        awaitToast("本次巡查已完成");
        JsonObject stored = patrol(id);
        assertTrue(Backend.str(stored, "endTM").length() > 0);
        assertEquals("1", Backend.str(stored, "main_responsible"));
        assertEquals("false", Backend.str(stored, "valid")); // under 5 minutes
        // The saved photo is uploaded at the end and the server names it with the checkimg_
        // prefix.
        assertTrue(stored.getAsJsonArray("photos").get(0).getAsJsonObject().get("filename").getAsString().contains("/files/checkimg_"));
        await(() -> stored.getAsJsonArray("points").size() == 1);
        assertEquals("开始巡查", text(p, R.id.tv_start));
        // Ending opens the history list from the patrol screen, and it must load at least one row.
        CheckListActivity history = next(p, CheckListActivity.class);
        AdapterView<?> rows = history.findViewById(R.id.lv_news);
        await(() -> rows.getCount() > 0);

        // a later patrol on the same screen, with no photos, ends with none
        TestSupport.click(p.findViewById(R.id.ll_start));
        await(() -> "结束巡查".equals(text(p, R.id.tv_start)));
        String later = patrolId(p);
        TestSupport.click(p.findViewById(R.id.ll_start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answer("是");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> dialogTexts().contains("本次巡查认定无效。"));
        answer("确定");
        // Answering 否 to the leader question still ends the patrol; with no photo rows for it,
        // none are uploaded.
        answer("否");
        await(() -> Backend.str(patrol(later), "endTM").length() > 0);
        assertEquals(0, patrol(later).getAsJsonArray("photos").size());
    }

    @Test
    public void historyByMonthAndTrackOfAPatrol() throws Exception {
        // Linking event e1 to patrol p1 in the backend data lets the track map of p1 show its
        // marker.
        backend.find("events", "ID", "e1").addProperty("checkID", "p1"); // e1 was reported during p1
        PatrolActivity p = next(openRiver("hhxc"), PatrolActivity.class);
        // The right button of the title bar opens the history without starting a patrol.
        TestSupport.click(p.findViewById(R.id.bt_titlebar_right)); // 历史
        CheckListActivity history = next(p, CheckListActivity.class);
        assertEquals("大浃江巡查", text(history, R.id.tv_titlebar_title));
        AdapterView<?> rows = history.findViewById(R.id.lv_news);
        // Two patrols fall in the current month in the backend data.
        await(() -> rows.getCount() == 2);
        assertEquals("[1, 10日16时20分-\n10日16时23分, 张三, 0.3米\n问题(0)无效]",
                rowTexts(rows, 0).toString());

        YearMonth last = YearMonth.now().minusMonths(1);
        TestSupport.click(history.findViewById(R.id.rl_month_item));
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheel_items)).setCurrentItem(last.getYear() - 2017);
        ((WheelView) picker.findViewById(R.id.wheel_subitems)).setCurrentItem(last.getMonthValue() - 1);
        TestSupport.click(picker.findViewById(R.id.bt_ok));
        // The real sleep lets the app's background thread post its reload before the looper is
        // idled 300 ms, past that 200 ms delay.
        Thread.sleep(100); // the app's thread posts the reload 200 ms on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> rows.getCount() == 1);
        assertEquals(String.format("%d年%02d月", last.getYear(), last.getMonthValue()), text(history, R.id.tv_month_item));
        // Only the fourth text, with length, problem count and validity, is checked for last
        // month's single row.
        assertEquals("1120.5米\n问题(1)有效", rowTexts(rows, 0).get(3));

        rows.performItemClick(null, 0, 0);
        CheckMapActivity track = next(history, CheckMapActivity.class);
        await(() -> marker(track, "e1") != null);
        // The track map draws at least one line for the patrol besides the event marker.
        assertTrue(lines(track) >= 1);
        ((AMap.OnMarkerClickListener) track).onMarkerClick(marker(track, "e1"));
        CheckMapDetailActivity detail = next(track, CheckMapDetailActivity.class);
        await(() -> "大浃江桥下河面有漂浮垃圾".equals(text(detail, R.id.et_desc)));
        // The detail shows the patrol id the event was linked to above.
        assertEquals("p1", text(detail, R.id.tv_num));
    }

    // ---- rules ----

    @Test
    public void longEnoughPatrolStillChecksLength() {
        PatrolActivity p = startPatrol();
        // 310 s passes the five-minute rule, so the end request goes on to the length rule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(310));
        TestSupport.click(p.findViewById(R.id.ll_start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialogTexts().contains("巡查距离不足500米"));
        answer("否");
        // Answering 否 to the length warning leaves the patrol running.
        assertEquals("结束巡查", text(p, R.id.tv_start)); // keeps patrolling
    }

    @Test
    public void patrolPastFiveMinutesAndTheLengthEndsWithItsDuration() throws Exception {
        String[] sent = {null};
        Backend.Route[] end = {null};
        // The handler records the request's start field, then passes the request to the Route that
        // backend.route returned; the arrays let the lambdas write and read these values.
        end[0] = backend.route("/api/XC/endXC", req -> {
            sent[0] = req.get("start");
            return end[0].handle(req);
        });
        PatrolActivity p = startPatrol();
        // Set after startPatrol, since signing in in setUp stores its own value.
        SpUtils.getInstance(app).put("validXcLength", "0"); // no length to reach (set past the sign-in, which stores 500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(310));
        TestSupport.click(p.findViewById(R.id.ll_start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> dialogTexts().contains("本次巡查认定无效。")); // no position: not in range
        answer("确定");
        answer("否");
        await(() -> sent[0] != null);
        // With 310 s idled before the end, the sent start field must be at least 300.
        assertTrue(sent[0], Long.parseLong(sent[0]) >= 300);
    }

    @Test
    public void leavingThePatrolScreenBeforeTheLocationServiceConnects() {
        Activity list = openRiver("hhxc");
        // Waiting for the list to start its next screen makes the patrol intent available.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        // With the static binder cleared the screen is created and destroyed at once; the test
        // passes if neither step throws.
        PatrolActivity.locationBinder = null; // no location service has connected yet
        // Not recorded in opened, since it is already destroyed here.
        Robolectric.buildActivity(PatrolActivity.class, shadowOf(list).getNextStartedActivity()).create().destroy();
    }

    @Test
    public void closingTheUnfinishedPatrolEndsItOnTheServer() {
        PatrolActivity first = startPatrol();
        String id = patrolId(first);
        PatrolActivity again = next(openRiver("hhxc"), PatrolActivity.class);
        TestSupport.click(again.findViewById(R.id.ll_start));
        await(() -> dialogTexts().contains("上次巡查未结束"));
        // Declining to resume leads into the ending dialogs for the old patrol.
        answer("否");
        await(() -> dialogTexts().contains("本次巡查认定无效。")); // no position: not in range
        answer("确定");
        answer("否");
        awaitToast("上次巡查结束");
        // Answering 否 to the leader question is stored as 0 for the old patrol, which also gets an
        // end time.
        assertEquals("0", Backend.str(patrol(id), "main_responsible"));
        assertTrue(Backend.str(patrol(id), "endTM").length() > 0);
        assertEquals("开始巡查", text(again, R.id.tv_start));
    }

    @Test
    public void photoLimit() throws Exception {
        PatrolActivity p = startPatrol();
        // Nine photo rows without images fill the patrol's limit without files.
        for (int i = 0; i < 9; i++) {
            TakephotoBean b = new TakephotoBean();
            b.setFlag("photo");
            b.setCheckId(patrolId(p));
            DBHelper.getInstance().save(b);
        }
        TestSupport.click(p.findViewById(R.id.ll_photo));
        PatrolPhotoActivity photos = next(p, PatrolPhotoActivity.class);
        // Position 9 is the add tile after the nine photos, and tapping it gives the limit toast.
        tapTile(photos, 9, R.id.rv_crossImg);
        awaitToast("最多9张照片");
    }
}
