/*
 * Tests the car-location map pane on the home screen, the standalone company map, the GPS account
 * login screen and path playback. setUp adds three fixes to the stub server's "gps" table: two
 * cars close together, one of them an hour old, and a third car apart from them. Each added row is
 * recorded so tearDown removes exactly those rows. Tests open the pane and drive the main looper
 * with tick so its timed polls run, then read marker titles, positions and snippets from the AMap
 * along with the count text views. Playback tests reach PathPlaybackActivity from a marker's info
 * window, set a time window through wheel dialogs, and wait for the animation to end.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.TestSupport;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.wheel.widget.WheelView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarMapsTest {
    private StubServer server;
    /**
     * Every row added through fix goes here, including rows added in the middle of a test, so
     * tearDown can take them all out again.
     */
    private final List<JsonObject> added = new ArrayList<>();
    private MainActivityV4 home;
    /**
     * openPane sets pane and map, and the standalone-map test points them at its own screen so
     * counts and marker work there too.
     */
    private View pane;
    private AMap map;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // All three fixes share one clock reading; only 2001 is set an hour back.
        long now = System.currentTimeMillis();
        fix(1001, now, 116.4000, 39.9000, 356);          // running
        fix(2001, now - 3600000, 116.4030, 39.9020, 0);  // offline: an hour old, next to 1001
        fix(1002, now, 116.4300, 39.9300, 0);            // stopped, apart
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        // Removal runs after settle, so no pending poll is still reading the table.
        for (JsonObject row : added) server.table("gps").remove(row);
    }

    private void fix(int busid, long at, double x, double y, int p) {
        JsonObject row = new JsonObject();
        row.addProperty("busid", busid);
        // The time is formatted in the local zone as yyyyMMddHHmmss, with no separators.
        row.addProperty("time", new SimpleDateFormat("yyyyMMddHHmmss").format(at));
        row.addProperty("x", x);
        row.addProperty("y", y);
        row.addProperty("p", p);
        row.addProperty("a", "45");
        row.addProperty("f", 1);
        synchronized (server.store) {  // the screen's polls may be reading the table now
            server.table("gps").add(row);
        }
        added.add(row);
    }

    /** The home screen with its car map pane; with a phone account logged in the app's way when given. */
    private void openPane(String phone) {
        // Passing null skips login, which the demo-account test relies on.
        if (phone != null) TestSupport.login(phone);
        home = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        // The pane is the view of the fragment held in the id_right_menu container.
        pane = home.getSupportFragmentManager().findFragmentById(R.id.id_right_menu).getView();
        map = ((MapView) pane.findViewById(R.id.map)).getMap();
    }

    /** Waits until the pane's first poll has counted the cars and drawn the one titled so. */
    private void polled(String title) {
        // The counts read running/stopped/offline, so "1/1/1" means one car of each kind from the
        // seeded fixes. Also requiring the titled marker makes sure the map has been drawn, not
        // just the counts.
        tick(() -> counts().equals("1/1/1") && marker(title) != null);
    }

    private String counts() {
        return text(pane, R.id.runNumTv) + "/" + text(pane, R.id.stopNumTv) + "/" + text(pane, R.id.offNumTv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Marker marker(String title) {
        return marker(map, title);
    }

    private static Marker marker(AMap m, String title) {
        // The first marker whose title matches is returned, or null when none does. title.equals
        // tolerates markers that have no title.
        for (Marker k : m.getMapScreenMarkers()) if (title.equals(k.getTitle())) return k;
        return null;
    }

    private static LatLng at(double x, double y) {
        // The helper takes longitude first, as the fixes store x and y, while LatLng takes
        // latitude first. So at(116.4, 39.9) is latitude 39.9, longitude 116.4.
        return new LatLng(y, x);
    }

    /** Runs the main looper with the clock moving until the condition holds. */
    private static void tick(BooleanSupplier done) {
        // There is a 30 s wall-clock limit. Each round moves the looper's clock 200 ms so
        // scheduled polls fire, then sleeps 10 ms so replies from server threads can be posted.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked once more so a timeout fails with "timed out" rather than
        // passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void tap(AMap m, View view, LatLng where) {
        // The map projection turns the position into a screen point, and a down and an up at that
        // same point make a tap.
        Point p = m.getProjection().toScreenLocation(where);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The next screen the activity started (past BaseActivity's permission requests), built. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        // Permission-request intents are skipped until the screen start itself is reached.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        // The started class is checked before the screen is built, so a wrong target fails here
        // with its name.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches is clicked, so the text must single out the wanted
        // control.
        views.get(0).performClick();
    }

    private static void login(MyCarsLocationActivity a, String account, String password) {
        ((EditText) a.findViewById(R.id.accountEdt)).setText(account);
        ((EditText) a.findViewById(R.id.pwdEdt)).setText(password);
        click(a, "登录");
    }

    @Test
    public void mapShowsEachCompanysCarsAtTheirFixesAndGroupsNearOnes() {
        openPane("13800000001");
        // Cars 1001 and 2001 are about 0.004 degrees apart and merge into one cluster marker,
        // while 1002 stays alone, which makes 2 markers. The cluster's snippet lists each member's
        // title followed by ";". The list still shows all 3 cars.
        polled("聚合点");
        assertEquals("01;11;\n", marker("聚合点").getSnippet());
        assertEquals(at(116.43, 39.93), marker("02").getPosition());
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(3, ((ListView) pane.findViewById(R.id.carListView)).getCount());
        // Turning grouping off draws each car by itself, which makes 3 markers.
        pane.findViewById(R.id.clusterBtn).performClick();
        waitUntil(() -> map.getMapScreenMarkers().size() == 3);
        assertEquals(at(116.40, 39.90), marker("01").getPosition());
        assertEquals(at(116.403, 39.902), marker("11").getPosition());
        assertTrue(marker("11").getSnippet().startsWith("车牌：京B20001\n速度：0.0km/h\n公司：西城搅拌站"));
    }

    @Test
    public void nextPollMovesTheCars() {
        openPane("13800000001");
        polled("02");
        // Car 1001 moves about 5 km away from 2001, so the next poll no longer groups them and 3
        // markers stay on the map.
        fix(1001, System.currentTimeMillis(), 116.3700, 39.8600, 400);
        tick(() -> marker("01") != null && at(116.37, 39.86).equals(marker("01").getPosition()));
        assertEquals(3, map.getMapScreenMarkers().size());
    }

    @Test
    public void drawerPicksTheCompaniesShown() {
        openPane("13800000001");
        polled("02");
        pane.findViewById(R.id.companuListBtn).performClick();
        ExpandableListView companies = pane.findViewById(R.id.myCompanyCarsListView);
        // The expandable list only creates its row views when laid out, so it is measured and laid
        // out before getChildAt.
        companies.measure(0, 0);
        companies.layout(0, 0, 500, 1000);
        // Child 1 is the second company group, and the number in brackets is its car count.
        assertEquals("西城搅拌站(1)", text(companies.getChildAt(1), R.id.groupName_tv));
        ((CheckBox) companies.getChildAt(1).findViewById(R.id.checkBox)).performClick();
        pane.findViewById(R.id.companuListBtn).performClick();
        tick(() -> counts().equals("1/1/0") && marker("01") != null);
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(2, ((ListView) pane.findViewById(R.id.carListView)).getCount());
    }

    /** Taps car 1002 on the pane's map and opens its playback from the info window. */
    private PathPlaybackActivity openPlayback() {
        openPane("13800000001");
        polled("02");
        View view = pane.findViewById(R.id.map);
        tap(map, view, marker("02").getPosition());
        // The info window appears inside the map view after the tap. The wait is for its full
        // snippet, because the site line is filled in later than the rest.
        waitUntil(() -> view.findViewById(R.id.snippet) != null && text(view, R.id.snippet).contains("送料工地:朝阳商务中心"));
        assertTrue(text(view, R.id.snippet).startsWith("车牌：京A10002\n速度：0.0km/h\n公司：东城搅拌站"));
        view.findViewById(R.id.playbackBtn).performClick();
        PathPlaybackActivity play = next(home, PathPlaybackActivity.class);
        // The car id travels to playback as a string extra.
        assertEquals("1002", play.getIntent().getStringExtra("busId"));
        return play;
    }

    @Test
    public void markerShowsTheCarsInfoAndOpensItsPlayback() {
        openPlayback();
    }

    @Test
    public void companyLoginChecksThePasswordAndIsRememberedForNextTime() {
        openPane("13800000001");
        pane.findViewById(R.id.accountBtn).performClick();
        MyCarsLocationActivity gps = next(home, MyCarsLocationActivity.class);
        // An empty password is rejected before any server call, so the toast is there at once
        // without waiting.
        login(gps, "dongcheng", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        login(gps, "dongcheng", "wrong");
        waitUntil(() -> "账户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        // The old account object is kept so the test can check that a successful login replaces
        // it.
        AccountInfo before = MyApplication.getinstance().getAccountInfo();
        login(gps, "dongcheng", "gps123");
        waitUntil(() -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gps.isFinishing());
        assertNotSame(before, MyApplication.getinstance().getAccountInfo());
        // After login the pane polls with the new account.
        polled("02");
        pane.findViewById(R.id.accountBtn).performClick();
        gps = next(home, MyCarsLocationActivity.class);
        // When reopened, the login screen shows the credentials that were saved.
        assertEquals("dongcheng", text(gps.getWindow().getDecorView(), R.id.accountEdt));
        assertEquals("gps123", text(gps.getWindow().getDecorView(), R.id.pwdEdt));
    }

    @Test
    public void withoutAnyLoginThePaneLogsInTheDemoAccountAndMasksItsCars() {
        // With no login the pane shows its tips text and starts the GPS login screen, which logs
        // in the demo account by itself.
        openPane(null);
        assertEquals(View.VISIBLE, pane.findViewById(R.id.tipsTv).getVisibility());
        MyCarsLocationActivity gps = next(home, MyCarsLocationActivity.class);
        waitUntil(() -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gps.isFinishing());
        polled("演示自编号");
        ListView list = pane.findViewById(R.id.carListView);
        // In demo mode every row shows the same masked plate and company, whichever car it is.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("演示车辆[演示自编号]", text(row, R.id.plateTv));
            assertEquals("演示公司", text(row, R.id.companyTv));
        }
        assertTrue(marker("演示自编号").getSnippet().startsWith("车牌：演示车辆"));
    }

    @Test
    public void companyLoginAfterAFailedDemoLoginIsNoDemo() {
        // The demo account row is removed so the demo login fails; the finally block puts it back.
        JsonObject demo = server.find("gpsaccounts", "account", "demo_user");
        server.table("gpsaccounts").remove(demo);
        try {
            MyCarsLocationActivity gps = Robolectric.buildActivity(MyCarsLocationActivity.class).setup().get();
            gps.demoAccountLogin(null);
            waitUntil(() -> "账户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
            login(gps, "dongcheng", "gps123");
            waitUntil(gps::isFinishing);
        } finally {
            server.table("gpsaccounts").add(demo);
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The default is true, so a missing extra would fail the check; the last broadcast has to
        // say false.
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("isDemoAccount", true));
        // A successful login stores the account under this preference key.
        assertEquals("dongcheng", RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("account_mycar", ""));
    }

    @Test
    public void standaloneMapKeepsItsCarListOverPollsAndOpensPlayback() {
        MyCarsLocationActivity gps = Robolectric.buildActivity(MyCarsLocationActivity.class).setup().get();
        login(gps, "dongcheng", "gps123");
        waitUntil(gps::isFinishing);
        MyCarsLocationMapByCompanyActivity screen = Robolectric.buildActivity(MyCarsLocationMapByCompanyActivity.class,
                new Intent().putExtra("isDemoAccount", false)).setup().get();
        // pane and map point at the standalone screen so the shared helpers read its views.
        pane = screen.getWindow().getDecorView();
        map = ((MapView) screen.findViewById(R.id.map)).getMap();
        polled("11");
        // Car 1001 moves 0.004 degrees south, and after the poll its marker moves while the list
        // keeps all 3 cars.
        fix(1001, System.currentTimeMillis(), 116.4000, 39.8960, 400);
        tick(() -> marker("01") != null && at(116.40, 39.896).equals(marker("01").getPosition()));
        assertEquals(3, ((ListView) screen.findViewById(R.id.carListView)).getCount());
        View view = screen.findViewById(R.id.map);
        tap(map, view, marker("01").getPosition());
        waitUntil(() -> view.findViewById(R.id.playbackBtn) != null);
        view.findViewById(R.id.playbackBtn).performClick();
        assertEquals("1001", next(screen, PathPlaybackActivity.class).getIntent().getStringExtra("busId"));
    }

    private static Calendar yesterdayAt(int hour) {
        // The time is cleared to the exact hour yesterday, so every search window lies in the past
        // and within one day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Opens the field's wheel dialog, turns the wheels to the time (year, month, day, hour, minute) and confirms. */
    private static void pick(PathPlaybackActivity a, int field, Calendar at) {
        // The time field opens its wheel dialog on a touch-down, not on a click.
        a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.mins};
        // The wheel items are counted as follows. The year wheel's item 2 is the current year, so
        // yesterday in the same year is item 2. Calendar's 0-based month matches the month item
        // directly, the day item is day minus 1, and hour and minute are used as they are.
        int[] items = {at.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) + 2, at.get(Calendar.MONTH),
                at.get(Calendar.DAY_OF_MONTH) - 1, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) ((WheelView) d.findViewById(wheels[i])).setCurrentItem(items[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button posted, so the field shows the time before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(PathPlaybackActivity a, Calendar from, Calendar to) {
        pick(a, R.id.path_start_time_edt, from);
        pick(a, R.id.path_end_time_edt, to);
        a.findViewById(R.id.path_data_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackDrawsAndPlaysTheStoredTrackAndMarksItsStop() {
        PathPlaybackActivity play = openPlayback();
        long two = yesterdayAt(14).getTimeInMillis();
        // Fourteen fixes one minute apart at one spot with speed 0 form a stop. The fix at minute
        // 15 then lies 0.013 degrees north.
        for (int i = 1; i <= 14; i++) fix(1002, two + i * 60000, 116.4620, 39.8820, 0);  // a stop after 14:00
        fix(1002, two + 15 * 60000, 116.4620, 39.8950, 300);                             // then on, past a gap of 1.4 km
        search(play, yesterdayAt(12), yesterdayAt(16));
        AMap pm = ((SupportMapFragment) play.getSupportFragmentManager().findFragmentById(R.id.my_map)).getMap();
        LatLng last = at(116.462, 39.895);
        // The run is over once the car marker sits on the track's last point and the progress
        // message has gone.
        tick(() -> marker(pm, "牌号：02") != null && last.equals(marker(pm, "牌号：02").getPosition())
                && play.findViewById(R.id.progress_text_msg).getVisibility() == View.GONE);
        click(play, "-");
        click(play, "-");
        // The start point is not one of the fixes added here, so it comes from the track the stub
        // server already holds for car 1002.
        assertEquals(at(116.45, 39.88), marker(pm, "起点").getPosition());
        assertEquals(last, marker(pm, "终点").getPosition());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The stop's snippet runs from its first stopped fix at one minute past to its last at
        // fourteen minutes past.
        assertEquals("开始：" + f.format(two + 60000) + "\n结束：" + f.format(two + 14 * 60000), marker(pm, "停车点").getSnippet());
        List<Polyline> lines = pm.getPolylines();
        // the track up to the stop (its start point doubled, then each of the 9 points once), the track after the gap, the route over it
        assertEquals(3, lines.size());
        // Index 10 is the last point of the line drawn before the stop.
        assertEquals(11, lines.get(0).getPoints().size());
        assertEquals(at(116.462, 39.882), lines.get(0).getPoints().get(10));
        assertEquals(last, lines.get(1).getPoints().get(0));
        assertEquals(Arrays.asList(at(116.462, 39.882), last), lines.get(2).getPoints());
    }

    @Test
    public void seekRedrawsTheTrackAsPlayedUpToThePickedPoint() {
        PathPlaybackActivity play = openPlayback();
        search(play, yesterdayAt(12), yesterdayAt(16));
        AMap pm = ((SupportMapFragment) play.getSupportFragmentManager().findFragmentById(R.id.my_map)).getMap();
        tick(() -> marker(pm, "牌号：02") != null && at(116.462, 39.882).equals(marker(pm, "牌号：02").getPosition())
                && play.findViewById(R.id.progress_text_msg).getVisibility() == View.GONE);
        // The points are copied now, because the seek below redraws the line.
        List<LatLng> played = new ArrayList<>(pm.getPolylines().get(0).getPoints());
        SeekBar bar = play.findViewById(R.id.my_seekbar_id);
        assertTrue(bar.isShown() && bar.isEnabled());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touching the middle of the bar seeks to progress 4, and the line is then redrawn
            // only up to that point.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, bar.getProgress());
        // the line's doubled start, then the first 4 points once each, as playback drew it
        assertEquals(played.subList(0, 6), pm.getPolylines().get(0).getPoints());
    }

    @Test
    public void seekPastTwoGapsDrawsTheRouteOverEach() {
        PathPlaybackActivity play = openPlayback();
        long two = yesterdayAt(14).getTimeInMillis();
        // The 1.4 km and 1.1 km jumps are gaps, while the 55 m step in between is not.
        fix(1002, two + 60000, 116.4620, 39.8950, 300);   // 1.4 km on from the track's end
        fix(1002, two + 90000, 116.4620, 39.8955, 300);   // 55 m on
        fix(1002, two + 120000, 116.4620, 39.9050, 300);  // then 1.1 km on
        search(play, yesterdayAt(12), yesterdayAt(16));
        AMap pm = ((SupportMapFragment) play.getSupportFragmentManager().findFragmentById(R.id.my_map)).getMap();
        LatLng last = at(116.462, 39.905);
        tick(() -> marker(pm, "牌号：02") != null && last.equals(marker(pm, "牌号：02").getPosition())
                && play.findViewById(R.id.progress_text_msg).getVisibility() == View.GONE);
        SeekBar bar = play.findViewById(R.id.my_seekbar_id);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touching the right end seeks to the last point, so the routes over both gaps are
            // drawn.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth(), bar.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Set<LatLng>> lines = new ArrayList<>();
        // The points are compared as sets, so the order of a route line's points doesn't matter.
        for (Polyline line : pm.getPolylines()) lines.add(new HashSet<>(line.getPoints()));
        assertTrue(lines.contains(new HashSet<>(Arrays.asList(at(116.462, 39.882), at(116.462, 39.895)))));
        assertTrue(lines.contains(new HashSet<>(Arrays.asList(at(116.462, 39.8955), last))));
    }

    @Test
    public void playbackWindowOverADayOrWithoutFixesGivesTheMessage() {
        PathPlaybackActivity play = openPlayback();
        Calendar twoDaysAgo = yesterdayAt(12);
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -1);
        // A window longer than a day is rejected before any query, as is a start equal to the end;
        // both toasts come at once.
        search(play, twoDaysAgo, yesterdayAt(13));
        assertEquals("回放时间段不能超过一天!", ShadowToast.getTextOfLatestToast());
        search(play, yesterdayAt(6), yesterdayAt(6));
        assertEquals("开始结束时间设置无效!", ShadowToast.getTextOfLatestToast());
        search(play, yesterdayAt(0), yesterdayAt(6));
        // Midnight to 06:00 has no fixes; that answer comes from the server later, so the test
        // waits.
        waitUntil(() -> "暂无轨迹数据!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dayWheelCountsThePickedYearsFebruary() {
        PathPlaybackActivity play = Robolectric.buildActivity(PathPlaybackActivity.class).setup().get();
        Calendar leapDay = Calendar.getInstance();
        // This finds the first multiple of 4 from two years back. If the current year is Y and Y-2
        // leaves remainder 3, the loop stops at Y-1. Only divisibility by 4 is checked.
        int leap = leapDay.get(Calendar.YEAR) - 2;
        while (leap % 4 != 0) leap++;
        leapDay.set(leap, Calendar.FEBRUARY, 29);
        pick(play, R.id.path_start_time_edt, leapDay);
        // The text shows the 29th only if the day wheel offered 29 days for that year's February.
        assertTrue(text(play.getWindow().getDecorView(), R.id.path_start_time_edt).startsWith(leap + "-02-29 "));
    }
}
