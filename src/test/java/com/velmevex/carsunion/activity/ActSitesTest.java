/*
 * Robolectric tests for the site user's home pane, the site list, adding and paying for sites, the
 * company's site map and list, and schedule orders placed for a site. Each test instance takes the
 * stub server and deep-copies the tables in CHANGED before it runs, and restore puts those copies
 * back only after TestSupport.settle, so that late requests cannot write into restored tables. The
 * static helpers read views as text, wait for row counts and toasts, find the V4 home's pane, and
 * tap side-menu entries; they are package-visible for use by other tests. Screens are reached by
 * clicks and HomeTest.next, or by building an activity from a menu intent.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static com.velmevex.carsunion.activity.HomeTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.TestSupport;
import com.velmevex.carsunion.model.MyMenu;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.utils.RedressGps;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The site user's pane and site screens, and orders placed for a site (activity/ generation). */
@RunWith(RobolectricTestRunner.class)
public class ActSitesTest {
    /**
     * Tables that these tests change and that restore must put back.
     */
    private static final String[] CHANGED = {"sates", "pointOrders", "scheduleOrders", "users"};
    /**
     * JUnit builds a new instance for every test, so this runs and resets the broadcast manager
     * once per test, before the snapshot below.
     */
    private final StubServer server = TestSupport.server();
    private final JsonObject store = new JsonObject();

    {
        // Deep copies are taken so that edits to the live tables during the test do not reach the
        // snapshot.
        for (String table : CHANGED) store.add(table, server.table(table).deepCopy());
    }

    @After
    public void restore() {
        TestSupport.settle();
        // add replaces each live table with its snapshot, which then becomes the live table; the
        // next test's instance copies it again.
        for (String table : CHANGED) server.store.add(table, store.get(table));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** All shown texts of a view, joined by spaces. */
    static String texts(View v) {
        // Same rules as the statistics tests: hidden views give nothing, and each TextView gives
        // its text and one space.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list)).trim();
    }

    static ListView rows(View root, int id, int count) {
        ListView list = root.findViewById(id);
        // Fails with "timed out" unless exactly count rows appear.
        waitUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The V4 home of a user logged in by phone, with its pane once the server's answer shows (a site user's site). */
    static View pane(MainActivityV4 home, String site) {
        // The pane is the fragment in R.id.id_right_menu; with a null site there is no wait.
        View pane = home.getSupportFragmentManager().findFragmentById(R.id.id_right_menu).getView();
        // The pane's site name only appears after the server has answered, so matching it marks
        // the pane as loaded.
        if (site != null) waitUntil(() -> text(pane, R.id.currentSate).equals(site));
        return pane;
    }

    static MainActivityV4 home(String account) {
        HomeTest.login(account);
        return Robolectric.buildActivity(MainActivityV4.class).setup().get();
    }

    /** Taps the side-menu item of this name (after what the pane started itself) and returns what it starts. */
    static Intent menu(MainActivityV4 home, String name) {
        // Drains every intent the home and its pane started on their own, so that what follows is
        // the one this tap started.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        ListView list = home.findViewById(R.id.leftMenuListView);
        // The loop starts after the header views, because getItemAtPosition counts them; every
        // item with this name is clicked.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (((MyMenu) list.getItemAtPosition(i)).menuName.equals(name)) list.performItemClick(null, i, i);
        }
        return HomeTest.started(home);
    }

    private JsonObject last(String table) {
        JsonArray rows = server.table(table);
        // The last row is the one added most recently; an empty table throws
        // IndexOutOfBoundsException.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, so a month of 8 given here selects August.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback the positive button posted, which starts the screen's reload.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sitePaneShowsTheSitePlantAndCarsAndItsMenuOpensItsScreens() {
        MainActivityV4 home = home("13800000004");
        View pane = pane(home, "东城花园工地");
        waitUntil(() -> text(pane, R.id.pageIndexTv).equals("1/1"));
        // The two ids are read as they stand: jhfl_v carries the cumulative amount and ljfl_v the
        // planned one.
        assertEquals("累计方量:46.0方", text(pane, R.id.jhfl_v));
        assertEquals("计划方量:120.0方", text(pane, R.id.ljfl_v));
        AMap map = ((MapView) pane.findViewById(R.id.map)).getMap();
        // Zooming out to level 3 brings all markers onto the screen, since getMapScreenMarkers
        // only returns markers that are in view.
        map.moveCamera(CameraUpdateFactory.zoomTo(3));
        Map<String, LatLng> at = new HashMap<>();
        for (Marker m : map.getMapScreenMarkers()) {
            // Markers are keyed by the part of their snippet before the first tab.
            at.put(m.getSnippet().split("\t")[0], m.getPosition());
        }
        assertEquals(RedressGps.transform(new LatLng(39.93, 116.42)), at.get("工地:东城花园工地"));
        // car 1001 stands at the plant: both on the map's grid
        assertEquals(at.get("车牌号码：京A10001"), at.get("厂区:东城一号厂区"));
        // Four markers: the site, the plant, the car and one more.
        assertEquals(4, at.size());

        ViewGroup satellite = pane.findViewById(R.id.satellite_menu);
        satellite.findViewWithTag("add").performClick();
        next(home, SateAddActivity.class);
        satellite.findViewWithTag("switch").performClick();
        next(home, SateListActivity.class);
        satellite.findViewWithTag("detail").performClick();
        SateDetailActivity detail = next(home, SateDetailActivity.class);
        ListView history = rows(detail.getWindow().getDecorView(), R.id.historyOrderListview, 1);
        assertEquals("1 订单号:PO20170620001 金额:面议(一年) 开始时间:2017-07-01 结束时间:2018-07-01", row(history, 0));
        assertEquals("供货企业：东城搅拌站", text(detail, R.id.cusernameTv));

        pane.findViewById(R.id.sateListBtn).performClick();
        SateWorkListActivity work = next(home, SateWorkListActivity.class);
        ListView deliveries = rows(work.getWindow().getDecorView(), R.id.sate_work_list_view, 1);
        assertTrue(row(deliveries, 0), row(deliveries, 0).matches("501 .* C30 120.0\\(方\\) 46.0\\(方\\)"));
        // A null view is enough, as the method opens the date picker for the screen.
        work.selectDataOrder(null);
        YearMonth last = YearMonth.now().minusMonths(1);
        pickDate(last.getYear(), last.getMonthValue(), 12);
        // Last month's twelfth has 24.0方 delivered, the same day the arrivals tests use.
        waitUntil(() -> row(deliveries, 0).contains(" 24.0(方)"));
        work.selectDataOrder(null);
        pickDate(last.getYear(), last.getMonthValue(), 13);
        // The thirteenth of last month has no deliveries, so the screen only toasts.
        toast("暂无运料信息");
    }

    @Test
    public void paneOpensTheUsersOpenSiteAndItsCarWindowGivesTheTripsDistances() {
        // Changing pid 1's status makes the pane open on 朝阳商务中心 and not on 东城花园工地, which the other
        // tests see.
        server.find("sates", "pid", "1").addProperty("status", 1);
        View pane = pane(home("13800000004"), "朝阳商务中心");
        MapView map = pane.findViewById(R.id.map);
        map.getMap().moveCamera(CameraUpdateFactory.zoomTo(3));
        waitUntil(() -> FriendsTest.marker(map, "车") != null);
        FriendsTest.tap(map, FriendsTest.marker(map, "车"));
        // The info window opens asynchronously, so the snippet view is only found once the tap has
        // been handled.
        waitUntil(() -> map.findViewById(R.id.snippet) != null);
        assertTrue(text(map, R.id.snippet), text(map, R.id.snippet).contains("参考里程：(总)9.6km;  (余)7.2km"));
    }

    @Test
    public void addASiteFoundByCompanyAndName() {
        HomeTest.login("13800000004");
        SateAddActivity add = Robolectric.buildActivity(SateAddActivity.class).setup().get();
        // Submitting with nothing chosen is rejected before any request is sent, so the toast is
        // there at once.
        add.submitAddSate(null);
        assertEquals("请关联你的企业", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.qy_edt)).setText("西郊");
        // Typing "西郊" shows one matching company, and picking it loads that company's sites.
        rows(add.getWindow().getDecorView(), R.id.qy_listview, 1).performItemClick(null, 0, 0);
        add.submitAddSate(null);
        assertEquals("请关联企业工地", ShadowToast.getTextOfLatestToast());
        ListView sites = rows(add.getWindow().getDecorView(), R.id.gd_listview, 1);
        assertEquals("西郊物流园", row(sites, 0));
        sites.performItemClick(null, 0, 0);
        // Picking the company again clears the chosen site, so the next submit is rejected the
        // same way.
        rows(add.getWindow().getDecorView(), R.id.qy_listview, 1).performItemClick(null, 0, 0);
        // The expected toast text equals the one shown at 665, so the toasts are reset to prove
        // that this submit shows it again.
        ShadowToast.reset();
        add.submitAddSate(null);
        assertEquals("请关联企业工地", ShadowToast.getTextOfLatestToast());
        rows(add.getWindow().getDecorView(), R.id.gd_listview, 1).performItemClick(null, 0, 0);
        add.submitAddSate(null);
        toast("恭喜你,添加成功!");
        SateListActivity list = next(add, SateListActivity.class);
        // Five rows: the user's four sites and the new one at the end.
        ListView mine = rows(list.getWindow().getDecorView(), R.id.sate_list_view, 5);
        assertEquals("西郊混凝土 西郊物流园 生效时间:2017-07-15 有效时间:2018-07-15 开通 详情", row(mine, 4));
        mine.performItemClick(null, 4, 4);
        // A site that is not open only toasts when tapped.
        assertEquals("工地尚未开通!", ShadowToast.getTextOfLatestToast());
        mine.getAdapter().getView(4, null, mine).findViewById(R.id.sate_kaitong_btn).performClick();
        assertEquals("西郊物流园", text(next(list, SateOrderPlaceActivity.class), R.id.gd_name_tv));

        // The same company and site are still chosen, and a second submit fails.
        add.submitAddSate(null);
        toast("添加失败!");
    }

    @Test
    public void siteListByStatusPaysOffLineRenewsAndSwitchesTheHomesSite() {
        MainActivityV4 home = home("13800000004");
        View pane = pane(home, "东城花园工地");
        ((ViewGroup) pane.findViewById(R.id.satellite_menu)).findViewWithTag("switch").performClick();
        SateListActivity list = next(home, SateListActivity.class);
        // Four sites, where row 2 is unpaid and row 3 has expired; tapping either only toasts.
        ListView sites = rows(list.getWindow().getDecorView(), R.id.sate_list_view, 4);
        sites.performItemClick(null, 2, 2);
        assertEquals("工地费用尚未支付!", ShadowToast.getTextOfLatestToast());
        sites.performItemClick(null, 3, 3);
        assertEquals("服务已过期,请续费后使用!", ShadowToast.getTextOfLatestToast());

        sites.getAdapter().getView(2, null, sites).findViewById(R.id.sate_zhifu_btn).performClick();
        SateOrderPayActivity pay = next(list, SateOrderPayActivity.class);
        waitUntil(() -> text(pay, R.id.ordernoTv).equals("订单号 :PO20170801001"));
        // substring(5) drops a five-character prefix from the site name text, so that only the
        // name is compared.
        assertEquals("通州地铁站 订单金额：面议(一年) 开通账号:13800000004 开发票:(公司) 发票抬头：赵工长工程队",
                String.join(" ", text(pay, R.id.pointnameTv).substring(5), text(pay, R.id.tranameTv), text(pay, R.id.accountTv),
                        text(pay, R.id.billtypeTv), text(pay, R.id.billtitleTv)));
        pay.downLinepay(null);
        toast("提交成功!请及时联系客服完成付款,以便帮你正式开通.");
        SateOrderPayTipActivity tip = next(pay, SateOrderPayTipActivity.class);
        assertEquals("13800000004", text(tip, R.id.accountTv));
        HomeTest.click(tip, "确定");
        // Confirming on the tip screen finishes both the tip and the pay screens.
        assertTrue(tip.isFinishing() && pay.isFinishing());
        // The offline payment request changes pid 3's status on the server to 2.
        assertEquals(2, server.find("sates", "pid", "3").get("status").getAsInt());

        sites.getAdapter().getView(3, null, sites).findViewById(R.id.sate_xufei_btn).performClick();
        SateOrderPlaceActivity renew = next(list, SateOrderPlaceActivity.class);
        assertEquals("东城搅拌站 海淀科技园", text(renew, R.id.qy_name_tv) + " " + text(renew, R.id.gd_name_tv));
        // The renewal is set to two years with a personal invoice, and the title is typed in.
        HomeTest.click(renew, "二年");
        HomeTest.click(renew, "开发票");
        HomeTest.click(renew, "个人");
        ((EditText) renew.findViewById(R.id.billtitleEdt)).setText("赵工");
        renew.orderPay(null);
        toast("下单成功!");
        SateOrderPayActivity renewed = next(renew, SateOrderPayActivity.class);
        waitUntil(() -> text(renewed, R.id.tranameTv).equals("订单金额：面议(两年)"));
        assertEquals("开发票:(个人) 发票抬头：赵工", text(renewed, R.id.billtypeTv) + " " + text(renewed, R.id.billtitleTv));
        JsonObject sate = server.find("sates", "pid", "4");
        assertEquals(1, sate.get("status").getAsInt());
        // The renewal's new point order is the table's last row, and pid 4 now refers to it with
        // status 1.
        assertEquals(last("pointOrders").get("orderid"), sate.get("orderid"));

        // Tapping an open site closes the list and switches the home's site; the pane then reloads
        // with 朝阳商务中心's 17.0方.
        sites.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        waitUntil(() -> text(pane, R.id.currentSate).equals("朝阳商务中心"));
        waitUntil(() -> text(pane, R.id.jhfl_v).equals("累计方量:17.0方"));
    }

    @Test
    public void companySitesOnTheMapAndInTheList() {
        TestSupport.login("13800000002");
        MainActivityV4 home = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        // The list screen is built from the intent the side-menu entry started, not started
        // through the home.
        SateManageQiyeActivity sites = Robolectric.buildActivity(SateManageQiyeActivity.class, menu(home, "工地管理")).setup().get();
        ListView list = rows(sites.getWindow().getDecorView(), R.id.sateListView, 4);
        assertEquals("通州地铁站 更多 暂无 暂无 通州区新华大街 开始日期:2017-08-01 有效日期:2018-08-01", row(list, 2));
        AMap map = ((MapView) sites.findViewById(R.id.map)).getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(3));
        List<String> names = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            names.add(m.getTitle());
            // Only the marker with object "11" has its position checked, against the same
            // transformed point as the site pane's site.
            if (m.getObject().equals("11")) assertEquals(RedressGps.transform(new LatLng(39.93, 116.42)), m.getPosition());
        }
        // Marker titles come in the same order as the list's rows.
        assertEquals("[东城花园工地, 朝阳商务中心, 通州地铁站, 海淀科技园]", names.toString());

        // Tapping row 2 hides the list, turns the switch button into "列表" and opens the info
        // window only for the marker whose object is "13".
        list.performItemClick(null, 2, 2);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("列表", text(sites, R.id.switchBtn));
        for (Marker m : map.getMapScreenMarkers()) {
            assertEquals(m.getObject().equals("13"), m.isInfoWindowShown());
        }
        sites.findViewById(R.id.switchBtn).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void orderPlacedForTheSiteIsMineOnItsDayAndReceivedAfterTheScheduleLogin() {
        MainActivityV4 home = home("13800000004");
        View pane = pane(home, "东城花园工地");
        pane.findViewById(R.id.orderAddBtn).performClick();
        OrderAddActivity add = next(home, OrderAddActivity.class);
        add.submitOrder(null);
        // Amount and then grade are checked in that order, each with a toast, before anything is
        // sent.
        assertEquals("请输入方量!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.weightEdt)).setText("30");
        add.submitOrder(null);
        assertEquals("请输入强度!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.sgradeEdt)).setText("C35");
        add.submitOrder(null);
        toast("下单成功!");
        // The new order is the table's last row; its use time equals what the form's time field
        // showed.
        JsonObject order = last("scheduleOrders");
        assertEquals("11 东城花园工地 101 30 C35 " + text(add, R.id.timeEdt), String.join(" ", order.get("pointid").getAsString(),
                order.get("pointname").getAsString(), order.get("cuserid").getAsString(), order.get("weight").getAsString(),
                order.get("sgrade").getAsString(), order.get("usetime").getAsString()));

        ((ViewGroup) pane.findViewById(R.id.satellite_menu)).findViewWithTag("list").performClick();
        OrderListMineActivity mine = next(home, OrderListMineActivity.class);
        ListView mineRows = rows(mine.getWindow().getDecorView(), R.id.sate_work_list_view, 1);
        assertEquals(order.get("schedorderno").getAsString(), text(mineRows.getAdapter().getView(0, null, mineRows), R.id.schedordernoTv));
        mine.selectDataOrder(null);
        // Searching by 2017-08-02 shows the seeded order SO20170801001 in row 0.
        pickDate(2017, 8, 2);
        mine.search(null);
        waitUntil(() -> row(mineRows, 0).contains("SO20170801001"));

        // Adds a second account to the live users table for the order's receiving side; restore
        // removes it again.
        server.table("users").add(JsonParser.parseString("{\"Account\": \"13800000005\", \"password\": \"123456\", \"UserID\": 5, "
                + "\"CUserID\": 0, \"CompanyID\": 0, \"Name\": \"钱经理\", \"ifcation\": \"1\", \"UserHeadImage\": \"\"}"));
        MainActivityV4 company = home("13800000005");
        OrderReceivedListActivity received = Robolectric.buildActivity(OrderReceivedListActivity.class, menu(company, "订单管理")).setup().get();
        // The received-orders screen opens with a login dialog already showing.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("请输入账号和密码!");
        HomeTest.click(received, "关联");
        ((EditText) login.findViewById(R.id.accountEdt)).setText("dongcheng");
        ((EditText) login.findViewById(R.id.pwdEdt)).setText("654321");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("账号或密码错误");
        // After the failed login the dialog is still showing, so the same dialog is used for the
        // next attempt.
        waitUntil(login::isShowing);
        ((EditText) login.findViewById(R.id.pwdEdt)).setText("123456");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A correct password loads the received orders: the one placed above.
        ListView orders = rows(received.getWindow().getDecorView(), R.id.sate_work_list_view, 1);
        orders.performItemClick(null, 0, 0);
        OrderReceivedActivity detail = next(received, OrderReceivedActivity.class);
        // The detail fills in from the server, so the wait is for its amount of 30 before the
        // other fields are checked.
        waitUntil(() -> text(detail, R.id.weightTv).equals("30"));
        assertEquals("东城花园工地 C35", text(detail, R.id.pointnameTv) + " " + text(detail, R.id.sgradeTv));
    }
}
