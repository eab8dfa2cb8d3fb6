/*
 * Covers the other screens under Robolectric against StubServer: the site list and site map,
 * received orders, the queue board, news, the enterprise directory, environment points and a few
 * small screens. Tests add extra rows through add, which records how to remove each one, and
 * tearDown runs those removals after settle. Most expected values are read from the server's
 * tables, so the tests follow the stub's data; the enterprise counts are the only fixed numbers.
 * Static helpers start screens from recorded intents, drag refresh layouts, count rows and read
 * text views.
 */
package com.velmevex.carsunion;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.server.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SitesTest {
    /**
     * A fresh test instance, and so this field, comes for each test; the tables behind it are
     * shared.
     */
    private final StubServer server = TestSupport.server();
    /**
     * Removal actions queued by add, run in tearDown in the order they were added.
     */
    private final List<Runnable> restore = new ArrayList<>();

    @After
    public void tearDown() {
        TestSupport.settle();
        restore.forEach(Runnable::run);
    }

    static Intent next() {
        // Robolectric records started activities on the application; this takes the oldest one not
        // yet taken, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the target before building, so a wrong screen fails with both class names instead
        // of a cast error; a null intent throws here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a home menu item and returns what it starts. */
    static Intent menu(MainActivity main, int position) {
        RecyclerView menu = main.findViewById(R.id.myRecylerView);
        menu.measure(0, 0);
        // Laid out so that findViewHolderForAdapterPosition can return a bound holder.
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next();
    }

    /** A finger drag over the refresh layout: down, move, up (dy > 0 pulls down). */
    static void pull(View layout, int dy) {
        long t = SystemClock.uptimeMillis();
        // A pull-down starts 10 px from the top and a pull-up 10 px from the bottom, so the drag
        // stays inside the layout. For dy -300 on a 1000 px layout: down at 990, moves to 840 and
        // 690, up at 690.
        int y = dy > 0 ? 10 : layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Adds rows to a table for this test only. */
    void add(String table, JsonObject... rows) {
        JsonArray all = server.table(table);
        for (JsonObject row : rows) {
            all.add(row);
            // Each row gets its own removal, captured with the array it went into.
            restore.add(() -> all.remove(row));
        }
    }

    static int count(JsonArray rows, String field, String value) {
        int n = 0;
        for (JsonElement e : rows) {
            // A row without field makes get return null, and getAsString then throws.
            n += e.getAsJsonObject().get(field).getAsString().equals(value) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void siteListPagesAndARowOpensTheSitesMap() {
        MainActivity main = TestSupport.login("13800000001");
        int stored = count(server.table("sites"), "cuserid", "101");
        JsonObject template = server.table("sites").get(0).getAsJsonObject();
        // Tops the sites up to 52 by copying row 0. Each copy gets its own pointid and name, and a
        // latitude stepped by 0.01, e.g. i = 51 gives 40.01.
        for (int i = stored; i < 52; i++) {
            JsonObject site = template.deepCopy();
            site.addProperty("pointid", "9" + i);
            site.addProperty("pointname", "测试工地" + i);
            site.addProperty("pdimy", 39.5 + i / 100.0);
            add("sites", site);
        }
        MainTabActivity tabs = open(MainTabActivity.class, menu(main, 1));
        SateManageQiyeActivity sites = open(SateManageQiyeActivity.class,
                shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
        ListView list = sites.findViewById(R.id.sateListView);
        // The first page shows 50 sites plus one more entry.
        waitUntil(() -> list.getAdapter().getCount() == 1 + 50);
        // Scrolling to the end before pulling up triggers the next page, bringing all 52.
        list.setSelection(50);
        shadowOf(Looper.getMainLooper()).idle();
        pull(sites.findViewById(R.id.refreshLayout), -300);
        waitUntil(() -> list.getAdapter().getCount() == 1 + 52);

        list.performItemClick(null, 2, 0);
        Intent intent = next();
        // handed over as Android hands it to the next screen: through a Parcel
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rebuilt through a Parcel, so anything the list puts in the intent must survive
        // parcelling.
        SateManageMapActivity map = open(SateManageMapActivity.class, Intent.CREATOR.createFromParcel(parcel));
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        // Marker objects are compared with the pointid of table row 1, the site tapped above.
        String chosen = server.table("sites").get(1).getAsJsonObject().get("pointid").getAsString();
        List<Marker> near = aMap.getMapScreenMarkers();
        // At the opening zoom only nearby sites are drawn, and only the chosen site's info window
        // is open.
        assertTrue(near.size() < 52 && near.stream().anyMatch(Marker::isInfoWindowShown));
        for (Marker marker : near) {
            assertEquals(marker.getObject().equals(chosen), marker.isInfoWindowShown());
        }
        // Zooming out to level 3 brings all 52 markers onto the screen.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(3));
        assertEquals(52, aMap.getMapScreenMarkers().size());
    }

    @Test
    public void orderListShowsTheCompanysOrdersAndARowItsDetail() {
        MainActivity main = TestSupport.login("13800000001");
        OrderReceivedListActivity orders = open(OrderReceivedListActivity.class, menu(main, 4));
        ListView list = orders.findViewById(R.id.sate_work_list_view);
        // One row per stored order with cuserid 101.
        waitUntil(() -> list.getAdapter().getCount() == count(server.table("scheduleOrders"), "cuserid", "101"));
        JsonObject second = server.table("scheduleOrders").get(1).getAsJsonObject();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(second.get("schedorderno").getAsString(), text(row, R.id.schedordernoTv));

        // Item 1 opens the detail for the second stored order, whose fields must appear once
        // loaded.
        list.performItemClick(null, 1, 0);
        OrderReceivedActivity detail = open(OrderReceivedActivity.class, next());
        waitUntil(() -> text(detail, R.id.pointnameTv).equals(second.get("pointname").getAsString()));
        assertEquals(second.get("cusername").getAsString(), text(detail, R.id.cusernameTv));
        assertEquals(second.get("weight").getAsString(), text(detail, R.id.weightTv));
        assertEquals(second.get("usetime").getAsString(), text(detail, R.id.rdate));
    }

    @Test
    public void lineUpBoardGroupsTheQueueByLineAndTheDispatchByState() {
        MainActivity main = TestSupport.login("13800000001");
        CarQueueActivity board = open(CarQueueActivity.class, menu(main, 5));
        // The "在厂(" prefix appears only after the first load, so the board is filled in before
        // anything is read.
        waitUntil(() -> text(board, R.id.zaichengNumTv).startsWith("在厂("));
        List<List<String>> lines = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (JsonElement e : server.table("queue")) {
            JsonObject car = e.getAsJsonObject();
            int line = List.of("1", "2", "3", "-1").indexOf(car.get("pl").getAsString());
            if (car.get("cuserid").getAsString().equals("101") && line >= 0) {
                lines.get(line % 3).add(car.get("bown").getAsString());
            }
        }
        // For each line, the first car fills the loading slot and the second the next slot. All
        // later cars join the waiting text in line order, each followed by a comma; e.g. lines
        // [a,b,c], [d] and [] give "c,".
        int[][] slots = {{R.id.zhuangliao1Tv, R.id.zhuibei1Tv}, {R.id.zhuangliao2Tv, R.id.zhuibei2Tv}, {R.id.zhuangliao3Tv, R.id.zhuibei3Tv}};
        StringBuilder waiting = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            List<String> line = lines.get(i);
            assertEquals(line.size() > 0 ? line.get(0) : "", text(board, slots[i][0]));
            assertEquals(line.size() > 1 ? line.get(1) : "", text(board, slots[i][1]));
            line.stream().skip(2).forEach(b -> waiting.append(b).append(","));
        }
        assertEquals(waiting.toString(), text(board, R.id.paduiTv));

        String[] labels = {"去程", "工地", "回程", "在厂", "停运"};
        int[] views = {R.id.quchengNumTv, R.id.gongdiNumTv, R.id.huichengNumTv, R.id.zaichengNumTv, R.id.tingyunNumTv};
        // Indexed by dstatus 1 to 5; element 0 is unused.
        int[] n = new int[6];
        for (int state = 1; state <= 5; state++) {
            for (JsonElement e : server.table("dispatch")) {
                JsonObject car = e.getAsJsonObject();
                n[state] += car.get("cuserid").getAsString().equals("101") && car.get("dstatus").getAsInt() == state ? 1 : 0;
            }
            assertEquals(labels[state - 1] + "(" + n[state] + ")", text(board, views[state - 1]));
        }
        // The first queue list holds the dstatus 4 cars, the ones counted under "在厂".
        assertEquals(n[4], ((RecyclerView) board.findViewById(R.id.recyclerViewQueue0)).getAdapter().getItemCount());

        // the toolbar's refresh reloads the board at once, without the 30 s timer
        View refresh = board.findViewById(R.id.rightImgBtn);
        assertTrue(refresh.isShown());
        // A copy of the first dispatch row, moved to company 101 and state 1, should raise the
        // "去程" count by one after the refresh.
        JsonObject going = server.table("dispatch").get(0).getAsJsonObject().deepCopy();
        going.addProperty("cuserid", "101");
        going.addProperty("dstatus", 1);
        add("dispatch", going);
        refresh.performClick();
        waitUntil(() -> text(board, R.id.quchengNumTv).equals("去程(" + (n[1] + 1) + ")"));
    }

    @Test
    public void newsPagesRefreshesAndARowOpensTheItem() {
        JsonObject template = server.table("contents").get(0).getAsJsonObject();
        // Tops the news up to 18 items by copying the first one.
        for (int i = server.table("contents").size(); i < 18; i++) {
            JsonObject item = template.deepCopy();
            item.addProperty("title", "测试资讯" + i);
            add("contents", item);
        }
        // Built without logging in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.industryMoreBtn).performClick();
        IndustryMoreActivity news = open(IndustryMoreActivity.class, next());
        ListView list = news.findViewById(R.id.industryListView);
        View refresh = news.findViewById(R.id.refreshLayout);
        // The first page holds 15 items; a pull-up at the end loads the other 3, and a pull-down
        // at the top goes back to the first 15.
        waitUntil(() -> list.getAdapter().getCount() == 15);
        list.setSelection(14);
        shadowOf(Looper.getMainLooper()).idle();
        pull(refresh, -300);
        waitUntil(() -> list.getAdapter().getCount() == 18);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(refresh, 300);
        waitUntil(() -> list.getAdapter().getCount() == 15);

        list.performItemClick(null, 2, 0);
        IndustryInfoActivity item = open(IndustryInfoActivity.class, next());
        // Row 2 opens stored item 2, whose title the detail screen shows.
        assertEquals(server.table("contents").get(2).getAsJsonObject().get("title").getAsString(), text(item, R.id.industryTitleTv));
    }

    @Test
    public void enterpriseDirectoryByType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.enterpriseBtn).performClick();
        EnterpriseActivity cement = open(EnterpriseActivity.class, next());
        // Without a type extra the directory opens on "水泥" with two entries; type 1 gives "混凝土"
        // with 14.
        assertEquals("水泥", text(cement, R.id.titleTv));
        assertEquals(2, ((ListView) cement.findViewById(R.id.enterpriseListView)).getAdapter().getCount());
        EnterpriseActivity concrete = open(EnterpriseActivity.class, new Intent(main, EnterpriseActivity.class).putExtra("type", 1));
        assertEquals("混凝土", text(concrete, R.id.titleTv));
        ListView list = concrete.findViewById(R.id.enterpriseListView);
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("示例企业03", text(list.getAdapter().getView(0, null, list), R.id.nameTv));
    }

    @Test
    public void environmentMapAndListOfMonitoringPoints() {
        TestSupport.login("13800000001");
        // the points stored for the user's company replace the three written in the screen; the user stands at the second
        String userId = MyApplication.getinstance().getAccountInfo().getUserid();
        JsonObject point = server.table("monPoints").get(1).getAsJsonObject();
        // Row 1 of "monPoints" must belong to the logged-in user, since the simulated position is
        // placed on it.
        assertEquals(userId, point.get("userId").getAsString());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(point.getAsJsonObject("latLng").get("latitude").getAsDouble());
        here.setLongitude(point.getAsJsonObject("latLng").get("longitude").getAsDouble());
        here.setTime(System.currentTimeMillis());
        // Location permissions are granted before the position is simulated, so the screen can
        // read it when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        EnvironmentActivity env = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
        ListView list = env.findViewById(R.id.listViewEnvment);
        waitUntil(() -> list.getAdapter().getCount() == count(server.table("monPoints"), "userId", userId));
        assertEquals(point.get("name").getAsString() + " (" + point.get("deviceNum").getAsString() + ")",
                text(list.getAdapter().getView(1, null, list), R.id.nameTv));
        MapView mapView = env.findViewById(R.id.map);
        AMap aMap = mapView.getMap();
        // The map opens at zoom 13, and only one point marker falls on the screen.
        assertEquals(13, aMap.getCameraPosition().zoom, 0);
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        Point at = aMap.getProjection().toScreenLocation(markers.get(0).getPosition());
        long t = SystemClock.uptimeMillis();
        // A tap at the marker's screen point opens its info window, titled with the point's name.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        assertTrue(markers.get(0).isInfoWindowShown());
        assertEquals(point.get("name").getAsString(), text(mapView, R.id.title));

        // The list starts hidden; the toolbar's right button shows it.
        assertEquals(View.GONE, list.getVisibility());
        env.findViewById(R.id.rightImgBtn).performClick();
        assertTrue(list.isShown());
    }

    @Test
    public void smallScreensOpen() {
        // With a menuName extra the demo screen shows that name, its matching picture and a toast
        // asking the user to register.
        DemoActivity demo = open(DemoActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class).putExtra("menuName", "送料工地"));
        assertEquals("送料工地", text(demo, R.id.name));
        assertEquals(R.drawable.demo_slgd, shadowOf(((ImageView) demo.findViewById(R.id.demoImg)).getDrawable()).getCreatedFromResId());
        assertEquals("请注册登录后,查看正式数据!", ShadowToast.getTextOfLatestToast());

        String url = "http://203.0.113.10:8030/app_download/app_banner/home_banne1.png";
        // The web screen loads the url extra unchanged.
        WebViewActivity web = open(WebViewActivity.class, new Intent(demo, WebViewActivity.class).putExtra("url", url));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());

        WorkAssistantMainActivity assistant = Robolectric.buildActivity(WorkAssistantMainActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        // The calendar header shows the current year and month with no zero padding.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(assistant, R.id.popupwindow_calendar_month));
        assistant.addWorkAssistank(null);
        open(WorkAssistankAddActivity.class, next());

        // These screens are only checked to start without throwing.
        open(MainSearchActivity.class, new Intent(demo, MainSearchActivity.class).putExtra("query", "工地"));
        Robolectric.buildActivity(MoreActivity.class).setup();
        Robolectric.buildActivity(StockMainActivity.class).setup();
        SateManageMainActivity sateMain = Robolectric.buildActivity(SateManageMainActivity.class).setup().get();
        // slidMenu(null) closes the screen.
        sateMain.slidMenu(null);
        assertTrue(sateMain.isFinishing());
    }

    /**
     * A view that is not a TextView fails with ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
