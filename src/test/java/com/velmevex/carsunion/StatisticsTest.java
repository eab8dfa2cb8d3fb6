/*
 * Robolectric tests that log a seeded account in, open a statistics screen from the home menu or
 * directly, and check the rows the stub server's data produces, by day and by month, with the
 * filter popups applied. fromMenu and menuIntent tap a home menu entry and take the intent it
 * started. start and setup build that activity, and shownTab does the same for the tab a
 * TabActivity shows, because Robolectric starts neither by itself. Rows are read as the joined
 * texts of freshly built adapter views. Every wait goes through TestSupport.waitUntil, which pumps
 * the main looper until the server's reply has been shown. Tests that change the server's store
 * put the old value back in a finally block, and settle runs after each test so that late replies
 * do not reach the next one.
 */
package com.velmevex.carsunion;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.server.StubServer;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Statistics from the seed's trips and over-speed events, whose times are today or last month. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * LocalDate.toString gives yyyy-MM-dd and YearMonth gives yyyy-MM, the forms the screens show
     * and the month popups list; both are read once when the class loads.
     */
    private static final String TODAY = LocalDate.now().toString(), LAST_MONTH = YearMonth.now().minusMonths(1).toString();

    /** Logs in the company manager and opens the home menu item; a tab screen gives its shown tab. */
    private static Activity fromMenu(int item) {
        Activity a = start(menuIntent(item));
        // A tab screen is never started by Robolectric, so its shown tab is built from the tab's
        // intent and returned in place of the host.
        return a instanceof TabActivity ? shownTab((TabActivity) a) : a;
    }

    private static Intent menuIntent(int item) {
        MainActivity main = TestSupport.login("13800000001");
        RecyclerView menu = main.findViewById(R.id.myRecylerView);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null; the 1000 by 1000 box gives room for
        // the item's row.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(item).itemView.performClick();
        // The click only records the intent; getNextStartedActivity hands it over without starting
        // anything.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The shown tab's screen, started from its tab's intent as the TabHost would. */
    private static Activity shownTab(TabActivity host) {
        return start(tabIntent(host));
    }

    private static Intent tabIntent(TabActivity host) {
        // The current tab spec's shadow holds the intent that the TabHost would have started for
        // that tab.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host.getTabHost())).getCurrentTabSpec());
        return spec.getContentAsIntent();
    }

    private static Activity start(Intent intent) {
        return setup(intent).get();
    }

    private static ActivityController<? extends Activity> setup(Intent intent) {
        try {
            // The activity class is taken from the intent's component name, and setup() drives it
            // through create, start and resume so that its first request goes out.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View page(Activity a, int i) {
        // The index follows the order in which the activity added its fragments: 0 is the day page
        // and 1 the month page in these tests.
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(i);
        return f.getView();
    }

    /** All texts of a list row, header included, joined by spaces. */
    private static String row(ListView list, int position) {
        // The adapter builds the row anew with no convertView, so no layout pass is needed, and
        // position 0 is the adapter's own total or header row.
        return texts(list.getAdapter().getView(position, null, list)).trim();
    }

    private static String texts(View v) {
        // Views that are not VISIBLE add nothing; a TextView, including a Button, adds its text
        // and one space, so an empty one still adds a space. For example "C30", "" and "10方" read
        // as "C30  10方", with two spaces.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        // Anything that is neither a TextView nor a ViewGroup, such as an image, ends the loop at
        // once and adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static ListView waitRows(View root, int id, int rows) {
        ListView list = root.findViewById(id);
        // Fails with "timed out" if the adapter never reaches exactly this many rows.
        waitUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Taps the entry with this label in the popup the last button opened (once the server has filled it). */
    private static void pick(String label) {
        // The popup is the latest one the application recorded, so the button must have been
        // clicked just before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.dataList);
        // A one-element array lets the lambda write the index; each pass scans every row again, so
        // rows that arrive later are found, and the last matching row wins.
        int[] at = {-1};
        waitUntil(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (row(list, i).equals(label)) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The click goes to the list's item-click listener with a null view, and the row's id is
        // set equal to its position.
        list.performItemClick(null, at[0], at[0]);
    }

    private static Activity opened() {
        // Something must have been started since the last read; a null intent makes setup fail
        // with a NullPointerException.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void waitToast(String text) {
        // Passes as soon as the most recent toast has this text, including a toast that was
        // already shown before the call.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void settle() {
        // Waits for the screens' threads and the server's replies before the next test starts its
        // own application.
        TestSupport.settle();
    }

    @Test
    public void productionByDayFilteredByGradeAndSiteOpensTaskLoads() {
        View day = page(fromMenu(2), 0);
        // Five rows are the total row and four production rows.
        ListView list = waitRows(day, R.id.pslistview, 5);
        assertEquals("合计： 41.50方", row(list, 0));
        assertEquals("东城花园工地 C30 22 2 22", row(list, 1));
        // Row 1 of the list is the first production row, so the loads screen opens for 东城花园工地 with
        // grade C30.
        list.performItemClick(null, 1, 1);
        Activity loads = opened();
        ListView rows = waitRows(loads.getWindow().getDecorView(), R.id.carTransListView, 2);
        assertEquals("京A10002[02] C30  10方 出厂:" + TODAY + " 09:00", row(rows, 1));

        day.findViewById(R.id.qiangduBtn).performClick();
        pick("C30");
        // With the grade C30 chosen, one total row and two production rows remain, and the total
        // falls from 41.50 to 28.50.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("合计： 28.50方", row(list, 0));
        day.findViewById(R.id.gongdiBtn).performClick();
        pick("朝阳商务中心");
        // The grade filter stays in force when the site filter is added, and 朝阳商务中心 only has C40
        // in the seed, so no row matches and the total reads 0.00.
        waitToast("暂无数据!");
        assertEquals("合计： 0.00方", row(list, 0));
    }

    @Test
    public void theSitePopupsAllEntryWorksBeforeTheSitesArrive() {
        View day = page(fromMenu(2), 0);
        ListView list = waitRows(day, R.id.pslistview, 5);
        day.findViewById(R.id.gongdiBtn).performClick();
        // The popup is read without waiting for the server's site list: position 0 is the "all
        // sites" entry, which is there before any sites arrive.
        ListView sites = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dataList);
        sites.performItemClick(null, 0, 0);
        assertEquals("所有工地", ((TextView) day.findViewById(R.id.gongdiBtn)).getText().toString());
        // Lets the reload that the pick started finish, so that the count and toast checks see its
        // result.
        TestSupport.settle();
        assertEquals(5, list.getAdapter().getCount());
        assertFalse("获取数据出错，点击重试!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Production (with its grade list asked) and trips per car, left while their failing replies are on the way. */
    @Test
    public void repliesArrivingAfterTheScreenIsLeftAreDropped() {
        StubServer server = TestSupport.server();
        // remove returns the seed's trips table so that the finally block can put it back; the
        // string stored in its place makes the server's trips answers fail.
        JsonElement trips = server.store.remove("trips");
        server.store.addProperty("trips", "unreadable");
        try {
            for (int item : new int[]{2, 3}) {
                // Only the tab host is started here; its tab is built inside the lock below.
                Intent tab = tabIntent((TabActivity) start(menuIntent(item)));
                // Everything from creating the tab screen to destroying it happens while this
                // thread holds the store's monitor.
                synchronized (server.store) {  // the replies wait until the screen is gone
                    ActivityController<? extends Activity> screen = setup(tab);
                    // For item 2 the grade button also sends its grade-list request, so that a
                    // second failing reply is in flight.
                    if (item == 2) page(screen.get(), 0).findViewById(R.id.qiangduBtn).performClick();
                    screen.pause().stop().destroy();
                }
                // Releases the queued replies onto the destroyed screen; the test passes when
                // nothing throws while they are handled.
                TestSupport.settle();
            }
        } finally {
            // JsonObject.add replaces the string under the same key with the saved table.
            server.store.add("trips", trips);
        }
    }

    @Test
    public void gradeListFailureSaysSo() {
        View day = page(fromMenu(2), 0);
        // The first load has to finish with the seed's data before the table is broken, so that
        // only the grade request fails.
        waitRows(day, R.id.pslistview, 5);
        StubServer server = TestSupport.server();
        JsonElement trips = server.store.remove("trips");
        server.store.addProperty("trips", "unreadable");
        try {
            day.findViewById(R.id.qiangduBtn).performClick();
            waitToast("获取强度出错，点击重试!");
        } finally {
            server.store.add("trips", trips);
        }
    }

    @Test
    public void productionByMonthFromTheMonthList() {
        Activity a = fromMenu(2);
        // The radio button switches to the month page, which is fragment 1.
        a.findViewById(R.id.radioMonth).performClick();
        View month = page(a, 1);
        ListView list = waitRows(month, R.id.pslistview, 5);
        // The month page prints the same 41.5 total with one decimal, where the day page prints
        // 41.50.
        assertEquals("合计： 41.5方", row(list, 0));
        month.findViewById(R.id.monthBtn).performClick();
        pick(LAST_MONTH);
        // Last month has two production rows below the total, one of them at 朝阳商务中心 with C40.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("合计： 33.0方", row(list, 0));
        assertEquals("朝阳商务中心 C40 9 1 9", row(list, 2));
    }

    @Test
    public void tripsPerCarByDayOpenTheCarsTrips() {
        View day = page(fromMenu(3), 0);
        // Four rows are the total and one row for each of three cars.
        ListView list = waitRows(day, R.id.tfListView, 4);
        assertEquals("合计： 5", row(list, 0));
        assertEquals("京A10001[01] 2趟 平均:35分", row(list, 1));
        day.findViewById(R.id.carBtn).performClick();
        pick("京A10002");
        // Picking one car leaves the total and that car's single row.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("合计： 2", row(list, 0));
        list.performItemClick(null, 1, 1);
        // Opening that row shows the car's trips list: a header row and one trip.
        ListView trips = waitRows(opened().getWindow().getDecorView(), R.id.carTransListView, 2);
        assertEquals("京A10002[02] 通州地铁站 C35  5方 出厂:" + TODAY + " 14:00  到达:"
                + TODAY + " 14:30", row(trips, 1));
    }

    @Test
    public void tripsPerCarByMonth() {
        Activity a = fromMenu(3);
        a.findViewById(R.id.radioBtnMonth).performClick();
        View month = page(a, 1);
        ListView list = waitRows(month, R.id.tfListView, 4);
        month.findViewById(R.id.monthBtn).performClick();
        pick(LAST_MONTH);
        // Last month leaves two cars below the total, with three trips in all.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("合计： 3", row(list, 0));
        assertEquals("京A10001[01] 2趟 平均:40分", row(list, 1));
    }

    @Test
    public void overSpeedRankingByDayOpensTheEvents() {
        View day = page(fromMenu(6), 0);
        // Three rows are the list's first row and two ranked cars.
        ListView list = waitRows(day, R.id.listView, 3);
        assertEquals("1 京A10001 25% 2", row(list, 1));
        assertEquals("2 京B20001 10% 1", row(list, 2));
        list.performItemClick(null, 1, 1);
        ListView events = waitRows(opened().getWindow().getDecorView(), R.id.overSpeedListview, 2);
        assertEquals("车牌 京A10001 开始时间 " + TODAY + " 15:30:10 结束时间 " + TODAY
                + " 15:30:30 限速 80km/h 最高速度 92km/h 超速率 15% 持续 20秒 区域 通州区 道路 京哈高速", row(events, 1));

        // From today, the next-day button only toasts and keeps today's rows.
        day.findViewById(R.id.nextDayBtn).performClick();
        waitToast("只能查询到今天的数据");
        day.findViewById(R.id.lastDayBtn).performClick();
        // Yesterday has no over-speed events in the seed, so only the first row is left.
        waitToast("暂无超速数据");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void overSpeedRankingByMonth() {
        Activity a = fromMenu(6);
        a.findViewById(R.id.radioBtnMonth).performClick();
        View month = page(a, 1);
        ListView list = waitRows(month, R.id.listView, 3);
        // The month page opens on the current month, shown in yyyy-MM form.
        assertEquals(YearMonth.now().toString(), ((TextView) month.findViewById(R.id.monthBtn)).getText().toString());
        month.findViewById(R.id.lastMonthBtn).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("1 京A10002 50% 1", row(list, 1));
    }

    /** Logs in the site user (no company cars, so only the phone login) and opens the arrivals screen. */
    private static TabActivity arrivals() {
        // Starts the stub server and resets the broadcast manager before the app is built.
        TestSupport.server();
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("account_hnt", "13800000004").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the start's auto-login has ended (its company-cars step toasts that there are none)
        waitUntil(() -> MyApplication.getinstance().getLoginResult() != null && "该账号下没有车辆".equals(ShadowToast.getTextOfLatestToast()));
        // The arrivals tab host is started directly and not through the home menu.
        return Robolectric.buildActivity(FeedStatisticsTabActivity.class).setup().get();
    }

    @Test
    public void arrivalsByDayPickedOnTheCalendarOpenTheTrips() {
        Activity day = shownTab(arrivals());
        // Two rows here, with the day's summary row at position 0.
        ListView list = waitRows(day.getWindow().getDecorView(), R.id.pslistview_day, 2);
        assertEquals("日期 " + TODAY + " 工地 东城花园工地 单位 东城搅拌站 强度 C30 方量 22方 车次 2", row(list, 0));

        day.findViewById(R.id.dayBtn).performClick();
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The calendar first moves back one month; its day cells carry yyyy-MM-dd tags, so the
        // twelfth of last month is found by its tag.
        calendar.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        calendar.findViewWithTag(LAST_MONTH + "-12").performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("日期 " + LAST_MONTH + "-12 工地 东城花园工地 单位 东城搅拌站 强度 C30 方量 24方 车次 2", row(list, 0));
        list.performItemClick(null, 0, 0);
        ListView trips = waitRows(opened().getWindow().getDecorView(), R.id.carTransListView, 2);
        assertEquals("京A10001[01] 东城花园工地 C30  12方 出厂:" + LAST_MONTH + "-12 13:00  到达:" + LAST_MONTH + "-12 13:35", row(trips, 1));

        day.findViewById(R.id.qiangduBtn).performClick();
        // No arrivals with grade C40 exist on that day, so the screen toasts that there is no
        // data.
        pick("C40");
        waitToast("暂无数据!");
    }

    @Test
    public void anArrivalRowListsTheTripsThatArrivedThatDayAndNoneWhenLoggedOut() {
        // The server hands back its live trips array, so rows added to it are served at once and
        // have to be removed again in the finally block.
        JsonArray trips = TestSupport.server().table("trips");
        // Deep copies keep the seed's own rows unchanged while the copies' times are edited.
        JsonObject overnight = trips.get(0).getAsJsonObject().deepCopy(), onTheWay = trips.get(1).getAsJsonObject().deepCopy();
        // One copy left the day before and arrives today, and the other left today but has no
        // arrival time yet.
        overnight.addProperty("outtime", LocalDate.now().minusDays(1) + " 23:30");
        overnight.addProperty("arrtime", "today 00:20");
        onTheWay.addProperty("outtime", "today 10:00");
        onTheWay.addProperty("arrtime", "");
        trips.add(overnight);
        trips.add(onTheWay);
        try {
            // Nothing has logged in within this test's fresh application, so the day screen gets
            // no data and shows no rows.
            Activity loggedOut = Robolectric.buildActivity(FeedStatisticsDayActivity.class).setup().get();
            waitToast("暂无数据!");
            assertEquals(0, ((ListView) loggedOut.findViewById(R.id.pslistview_day)).getAdapter().getCount());

            ListView list = waitRows(shownTab(arrivals()).getWindow().getDecorView(), R.id.pslistview_day, 2);
            // The day's total rises from 22方 over 2 trips to 34方 over 3: the overnight copy counts
            // by its arrival, and the copy still on the way adds nothing.
            assertTrue(row(list, 0).endsWith("工地 东城花园工地 单位 东城搅拌站 强度 C30 方量 34方 车次 3"));
            list.performItemClick(null, 0, 0);
            ListView rows = waitRows(opened().getWindow().getDecorView(), R.id.carTransListView, 3);
            for (int i = 0; i < 3; i++) {
                // Every listed trip must have arrived today, with an HH:mm arrival time.
                assertTrue(row(rows, i).matches(".*到达:" + TODAY + " \\d\\d:\\d\\d"));
            }
        } finally {
            // JsonArray.remove(JsonElement) takes out the first equal element, and the edited
            // copies differ from the seed's rows, so only the copies go.
            trips.remove(overnight);
            trips.remove(onTheWay);
        }
    }

    @Test
    public void arrivalsByMonthFilteredBySite() {
        TabActivity tabs = arrivals();
        // The radio button changes the host's current tab, so shownTab then builds the month tab.
        tabs.findViewById(R.id.radioBtnMonth).performClick();
        Activity month = shownTab(tabs);
        ListView list = waitRows(month.getWindow().getDecorView(), R.id.pslistview_day, 2);
        month.findViewById(R.id.monthBtn).performClick();
        pick(LAST_MONTH);
        // The first row's date shows that the month change has been loaded before the site filter
        // is applied.
        waitUntil(() -> row(list, 0).startsWith("日期 " + LAST_MONTH));
        month.findViewById(R.id.gdBtn).performClick();
        pick("朝阳商务中心");
        // Only 朝阳商务中心's row is left for that month: one C40 delivery of 9方.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("日期 " + LAST_MONTH + " 工地 朝阳商务中心 单位 东城搅拌站 强度 C40 方量 9方 车次 1", row(list, 0));
        list.performItemClick(null, 0, 0);
        waitRows(opened().getWindow().getDecorView(), R.id.carTransListView, 1);
    }
}
