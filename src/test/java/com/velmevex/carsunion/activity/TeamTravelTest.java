/*
 * Robolectric tests for team trips against the stub server. They cover creating a trip with a
 * map-picked destination and picked times, and listing created, joined and nearby trips with
 * search and sorting. They also cover joining, accepting an invitation and quitting, inviting a
 * friend, ending a trip, and members on the map. setUp passes saved to FriendsTest.save, which
 * returns the server, sets a location fix and logs in the first account. tearDown settles pending
 * work and hands server and saved to FriendsTest.restore, so tests change rows freely. The helpers
 * locate the two lists inside the tabs screen, read row titles and buttons, open a detail screen
 * with given extras, and drive the three-column time picker.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static com.velmevex.carsunion.activity.FriendsTest.click;
import static com.velmevex.carsunion.activity.FriendsTest.fix;
import static com.velmevex.carsunion.activity.FriendsTest.login;
import static com.velmevex.carsunion.activity.FriendsTest.row;
import static com.velmevex.carsunion.activity.FriendsTest.rowView;
import static com.velmevex.carsunion.activity.FriendsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.chat.activity.ChatActivity;
import com.velmevex.carsunion.model.MyTeamHistory;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.widget.TeamTravelPopWin;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamTravelTest {
    private StubServer server;
    /**
     * Filled by FriendsTest.save in setUp and given back to FriendsTest.restore after each test.
     */
    private final List<JsonArray> saved = new ArrayList<>();

    @Before
    public void setUp() {
        server = FriendsTest.save(saved);
        fix(39.915, 116.404);
        login("13800000001");
    }

    @After
    public void tearDown() {
        com.velmevex.carsunion.TestSupport.settle();
        FriendsTest.restore(server, saved);
    }

    /**
     * Flag of the teammembers row joining teamid and userid, or null when no such row exists, as
     * after quitting a trip.
     */
    private String member(String teamid, String userid) {
        JsonObject m = row(server, "teammembers", "teamid", teamid, "userid", userid);
        return m == null ? null : m.get("flag").getAsString();
    }

    /** The trips screen's two lists: [0] mine (created / joined tabs), [1] around me. */
    private ListView[] lists(TeamTravelTabsActivity tabs) {
        // Sorts fragments by whether their search bar is visible: that one is the around-me list
        // at index 1, any other lands at index 0, and a later fragment of the same kind overwrites
        // the slot.
        ListView[] lists = new ListView[2];
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            boolean around = f.getView().findViewById(R.id.searchLL).getVisibility() == View.VISIBLE;
            lists[around ? 1 : 0] = f.getView().findViewById(R.id.teamTravelListView);
        }
        return lists;
    }

    private static String title(ListView list, int position) {
        return ((TextView) rowView(list, position).findViewById(R.id.title_tv)).getText().toString();
    }

    /** The row's button as the list shows it, checked to be on screen. */
    private static Button shown(ListView list, int position, int id) {
        // Idles the main looper so pending adapter and layout updates apply, then turns the
        // adapter position into a child index by subtracting the first visible position; a row
        // that is not laid out gives null and the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
        assertTrue(button.isShown());
        return button;
    }

    private TeamTravelDetail detail(String teamid, String joinTeamState) {
        // Opens the detail as a non-host with the given membership state and waits until the theme
        // text is filled, which shows the trip has loaded.
        Intent i = new Intent().putExtra("teamid", teamid).putExtra("joinTeamState", joinTeamState).putExtra("ishost", false);
        TeamTravelDetail d = Robolectric.buildActivity(TeamTravelDetail.class, i).setup().get();
        waitUntil(() -> ((TextView) d.findViewById(R.id.themeTV)).getText().length() > 0);
        return d;
    }

    /**
     * Picks day index day in the left column, positions 3 and 4 in the middle and right columns,
     * then confirms; with day 2 the resulting start time ends in " 09:30", as asserted below.
     */
    private static void pickTime(SelectLVActivity select, int day) {
        shadowOf((ListView) select.findViewById(R.id.leftLV)).performItemClick(day);
        shadowOf((ListView) select.findViewById(R.id.midLV)).performItemClick(3);
        shadowOf((ListView) select.findViewById(R.id.rightLV)).performItemClick(4);
        click(select.getWindow().getDecorView(), "确定");
    }

    @Test
    public void createATripWithAPlacePickedOnTheMapAndItsTimes() {
        FriendsTest.syncFriends();
        AddTeamTravelActivity add = Robolectric.buildActivity(AddTeamTravelActivity.class).setup().get();
        View screen = add.getWindow().getDecorView();
        // Creation checks title, description, destination and end time in that order and toasts
        // the first one missing, so each step fills one more field; the two spaces show that a
        // blank description counts as empty.
        click(screen, "创建");
        assertEquals("请输入活动标题!", toast());
        ((EditText) add.findViewById(R.id.titleEdt)).setText("周日车友聚会");
        ((EditText) add.findViewById(R.id.subtitleEdt)).setText("  ");
        click(screen, "创建");
        assertEquals("请输入活动描述!", toast());
        ((EditText) add.findViewById(R.id.subtitleEdt)).setText("一起去看车展");
        click(screen, "创建");
        assertEquals("请输入活动目的地!", toast());

        click(screen, "地图选点");
        Intent pick = shadowOf(add).getNextStartedActivity();
        SelectLocationMapActivity map = Robolectric.buildActivity(SelectLocationMapActivity.class, pick).setup().get();
        TextView address = map.findViewById(R.id.locationEdt);
        waitUntil(() -> address.getText().length() > 0);
        click(map.getWindow().getDecorView(), "确定");
        // The map screen finishes with code 101 and the coordinates in its result intent; the test
        // hands that result to the create screen as the system would.
        assertEquals(101, shadowOf(map).getResultCode());
        shadowOf(add).receiveResult(pick, 101, shadowOf(map).getResultIntent());
        assertEquals(address.getText().toString(), ((EditText) add.findViewById(R.id.destinationTv)).getText().toString());
        click(screen, "创建");
        assertEquals("请输入活动结束时间", toast());

        add.findViewById(R.id.startTimeEdt).performClick();
        Intent startPick = shadowOf(add).getNextStartedActivity();
        SelectLVActivity start = Robolectric.buildActivity(SelectLVActivity.class, startPick).setup().get();
        pickTime(start, 2);
        shadowOf(add).receiveResult(startPick, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        String startTime = ((EditText) add.findViewById(R.id.startTimeEdt)).getText().toString();
        assertTrue(startTime, startTime.endsWith(" 09:30"));
        add.findViewById(R.id.endTimeEdt).performClick();
        Intent endPick = shadowOf(add).getNextStartedActivity();
        // The end-time picker receives the chosen start as beginTime so it can refuse an earlier
        // end.
        assertEquals(startTime, endPick.getStringExtra("beginTime"));
        SelectLVActivity end = Robolectric.buildActivity(SelectLVActivity.class, endPick).setup().get();
        // Day 1 is before the start on day 2, so the picker toasts and stays open; day 3 is then
        // accepted.
        pickTime(end, 1);
        assertEquals("活动结束时间不能早于开始时间", toast());
        assertFalse(end.isFinishing());
        pickTime(end, 3);
        shadowOf(add).receiveResult(endPick, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());

        add.findViewById(R.id.addMembersBtn).performClick();
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first friend; once the dialog closes, that friend's name appears in the first
        // member slot in0.
        shadowOf(invite).clickOnItem(0);
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView first = add.findViewById(R.id.in0).findViewById(R.id.name);
        waitUntil(() -> "王司机".contentEquals(first.getText()));
        click(screen, "创建");
        waitUntil(add::isFinishing);
        assertEquals("创建活动成功!", toast());
        // The stored trip carries the picked start time and the map's latitude as deslat; the
        // creator (user 1) is stored with flag "1" and the invited friend (user 3) with flag "0".
        JsonObject trip = row(server, "teamtravels", "title", "周日车友聚会");
        assertEquals(startTime, trip.get("starttime").getAsString());
        assertEquals(String.valueOf(shadowOf(map).getResultIntent().getDoubleExtra("lat", 0)), trip.get("deslat").getAsString());
        assertEquals("1", member(trip.get("teamid").getAsString(), "1"));
        assertEquals("0", member(trip.get("teamid").getAsString(), "3"));
    }

    @Test
    public void aPlaceConfirmedWithoutAFixAndTypedByHandIsSentWithoutCoordinates() {
        // Clearing the last known GPS location leaves the map screen without a fix. Its confirmed
        // result then carries no coordinates, and a destination typed by hand afterwards must
        // still be sent with empty deslat and deslon.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AddTeamTravelActivity add = Robolectric.buildActivity(AddTeamTravelActivity.class).setup().get();
        View screen = add.getWindow().getDecorView();
        click(screen, "地图选点");
        Intent pick = shadowOf(add).getNextStartedActivity();
        SelectLocationMapActivity map = Robolectric.buildActivity(SelectLocationMapActivity.class, pick).setup().get();
        click(map.getWindow().getDecorView(), "确定");
        shadowOf(add).receiveResult(pick, 101, shadowOf(map).getResultIntent());
        ((EditText) add.findViewById(R.id.titleEdt)).setText("周日车友聚会");
        ((EditText) add.findViewById(R.id.subtitleEdt)).setText("一起去看车展");
        ((EditText) add.findViewById(R.id.destinationTv)).setText("国际展览中心");
        add.findViewById(R.id.startTimeEdt).performClick();
        Intent startPick = shadowOf(add).getNextStartedActivity();
        SelectLVActivity start = Robolectric.buildActivity(SelectLVActivity.class, startPick).setup().get();
        pickTime(start, 2);
        shadowOf(add).receiveResult(startPick, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        add.findViewById(R.id.endTimeEdt).performClick();
        Intent endPick = shadowOf(add).getNextStartedActivity();
        SelectLVActivity end = Robolectric.buildActivity(SelectLVActivity.class, endPick).setup().get();
        pickTime(end, 3);
        shadowOf(add).receiveResult(endPick, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        click(screen, "创建");
        waitUntil(add::isFinishing);
        JsonObject trip = row(server, "teamtravels", "title", "周日车友聚会");
        assertEquals("", trip.get("deslat").getAsString());
        assertEquals("", trip.get("deslon").getAsString());
    }

    @Test
    public void myCreatedAndJoinedTripsAndTheSearchAroundMeWithSorting() {
        TeamTravelTabsActivity tabs = Robolectric.buildActivity(TeamTravelTabsActivity.class).setup().get();
        ListView[] lists = lists(tabs);
        // Both lists load asynchronously, so the test waits until each has an adapter.
        waitUntil(() -> lists[0].getAdapter() != null && lists[1].getAdapter() != null);
        assertEquals(1, lists[0].getAdapter().getCount());
        assertEquals("工地车辆集合", title(lists[0], 0));
        assertEquals("2人", ((TextView) rowView(lists[0], 0).findViewById(R.id.mem_num_tv)).getText());
        ((View) lists[0].getParent()).findViewById(R.id.rightMenuTV).performClick();
        waitUntil(() -> "周末郊游自驾".equals(title(lists[0], 0)));
        assertEquals(1, lists[0].getAdapter().getCount());

        View around = (View) lists[1].getParent();
        around.findViewById(R.id.searchBtn).performClick();
        // An empty search box is refused with a toast.
        assertEquals("查询条件不能为空", toast());
        ((EditText) around.findViewById(R.id.searchET)).setText("车");
        around.findViewById(R.id.searchBtn).performClick();
        // The search for one character returns two trips in the server's order. The sort popup's
        // first option then reverses them, so the nearer trip comes first with a metre label and
        // the other shows a km label.
        waitUntil(() -> lists[1].getAdapter() != null && lists[1].getAdapter().getCount() == 2 && "车友聚餐".equals(title(lists[1], 0)));
        assertEquals("工地车辆集合", title(lists[1], 1));
        around.findViewById(R.id.orderBtn).performClick();
        TeamTravelPopWin.condition1TV.performClick();
        assertEquals("工地车辆集合", title(lists[1], 0));
        assertEquals("车友聚餐", title(lists[1], 1));
        assertEquals("841m", ((TextView) rowView(lists[1], 0).findViewById(R.id.disTV)).getText());
        assertTrue(((TextView) rowView(lists[1], 1).findViewById(R.id.disTV)).getText().toString().endsWith("km"));
    }

    @Test
    public void joinATripAroundMe() {
        TeamTravelTabsActivity tabs = Robolectric.buildActivity(TeamTravelTabsActivity.class).setup().get();
        ListView around = lists(tabs)[1];
        waitUntil(() -> around.getAdapter() != null && around.getAdapter().getCount() == 3);
        // Renders row 2, a trip already joined, with no convertView, then reuses that view for row
        // 0. This checks that the adapter sets the action area visible again instead of carrying
        // GONE over.
        View recycled = around.getAdapter().getView(2, null, around);  // a trip I joined: no buttons
        assertEquals(View.GONE, recycled.findViewById(R.id.dealRL).getVisibility());
        assertEquals(View.VISIBLE, around.getAdapter().getView(0, recycled, around).findViewById(R.id.dealRL).getVisibility());
        Button join = shown(around, 0, R.id.endBtn);
        assertEquals("车友聚餐", title(around, 0));
        assertEquals("申请加入", join.getText());
        join.performClick();
        waitUntil(() -> toast().equals("申请提交成功"));
        // Applying stores flag "4" for user 1 on trip 4 and hides the row's buttons.
        assertEquals("4", member("4", "1"));
        assertEquals(View.GONE, rowView(around, 0).findViewById(R.id.dealRL).getVisibility());
    }

    @Test
    public void agreeToAnInvitationThenQuitTheTrip() {
        // Opened with joinTeamState "0", the detail shows the agree bar, and agreeing sets the
        // member flag to "1".
        TeamTravelDetail invited = detail("1", "0");
        assertEquals("进行中", ((TextView) invited.findViewById(R.id.stateTV)).getText());
        assertEquals(View.VISIBLE, invited.findViewById(R.id.sureLL).getVisibility());
        invited.findViewById(R.id.agreeBtn).performClick();
        waitUntil(() -> toast().equals("同意入队成功"));
        assertEquals("1", member("1", "1"));

        // Reopened as a member, the grid shows two members and the add button acts as quit.
        // Quitting deletes the member row entirely and hides the button.
        TeamTravelDetail joined = detail("1", "1");
        assertEquals(2, ((GridView) joined.findViewById(R.id.gridview)).getAdapter().getCount());
        Button quit = joined.findViewById(R.id.addBtn);
        assertEquals("退出活动", quit.getText());
        quit.performClick();
        waitUntil(() -> toast().equals("操作成功"));
        assertNull(member("1", "1"));
        assertEquals(View.GONE, quit.getVisibility());
    }

    @Test
    public void inviteAFriendToMyTrip() {
        FriendsTest.syncFriends();
        // Replaces the teamtravels table with a plain string so the trip cannot load. The detail
        // screen is then built and the invite dialog confirmed before any trip data exists, and
        // these steps only have to complete without throwing. The table is put back in finally
        // before the real invite.
        JsonElement trips = server.store.remove("teamtravels");
        server.store.addProperty("teamtravels", "unreadable");
        try {
            Intent unloaded = new Intent().putExtra("teamid", "2").putExtra("joinTeamState", "1").putExtra("ishost", false);
            TeamTravelDetail early = Robolectric.buildActivity(TeamTravelDetail.class, unloaded).setup().get();
            com.velmevex.carsunion.TestSupport.settle();
            early.findViewById(R.id.addMembersBtn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            server.store.add("teamtravels", trips);
        }
        TeamTravelDetail mine = detail("2", "1");
        assertEquals(View.GONE, mine.findViewById(R.id.addBtn).getVisibility());
        mine.findViewById(R.id.addMembersBtn).performClick();
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        // Invite dialog items are rendered as a name followed by the phone number in parentheses.
        assertEquals("王司机(13800000003)", invite.getListView().getAdapter().getItem(0).toString());
        shadowOf(invite).clickOnItem(0);
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toast().equals("邀请发送成功"));
        // The invited friend (user 3) gets flag "0" on trip 2.
        assertEquals("0", member("2", "3"));
    }

    @Test
    public void endMyRunningTrip() {
        TeamTravelTabsActivity tabs = Robolectric.buildActivity(TeamTravelTabsActivity.class).setup().get();
        ListView mine = lists(tabs)[0];
        waitUntil(() -> mine.getAdapter() != null);
        Button end = shown(mine, 0, R.id.endBtn);
        assertEquals("结束活动", end.getText());
        end.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toast().equals("结束活动成功"));
        // Confirming the end dialog sets endflag "0" on trip 2 and hides the end button in that
        // row.
        assertEquals("0", row(server, "teamtravels", "teamid", "2").get("endflag").getAsString());
        assertEquals(View.GONE, rowView(mine, 0).findViewById(R.id.endBtn).getVisibility());
    }

    @Test
    public void tripsDestinationOpensOnAMapAndAMembersWindowOpensTheChat() {
        TeamTravelDetail trip = detail("2", "1");
        trip.findViewById(R.id.addrTV).performClick();
        SelectLocationMapActivity place = HomeTest.next(trip, SelectLocationMapActivity.class);
        // The address opens the map screen with one marker at the trip destination and the centre
        // pin hidden, so the place is shown rather than picked.
        assertEquals(new LatLng(39.921, 116.410), ((MapView) place.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0).getPosition());
        assertEquals(View.GONE, place.findViewById(R.id.ico_map_pin_img).getVisibility());

        // Sets flag "1" on the friends row between users 1 and 2 before opening the members map.
        // Tapping that member's marker then offers a message action that starts ChatActivity with
        // the member's account as userId.
        row(server, "friends", "userid", "1", "friendid", "2").addProperty("flag", "1");
        TeamTravelMapActivity team = Robolectric.buildActivity(TeamTravelMapActivity.class, new Intent().putExtra("teamid", "2")).setup().get();
        MapView map = team.findViewById(R.id.map);
        waitUntil(() -> FriendsTest.marker(map, "李调度") != null);
        FriendsTest.tap(map, FriendsTest.marker(map, "李调度"));
        click(map, "发消息");
        Intent chat = HomeTest.started(team);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("userId"));
    }

    @Test
    public void membersOfATripAreShownOnTheMap() {
        TeamTravelTabsActivity tabs = Robolectric.buildActivity(TeamTravelTabsActivity.class).setup().get();
        ListView mine = lists(tabs)[0];
        waitUntil(() -> mine.getAdapter() != null);
        shown(mine, 0, R.id.teamTravelMapBtn).performClick();
        TeamTravelMapActivity team = HomeTest.next(tabs, TeamTravelMapActivity.class);
        assertEquals("2", team.getIntent().getStringExtra("teamid"));
        MapView map = team.findViewById(R.id.map);
        // Trip 2 shows two markers; each title joins a name and an id with ";", and the info
        // window's title view shows only the name part.
        waitUntil(() -> map.getMap().getMapScreenMarkers().size() == 2);
        assertEquals("李调度;2", FriendsTest.marker(map, "李调度").getTitle());
        FriendsTest.tap(map, FriendsTest.marker(map, "李调度"));
        waitUntil(() -> map.findViewById(R.id.title) != null);
        assertEquals("李调度", ((TextView) map.findViewById(R.id.title)).getText());

        // Trip 4 shows a single marker, and the camera ends at zoom 18 centred at latitude 39.94.
        TeamTravelMapActivity alone = Robolectric.buildActivity(TeamTravelMapActivity.class, new Intent().putExtra("teamid", "4")).setup().get();
        MapView one = alone.findViewById(R.id.map);
        waitUntil(() -> one.getMap().getMapScreenMarkers().size() == 1);
        assertEquals(18, one.getMap().getCameraPosition().zoom, 0);
        assertEquals(39.94, one.getMap().getCameraPosition().target.latitude, 1e-9);
    }
}
