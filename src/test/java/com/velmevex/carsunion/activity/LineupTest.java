/*
 * Tests the concrete-truck driver's flow under Robolectric against the stub server: binding a car,
 * the line-up screen, joining the plant's queue by position, unbinding, and the background task
 * service. setUp stores the driver's account in the "config" preferences and starts MainActivity,
 * then waits for its auto-login, so every test begins logged in as that driver. Tests add binding
 * and queue rows for bus 1001 directly to the server tables. They feed GPS fixes through
 * simulateLocation, so registered listeners receive them. tearDown removes the rows the tests add,
 * after settling pending work.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.CarQueueActivity;
import com.velmevex.carsunion.Constant;
import com.velmevex.carsunion.MainActivity;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.model.Mymission;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.service.ConcreteCarService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineupTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = com.velmevex.carsunion.TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before any screen starts, so location listeners can
        // register.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // commit writes synchronously, so the account is saved before MainActivity reads it for
        // its auto-login.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("account_hnt", "13800000003").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the start's auto-login has ended: logged in, and the driver's company cars asked for (a driver has none)
        waitUntil(() -> MyApplication.getinstance().getLoginResult() != null && "该账号下没有车辆".equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void tearDown() {
        com.velmevex.carsunion.TestSupport.settle();
        // Removes exactly the kinds of rows the tests add (bindings for users 3 and 4, queue rows
        // for bus 1001), leaving the fixture's own rows in place.
        remove("bindings", "userid", "3");
        remove("bindings", "userid", "4");
        remove("queue", "busid", "1001");
    }

    private void remove(String table, String field, String value) {
        JsonArray rows = server.table(table);
        // Walks backwards so that removing a row does not shift the next one to be checked into
        // the index just visited.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).getAsJsonObject().get(field).getAsString().equals(value)) {
                rows.remove(i);
            }
        }
    }

    private void bind(String userid) {
        // Gson reads this single-quoted, unquoted-key text leniently; every binding made here is
        // to bus 1001 at company 1.
        server.table("bindings").add(new Gson().fromJson("{userid:'" + userid + "',busid:'1001',companyid:'1',pointname:'东城一号厂区'}", JsonObject.class));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The line-up screen as the concrete home opens it for a bound driver. */
    private ConcreteCarLineUpActivity openLineUp() {
        ConcreteHomeActivity home = Robolectric.buildActivity(ConcreteHomeActivity.class).setup().get();
        // The line-up button only appears once the home has fetched a binding, so the click must
        // wait for that.
        waitUntil(() -> home.findViewById(R.id.lineUpBtn).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.lineUpBtn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ConcreteCarLineUpActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ConcreteCarLineUpActivity.class, next).setup().get();
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Unlike a last-known location, a simulated fix is pushed to the listeners already
        // registered, so screens react to each call.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    @Test
    public void unboundDriverBindsACarAndSeesItsCompanyAndPlant() {
        ActivityController<ConcreteHomeActivity> controller = Robolectric.buildActivity(ConcreteHomeActivity.class).setup();
        ConcreteHomeActivity home = controller.get();
        waitUntil(() -> text(home, R.id.bindingInfoTv).equals("请绑定你的车辆"));
        home.findViewById(R.id.bindingBtn).performClick();
        ConcreteCarBindingActivity binding = Robolectric.buildActivity(ConcreteCarBindingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView cars = binding.findViewById(R.id.carListView);
        // Before filtering, the binding list shows every car in the server's cars table.
        waitUntil(() -> cars.getCount() == server.table("cars").size());
        EditText plate = binding.findViewById(R.id.plateEdt);
        plate.setText("A10001");
        ((ViewGroup) plate.getParent()).getChildAt(1).performClick();
        waitUntil(() -> cars.getCount() == 1);
        assertTrue(cars.getItemAtPosition(0).toString().contains("东城搅拌站"));
        shadowOf(cars).performItemClick(0);
        // Choosing the dialog's first item confirms the binding.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(binding::isFinishing);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", server.find("bindings", "userid", "3").get("busid").getAsString());

        // The binding info is reloaded on resume, which shows the car, company and plant in the
        // multi-line format below.
        controller.pause().resume();
        waitUntil(() -> text(home, R.id.bindingInfoTv).contains("东城搅拌站"));
        assertEquals("【京A10001;自编:01】\n东城搅拌站\n厂区:东城一号厂区", text(home, R.id.bindingInfoTv));
    }

    @Test
    public void lineUpScreenShowsTheTaskAndThePlantsLine() {
        bind("3");
        ConcreteCarLineUpActivity lineUp = openLineUp();
        LinearLayout loading = lineUp.findViewById(R.id.zhuangLiaoLinearLayout);
        // Waits for both the loading stations and the task fields, which may arrive in separate
        // replies.
        waitUntil(() -> loading.getChildCount() == 1 && text(lineUp, R.id.weightTv).length() > 0);
        assertEquals("2号站", ((TextView) loading.getChildAt(0).findViewById(R.id.stationNumTv)).getText().toString());
        assertEquals("你的车辆正在运输途中", text(lineUp, R.id.currentInfoTv));
        assertEquals("01", text(lineUp, R.id.myCarNumTv));
        // Destination, volume, speed and distance from the driver's task, joined with spaces for a
        // single comparison.
        assertEquals("东城花园工地 12方 36km/h 2km", text(lineUp, R.id.pointnameTv) + " " + text(lineUp, R.id.weightTv)
                + " " + text(lineUp, R.id.speedTv) + " " + text(lineUp, R.id.distanceTv));
        // The location text only fills in later, so the test just waits for it to be non-empty.
        waitUntil(() -> text(lineUp, R.id.locationTv).length() > 0);
    }

    @Test
    public void fixNearThePlantEnablesTheLineUpAndTheCarJoinsTheLine() {
        bind("3");
        // A fix near the plant, set before the screen opens, makes the first line-up step
        // available.
        fix(39.902, 116.402);
        ConcreteCarLineUpActivity lineUp = openLineUp();
        View near = lineUp.findViewById(R.id.paidui_step_one_ok_lyt);
        waitUntil(() -> near.getVisibility() == View.VISIBLE);

        ((ViewGroup) near).getChildAt(0).performClick();
        // Joining the line moves the state to waiting for loading, and the car's code appears in
        // the waiting list.
        waitUntil(() -> "你的车辆正在等待装料".equals(text(lineUp, R.id.currentInfoTv)));
        assertEquals("排队成功!正在获取排队信息...", ShadowToast.getTextOfLatestToast());
        LinearLayout waiting = lineUp.findViewById(R.id.dengdaiLinearLayout);
        assertEquals("01", ((TextView) waiting.getChildAt(0).findViewById(R.id.carnum_tv)).getText().toString());
        assertEquals("东城一号厂区", server.find("queue", "busid", "1001").get("pointname").getAsString());
        // Moving the fix away from the plant hides the join step again.
        fix(39.95, 116.40);
        waitUntil(() -> near.getVisibility() == View.GONE);

        // Logs in as user 1 so the queue board can show the same plant's line with this car first.
        com.velmevex.carsunion.TestSupport.login("13800000001");
        CarQueueActivity board = Robolectric.buildActivity(CarQueueActivity.class).setup().get();
        waitUntil(() -> text(board, R.id.paduiTv).startsWith("01,"));
    }

    @Test
    public void lineUpOfACarAlreadyInTheLineIsRefused() {
        bind("3");
        int line = server.table("queue").size();
        // A queue row for bus 1001 already exists, so the server must refuse the second entry.
        server.table("queue").add(new Gson().fromJson("{cuserid:'101',busid:'1001',bown:'01',busstate:'1',pl:'-1',companyid:'1',pointname:'东城一号厂区'}", JsonObject.class));
        ConcreteCarLineUpActivity lineUp = openLineUp();
        ((ViewGroup) lineUp.findViewById(R.id.paidui_step_one_ok_lyt)).getChildAt(0).performClick();
        waitUntil(() -> "排队失败!稍后再试.".equals(ShadowToast.getTextOfLatestToast()));
        // Only the row this test added is in the line; the refused request added none.
        assertEquals(line + 1, server.table("queue").size());
    }

    @Test
    public void unbindingInTheDriversPaneReturnsToTheBindingState() {
        bind("3");
        MainActivityV4 main = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        Button bindingBtn = main.findViewById(R.id.bindingBtn);
        waitUntil(() -> "解除绑定".equals(bindingBtn.getText().toString()));
        assertEquals("【京A10001;自编:01】", text(main, R.id.carPlateTv1));
        com.velmevex.carsunion.TestSupport.settle(); // the pane's task reply reaches it before the pane is replaced
        bindingBtn.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "请绑定你的车辆".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("bindings", "userid", "3"));
        // The button label resets to the bind action, and the binding screen opens next.
        assertEquals("绑定", ((Button) main.findViewById(R.id.bindingBtn)).getText().toString());
        assertEquals(ConcreteCarBindingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceBroadcastsTheTaskTheServerHolds() {
        bind("3");
        Robolectric.buildService(ConcreteCarService.class).create().startCommand(0, 1);
        // Advances the main looper one second so the service's first poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constant.ACTION_CONCRETE_MYTASK.equals(i.getAction())));
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> Constant.ACTION_CONCRETE_MYTASK.equals(i.getAction())).findFirst().get();
        Mymission task = new Gson().fromJson(sent.getStringExtra("result"), Mymission.class);
        // busstate, ownercode and the size of list0 are compared as one string.
        assertEquals("-1 01 1", task.getBusstate() + " " + task.getOwnercode() + " " + task.getList0().size());
    }

    @Test
    public void carBoundByAnotherUserStopsThePolling() {
        bind("3");
        bind("4");
        openLineUp();
        // When a second user is bound to the same car, the screen shows a dialog naming that other
        // user.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("<赵工长>"));
        // The task service is stopped, which ends the polling.
        assertEquals(ConcreteCarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
