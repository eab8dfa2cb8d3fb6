/*
 * Drives the car-monitoring and track-playback screens end to end under Robolectric, against the
 * shared StubServer. Each test logs in and opens the monitoring tab from the home menu. It waits
 * until the screen's first poll has filled in the counters, then checks markers, info windows, the
 * drawer list, the car picker, clustering or playback. setUp adds one fresh GPS row for each of
 * two cars, and tearDown removes those rows again, so the stored tables stay as the other tests
 * expect. Helpers either wait on a condition (waitUntil, tick) or drive views by touch and click.
 */
package com.velmevex.carsunion;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.utils.RedressGps;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    /**
     * Shared stub backend; its "gps" table is edited in place by fix and put back in tearDown.
     */
    private StubServer server;
    /**
     * Rows appended by fix during this test, kept so tearDown can take exactly these out of the
     * "gps" table.
     */
    private final List<JsonObject> added = new ArrayList<>();
    /**
     * Set by openMonitoring; null until a test calls it.
     */
    private CarMonitoringActivity screen;
    private AMap map;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Both fixes carry the current time, so both cars count as online; 1001's p of 356 and
        // 1002's p of 0 give the one running and one stopped that the counters show.
        fix(1001, 116.4000, 39.9000, 356);   // running now
        fix(1002, 116.4030, 39.9020, 0);   // stopped now; 2001's last fix is a day old
    }

    @After
    public void tearDown() {
        // settle runs while the added rows are still in the table; they are removed only
        // afterwards.
        TestSupport.settle();
        for (JsonObject row : added) server.table("gps").remove(row);
    }

    /**
     * Appends a GPS row stamped with the current time, so it is the newest fix for busid. x is
     * longitude and y is latitude, as the playback test rebuilds LatLng(y, x). f is 1, which
     * playback treats as a good fix.
     */
    private void fix(int busid, double x, double y, int p) {
        JsonObject row = new JsonObject();
        row.addProperty("busid", busid);
        // A 14-digit local timestamp; the playback test matches rows by its first eight digits,
        // the day.
        row.addProperty("time", new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()));
        row.addProperty("x", x);
        row.addProperty("y", y);
        row.addProperty("p", p);
        row.addProperty("a", "45");
        row.addProperty("f", 1);
        synchronized (server.store) {  // the screen's polls may be reading the table now
            server.table("gps").add(row);
        }
        // Recorded only after the add has gone through, so tearDown removes nothing that was never
        // added.
        added.add(row);
    }

    /** Home menu 车辆监控 → MainTabActivity tab 0, whose content is then started as the TabHost would. */
    private void openMonitoring() {
        MainActivity main = TestSupport.login("13800000001");
        RecyclerView menu = main.findViewById(R.id.myRecylerView);
        // findViewHolderForAdapterPosition returns holders only for laid-out items, so the list is
        // measured and laid out first.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records the intent; Robolectric does not start it, so the tab host is
        // built from it by hand.
        Intent tabs = shadowOf(main).getNextStartedActivity();
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
        TabHost tabHost = host.getTabHost();
        assertEquals(0, tabHost.getCurrentTab());
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabHost)).getCurrentTabSpec());
        // Robolectric's TabHost does not launch tab content, so the monitoring activity is built
        // from the current tab spec's intent.
        screen = (CarMonitoringActivity) Robolectric.buildActivity(CarMonitoringActivity.class, spec.getContentAsIntent()).setup().get();
        map = ((MapView) screen.findViewById(R.id.map)).getMap();
        // The single offline car shows only after the first poll has answered, so every test
        // starts from loaded data.
        waitUntil(() -> text(R.id.offNumTv).equals("(离线)1"));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Marker marker(String title) {
        return marker(map, title);
    }

    /**
     * Static so the playback map can be searched too. Returns the first marker with that title, or
     * null, which tests use to check that a car is gone.
     */
    private static Marker marker(AMap m, String title) {
        for (Marker k : m.getMapScreenMarkers()) if (title.equals(k.getTitle())) return k;
        return null;
    }

    /** Runs the main looper with the clock moving until the condition holds. */
    private static void tick(BooleanSupplier done) {
        // A 30-second wall-clock budget. Each round moves the looper clock 200 ms so timers and
        // polls fire, then sleeps 10 ms of real time for background work to post back.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checks again after the loop, so a timeout fails here instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void tap(MapView view, LatLng at) {
        // Converts the map position to screen pixels, then sends DOWN and UP at the same point
        // with no move between, which the map takes as a tap.
        Point p = view.getMap().getProjection().toScreenLocation(at);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    @Test
    public void mapShowsCheckedCarsWithCounts() {
        openMonitoring();
        assertEquals("(行驶)1", text(R.id.runNumTv));
        assertEquals("(停车)1", text(R.id.stopNumTv));
        // Three markers: the two cars with fresh fixes plus the offline car.
        assertEquals(3, map.getMapScreenMarkers().size());
        // Waits with the clock running until 1002's marker sits at exactly its fix, latitude
        // 39.9020 from y and longitude 116.4030 from x.
        tick(() -> new LatLng(39.9020, 116.4030).equals(marker("京A10002").getPosition()));
    }

    @Test
    public void nextPollMovesTheMarker() {
        openMonitoring();
        // A newer fix for 1001 is added after the screen has loaded; only a later poll can pick it
        // up, hence tick.
        fix(1001, 116.4100, 39.9100, 400);
        tick(() -> new LatLng(39.9100, 116.4100).equals(marker("京A10001").getPosition()));
    }

    @Test
    public void markerTapShowsTheCarsInfo() {
        openMonitoring();
        MapView view = screen.findViewById(R.id.map);
        tap(view, marker("京A10002").getPosition());
        // The expected site is read from the "tasks" row for busid 1002, so the check follows the
        // stub's data.
        String site = server.find("tasks", "busid", "1002").get("pointname").getAsString();
        // The snippet view exists only once the info window is open inside the MapView; its site
        // line may fill in later, so the test waits for it.
        waitUntil(() -> view.findViewById(R.id.snippet) != null
                && ((TextView) view.findViewById(R.id.snippet)).getText().toString().contains("送料工地：" + site));
        String info = ((TextView) view.findViewById(R.id.snippet)).getText().toString();
        assertTrue(info, info.contains("车牌：京A10002") && info.contains("公司：东城搅拌站") && info.contains("速度：0.0km/h"));
        ((View) view.findViewById(R.id.snippet).getParent()).performClick();
        assertFalse(marker("京A10002").isInfoWindowShown());
    }

    @Test
    public void drawerRowZoomsToItsCar() {
        openMonitoring();
        ListView list = screen.findViewById(R.id.carInfoListView);
        // Row 2 of the drawer list is car 京B20001, the one without a fresh fix.
        list.performItemClick(null, 2, 2);
        waitUntil(() -> marker("京B20001") != null && marker("京B20001").isInfoWindowShown());
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        // The camera centres on the car's position after RedressGps.transform, not on the raw
        // coordinates, at zoom 15.
        assertEquals(RedressGps.transform(((Car) marker("京B20001").getObject()).getLatLng()), map.getCameraPosition().target);
    }

    @Test
    public void carListUnchecksACarAndTheMapDropsIt() {
        openMonitoring();
        screen.findViewById(R.id.rightMenuTv).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        CarListActivity carList = Robolectric.buildActivity(CarListActivity.class, pick).setup().get();
        ExpandableListView companies = carList.findViewById(R.id.carExpListView);
        // Group 0 is expanded and laid out so its children exist; child 0 is the group row, so
        // child 1 is its first car.
        companies.expandGroup(0);
        companies.measure(0, 0);
        companies.layout(0, 0, 1000, 2000);
        View firstCar = companies.getChildAt(1);
        ((CheckBox) firstCar.findViewById(R.id.checkBox)).performClick();
        carList.findViewById(R.id.rightMenuTv).performClick();
        assertTrue(carList.isFinishing());
        // The pick screen's result is handed back by hand with code 0 and no data; the monitoring
        // screen reloads from that alone.
        shadowOf(screen).receiveResult(pick, 0, null);
        // With 1001 unchecked, the running count falls to 0 while the offline car stays.
        waitUntil(() -> text(R.id.offNumTv).equals("(离线)1") && text(R.id.runNumTv).equals("(行驶)0"));
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(null, marker("京A10001"));
    }

    @Test
    public void clusteringJoinsNearCars() {
        openMonitoring();
        // The cluster switch is found by position, as the fourth child of the counters' row, so
        // reordering that layout breaks this test.
        CheckBox cluster = (CheckBox) ((ViewGroup) screen.findViewById(R.id.runNumTv).getParent()).getChildAt(3);
        cluster.performClick();
        waitUntil(() -> marker("车辆聚合点") != null);
        // The two nearby cars merge into one cluster marker; the offline car stays on its own,
        // leaving two markers.
        assertEquals("01;02;", marker("车辆聚合点").getSnippet());
        assertEquals(2, map.getMapScreenMarkers().size());
        assertTrue(marker("京B20001").isVisible());
        cluster.performClick();
        // Turning clustering off restores the three single markers.
        waitUntil(() -> marker("车辆聚合点") == null && map.getMapScreenMarkers().size() == 3);
    }

    /** Picks a time with the screen's TimeSelector dialog. */
    private static void pick(Activity a, int field, Calendar at) {
        a.findViewById(field).performClick();
        List<NumberPicker> pickers = new ArrayList<>();
        // Pickers are collected depth-first in layout order, which must be year, month, day, hour,
        // minute to match v.
        pickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pickers);
        // Calendar.MONTH counts from 0, so 1 is added to get the value the picker shows.
        int[] v = {at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
        for (int i = 0; i < pickers.size(); i++) {
            NumberPicker p = pickers.get(i);
            ((org.robolectric.shadows.ShadowNumberPicker) Shadow.extract(p)).getOnValueChangeListener().onValueChange(p, p.getValue(), v[i]);
        }
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work on the main thread run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickers(View v, List<NumberPicker> into) {
        // Pre-order walk: a NumberPicker is kept and not searched further.
        if (v instanceof NumberPicker) into.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), into);
    }

    /**
     * Yesterday at hour:00; seconds and milliseconds are left as they are now.
     */
    private static Calendar yesterdayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private TrackPlaybackActivity openPlayback() {
        openMonitoring();
        MapView view = screen.findViewById(R.id.map);
        // Tapping 1001's marker opens its info window, which holds the playback button.
        tap(view, marker("京A10001").getPosition());
        view.findViewById(R.id.playbackBtn).performClick();
        return Robolectric.buildActivity(TrackPlaybackActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * The query button is found as the third child of the start-time row, so its position in the
     * layout matters.
     */
    private static void query(TrackPlaybackActivity a) {
        ((ViewGroup) a.findViewById(R.id.startTimeTv).getParent()).getChildAt(2).performClick();
    }

    @Test
    public void playbackDrawsAndPlaysTheStoredTrack() {
        TrackPlaybackActivity play = openPlayback();
        pick(play, R.id.startTimeTv, yesterdayAt(7));
        pick(play, R.id.endTimeTv, yesterdayAt(12));
        query(play);
        // This toast appears once the track for yesterday 07:00 to 12:00 has loaded.
        waitUntil(() -> "开始回放".equals(ShadowToast.getTextOfLatestToast()));
        SeekBar seek = play.findViewById(R.id.mySeekBar);
        play.findViewById(R.id.playBtn).performClick();
        play.findViewById(R.id.playBtn).performClick();
        // After the two presses of the play button, one 200 ms step of the clock must move the
        // seek bar by exactly one.
        int step = seek.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(step + 1, seek.getProgress());
        tick(() -> "回放结束".equals(ShadowToast.getTextOfLatestToast()));
        AMap pm = ((MapView) play.findViewById(R.id.map)).getMap();
        List<LatLng> drawn = new ArrayList<>();
        for (Polyline line : pm.getPolylines()) drawn.addAll(line.getPoints());
        String day = new SimpleDateFormat("yyyyMMdd").format(yesterdayAt(7).getTime());
        // Rebuilds the expected track from yesterday's "gps" rows for 1001: f of 0 marks a bad
        // fix, and moving fixes are the good ones with p above 0.
        List<LatLng> good = new ArrayList<>(), moving = new ArrayList<>(), bad = new ArrayList<>();
        for (JsonElement e : server.table("gps")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("busid").getAsInt() != 1001 || !f.get("time").getAsString().startsWith(day)) continue;
            LatLng at = new LatLng(f.get("y").getAsDouble(), f.get("x").getAsDouble());
            (f.get("f").getAsInt() == 0 ? bad : good).add(at);
            if (f.get("p").getAsInt() > 0 && f.get("f").getAsInt() != 0) moving.add(at);
        }
        // Drawn points come only from good fixes, include every moving one and leave out the first
        // bad one; this needs at least one bad row in the stored day, or bad.get(0) throws.
        assertTrue(good.containsAll(drawn) && drawn.containsAll(moving) && !drawn.contains(bad.get(0)));
        // The line must start at the first good fix and end at the last, in table order, where the
        // car marker also finishes.
        assertEquals(good.get(0), drawn.get(0));
        LatLng last = good.get(good.size() - 1);
        assertEquals(last, drawn.get(drawn.size() - 1));
        assertEquals(last, marker(pm, "牌号：京A10001").getPosition());
    }

    @Test
    public void playbackRangeOverADayOrWithoutFixesGivesTheMessage() {
        TrackPlaybackActivity play = openPlayback();
        Calendar twoDaysAgo = yesterdayAt(7);
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -1);
        pick(play, R.id.startTimeTv, twoDaysAgo);
        pick(play, R.id.endTimeTv, yesterdayAt(12));
        query(play);
        // A range longer than a day is refused at once with this toast, with no need to wait.
        assertEquals("查询时间段不能超过一天", ShadowToast.getTextOfLatestToast());
        pick(play, R.id.startTimeTv, yesterdayAt(7));
        query(play);
        waitUntil(() -> "开始回放".equals(ShadowToast.getTextOfLatestToast()));
        // Yesterday 00:00 to 06:00 holds no fixes for 1001, so the no-data toast shows and the
        // seek bar stays disabled.
        pick(play, R.id.startTimeTv, yesterdayAt(0));
        pick(play, R.id.endTimeTv, yesterdayAt(6));
        query(play);
        waitUntil(() -> "暂无轨迹数据".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(play.findViewById(R.id.mySeekBar).isEnabled());
    }
}
