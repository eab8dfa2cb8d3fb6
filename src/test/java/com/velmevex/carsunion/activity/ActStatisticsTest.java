/*
 * Tests the company manager's statistics screens under Robolectric. Each test logs in a manager
 * phone, builds the home screen and opens a side-menu item to get a TabActivity. It then builds
 * the current tab's activity itself from that tab's intent and reads the list rows the stub server
 * fills. Pop-up filters are chosen through pick, and each choice must shrink the list to the
 * expected count. Two tests replace the server's "trips" entry with a plain string to reach the
 * failure paths, and always restore it in a finally block.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static com.velmevex.carsunion.activity.ActSitesTest.row;
import static com.velmevex.carsunion.activity.ActSitesTest.rows;
import static com.velmevex.carsunion.activity.ActSitesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.TestSupport;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** Production and transport statistics of the company (activity/ generation), from the seed's trips of today and last month. */
@RunWith(RobolectricTestRunner.class)
public class ActStatisticsTest {
    /**
     * YearMonth prints as year-dash-two-digit-month, and minusMonths rolls January back to
     * December of the year before. pick compares the month pop-up's labels with this text exactly.
     */
    private static final String LAST_MONTH = YearMonth.now().minusMonths(1).toString();

    /** The company manager's side-menu screen of this name. */
    private static TabActivity tabs(String item) {
        // Login comes before the home screen is built, so the side menu belongs to this manager's
        // account.
        TestSupport.login("13800000002");
        MainActivityV4 home = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        return (TabActivity) start(ActSitesTest.menu(home, item));
    }

    /** The shown tab's screen, started from its tab's intent as the TabHost would. */
    private static Activity shown(TabActivity host) {
        // Clicking a radio button only changes the current tab, so callers call this again
        // afterwards to build the newly shown screen.
        return start(tabIntent(host));
    }

    private static Intent tabIntent(TabActivity host) {
        // The current tab spec is reached through the TabHost shadow and then the spec's own
        // shadow, which hands back the intent the tab was set up with.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host.getTabHost())).getCurrentTabSpec());
        return spec.getContentAsIntent();
    }

    private static Activity start(Intent intent) {
        return setup(intent).get();
    }

    private static ActivityController<? extends Activity> setup(Intent intent) {
        try {
            // The activity class is loaded from the intent's component name, so any tab's screen
            // can be built; setup runs the lifecycle up to resumed. A missing class is rethrown
            // unchecked so the test fails at this call.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps the entry with this label in the pop-up the last button opened, once the server has filled it. */
    private static void pick(String label) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dataList);
        // This is a one-element array because the lambda can't assign a local; it stays -1 until a
        // row matches, and the last matching row wins.
        int[] at = {-1};
        // The list is filled by a server reply that arrives later, so the rows are polled rather
        // than read once.
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (row(list, i).equals(label)) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The click passes no view and uses the row index as both position and id.
        list.performItemClick(null, at[0], at[0]);
    }

    @After
    public void settle() {
        // Settling after every test lets work still pending from a screen finish before the next
        // test starts.
        TestSupport.settle();
    }

    @Test
    public void productionByDayAndMonthWithSiteAndGradeFilters() {
        TabActivity tabs = tabs("生产管理");
        Activity day = shown(tabs);
        ListView list = rows(root(day), R.id.pslistview, 4);
        assertEquals("东城花园工地 C30 22 2 22", row(list, 0));
        assertEquals("海淀科技园 C30 6.5 1 0", row(list, 2));
        // Choosing the grade C30 leaves 2 of today's 4 rows; the site filter that follows narrows
        // those same rows to 1, so the two filters combine.
        day.findViewById(R.id.qiangduBtn).performClick();
        pick("C30");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        day.findViewById(R.id.gongdiBtn).performClick();
        pick("海淀科技园");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("海淀科技园 C30 6.5 1 0", row(list, 0));

        // After the month radio the tab host shows another tab, so its screen is built fresh.
        tabs.findViewById(R.id.radioBtnMonth).performClick();
        Activity month = shown(tabs);
        ListView monthly = rows(root(month), R.id.pslistview, 4);
        month.findViewById(R.id.dayBtn).performClick();
        pick(LAST_MONTH);
        waitUntil(() -> monthly.getAdapter().getCount() == 2);
        assertEquals("东城花园工地 C30 24 2 24", row(monthly, 0));
    }

    @Test
    public void aFailedGradeListSaysSo() {
        Activity day = shown(tabs("生产管理"));
        rows(root(day), R.id.pslistview, 4);
        StubServer server = TestSupport.server();
        // remove hands back the original element so the finally block can put it back for later
        // tests.
        JsonElement trips = server.store.remove("trips");
        server.store.addProperty("trips", "unreadable");
        try {
            day.findViewById(R.id.qiangduBtn).performClick();
            // Opening the grade pop-up makes the server read the broken entry, and the screen
            // shows this failure toast.
            toast("获取强度失败!");
        } finally {
            server.store.add("trips", trips);
        }
    }

    @Test
    public void transportTotalsPerSiteAndGradeByDayAndMonth() {
        Activity total = shown(tabs("运输统计"));
        ListView day = rows(root(total), R.id.pslistview_day, 4);
        assertEquals(LocalDate.now() + " 东城花园工地 C30 22 2 10.6 1小时30分 5.3 11", row(day, 0));
        assertEquals(LocalDate.now() + " 海淀科技园 C30 6.5 1 21.5 0分 21.5 6.5", row(day, 2));
        total.findViewById(R.id.qiangduBtn).performClick();
        pick("C40");
        waitUntil(() -> day.getAdapter().getCount() == 1);
        assertEquals(LocalDate.now() + " 朝阳商务中心 C40 8 1 9.6 30分 9.6 8", row(day, 0));

        // On this screen day and month views share one activity, so the month list is read from
        // the same window under a different id.
        total.findViewById(R.id.radioBtnMonth).performClick();
        total.findViewById(R.id.monthBtn).performClick();
        pick(LAST_MONTH);
        ListView month = rows(root(total), R.id.pslistview_month, 1);
        assertEquals(LAST_MONTH + " 朝阳商务中心 C40 9 1 9.8 40分 9.8 9", row(month, 0));
    }

    @Test
    public void transportPerCarByDayAndMonth() {
        TabActivity tabs = tabs("运输统计");
        // The per-car radio selects a tab whose screen is a FragmentActivity, with the day
        // fragment at index 0.
        tabs.findViewById(R.id.single_rbtn).performClick();
        FragmentActivity single = (FragmentActivity) shown(tabs);
        View day = single.getSupportFragmentManager().getFragments().get(0).getView();
        ListView cars = rows(day, R.id.tfListView, 3);
        assertEquals("京A10001[01] 2趟 平均:35分", row(cars, 0));
        day.findViewById(R.id.carBtn).performClick();
        pick("京B20001");
        waitUntil(() -> cars.getAdapter().getCount() == 1);
        assertEquals("京B20001[11] 1趟 平均:0分", row(cars, 0));

        single.findViewById(R.id.radioBtnMonth).performClick();
        // Index 1 is the month fragment, which exists once the month radio has been clicked.
        View month = single.getSupportFragmentManager().getFragments().get(1).getView();
        ListView monthly = rows(month, R.id.tfListView, 3);
        month.findViewById(R.id.monthBtn).performClick();
        pick(LAST_MONTH);
        waitUntil(() -> monthly.getAdapter().getCount() == 2);
        assertEquals("京A10001[01] 2趟 平均:40分 京A10002[02] 1趟 平均:40分", row(monthly, 0) + " " + row(monthly, 1));
    }

    @Test
    public void transportPerCarLeftWhileItsQueriesFailClosesItsDialogsAndDropsTheReplies() {
        TabActivity tabs = tabs("运输统计");
        tabs.findViewById(R.id.single_rbtn).performClick();
        StubServer server = TestSupport.server();
        JsonElement trips = server.store.remove("trips");
        server.store.addProperty("trips", "unreadable");
        try {
            // Holding the store's lock keeps the server's replies waiting, so they arrive only
            // after the screen has been destroyed.
            synchronized (server.store) {  // the replies wait until the screen is gone
                ActivityController<? extends Activity> single = setup(tabIntent(tabs));
                single.pause().stop().destroy();
            }
            // Any loading dialog the screen showed must be closed once it is destroyed.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d.isShowing());
            }
            // Settling here releases the held failing replies against the destroyed screen; the
            // test fails if handling them throws.
            TestSupport.settle();
        } finally {
            server.store.add("trips", trips);
        }
    }
}
