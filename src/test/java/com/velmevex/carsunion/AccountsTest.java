/*
 * Drives the login, registration, password-reset, profile and company-account screens under
 * Robolectric and checks the outcome in three places: the latest toast, the application's login
 * result and account info, and the stub server's tables and the config preferences. Screens are
 * built directly or followed from the intent the previous screen started, and buttons are tapped
 * by their text. Tests that change a seeded user put its fields back in a finally block, so later
 * tests find the same account data. setUp takes the server before each test and settle runs after
 * each one.
 */
package com.velmevex.carsunion;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.server.StubServer;
import com.velmevex.carsunion.service.LoginCompanyService;
import com.velmevex.carsunion.service.LoginService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private StubServer server;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private static MyApplication app() {
        return MyApplication.getinstance();
    }

    /**
     * The config file is where the screens keep the saved account, password and company
     * credentials that the tests seed or read back.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * findViewsWithText matches views whose text contains the given string, ignoring case, so the
     * first Button in view order that contains it is tapped; labels with the same text are
     * skipped, and no match fails the test.
     */
    public static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof Button) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) {
        // Comparing from the expected text means a null from toast() simply counts as not yet.
        waitUntil(() -> text.equals(toast()));
    }

    /**
     * Takes the next intent the activity started, asserts its target class, and builds the target
     * from that same intent so its extras reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The mine tab is found among the activity's fragments by type; its view is where the tab's
     * text views and buttons are read from.
     */
    private static View mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no MineFragment");
    }

    /**
     * Counts cars in two passes: first the ids of companies owned by cuserid, then cars whose
     * companyid is in that set. If 101 owns companies 7 and 8 and the cars table has rows for 7,
     * 7, 8 and 9, the result is 3.
     */
    private int carsOf(String cuserid) {
        Set<String> companies = new HashSet<>();
        for (JsonElement c : server.table("companies")) {
            if (c.getAsJsonObject().get("cuserid").getAsString().equals(cuserid)) {
                companies.add(c.getAsJsonObject().get("companyID").getAsString());
            }
        }
        int n = 0;
        for (JsonElement c : server.table("cars")) {
            n += companies.contains(c.getAsJsonObject().get("companyid").getAsString()) ? 1 : 0;
        }
        return n;
    }

    private LoginActivity askCode(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.accountEdt)).setText(phone);
        // The stub server keeps the sent code in smsCodes under the phone, which is how later
        // steps type the right code.
        login.findViewById(R.id.codeBtn).performClick();
        waitToast("验证码发送成功!");
        return login;
    }

    /**
     * The code is looked up by phone, not read from the account field, so a test can type one
     * phone and present another phone's code.
     */
    private void logInWithCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.codeEdt)).setText(server.smsCodes.get(phone));
        click(login, "登录");
    }

    /**
     * Fills the registration screen in the order a user would: phone, code request and its toast,
     * the received code, the password, then the submit button.
     */
    private void register(String phone, String pwd) {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.phoneEdt)).setText(phone);
        regist.findViewById(R.id.getCodeBtn).performClick();
        waitToast("验证码发送成功!请注意查看");
        ((EditText) regist.findViewById(R.id.codeEdt)).setText(server.smsCodes.get(phone));
        ((EditText) regist.findViewById(R.id.pwdEdt)).setText(pwd);
        click(regist, "注册");
    }

    @Test
    public void smsCodeLogsInWithTheUserAndItsCompaniesCars() {
        String phone = "13800000001";
        LoginActivity login = askCode(phone);
        Button codeBtn = login.findViewById(R.id.codeBtn);
        // Right after the code is sent, the button shows its 60-second countdown and is disabled.
        assertEquals("60秒重发", codeBtn.getText().toString());
        assertFalse(codeBtn.isEnabled());
        logInWithCode(login, phone);
        // Login counts as done once the account info is set, and the expected car count covers the
        // cars of all companies owned by user 101.
        waitUntil(() -> app().getAccountInfo() != null);
        JsonObject user = server.find("users", "Account", phone);
        assertEquals(user.get("Name").getAsString(), app().getLoginResult().getName());
        assertEquals(user.get("CUserID").getAsString(), app().getAccountInfo().getUserid());
        assertEquals(carsOf("101"), app().getAccountInfo().getCars().size());
        assertEquals("登录成功!", toast());
        assertTrue(login.isFinishing());
    }

    /**
     * Each check is reached in turn by fixing only the previous problem. A 7-digit phone gets a
     * field error; a valid phone with no code requested, and then with an empty code, each get a
     * toast; a wrong code is refused without any login result being stored.
     */
    @Test
    public void loginChecksGiveTheirOwnMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.accountEdt);
        phone.setText("1380000");
        click(login, "登录");
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        phone.setText("13800000001");
        click(login, "登录");
        assertEquals("请先获取验证码", toast());
        login.findViewById(R.id.codeBtn).performClick();
        waitToast("验证码发送成功!");
        click(login, "登录");
        assertEquals("请填写验证码", toast());
        ((EditText) login.findViewById(R.id.codeEdt)).setText(server.smsCodes.get("13800000001") + "0");
        click(login, "登录");
        assertEquals("验证码错误", toast());
        assertNull(app().getLoginResult());
    }

    /**
     * The same rule is checked on three screens: a code sent to one phone is refused when the
     * phone field holds another, and the reset screen stays open after the refusal.
     */
    @Test
    public void aCodeServesOnlyThePhoneItWasSentTo() {
        LoginActivity login = askCode("13800000001");
        ((EditText) login.findViewById(R.id.accountEdt)).setText("13800000002");
        logInWithCode(login, "13800000001");
        assertEquals("验证码错误", toast());
        assertNull(app().getLoginResult());

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        EditText phone = regist.findViewById(R.id.phoneEdt);
        phone.setText("13900000008");
        regist.findViewById(R.id.getCodeBtn).performClick();
        waitToast("验证码发送成功!请注意查看");
        phone.setText("13900000009");
        ((EditText) regist.findViewById(R.id.codeEdt)).setText(server.smsCodes.get("13900000008"));
        ((EditText) regist.findViewById(R.id.pwdEdt)).setText("abc123");
        click(regist, "注册");
        assertEquals("验证码错误,请重新输入!", toast());

        UpdatePwdActivity reset = Robolectric.buildActivity(UpdatePwdActivity.class,
                new Intent().putExtra("account", "13800000002")).setup().get();
        reset.findViewById(R.id.getCodeBtn).performClick();
        waitToast("验证码发送成功!请注意查看");
        ((EditText) reset.findViewById(R.id.accountEdt)).setText("13800000003");
        ((EditText) reset.findViewById(R.id.codeEdt)).setText(server.smsCodes.get("13800000002"));
        click(reset, "下一步");
        assertEquals("验证码错误,请重新输入!", toast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void registerANewPhoneThenLogInWithIt() {
        String phone = "13900000009";
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(start, "注册");
        // Tapping register on the login screen must start the registration screen; the test then
        // builds that screen itself inside register.
        assertEquals(RegistActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The phone is not seeded, and the finally block deletes the created user so the phone is
        // new again for the next run.
        try {
            register(phone, "abc123");
            waitToast("注册成功");
            assertEquals("abc123", server.find("users", "Account", phone).get("password").getAsString());
            assertEquals(phone, prefs().getString("account", ""));

            LoginActivity login = askCode(phone);
            logInWithCode(login, phone);
            // A freshly registered user has no cars, so the login ends with that notice while the
            // login result is still stored.
            waitToast("该账号下没有车辆");
            assertEquals(phone, app().getLoginResult().getAccount());
            // Advancing the main looper clock by one second is enough for the code button to
            // return to its re-fetch label and become enabled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Button codeBtn = login.findViewById(R.id.codeBtn);
            assertEquals("重新获取", codeBtn.getText().toString());
            assertTrue(codeBtn.isEnabled());

            // Registering the same phone a second time is refused with the already-registered
            // message.
            register(phone, "abc123");
            waitToast("该手机号已注册,请登录!");
        } finally {
            server.table("users").remove(server.find("users", "Account", phone));
        }
    }

    /**
     * Step one gets the phone from the login screen through the intent extras and refuses a wrong
     * code; only the right code starts step two. A three-character password gets the six-character
     * minimum error on the field, six characters are saved on the server and in the preferences,
     * and the seeded password is put back afterwards.
     */
    @Test
    public void resetPasswordInTwoSteps() {
        String phone = "13800000002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.accountEdt)).setText(phone);
        click(login, "修改密码");
        UpdatePwdActivity step1 = next(login, UpdatePwdActivity.class);
        assertEquals(phone, ((EditText) step1.findViewById(R.id.accountEdt)).getText().toString());
        step1.findViewById(R.id.getCodeBtn).performClick();
        waitToast("验证码发送成功!请注意查看");
        EditText code = step1.findViewById(R.id.codeEdt);
        code.setText(server.smsCodes.get(phone) + "0");
        click(step1, "下一步");
        assertEquals("验证码错误,请重新输入!", toast());
        code.setText(server.smsCodes.get(phone));
        click(step1, "下一步");
        UpdatePwdStep2Activity step2 = next(step1, UpdatePwdStep2Activity.class);
        EditText pwd = step2.findViewById(R.id.pwdEdt);
        pwd.setText("654");
        click(step2, "提交");
        assertEquals("密码长度不能少于6位!", pwd.getError().toString());
        try {
            pwd.setText("654321");
            click(step2, "提交");
            waitToast("新密码设置成功");
            assertEquals("654321", server.find("users", "Account", phone).get("password").getAsString());
            assertEquals("654321", prefs().getString("password", ""));
        } finally {
            server.find("users", "Account", phone).addProperty("password", "123456");
        }
    }

    @Test
    public void mineTabShowsTheUserOpensProfileChangesNickAndLogsOut() {
        JsonObject user = server.find("users", "Account", "13800000001");
        String nick = user.get("Nick").getAsString();
        // commit writes synchronously, so the saved account is in place before MainActivity starts
        // and logs in with it; the test then waits for the account info before reading the mine
        // tab.
        prefs().edit().putString("account_hnt", "13800000001").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> app().getAccountInfo() != null);
        MainActivity main = controller.get();
        assertEquals("13800000001", ((TextView) mine(main).findViewById(R.id.accountTv)).getText().toString());
        assertEquals(nick, ((TextView) mine(main).findViewById(R.id.nickTv)).getText().toString());

        mine(main).findViewById(R.id.userInfoLayout).performClick();
        ActivityController<UserInfoActivity> infoController = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        UserInfoActivity info = infoController.get();
        assertEquals(nick, ((TextView) info.findViewById(R.id.nickTv)).getText().toString());
        click(info, "修改昵称");
        UpdateNickActivity nickScreen = next(info, UpdateNickActivity.class);
        EditText nickEdt = nickScreen.findViewById(R.id.nickEdt);
        assertEquals(nick, nickEdt.getText().toString());
        try {
            nickEdt.setText("新昵称");
            click(nickScreen, "保存");
            waitToast("修改成功");
            // The stub server's stored user object changes in place, so the JsonObject fetched at
            // the start already shows the new nick.
            assertEquals("新昵称", user.get("Nick").getAsString());
            assertEquals("新昵称", app().getLoginResult().getNick());
            // The profile screen goes through stop and restart, and the main screen through pause
            // and resume, so these assertions hold only if each screen shows the nick again on
            // returning.
            infoController.pause().stop().restart();
            assertEquals("新昵称", ((TextView) info.findViewById(R.id.nickTv)).getText().toString());
            controller.pause().resume();
            assertEquals("新昵称", ((TextView) mine(main).findViewById(R.id.nickTv)).getText().toString());
        } finally {
            user.addProperty("Nick", nick);
        }

        // Logging out clears both the login result and the account info, and after resume the mine
        // tab shows its login prompt again.
        click(info, "退出登录");
        assertNull(app().getLoginResult());
        assertNull(app().getAccountInfo());
        controller.pause().resume();
        assertEquals(View.VISIBLE, mine(main).findViewById(R.id.loginTv).getVisibility());
    }

    /**
     * Choosing the gallery item leads to a pick intent, which is answered with a content URI and
     * then followed by a crop intent whose EXTRA_OUTPUT names the file the image must land in. The
     * test writes bytes there itself, returns the crop result, and expects the same bytes stored
     * on the server under the URL saved both in the user and in the login result.
     */
    @Test
    public void headImageFromTheGalleryIsCroppedAndUploaded() throws Exception {
        TestSupport.login("13800000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.headImg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // EXTRA_OUTPUT holds a file URI, so its path is a local file the test can write to.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] image = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        // The output's folder is created first so the write does not fail on a missing directory.
        cropped.getParentFile().mkdirs();
        Files.write(cropped.toPath(), image);
        JsonObject user = server.find("users", "Account", "13800000001");
        try {
            shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            waitToast("头像修改成功");
            String url = user.get("UserHeadImage").getAsString();
            assertArrayEquals(image, server.files.get(url));
            assertEquals(url, app().getLoginResult().getUser_head_image());
        } finally {
            user.addProperty("UserHeadImage", "");
        }
    }

    /**
     * A wrong company password gives the error toast, and the right one replaces the account info
     * with the company's, result code 1 and user id 101. A new company-login screen built
     * afterwards shows both fields filled, so the credentials were saved on success.
     */
    @Test
    public void companyAccountLoginChecksThePasswordAndIsPrefilledNextTime() {
        MainActivity main = TestSupport.login("13800000002");
        mine(main).findViewById(R.id.companyAccountBtn).performClick();
        LoginCompanyActivity company = next(main, LoginCompanyActivity.class);
        EditText account = company.findViewById(R.id.accountEdt);
        EditText pwd = company.findViewById(R.id.pwdEdt);
        account.setText("dongcheng");
        pwd.setText("gps124");
        click(company, "登录");
        waitToast("账号或密码错误");
        pwd.setText("gps123");
        click(company, "登录");
        waitToast("登录成功");
        assertEquals("1", app().getAccountInfo().getResultcode());
        assertEquals("101", app().getAccountInfo().getUserid());
        assertEquals(carsOf("101"), app().getAccountInfo().getCars().size());

        LoginCompanyActivity again = Robolectric.buildActivity(LoginCompanyActivity.class).setup().get();
        assertEquals("dongcheng", ((EditText) again.findViewById(R.id.accountEdt)).getText().toString());
        assertEquals("gps123", ((EditText) again.findViewById(R.id.pwdEdt)).getText().toString());
    }

    /**
     * The preferences are seeded with a saved account, its password, and company credentials under
     * keys prefixed with that account. Starting the main screen starts LoginService; running it
     * logs in and then starts LoginCompanyService, which loads the account info. A later login
     * starts the company service again, and a changed saved password makes LoginService clear both
     * results and send the relogin broadcast.
     */
    @Test
    public void loginServicesLogInFromWhatWasSaved() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        prefs().edit().putString("account", "13800000002").putString("password", "123456")
                .putString("13800000002_account_mycar", "dongcheng").putString("13800000002_password_mycar", "gps123").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(LoginService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // recorded intent and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
        waitUntil(() -> app().getLoginResult() != null);
        assertEquals("13800000002", app().getLoginResult().getAccount());

        started = shadowApp.getNextStartedService();
        assertEquals(LoginCompanyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LoginCompanyService.class, started).create().startCommand(0, 1);
        waitUntil(() -> app().getAccountInfo() != null);
        assertEquals("1", app().getAccountInfo().getResultcode());

        // The account info is cleared so that the next queued company-service start has to come
        // from this fresh login.
        app().setAccountInfo(null);
        TestSupport.login("13800000002");
        started = shadowApp.getNextStartedService();
        assertEquals(LoginCompanyService.class.getName(), started.getComponent().getClassName());

        // The saved password no longer matches the server, so this run of LoginService is refused.
        prefs().edit().putString("password", "1234567").commit();
        Robolectric.buildService(LoginService.class).create().startCommand(0, 2);
        waitUntil(() -> app().getLoginResult() == null);
        assertNull(app().getAccountInfo());
        // The relogin broadcast must be the first broadcast recorded in this test.
        assertEquals("com.velmevex.site.relogin", shadowApp.getBroadcastIntents().get(0).getAction());
    }
}
