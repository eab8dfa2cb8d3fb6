/*
 * Covers the app's start: the launcher's guide leading to the main screen, the home tab's news
 * list and timed banners, the menu without login, the update check, the saved-account login, and
 * leaving while that login runs. Expected values are read from the stub server's store and tables.
 * The update test raises the stored version code, so tearDown sets it back to 1 after settle and
 * other tests see no newer version.
 */
package com.velmevex.carsunion;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.Industry;
import com.velmevex.carsunion.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        server.store.getAsJsonObject("version").addProperty("versioncode", "1");
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs the tasks already posted to the main looper, so work queued during setup is
        // done before the test looks at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherGuideOpensMainWithItsTabs() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must target the guide screen.
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.myViewPager)).setCurrentItem(2);
        guide.findViewById(R.id.startBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = startMain();
        android.support.design.widget.TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("设置", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.title)).getText());
        // Main opens on the middle one of its three tabs.
        assertEquals(1, main.getViewPager().getCurrentItem());
    }

    @Test
    public void homeListsTheFirstFiveNews() {
        MainActivity main = startMain();
        ListView news = main.findViewById(R.id.industryListView);
        // The news arrive asynchronously; the list is ready when it holds five items, and its
        // first item must carry the first stored title.
        waitUntil(() -> news.getAdapter().getCount() == 5);
        String firstTitle = server.table("contents").get(0).getAsJsonObject().get("title").getAsString();
        assertEquals(firstTitle, ((Industry) news.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void homeBannersTurnEveryFiveSecondsAndWrapAround() {
        ViewPager banners = startMain().findViewById(R.id.adViewPage);
        assertEquals(0, banners.getCurrentItem());
        // Each five seconds of looper time turns one page: 0 goes to 1, 2, 3 and then back to 0,
        // so four banners wrap after the last one.
        for (int page : new int[]{1, 2, 3, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(page, banners.getCurrentItem());
        }
    }

    @Test
    public void menuWithoutLoginOpensLogin() {
        MainActivity main = startMain();
        RecyclerView menu = main.findViewById(R.id.myRecylerView);
        // Measuring and laying out the list makes it create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        List<Object> versionReplies = new ArrayList<>();
        // The listener records each finished version request so the test can wait for the reply
        // before looking for a dialog. With stored version code 1 no dialog appears; with 2 a
        // dialog shows the stored update text.
        MyApplication.getinstance().getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith("getLastestClientVersion")) versionReplies.add(r);
        });
        startMain();
        waitUntil(() -> versionReplies.size() == 1);
        assertNull(ShadowDialog.getLatestDialog());

        server.store.getAsJsonObject("version").addProperty("versioncode", "2");
        startMain();
        waitUntil(() -> versionReplies.size() == 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(server.store.getAsJsonObject("version").get("updatecontent").getAsString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void savedAccountLogsInAndLoadsItsCars() {
        JsonObject user = server.table("users").get(0).getAsJsonObject();
        TestSupport.login(user.get("Account").getAsString());
        assertEquals(user.get("Name").getAsString(), MyApplication.getinstance().getLoginResult().getName());
        assertEquals(user.get("CUserID").getAsString(), MyApplication.getinstance().getAccountInfo().getUserid());
        // The first seeded user has two companies and at least one car with a plate.
        assertEquals(2, MyApplication.getinstance().getAccountInfo().getCompanys().size());
        assertNotNull(MyApplication.getinstance().getAccountInfo().getCars().get(0).getBuslicplate());
    }

    @Test
    public void theCarsLoginRebuildsTheTabsWithTheSameFourBanners() {
        MainActivity main = TestSupport.login("13800000001");
        TestSupport.settle();
        // After the cars login settles, the banner adapter and the row of dots both hold four
        // entries, one dot per banner.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.adViewPage)).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.dotLayout)).getChildCount());
    }

    @Test
    public void leavingDuringTheAutoLoginClosesItsDialogAndDropsTheLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("account_hnt", "13800000001").commit();
        ActivityController<MainActivity> main;
        synchronized (server.store) {  // the replies wait until the screen is gone
            // create alone already shows the auto-login dialog, and destroy runs while the replies
            // are still held back.
            main = Robolectric.buildActivity(MainActivity.class).create();
            assertTrue(main.get().dialog.isShowing());
            main.destroy();
        }
        // Destroying the screen must dismiss its dialog, and once the held replies are processed
        // no login result may be stored.
        assertFalse(main.get().dialog.isShowing());
        TestSupport.settle();
        assertNull(MyApplication.getinstance().getLoginResult());
    }
}
