/*
 * Exercises the two home screens under Robolectric: MainActivityV4, with its role-specific side
 * menu and right-hand fragment pane, and MainActivityV3, with its site map and satellite buttons.
 * Tests log in by posting to the stub server's login endpoint and storing the result in
 * MyApplication, then build a home activity and read its menu, header and pane. Navigation is
 * checked through started intents. The started helper skips the permission-request intents
 * BaseActivity fires, and drained discards whatever a pane started on its own. Server tables a
 * test changes are put back in a finally block.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velmevex.carsunion.AccountsTest;
import com.velmevex.carsunion.LoginActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.TestSupport;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.chat.activity.ChatMainActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MyMenu;
import com.velmevex.carsunion.model.Sate;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.utils.HttpUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @After
    public void settle() {
        // Settles pending work after each test so late replies do not run into the next test.
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Makes sure the stub server is running before any screen sends a request.
        TestSupport.server();
    }

    /** The phone login as the app gets it: the server's /netzetong/login answer put into MyApplication. */
    static LoginResult login(String account) {
        String answer = HttpUtil.postRequest("http://203.0.113.10:8030/netzetong/login", Arrays.asList(
                new BasicNameValuePair("username", account), new BasicNameValuePair("password", "123456")));
        // Only the "result" member of the answer is turned into a LoginResult; the rest of the
        // envelope is ignored.
        LoginResult result = new Gson().fromJson(JsonParser.parseString(answer).getAsJsonObject().get("result"), LoginResult.class);
        MyApplication.getinstance().setLoginResult(result);
        return result;
    }

    /** The next screen the activity started, past BaseActivity's permission requests. */
    static Intent started(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        // Fails when the next real screen is a different activity, then builds and fully starts
        // the one that was asked for.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> menu(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts past the header views, whose list positions come before the menu items, so the
        // names follow the menu's own order.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(((MyMenu) list.getItemAtPosition(i)).menuName);
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        // Adds the header count back, because performItemClick counts positions over headers and
        // items together.
        int position = list.getHeaderViewsCount() + menu(list).indexOf(name);
        list.performItemClick(null, position, position);
    }

    private static Fragment pane(MainActivityV4 home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.id_right_menu);
    }

    private static ListView v4Menu(MainActivityV4 home) {
        return home.findViewById(R.id.leftMenuListView);
    }

    /** Forgets what the pane started on its own (the car map pane asks for a company login). */
    private static <T extends Activity> T drained(T a) {
        // The empty loop body is intended: each call pops one queued intent until none are left.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        return a;
    }

    private static String dialled(Activity from) {
        Intent dial = started(from);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().toString();
    }

    @Test
    public void v4ShowsEachRolesMenuAndPane() {
        // Each row gives an account, the pane fragment that role must show, and its menu in the
        // exact order expected.
        Object[][] roles = {
                {"13800000001", MyCarsLocationMapByCompanyFragment.class, "[车辆监控, 工地管理, 到货统计, 生产管理, 运输统计, 送料工地, 订单管理, 好友互联, 周边服务, 联系我们]"},
                {"13800000002", MyCarsLocationMapByCompanyFragment.class, "[车辆监控, 工地管理, 生产管理, 运输统计, 订单管理, 好友互联, 周边服务, 周边好友, 设置, 联系我们]"},
                {"13800000003", ConcreteCarLineUpFragment.class, "[排版调度, 好友互联, 周边服务, 周边好友, 设置, 联系我们]"},
                {"13800000004", SateManageMainFragment.class, "[工地管理, 到货统计, 好友互联, 周边服务, 周边好友, 设置, 联系我们]"}};
        for (Object[] role : roles) {
            LoginResult user = login((String) role[0]);
            // A new home is built for every login, so each role's menu and pane come from a fresh
            // onCreate.
            MainActivityV4 home = Robolectric.buildActivity(MainActivityV4.class).setup().get();
            assertEquals(role[1], pane(home).getClass());
            assertEquals(role[2], menu(v4Menu(home)).toString());
            assertEquals(user.getName(), ((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());
            assertEquals(role[0], ((TextView) home.findViewById(R.id.user_account_tv)).getText().toString());
        }
    }

    @Test
    public void menuItemsNeedingALoginOrACompanyAccountSendTheUserThereFirst() {
        MainActivityV4 home = drained(Robolectric.buildActivity(MainActivityV4.class).setup().get());
        // With no login, the header offers login or registration in place of an account.
        assertEquals("登录/注册", ((TextView) home.findViewById(R.id.user_account_tv)).getText().toString());
        tap(v4Menu(home), "好友互联");
        assertEquals("请先注册/登录！", ShadowToast.getTextOfLatestToast());
        next(home, LoginActivity.class);
        // Position 0 is the header row, which opens login when nobody is logged in.
        v4Menu(home).performItemClick(null, 0, 0);
        next(home, LoginActivity.class);

        login("13800000002");
        home = drained(Robolectric.buildActivity(MainActivityV4.class).setup().get());
        tap(v4Menu(home), "工地管理");
        // Read straight from the queue, since drained already cleared what the pane started and
        // this tap starts nothing else first.
        assertEquals(MyCarsLocationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        v4Menu(home).performItemClick(null, 0, 0);
        // Once logged in, the same header row opens the user's info screen.
        next(home, UserInfoActivity.class);
    }

    @Test
    public void contactUsDials() {
        MainActivityV4 home = drained(Robolectric.buildActivity(MainActivityV4.class).setup().get());
        tap(v4Menu(home), "联系我们");
        assertEquals("tel:4000000000", dialled(home));
    }

    @Test
    public void v3ShowsTheUsersSiteFromTheServerAndItsMenusOpenTheirScreens() {
        login("13800000004");
        MainActivityV3 home = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        // Waits for the site's totals from the server; this view holds the cumulative volume and
        // ljfl_v holds the planned volume.
        waitUntil(() -> ((TextView) home.findViewById(R.id.jhfl_v)).getText().toString().equals("累计方量:46.0方"));
        assertEquals("计划方量:120.0方", ((TextView) home.findViewById(R.id.ljfl_v)).getText().toString());
        assertEquals("[工地:东城花园工地, 厂区:东城一号厂区, 车牌号码：京A10001]", onScreen(home));
        for (int i = 0; i < 3; i++) {
            // After three zoom-in steps a second car is among the on-screen markers as well.
            home.zoomPlus(null);
        }
        assertEquals("[工地:东城花园工地, 厂区:东城一号厂区, 车牌号码：京A10001, 车牌号码：京A10002]", onScreen(home));
        // The map draws a single polyline.
        assertEquals(1, ((MapView) home.findViewById(R.id.map)).getMap().getPolylines().size());

        ViewGroup satellite = home.findViewById(R.id.satellite_menu);
        // The satellite buttons are found by tag; "detail" passes the current site as a Sate
        // extra.
        satellite.findViewWithTag("detail").performClick();
        Sate sate = (Sate) shadowOf(home).getNextStartedActivity().getSerializableExtra("sate");
        assertEquals(11, sate.getPointid());
        assertEquals("东城花园工地", sate.getPointname());
        String[][] taps = {{"add", SateAddActivity.class.getName()}, {"switch", SateListActivity.class.getName()}};
        for (String[] t : taps) {
            satellite.findViewWithTag(t[0]).performClick();
            assertEquals(t[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        ListView side = home.findViewById(R.id.leftMenuListView);
        // Side-menu positions 0 to 7 open these screens in order; position 8 dials.
        Class<?>[] screens = {UserInfoActivity.class, MyCarsLocationActivity.class, ChatMainActivity.class, NearbyQret.class,
                SurroundingFriendsActivity.class, TeamTravelTabsActivity.class, ConcreteHomeActivity.class, SystemSetActivity.class};
        for (int i = 0; i < screens.length; i++) {
            side.performItemClick(null, i, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        side.performItemClick(null, 8, 8);
        assertEquals("tel:4001234567", dialled(home));
    }

    @Test
    public void v3KeepsRefreshingAfterAPauseDropsGoneCarsAndHearsNoOtherAppsSiteSwitch() {
        login("13800000004");
        ActivityController<MainActivityV3> shown = Robolectric.buildActivity(MainActivityV3.class).setup();
        MainActivityV3 home = shown.get();
        waitUntil(() -> onScreen(home).contains("车牌号码：京A10001"));
        // A site-switch broadcast from outside the app must not change what the screen shows; the
        // final check still expects the same site.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velmevex.carsunion.changegd"));
        // Pausing and resuming must keep the periodic refresh running.
        shown.pause().resume();
        StubServer server = TestSupport.server();
        // Empties the cars table while keeping the old rows, so the finally block can restore them
        // for later tests.
        JsonElement cars = server.store.remove("cars");
        server.store.add("cars", new JsonArray());
        try {
            // Advances the main looper ten seconds so the refresh runs against the empty table and
            // the car markers are dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitUntil(() -> onScreen(home).equals("[工地:东城花园工地, 厂区:东城一号厂区]"));
        } finally {
            server.store.add("cars", cars);
        }
    }

    private static String onScreen(MainActivityV3 home) {
        List<String> snippets = new ArrayList<>();
        for (Marker m : ((MapView) home.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            // Keeps only the snippet's first segment, up to the first tab or newline, so the extra
            // lines of car snippets do not affect the comparison.
            snippets.add(m.getSnippet().split("\t|\n")[0]);
        }
        return snippets.toString();
    }

    @Test
    public void v3WithoutALoginAsksForOne() {
        MainActivityV3 home = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        // Without a login the screen warns at start, and the satellite "add" button warns again
        // and opens login.
        assertEquals("账户未登录!", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) home.findViewById(R.id.satellite_menu)).findViewWithTag("add").performClick();
        assertEquals("账户未登录!请先登录", ShadowToast.getTextOfLatestToast());
        next(home, LoginActivity.class);
    }

    @Test
    public void loginFromV4sMenuReachesBothHomes() {
        // The V3 home is built before the login so the test can check that a screen already open
        // picks up the new session.
        MainActivityV3 v3 = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        MainActivityV4 home = drained(Robolectric.buildActivity(MainActivityV4.class).setup().get());
        v4Menu(home).performItemClick(null, 0, 0);
        LoginActivity login = next(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.accountEdt)).setText("13800000004");
        login.findViewById(R.id.codeBtn).performClick();
        waitUntil(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.codeEdt)).setText(TestSupport.server().smsCodes.get("13800000004"));
        AccountsTest.click(login, "登录");
        // The V3 built while logged out now shows role 4's site totals, and the V4 menu and pane
        // below switch to role 4's as well.
        waitUntil(() -> ((TextView) v3.findViewById(R.id.jhfl_v)).getText().toString().equals("累计方量:46.0方"));
        assertEquals("[工地管理, 到货统计, 好友互联, 周边服务, 周边好友, 设置, 联系我们]", menu(v4Menu(home)).toString());
        assertEquals(SateManageMainFragment.class, pane(home).getClass());
    }

    @Test
    public void logoutTurnsTheHomeMenuToTheLoggedOutOne() {
        login("13800000002");
        ActivityController<MainActivityV4> shown = Robolectric.buildActivity(MainActivityV4.class).setup();
        MainActivityV4 home = shown.get();
        assertTrue(menu(v4Menu(home)).contains("设置"));
        v4Menu(home).performItemClick(null, 0, 0);
        UserInfoActivity info = next(home, UserInfoActivity.class);
        // The home is paused and stopped as if covered by the info screen, and is only restarted
        // after the logout, so the refresh happens on return.
        shown.pause().stop();
        click(info, "注销");
        assertTrue(info.isFinishing());
        // Logging out clears the session held in MyApplication.
        assertNull(MyApplication.getinstance().getLoginResult());
        shown.restart().resume();
        // The logged-out menu is recognised by an item that the logged-in role 2 menu does not
        // have.
        waitUntil(() -> menu(v4Menu(home)).contains("送料工地"));
        assertEquals(MyCarsLocationMapByCompanyFragment.class, pane(home).getClass());
        assertEquals("", ((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("登录/注册", ((TextView) home.findViewById(R.id.user_account_tv)).getText().toString());
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the string,
     * ignoring case. The first match is clicked, and an empty result throws.
     */
    static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }
}
