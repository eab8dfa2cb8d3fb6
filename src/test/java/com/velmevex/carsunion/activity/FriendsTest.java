/*
 * Drives the friends, phone-book, nearby-user, chat and nearby-place screens under Robolectric
 * against the shared StubServer, checking both what the screens show and what lands in the
 * server's tables. Each test logs in by posting to the server's login endpoint and putting the
 * answer into MyApplication, exactly as the app does at start. Screens are built with Robolectric
 * and driven through their views, list rows, map markers and started intents. Five server tables
 * are deep-copied before each test and put back afterwards, so rows a test writes never leak into
 * the next one. The static helpers are package-visible and shared with other tests in this
 * package.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.Result;
import com.velmevex.carsunion.chat.activity.ChatActivity;
import com.velmevex.carsunion.chat.activity.ChatMainActivity;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.service.UpdateFriendsService;
import com.velmevex.carsunion.sqlite.DBManager;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The tables a test here may write to; save and restore both walk this array, so the saved
     * list's index i always belongs to TABLES[i].
     */
    static final String[] TABLES = {"friends", "locations", "addressbooks", "teamtravels", "teammembers"};
    private StubServer server;
    /**
     * Deep copies taken in setUp, in TABLES order; restore reads them back by the same index.
     */
    private final List<JsonArray> saved = new ArrayList<>();

    @Before
    public void setUp() {
        server = save(saved);
    }

    @After
    public void tearDown() {
        // Settling before the restore lets whatever work it waits for finish while the test's
        // tables are still in place, rather than after they have been put back.
        com.velmevex.carsunion.TestSupport.settle();
        restore(server, saved);
    }

    /**
     * Snapshots each table with deepCopy, so later edits to the live JsonArray leave the copy
     * untouched, then returns the server for the test to use.
     */
    static StubServer save(List<JsonArray> saved) {
        StubServer server = com.velmevex.carsunion.TestSupport.server();
        for (String t : TABLES) saved.add(server.table(t).deepCopy());
        return server;
    }

    /**
     * Puts each saved copy back under its table name; this relies on the list order save produced,
     * so the two must run over the same TABLES array.
     */
    static void restore(StubServer server, List<JsonArray> saved) {
        for (int i = 0; i < TABLES.length; i++) server.store.add(TABLES[i], saved.get(i));
    }

    /** Logs the phone account in with the server's /netzetong/login answer, as the app's start does. */
    static LoginResult login(String account) {
        // The list is wrapped in an ArrayList because List.of is immutable; every fixture account
        // uses the same password.
        List<BasicNameValuePair> form = new ArrayList<>(List.of(new BasicNameValuePair("username", account), new BasicNameValuePair("password", "123456")));
        // The TypeToken keeps the generic argument so Gson builds the nested LoginResult; a plain
        // Result.class would leave result untyped.
        Result<LoginResult> r = new Gson().fromJson(HttpUtil.postRequest("http://203.0.113.10:8030/netzetong/login", form), new TypeToken<Result<LoginResult>>() {}.getType());
        MyApplication.getinstance().setLoginResult(r.getResult());
        return r.getResult();
    }

    /**
     * Grants the location permissions and sets the GPS provider's last known fix, time-stamped
     * now, so screens that read the last location at start find this point. Listeners are not
     * told; LineupTest.fix and the no-fix test use simulateLocation for that.
     */
    static void fix(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * Returns the first row whose fields equal all the given name/value pairs, compared as
     * strings, or null when none matches. The arguments alternate field, value; for example
     * ("userid", "1", "friendid", "4") needs both fields to match.
     */
    static JsonObject row(StubServer s, String table, String... fieldValues) {
        for (JsonElement e : s.table(table)) {
            boolean all = true;
            for (int i = 0; i < fieldValues.length; i += 2) all &= e.getAsJsonObject().get(fieldValues[i]).getAsString().equals(fieldValues[i + 1]);
            if (all) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so endsWith and equals checks can
     * run before any toast has appeared.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the first view on screen showing the text (a layout button bound by android:onClick). */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView (a Button included) whose text
     * equals the given string exactly, or null.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Asks the adapter for a fresh row with no convertView, so the result shows the adapter's
     * current data, and clicks on it reach the listeners the adapter binds, even when the row is
     * not on screen.
     */
    static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first on-screen marker whose title starts with the prefix, so "加油站 1" picks the
     * first numbered place; null when none is shown.
     */
    static Marker marker(MapView map, String titlePrefix) {
        for (Marker m : map.getMap().getMapScreenMarkers()) if (m.getTitle() != null && m.getTitle().startsWith(titlePrefix)) return m;
        return null;
    }

    /**
     * Projects the marker's LatLng to screen pixels and dispatches a down/up pair there, so the
     * map's own touch handling chooses the marker, just as a finger tap would.
     */
    static void tap(MapView map, Marker m) {
        Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The friend sync as MainActivityV3 starts it; it reads the login's user id from config/userid. */
    static void syncFriends() {
        // startCommand(0, 1) passes no flags and start id 1; the wait ends only once the service
        // calls stopSelf, so the sync's database writes are done before the test reads them.
        ServiceController<UpdateFriendsService> service = Robolectric.buildService(UpdateFriendsService.class).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Opens the add-friend screen the way other screens do, with a MyUser carrying only the
     * target's id and account under the "user" extra.
     */
    private AddFriendActivity addFriend(String id, String account) {
        MyUser user = new MyUser();
        user.setId(id);
        user.setAccount(account);
        return Robolectric.buildActivity(AddFriendActivity.class, new Intent().putExtra("user", user)).setup().get();
    }

    @Test
    public void friendRequestToAFriendOrAnAppliedUserIsRefusedWithTheServersReason() {
        // Logged in as user 1, user 3 is already a friend and user 2 already has a pending
        // request, so both requests must be refused with the server's reason.
        login("13800000001");
        AddFriendActivity friend = addFriend("3", "13800000003");
        friend.findViewById(R.id.applyFriendBtn).performClick();
        waitUntil(() -> toast().endsWith("你们已经是好友"));
        assertTrue(toast().startsWith("申请添加好友失败"));
        // A refusal must close the progress dialog but keep the screen open so the user can still
        // read it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(friend.isFinishing());
        addFriend("2", "13800000002").findViewById(R.id.applyFriendBtn).performClick();
        waitUntil(() -> toast().endsWith("已申请,等待对方验证"));
        // Two rows confirm that neither refused request added a friends row.
        assertEquals(2, server.table("friends").size());
    }

    @Test
    public void phoneBookContactsAreMatchedWithUsersThenInvitedOrAdded() {
        login("13800000001");
        // Four phone-book entries: a number with no user, two users, and one user whose number is
        // written with +86 and spaces, which the upload must normalise to the bare account.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts(
                new String[]{"刘六", "13900000009"}, new String[]{"李调度", "13800000002"}, new String[]{"赵工长", "+86 138 0000 0004"},
                new String[]{"王司机", "13800000003"}));
        AddNewFriendsByMailListActivity book = Robolectric.buildActivity(AddNewFriendsByMailListActivity.class).setup().get();
        ListView list = book.findViewById(R.id.mail_list);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // The upload joins the numbers in contact order, each followed by a comma, so the list
        // ends with a trailing comma.
        assertEquals("13900000009,13800000002,13800000004,13800000003,", row(server, "addressbooks", "userid", "1").get("phonenums").getAsString());
        Button friend = rowView(list, 3).findViewById(R.id.addFriendBtn), other = rowView(list, 0).findViewById(R.id.addFriendBtn);
        // Row 3's number belongs to user 1's existing friend, so its button reads "已添加" and is
        // disabled.
        assertEquals("已添加", friend.getText());
        assertFalse(friend.isEnabled());
        // Rows 0 and 1 share the index letter L, so the second row keeps the letter but hides its
        // header.
        assertEquals("L", ((TextView) rowView(list, 1).findViewById(R.id.index_tv)).getText());
        assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.index_tv).getVisibility());
        assertEquals("邀请", other.getText());
        other.performClick();
        // A number with no matching user gets an invite: clicking it starts an SMS intent to that
        // number with a prepared body.
        Intent sms = shadowOf(book).getNextStartedActivity();
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("我发现个很好用的软件"));
        Button add = rowView(list, 2).findViewById(R.id.addFriendBtn);
        assertEquals("添加", add.getText());
        add.performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), next.getComponent().getClassName());
        MyUser user = (MyUser) next.getSerializableExtra("user");
        // The normalised +86 entry resolves to user 4, whose id and account are passed on to the
        // add-friend screen.
        assertEquals("13800000004", user.getAccount());
        assertEquals("4", user.getId());
    }

    @Test
    public void friendSyncStoresTheFriendsLocally() {
        login("13800000001");
        syncFriends();
        // Reads the local database directly with user 1's id to see what the service stored.
        List<MyUser> friends = new DBManager(RuntimeEnvironment.getApplication()).getMyFriends("1");
        assertEquals(1, friends.size());
        assertEquals("13800000003", friends.get(0).getAccount());
        assertEquals("3", friends.get(0).getId());
    }

    @Test
    public void nearbyUsersShowOnMapAndListWithDistancesAndOneIsAdded() {
        fix(39.915, 116.404);
        login("13800000001");
        // Records the contact-request count so the request this test sends can be picked out by
        // index, whatever earlier tests left in the list.
        int requests = EMContactManager.getInstance().requests.size();
        SurroundingFriendsActivity near = Robolectric.buildActivity(SurroundingFriendsActivity.class).setup().get();
        ListView list = near.findViewById(R.id.surroundFriendsListView);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 is user 1's friend, so it offers "发消息"; the distance text is what the screen
        // computes from the fixed position.
        assertEquals("距离:1365米", ((TextView) rowView(list, 0).findViewById(R.id.distance_tv)).getText());
        assertEquals("发消息", ((TextView) rowView(list, 0).findViewById(R.id.actionBtn)).getText());
        MapView map = near.findViewById(R.id.map);
        waitUntil(() -> map.getMap().getMapScreenMarkers().size() == 2);
        // Tapping the non-friend's marker opens an info window inside the map view, which offers
        // to add a friend rather than to chat.
        tap(map, marker(map, "赵工长"));
        waitUntil(() -> map.findViewById(R.id.title) != null);
        assertEquals("赵工长", ((TextView) map.findViewById(R.id.title)).getText());
        assertEquals("加好友", ((TextView) map.findViewById(R.id.sendMsgBtn)).getText());

        // A friend's row starts the chat with the friend's account as userId; a stranger's row
        // starts the add-friend screen with a MyUser.
        rowView(list, 0).findViewById(R.id.actionBtn).performClick();
        assertEquals("13800000003", shadowOf(near).getNextStartedActivity().getStringExtra("userId"));
        rowView(list, 1).findViewById(R.id.actionBtn).performClick();
        Intent next = shadowOf(near).getNextStartedActivity();
        assertEquals("4", ((MyUser) next.getSerializableExtra("user")).getId());
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, next).setup().get();
        assertEquals("13800000004", ((TextView) add.findViewById(R.id.friendAccountTv)).getText());
        ((EditText) add.findViewById(R.id.apply_info_edt)).setText("我是张经理");
        add.findViewById(R.id.applyFriendBtn).performClick();
        waitUntil(add::isFinishing);
        assertEquals("发送请求成功,等待对方验证", toast());
        // flag "0" marks the new friends row as still waiting for the other side to accept.
        assertEquals("0", row(server, "friends", "userid", "1", "friendid", "4").get("flag").getAsString());
        // The first element of each recorded request array is the target account.
        assertEquals("13800000004", EMContactManager.getInstance().requests.get(requests)[0]);
        // The nearby query also records user 1's own position; the latitude matches the fix set at
        // the start.
        assertEquals("39.915", row(server, "locations", "userid", "1").get("userlat").getAsString());
    }

    @Test
    public void chatWithAFriendFromTheFriendsScreenSendsAMessage() {
        login("13800000001");
        ChatMainActivity friends = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        ListView list = friends.findViewById(R.id.friendListView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Friend rows are shown as "name(account)".
        assertEquals("王司机(13800000003)", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals("13800000003", next.getStringExtra("userId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertEquals("王司机", ((TextView) chat.findViewById(R.id.titleTv)).getText());
        // Records the sent-message count so the message this test sends is found by index.
        int sent = EMChatManager.getInstance().sent.size();
        ((EditText) chat.findViewById(R.id.messageEdt)).setText("明早七点集合");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals("明早七点集合", ((TextMessageBody) EMChatManager.getInstance().sent.get(sent).getBody()).getMessage());
        ListView messages = chat.findViewById(R.id.messageListView);
        // The sent text is appended to the conversation list with a "我: " prefix.
        assertEquals("我: 明早七点集合", messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));
    }

    @Test
    public void nearbyPlacesAroundTheFixAreShownAndOneIsDialled() {
        fix(39.915, 116.404);
        NearbyQret places = Robolectric.buildActivity(NearbyQret.class).setup().get();
        MapView map = places.findViewById(R.id.mapView);
        // Markers are titled with the category and a number; waiting for "加油站 1" means the place
        // search around the fix has come back.
        waitUntil(() -> marker(map, "加油站 1") != null);
        assertNotNull(marker(map, "我的位置"));
        tap(map, marker(map, "加油站 1"));
        waitUntil(() -> map.findViewById(R.id.telBtn) != null);
        // Reads the number shown in the info window so the dial intent can be compared with what
        // the user saw.
        String tel = ((TextView) map.findViewById(R.id.telTV)).getText().toString();
        map.findViewById(R.id.telBtn).performClick();
        Intent dial = shadowOf(places).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + tel, dial.getDataString());

        // navLL2 switches the category to parking places, which replaces the markers and the list
        // with parking results.
        places.findViewById(R.id.navLL2).performClick();
        waitUntil(() -> marker(map, "停车场 1") != null);
        click(places.getWindow().getDecorView(), "列表");
        ListView list = places.findViewById(R.id.qretLV);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("停车场 2", ((TextView) rowView(list, 1).findViewById(R.id.titleTV)).getText());
        // A place with no phone number shows the placeholder text rather than an empty field.
        assertEquals("暂无商家电话", ((TextView) rowView(list, 1).findViewById(R.id.telTV)).getText());
    }

    @Test
    public void nearbyPlacesWithoutAFixAskToWaitForIt() {
        // Only the permissions are granted, with no last known location, so the screen starts with
        // no fix.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        NearbyQret places = Robolectric.buildActivity(NearbyQret.class).setup().get();
        places.findViewById(R.id.navLL1).performClick();
        // Tapping a category before any fix only reports that the location is still being fetched.
        assertEquals("正在获取定位...", toast());
        click(places.getWindow().getDecorView(), "列表");
        assertEquals("暂无兴趣点", toast());

        // the first fix comes while 汽车修理 is chosen; tapping it again lists 汽车修理 places
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.915);
        l.setLongitude(116.404);
        l.setTime(System.currentTimeMillis());
        // simulateLocation, unlike setLastKnownLocation, delivers the fix to the registered
        // listeners, as a real GPS update would.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        com.velmevex.carsunion.TestSupport.settle();
        places.findViewById(R.id.navLL1).performClick();
        ListView list = places.findViewById(R.id.qretLV);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("汽车修理 1", ((TextView) rowView(list, 0).findViewById(R.id.titleTV)).getText());
    }

    /** The phone book: a contacts provider holding {name, number} rows. */
    static class Contacts extends ContentProvider {
        /**
         * Each entry is {name, number}, listed in the order query returns them.
         */
        private final String[][] people;

        Contacts(String[]... people) {
            this.people = people;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row supplies four values in this order: the name twice, a 1-based id, then the
            // number. The caller must therefore ask for a four-column projection in that order.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < people.length; i++) c.addRow(new Object[]{people[i][0], people[i][0], i + 1, people[i][1]});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
