/*
 * Robolectric tests that drive the settings and profile screens end to end against the in-process
 * StubServer from TestSupport.server(). They cover location sharing, the version check, a password
 * change through an SMS code, head image upload, name and nick editing, and registration. Each
 * test reaches its screens through the HomeTest helpers (login, click, next) and waits for
 * asynchronous server replies by polling the latest toast or dialog. It then checks both the
 * server's stored JSON rows and the login result cached in MyApplication. Tests that change a
 * stored user or the version record write the fixture values back in a finally block, and
 * TestSupport.settle() runs after every test.
 */
package com.velmevex.carsunion.activity;

import static com.velmevex.carsunion.TestSupport.waitUntil;
import static com.velmevex.carsunion.activity.HomeTest.click;
import static com.velmevex.carsunion.activity.HomeTest.login;
import static com.velmevex.carsunion.activity.HomeTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.TestSupport;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest {
    /**
     * Fetched fresh in setUp; its store, smsCodes and files maps are read directly to check what
     * the app sent.
     */
    private StubServer server;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /**
     * Polls until the most recent toast equals text. Because only the latest toast is compared, a
     * test that expects the same text twice must call ShadowToast.reset() in between, or the
     * second wait would pass at once on the old toast.
     */
    private static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Robolectric's most recent dialog, cast to AlertDialog; the cast throws if the latest dialog
     * is some other type.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the server's own row whose Account matches, so addProperty on it changes the stored
     * data; the finally blocks rely on this to restore fixtures.
     */
    private JsonObject user(String account) {
        return server.find("users", "Account", account);
    }

    /**
     * Taps the parent row of the share-location text, then picks list position choice (passed as
     * both position and id) in the dialog that opens, and waits for the expected toast.
     */
    private void share(SystemSetActivity set, int choice, String message) {
        ((View) set.findViewById(R.id.share_location_tv).getParent()).performClick();
        dialog().getListView().performItemClick(null, choice, choice);
        waitToast(message);
    }

    @Test
    public void locationSharingIsStoredOnAndOff() {
        SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // Before any login the choice is refused with the not-logged-in toast and nothing is
        // stored.
        share(set, 2, "你还没有登录!");

        login("13800000002");
        set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // The fixture user starts with the fully-private label.
        assertEquals("完全保密", text(set, R.id.share_location_tv));
        try {
            share(set, 2, "设置成功!");
            // Choosing position 2 stores "2" on the server row and in the cached login result, and
            // a newly built screen shows the public label, so the label is derived from the saved
            // value.
            assertEquals("2", user("13800000002").get("locationshare").getAsString());
            assertEquals("2", MyApplication.getinstance().getLoginResult().getLocationshare());
            assertEquals("公开", text(Robolectric.buildActivity(SystemSetActivity.class).setup().get(), R.id.share_location_tv));
            // Needed because the next share waits for the same success text as the previous one.
            ShadowToast.reset();
            share(set, 0, "设置成功!");
            assertEquals("0", user("13800000002").get("locationshare").getAsString());
        } finally {
            // Puts the fixture value "0" back even if an assertion above failed.
            user("13800000002").addProperty("locationshare", "0");
        }
    }

    @Test
    public void versionCheckShowsTheDialogOnlyForANewerVersion() {
        SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // With the stored version code unchanged, the check reports the app is already up to date.
        click(set, "检查更新");
        waitToast("已经是最新版本");
        // Raising versioncode in the stored record makes the server report a newer version; the
        // finally block sets it back to "1".
        JsonObject version = server.store.getAsJsonObject("version");
        try {
            version.addProperty("versioncode", "2");
            click(set, "检查更新");
            // The update dialog's message must equal the record's updatecontent; polled because
            // the reply arrives asynchronously.
            waitUntil(() -> version.get("updatecontent").getAsString().equals(String.valueOf(shadowOf(dialog()).getMessage())));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the positive button's handler start the activity before
            // HomeTest.started reads it.
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = HomeTest.started(set);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(version.get("downloadurl").getAsString(), view.getDataString());
        } finally {
            version.addProperty("versioncode", "1");
        }
    }

    @Test
    public void passwordChangeThroughTheSmsCode() {
        login("13800000001");
        SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        click(set, "修改密码");
        UpdatePwdGetCodeActivity code = next(set, UpdatePwdGetCodeActivity.class);
        // The account field is prefilled with the logged-in account.
        assertEquals("13800000001", text(code, R.id.accountEdt));
        code.findViewById(R.id.getCodeBtn).performClick();
        waitToast("发送验证码成功!请注意查收!");
        // Chooses whichever of two six-digit strings differs from the code the server sent, so the
        // entry is wrong whatever code was generated.
        type(code, R.id.codeEdt, "000000".equals(server.smsCodes.get("13800000001")) ? "111111" : "000000");
        click(code, "下一步");
        // Read at once without waiting, so the rejection must be shown by the time the click
        // returns.
        assertEquals("验证码错误,请重新输入!", ShadowToast.getTextOfLatestToast());
        type(code, R.id.codeEdt, server.smsCodes.get("13800000001"));
        click(code, "下一步");
        UpdatePwdActivity pwd = next(code, UpdatePwdActivity.class);
        // Five characters fall below the six-character minimum and are refused before submitting.
        type(pwd, R.id.pwdEdt, "12345");
        click(pwd, "提交");
        assertEquals("密码长度不能少于6位!", ShadowToast.getTextOfLatestToast());
        try {
            type(pwd, R.id.pwdEdt, "654321");
            click(pwd, "提交");
            waitToast("密码设置成功,请登录!");
            assertEquals("654321", user("13800000001").get("password").getAsString());
            assertTrue(pwd.isFinishing());
        } finally {
            // Restores the fixture password so later logins still work.
            user("13800000001").addProperty("password", "123456");
        }
    }

    @Test
    public void headImageIsUploadedAndACancelledCropUploadsNothing() throws Exception {
        login("13800000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("老张", text(info, R.id.nickTv));
        ShadowActivity shadow = shadowOf(info);
        info.findViewById(R.id.userHeadImg).performClick();
        // Item 1 of the head image dialog starts an ACTION_PICK; feeding back a content URI makes
        // the screen launch the crop intent.
        dialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // A cancelled crop leaves the progress bar gone, meaning no upload started.
        assertEquals(View.GONE, info.findViewById(R.id.headImgProgressBar).getVisibility());

        info.findViewById(R.id.userHeadImg).performClick();
        dialog().getListView().performItemClick(null, 1, 1);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop = shadow.getNextStartedActivityForResult();
        byte[] image = {(byte) 0xff, (byte) 0xd8, 7, 7, 7};
        // The crop result is passed back with null data, so the screen must read the cropped image
        // from this file; the test writes known bytes there to compare the upload byte for byte.
        File cropped = new File(Environment.getExternalStorageDirectory(), "temp_corp.JPEG");
        cropped.getParentFile().mkdirs();
        Files.write(cropped.toPath(), image);
        try {
            shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
            waitToast("修改成功");
            String url = user("13800000001").get("UserHeadImage").getAsString();
            // The server stores the uploaded bytes under the URL it saved in UserHeadImage, and
            // the same URL is cached on the login result.
            assertArrayEquals(image, server.files.get(url));
            assertEquals(url, MyApplication.getinstance().getLoginResult().getUser_head_image());
        } finally {
            user("13800000001").addProperty("UserHeadImage", "");
        }
    }

    @Test
    public void nameAndNickEditIsStored() {
        login("13800000002");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, "我的信息");
        MyInformationActivity edit = next(info, MyInformationActivity.class);
        assertEquals("李调度", text(edit, R.id.nameEdt));
        assertEquals("小李", text(edit, R.id.nickEdt));
        type(edit, R.id.nameEdt, "李四");
        type(edit, R.id.nickEdt, "四哥");
        try {
            edit.findViewById(R.id.updateSubmitBtn).performClick();
            waitToast("修改成功");
            assertEquals("李四", user("13800000002").get("Name").getAsString());
            assertEquals("四哥", user("13800000002").get("Nick").getAsString());
            // A newly built info screen shows the edited values instead of the ones it opened
            // with.
            info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            assertEquals("李四", text(info, R.id.nameTv));
            assertEquals("四哥", text(info, R.id.nickTv));
        } finally {
            user("13800000002").addProperty("Name", "李调度");
            user("13800000002").addProperty("Nick", "小李");
        }
    }

    @Test
    public void registrationTakesTheCodeForThePhoneItWasSentTo() {
        // Checks that a code is bound to the number it was sent to: the field is changed right
        // after tapping send, so the code stored for the first number fails while the second
        // number is in the field, and passes once the first number is back.
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(reg, R.id.account_edt, "13800000099");
        reg.findViewById(R.id.code_btn).performClick();
        type(reg, R.id.account_edt, "13800000098");
        waitToast("发送验证码成功!请注意查收!");
        type(reg, R.id.code_edt, server.smsCodes.get("13800000099"));
        click(reg, "下一步");
        assertEquals("验证码错误,请重新输入!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.account_edt, "13800000099");
        click(reg, "下一步");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.regSecondSteptLayout).getVisibility());
    }

    @Test
    public void registrationChecksThePhoneCodeAndPasswordThenRegisters() {
        String phone = "13800000099";
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        Button codeBtn = reg.findViewById(R.id.code_btn);
        // Seven digits are rejected as an invalid phone number.
        type(reg, R.id.account_edt, "1380000");
        codeBtn.performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.account_edt, phone);
        codeBtn.performClick();
        waitToast("发送验证码成功!请注意查收!");
        // After a send the button shows a 120-second countdown.
        assertEquals("120秒后重新发送", codeBtn.getText().toString());
        // Advances simulated time one second per step so every countdown tick runs; after 120
        // ticks the button is enabled again and a resend restarts the countdown.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(codeBtn.isEnabled());
        ShadowToast.reset();
        codeBtn.performClick();
        waitToast("发送验证码成功!请注意查收!");
        assertEquals("120秒后重新发送", codeBtn.getText().toString());

        type(reg, R.id.code_edt, "000000".equals(server.smsCodes.get(phone)) ? "111111" : "000000");
        click(reg, "下一步");
        assertEquals("验证码错误,请重新输入!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.code_edt, server.smsCodes.get(phone));
        // The correct code paired with a different number is still rejected.
        type(reg, R.id.account_edt, "13800000098");
        ShadowToast.reset();
        click(reg, "下一步");
        assertEquals("验证码错误,请重新输入!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.account_edt, phone);
        click(reg, "下一步");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.regSecondSteptLayout).getVisibility());

        type(reg, R.id.name_edt, "钱新");
        type(reg, R.id.pwd_edt, "12345");
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals("密码长度不能少于6位!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.pwd_edt, "123456");
        ((Spinner) reg.findViewById(R.id.cation_spn)).setSelection(2);
        try {
            reg.findViewById(R.id.register_btn).performClick();
            waitToast("恭喜你,注册成功!");
            assertTrue(reg.isFinishing());
            JsonObject added = user(phone);
            assertEquals("钱新", added.get("Name").getAsString());
            assertEquals("3", added.get("ifcation").getAsString());
            assertEquals("123456", added.get("password").getAsString());
        } finally {
            // Removes the row registration added so the same number can register in later tests;
            // it stops at the first match.
            for (JsonElement e : server.table("users")) {
                if (e.getAsJsonObject().get("Account").getAsString().equals(phone)) {
                    server.table("users").remove(e);
                    break;
                }
            }
        }
    }
}
