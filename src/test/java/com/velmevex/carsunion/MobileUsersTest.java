/*
 * Tests the sub-account screens reached from the mine tab after logging in as a seeded user: the
 * list, adding an account with sites and cars chosen in picker screens, editing one, and the add
 * form's checks. Screens are opened from the intent the previous screen started, and pick hands
 * picker results back to the form. Rows a test adds to or changes in the mobileUsers table are
 * removed or put back in a finally block.
 */
package com.velmevex.carsunion;

import static com.velmevex.carsunion.SitesTest.next;
import static com.velmevex.carsunion.SitesTest.open;
import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sub-accounts: the list from the "我的" tab, adding one with sites and cars picked, editing one. */
@RunWith(RobolectricTestRunner.class)
public class MobileUsersTest {
    /**
     * Set when JUnit creates the instance, which it does for each test.
     */
    private final StubServer server = TestSupport.server();

    private RecyclerView openList() {
        MainActivity main = TestSupport.login("13800000001");
        main.findViewById(R.id.accountMagBtn).performClick();
        MobileUserListActivity list = open(MobileUserListActivity.class, next());
        RecyclerView users = list.findViewById(R.id.mobileUserListRecyclerView);
        // The list must show only sub-accounts whose parentID is 1; with three such rows among
        // five stored, the wait ends at three.
        int mine = 0;
        for (JsonElement e : server.table("mobileUsers")) {
            mine += e.getAsJsonObject().get("parentID").getAsString().equals("1") ? 1 : 0;
        }
        // Copied into a final local so the lambda can read it.
        int expected = mine;
        waitUntil(() -> users.getAdapter().getItemCount() == expected);
        return users;
    }

    /** Starts a picker for a result, lets it act, and hands its result back. */
    private <T extends Activity> void pick(Activity caller, Class<T> type, java.util.function.Consumer<T> act) {
        Intent request = next();
        T picker = open(type, request);
        act.accept(picker);
        // The right-hand menu text confirms the picker; its result code and intent are then
        // delivered to the caller under the original request, so the caller's result handling
        // runs.
        picker.findViewById(R.id.rightMenuTv).performClick();
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void addASubAccountWithSitesAndCars() {
        RecyclerView users = openList();
        int before = users.getAdapter().getItemCount();
        MobileUserListActivity list = (MobileUserListActivity) users.getContext();
        list.findViewById(R.id.rightMenuTv).performClick();
        Intent addIntent = next();
        MobileUserAddActivity add = open(MobileUserAddActivity.class, addIntent);
        type(add, R.id.accountEdt, "13900000099");
        type(add, R.id.nameEdt, "新工地员");
        ((CheckBox) add.findViewById(R.id.siteCheckBox)).setChecked(true);
        ((RadioGroup) add.findViewById(R.id.siteRoleGroup)).check(R.id.radio1);
        // Calls the screen's click handler directly with no view; it starts the site picker that
        // pick then opens.
        add.selectSite(null);
        pick(add, SelectSiteActivity.class, picker -> {
            ListView sites = picker.findViewById(R.id.siteListView);
            // The picker loads asynchronously and must list exactly the sites owned by 101 before
            // row 1's checkbox is tapped.
            waitUntil(() -> sites.getAdapter().getCount() == SitesTest.count(server.table("sites"), "cuserid", "101"));
            sites.getAdapter().getView(1, null, sites).findViewById(R.id.myCheckBox).performClick();
        });
        ((CheckBox) add.findViewById(R.id.driverCheckBox)).setChecked(true);
        ((RadioGroup) add.findViewById(R.id.driverRoleRgp)).check(R.id.radio4);
        add.selectCars(null);
        // Choosing list item 2 picks a single car, which the form's counter reports.
        pick(add, SelectCarActivity.class, picker -> ((ListView) picker.findViewById(R.id.carListView)).performItemClick(null, 2, 0));
        assertEquals("1辆", SitesTest.text(add, R.id.checkedCarsNumTv));

        add.submitAddMobileUser(null);
        waitUntil(add::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.find("mobileUsers", "Account", "13900000099");
        JsonArray all = server.table("mobileUsers");
        try {
            assertEquals("新工地员", stored.get("Name").getAsString());
            assertEquals("朝阳商务中心", stored.getAsJsonArray("pointids").get(0).getAsJsonObject().get("pointname").getAsString());
            assertEquals("2001", stored.getAsJsonArray("cars").get(0).getAsJsonObject().get("busid").getAsString());
            // Roles are joined as systemID/roleID in stored order; the checked site role and
            // driver role must become the two expected pairs.
            StringBuilder roles = new StringBuilder();
            for (JsonElement role : stored.getAsJsonArray("roles")) {
                roles.append(role.getAsJsonObject().get("systemID").getAsString()).append('/').append(role.getAsJsonObject().get("roleID").getAsString()).append(' ');
            }
            assertEquals("2/6 4/12 ", roles.toString());
            // Simulates the add screen returning OK to the list, which reloads and must show one
            // more row.
            shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
            waitUntil(() -> users.getAdapter().getItemCount() == before + 1);
        } finally {
            all.remove(stored);
        }
    }

    @Test
    public void editASubAccount() {
        RecyclerView users = openList();
        users.measure(0, 0);
        users.layout(0, 0, 1000, 1000);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        MobileUserAddActivity edit = open(MobileUserAddActivity.class, next());
        JsonObject stored = server.table("mobileUsers").get(0).getAsJsonObject();
        // A deep copy is kept because saving changes the stored object in place; the finally block
        // puts the copy back at index 0.
        JsonObject saved = stored.deepCopy();
        String name = stored.get("Name").getAsString();
        // The form fills from the server asynchronously, so the name is awaited before the other
        // fields are compared.
        waitUntil(() -> SitesTest.text(edit, R.id.nameEdt).equals(name));
        assertEquals(stored.get("Account").getAsString(), SitesTest.text(edit, R.id.accountEdt));
        // The form shows one row per stored site.
        assertEquals(stored.getAsJsonArray("pointids").size(), ((android.view.ViewGroup) edit.findViewById(R.id.siteListLayout)).getChildCount());
        try {
            type(edit, R.id.nameEdt, "周工长");
            edit.submitAddMobileUser(null);
            waitUntil(edit::isFinishing);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals("周工长", stored.get("Name").getAsString());
            // Saving leaves exactly one site on the account.
            assertEquals(1, stored.getAsJsonArray("pointids").size());
        } finally {
            server.table("mobileUsers").set(0, saved);
        }
    }

    @Test
    public void addChecksEachFieldAndTheServerRefusesAKnownPhone() {
        TestSupport.login("13800000001");
        MobileUserAddActivity add = Robolectric.buildActivity(MobileUserAddActivity.class).setup().get();
        String[] expected = {"请填写正确的手机号", "请填写姓名", "请选择要开通的角色", "请添加工地", "请添加车队长管理的车辆", "请添加司机驾驶的车辆"};
        // fixes[i] clears exactly the problem that expected[i] names, so each submit reveals the
        // next check. Fix 3 unchecks the site role and checks the driver group, and radio4, radio5
        // and radio3 then walk that group through the two car messages until the local checks
        // pass.
        Runnable[] fixes = {
                () -> type(add, R.id.accountEdt, "13800000002"),
                () -> type(add, R.id.nameEdt, "李调度"),
                () -> ((CheckBox) add.findViewById(R.id.siteCheckBox)).setChecked(true),
                () -> {
                    ((CheckBox) add.findViewById(R.id.siteCheckBox)).setChecked(false);
                    ((CheckBox) add.findViewById(R.id.driverCheckBox)).setChecked(true);
                    ((RadioGroup) add.findViewById(R.id.driverRoleRgp)).check(R.id.radio4);
                },
                () -> ((RadioGroup) add.findViewById(R.id.driverRoleRgp)).check(R.id.radio5),
                () -> ((RadioGroup) add.findViewById(R.id.driverRoleRgp)).check(R.id.radio3),
        };
        for (int i = 0; i < expected.length; i++) {
            add.submitAddMobileUser(null);
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            fixes[i].run();
        }
        // The last submit reaches the server with a phone that already belongs to a user, so it is
        // refused and the table size stays the same.
        int stored = server.table("mobileUsers").size();
        add.submitAddMobileUser(null);
        waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(stored, server.table("mobileUsers").size());
    }
}
