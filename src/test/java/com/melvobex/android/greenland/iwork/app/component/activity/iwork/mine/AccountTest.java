/*
 * Exercises the account jobs under Robolectric, mostly from MainActivity's Mine tab: login,
 * logout, registering and resetting a password with the SMS code AppServer records, changing the
 * password, nickname and avatar, the member card, and settings. The fields mainController and main
 * hold the current MainActivity; openMineTab sets them, and backToMain replays a pause-to-resume
 * cycle on that controller so the tab reloads the stored login. Server-side effects are checked by
 * reading AppServer rows, such as the MD5 hex kept as the password. Replies arrive asynchronously,
 * so waitUntil polls, and idle() runs the main looper's queued work.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.util.DigestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import server.AppServer;

/** The account jobs, each from MainActivity's Mine tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set by openMineTab, or in registerWithTheSmsCode from the intent RegisterActivity started;
     * backToMain drives its lifecycle.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        // Reset before every test, so the password hashes and user rows checked below start from
        // the seeded state.
        resetServer();
    }

    @Test
    public void logInFromTheMineTab() {
        openMineTab();
        // The header's last text view shows the login prompt while nobody is logged in; headerName
        // reads it.
        assertEquals("点击登录", headerName());
        // While logged out, the avatar opens LoginActivity.
        main.findViewById(R.id.circleImage).performClick();
        LoginActivity login = follow(main, LoginActivity.class).setup().get();

        submitLogin(login, MEMBER, "123456");
        // The login reply is asynchronous, so the test waits until the screen finishes before
        // going back.
        waitUntil(login::isFinishing);

        // The restart and resume make the Mine tab reload the stored user, which fills the header
        // and shows the exit button.
        backToMain();
        assertEquals("张伟", headerName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mineExitBtn).getVisibility());
        // the lock SDK logged in with the session's lock token and fetched the user's keys
        assertEquals(MEMBER, AppServer.userByToken(main.getLoginUser().getTtoken()).get("mobile"));
        // The log line marks that the lock SDK finished loading the keys; it comes later than the
        // login, hence the wait.
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> "钥匙初始化完成".equals(l.msg)));
    }

    @Test
    public void loginRejectsAWrongPasswordAndEmptyFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submitLogin(login, MEMBER, "654321");
        // The wrong password is refused by the server, so the toast is awaited, and the screen
        // stays open.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // Empty fields are refused locally: the toast is checked with no wait, before any request
        // could be answered.
        submitLogin(login, "", "123456");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        submitLogin(login, MEMBER, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithTheSmsCode() {
        openMineTab();
        main.findViewById(R.id.circleImage).performClick();
        LoginActivity login = follow(main, LoginActivity.class).setup().get();
        login.findViewById(R.id.loginRegisterButton).performClick();
        RegisterActivity register = follow(login, RegisterActivity.class).setup().get();

        // A mobile with no users row, so the registration creates a new one.
        String mobile = "13900000009";
        type(register, R.id.registerMobile, mobile);
        register.findViewById(R.id.registerGetCode).performClick();
        // AppServer keeps the last SMS code sent to each mobile; it is null until the code request
        // has been answered.
        waitUntil(() -> AppServer.lastSmsCode(mobile) != null);
        fillRegister(register, "abc123", "abc123", AppServer.lastSmsCode(mobile));
        register.findViewById(R.id.registerBtn).performClick();
        // peekNextStartedActivity waits without consuming the intent, which getNextStartedActivity
        // takes below to build the new MainActivity.
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(userRow(mobile));
        // the new MainActivity shows the new user on its Mine tab
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(register).getNextStartedActivity()).setup();
        main = mainController.get();
        main.findViewById(R.id.mineBtn).performClick();
        idle();
        // A new user's default nickname is 用户 plus the mobile's last four digits: 13900000009
        // gives 用户0009.
        assertEquals("用户0009", headerName());
    }

    @Test
    public void registerChecksFieldsAndTheSmsCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With the mobile empty, the code request is refused locally and no SMS code is sent.
        register.findViewById(R.id.registerGetCode).performClick();
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());

        String mobile = "13900000008";
        type(register, R.id.registerMobile, mobile);
        register.findViewById(R.id.registerGetCode).performClick();
        waitUntil(() -> AppServer.lastSmsCode(mobile) != null);

        // The mismatched passwords are refused locally before the SMS code is checked.
        fillRegister(register, "abc123", "abc124", AppServer.lastSmsCode(mobile));
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // A code sure to differ from the real one: if the real code is 000000, 111111 is used
        // instead, otherwise 000000.
        String wrong = AppServer.lastSmsCode(mobile).equals("000000") ? "111111" : "000000";
        fillRegister(register, "abc123", "abc123", wrong);
        register.findViewById(R.id.registerBtn).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves no user row and starts no screen.
        assertTrue(rows("users", "mobile", mobile).isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void resetAForgottenPassword() {
        openMineTab();
        main.findViewById(R.id.circleImage).performClick();
        LoginActivity login = follow(main, LoginActivity.class).setup().get();
        login.findViewById(R.id.retrievePassword).performClick();
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class).setup().get();

        // NOT_MEMBER is a user without a member card; its password starts as 123456, as the hash
        // check below shows.
        type(forget, R.id.forgetMobile, NOT_MEMBER);
        forget.findViewById(R.id.forgetPasswordCodeBtn).performClick();
        waitUntil(() -> AppServer.lastSmsCode(NOT_MEMBER) != null);
        type(forget, R.id.forgetPasswordCode, AppServer.lastSmsCode(NOT_MEMBER));
        type(forget, R.id.forgetPassword1, "654321");
        type(forget, R.id.forgetPassword2, "654321");
        forget.findViewById(R.id.forgetPasswordBtn).performClick();
        // Once the reset is answered, the forget screen finishes and starts the success screen.
        waitUntil(forget::isFinishing);

        UpdatePwdSuccessActivity success = follow(forget, UpdatePwdSuccessActivity.class).setup().get();
        success.findViewById(R.id.updateMobileSuccessBtn).performClick();
        MainActivity mine = follow(success, MainActivity.class).setup().get();
        // The success button returns to MainActivity logged out.
        assertEquals("点击登录", headerName(mine));

        // The new password now logs in.
        assertLogsIn(NOT_MEMBER, "654321");
    }

    @Test
    public void resetChecksTheSmsCodeAndTheRepeatedPassword() {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.forgetMobile, NOT_MEMBER);
        forget.findViewById(R.id.forgetPasswordCodeBtn).performClick();
        waitUntil(() -> AppServer.lastSmsCode(NOT_MEMBER) != null);
        String code = AppServer.lastSmsCode(NOT_MEMBER);

        type(forget, R.id.forgetPasswordCode, code);
        type(forget, R.id.forgetPassword1, "654321");
        type(forget, R.id.forgetPassword2, "654320");
        forget.findViewById(R.id.forgetPasswordBtn).performClick();
        // The mismatched repeat is refused locally before the code is sent.
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());

        // Only the code is now wrong, as the repeat is typed again to match; the server refuses
        // it.
        type(forget, R.id.forgetPasswordCode, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.forgetPassword2, "654321");
        forget.findViewById(R.id.forgetPasswordBtn).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        // The stored hash is still the MD5 of the old password, so the refused reset changed
        // nothing.
        assertEquals(md5("123456"), userRow(NOT_MEMBER).get("password"));
    }

    @Test
    public void changeThePasswordFromMyInfo() {
        openMineTabAs(NOT_MEMBER);
        UpdatePwdActivity update = openUpdatePwd();
        // updatePwd1 takes the current password, updatePwd2 the new one and updatePwd3 its repeat.
        type(update, R.id.updatePwd1, "123456");
        type(update, R.id.updatePwd2, "abcdef");
        type(update, R.id.updatePwd3, "abcdef");
        update.findViewById(R.id.updatePwdBtn).performClick();
        waitUntil(update::isFinishing);

        UpdatePwdSuccessActivity success = follow(update, UpdatePwdSuccessActivity.class).setup().get();
        success.findViewById(R.id.updateMobileSuccessBtn).performClick();
        // After a password change, the user is logged out.
        assertEquals("点击登录", headerName(follow(success, MainActivity.class).setup().get()));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, NOT_MEMBER, "123456");
        // The old password is refused from now on, and the new one logs in.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertLogsIn(NOT_MEMBER, "abcdef");
    }

    @Test
    public void changePasswordChecksTheRepeatAndTheOldPassword() {
        openMineTabAs(NOT_MEMBER);
        UpdatePwdActivity update = openUpdatePwd();
        type(update, R.id.updatePwd1, "123456");
        type(update, R.id.updatePwd2, "abcdef");
        type(update, R.id.updatePwd3, "abcdeg");
        update.findViewById(R.id.updatePwdBtn).performClick();
        // The mismatched repeat is refused locally, with no request sent.
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());

        // The repeat now matches, but the current password is wrong; the server refuses it and the
        // stored hash stays as it was.
        type(update, R.id.updatePwd1, "000000");
        type(update, R.id.updatePwd3, "abcdef");
        update.findViewById(R.id.updatePwdBtn).performClick();
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
        assertEquals(md5("123456"), userRow(NOT_MEMBER).get("password"));
    }

    @Test
    public void editTheNickname() {
        openMineTabAs(MEMBER);
        main.findViewById(R.id.circleImage).performClick();
        MyInfoActivity info = follow(main, MyInfoActivity.class).setup().get();
        assertEquals("张伟", text(info, R.id.nickNameEdit));
        // The mobile is shown grouped three, four and four digits with dashes.
        assertEquals("138-0000-0001", text(info, R.id.infoMobileText));

        type(info, R.id.nickNameEdit, "伟哥");
        info.findViewById(R.id.infoSaveBtn).performClick();
        // The screen finishes first; the users row is then polled until the server has stored the
        // new nickname.
        waitUntil(info::isFinishing);
        waitUntil(() -> "伟哥".equals(userRow(MEMBER).get("nickname")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // After the restart and resume, the Mine header shows the new nickname.
        backToMain();
        assertEquals("伟哥", headerName());
    }

    @Test
    public void changeTheAvatarFromTheGallery() throws Exception {
        openMineTabAs(MEMBER);
        main.findViewById(R.id.circleImage).performClick();
        MyInfoActivity info = follow(main, MyInfoActivity.class).setup().get();

        // The avatar opens a chooser dialog; item 1 picks from the gallery.
        info.findViewById(R.id.infoHead).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        // The gallery pick is started for a result as ACTION_GET_CONTENT limited to images.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The content resolver serves this URI with the PNG from png(), and the result is handed
        // back by hand, since no real gallery answers.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));

        // The upload is stored under upload/head/, and the logged-in user in the session takes the
        // same path.
        String headIcon = (String) userRow(MEMBER).get("headIcon");
        assertTrue(headIcon, headIcon.startsWith("upload/head/"));
        assertEquals(headIcon, info.getLoginUser().getHeadIcon());
        // The uploaded file is fetched back over HTTP from the host that serves the API's files.
        HttpURLConnection served = (HttpURLConnection) new URL("http://www.sample-host.example/assets/api/" + headIcon).openConnection();
        try (InputStream in = served.getInputStream()) {
            byte[] bytes = in.readAllBytes();
            // The picked file was a PNG, yet the stored bytes open with the JPEG marker, so the
            // app re-encodes the image before upload.
            assertEquals(0xff, bytes[0] & 0xff); // the app uploads a JPEG
            assertEquals(0xd8, bytes[1] & 0xff);
        }
    }

    @Test
    public void logOutFromTheMineTab() {
        // The returned user keeps its login token, so the test can later see that the server has
        // dropped it.
        CustomerDto user = openMineTabAs(MEMBER);
        assertEquals("张伟", headerName());

        // The exit button asks first; only the dialog's positive button logs out.
        main.findViewById(R.id.mineExitBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("点击登录", headerName());
        assertEquals(View.GONE, main.findViewById(R.id.mineExitBtn).getVisibility());
        // nothing of the user stays stored: no lock token, no member
        assertEquals("", main.getLoginUser().getTtoken());
        assertNull(main.getLoginUser().getMember().getId());

        // Once logged out, the old login token no longer finds a user on the server.
        waitUntil(() -> AppServer.userByToken(user.getLoginToken()) == null);
        // "已退出" once for the coffee service's logout, once more for the SSO logout
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // Running the looper again proves no third toast follows, and no screen is finished or
        // started by the logout.
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void memberCardShowsItsQrAndShares() {
        openMineTabAs(MEMBER);
        // Position 9 of the Mine menu opens the member card.
        clickMenu(9);
        MemberActivity member = follow(main, MemberActivity.class).setup().get();
        TextView number = member.findViewById(R.id.memberNum);
        // The card loads asynchronously; its number is read once it is not empty.
        waitUntil(() -> number.getText().length() > 0);
        assertEquals("6210000000000001", number.getText().toString());
        assertEquals("张伟", text(member, R.id.memberName));
        assertEquals("积分：120分", text(member, R.id.memberScore));
        assertEquals("12/31", text(member, R.id.memberDate));
        ImageView qr = member.findViewById(R.id.memberQRCode);
        // At least one pure-black pixel in the QR bitmap shows that a code was drawn.
        assertTrue(hasBlackPixel(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // Position 1 of the share grid is SMS; its intent is looked for on the application, where
        // it was started, and carries the card number as sms_body.
        shareTo(member, 1, "短信");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("6210000000000001", sms.getStringExtra("sms_body"));
        waitUntil(() -> "短信分享成功".equals(ShadowToast.getTextOfLatestToast()));

        shareTo(member, 0, "微信好友");
        // Sharing to WeChat friends ends in a toast starting with 分享失败.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
    }

    @Test
    public void memberCardNeedsAMember() {
        openMineTabAs(NOT_MEMBER);
        clickMenu(9);
        // NOT_MEMBER has no card, so the menu item shows a toast and starts nothing.
        assertEquals("您还不是会员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsShowTheVersionClearTheCacheAndOpenAbout() throws Exception {
        // 8192 bytes are written into the cache's pictures folder so that the size shown is not
        // the empty-cache text.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[8192]);
        }
        openMineTab();
        clickMenu(10);
        MySettingActivity settings = follow(main, MySettingActivity.class).setup().get();
        assertEquals("1.0", text(settings, R.id.settingVersionName));
        TextView cache = settings.findViewById(R.id.settingCache);
        assertFalse("0K".equals(cache.getText().toString()));

        settings.findViewById(R.id.settingInfo).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The clear asks first; after the positive button and a looper run, the file is gone and
        // the size text reads 0k.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cached.exists());
        assertEquals("0k", cache.getText().toString());

        settings.findViewById(R.id.settingCurrent).performClick();
        // The update check is posted through the SDK, so the looper still has work queued right
        // after the click; after it runs, the settings screen stays open.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle()); // the check is on its way through the SDK
        idle();
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.settingAbout).performClick();
        AboutActivity about = follow(settings, AboutActivity.class).setup().get();
        WebView page = about.findViewById(R.id.aboutText);
        // The About page is loaded with loadData, not a URL, so its text is read from the last
        // data loaded.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("绿地集团"));
    }

    // ------------------------------------------------------------------ helpers

    private void openMineTab() {
        // A fresh MainActivity on every call, replacing main and mainController, with the Mine tab
        // selected.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.mineBtn).performClick();
        idle();
    }

    /** Opens the Mine tab with the user logged in, as after LoginActivity (the screen resumes). */
    private CustomerDto openMineTabAs(String mobile) {
        openMineTab();
        // Every seeded user starts with the password 123456, so the same password works for MEMBER
        // and NOT_MEMBER.
        CustomerDto user = TestSupport.loginAs(main, mobile, "123456");
        backToMain();
        return user;
    }

    private void backToMain() {
        // The same cycle an activity goes through when the user comes back from another screen, so
        // the Mine tab reloads the stored login.
        mainController.pause().stop().restart().start().resume();
        idle();
    }

    private UpdatePwdActivity openUpdatePwd() {
        main.findViewById(R.id.circleImage).performClick();
        MyInfoActivity info = follow(main, MyInfoActivity.class).setup().get();
        info.findViewById(R.id.infoPwd).performClick();
        return follow(info, UpdatePwdActivity.class).setup().get();
    }

    private void clickMenu(int position) {
        ListView menu = main.findViewById(R.id.mineListView);
        // The item is clicked with a null view and its position as id, as the menu's click
        // listener receives it.
        menu.performItemClick(null, position, position);
    }

    private void shareTo(MemberActivity member, int position, String label) {
        member.findViewById(R.id.shareBtn).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.shareGridView);
        // The label check makes sure the position picks the intended share target before it is
        // clicked.
        assertEquals(label, ((Map<?, ?>) grid.getItemAtPosition(position)).get("ItemText"));
        grid.performItemClick(null, position, position);
        // Choosing a target closes the share dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String headerName() {
        return headerName(main);
    }

    private static String headerName(Activity mainActivity) {
        LinearLayout header = mainActivity.findViewById(R.id.userLayout);
        // The user's name is the last child of userLayout, which holds either the name or the
        // login prompt.
        return ((TextView) header.getChildAt(header.getChildCount() - 1)).getText().toString();
    }

    private static void submitLogin(LoginActivity login, String mobile, String password) {
        type(login, R.id.loginMobile, mobile);
        type(login, R.id.loginPassword, password);
        login.findViewById(R.id.loginLoginButton).performClick();
    }

    private static void assertLogsIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, mobile, password);
        // The login is answered asynchronously; once the screen finishes, the session holds the
        // given mobile.
        waitUntil(login::isFinishing);
        assertEquals(mobile, login.getLoginUser().getMobile());
    }

    private static void fillRegister(RegisterActivity register, String password1, String password2, String code) {
        type(register, R.id.registerPassword1, password1);
        type(register, R.id.registerPassword2, password2);
        type(register, R.id.registerCode, code);
        ((CheckBox) register.findViewById(R.id.registerAgree)).setChecked(true);
    }

    private static Map<String, Object> userRow(String mobile) {
        // record returns the single users row for that mobile.
        return record("users", "mobile", mobile);
    }

    private static String md5(String text) {
        try {
            // The MD5 hex of the text, the form the users table holds passwords in; checked
            // exceptions become an AssertionError so callers need no throws clause.
            return new String(DigestUtil.bytes2hex(DigestUtil.MD5(text)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] png() {
        // A solid-colour 120 by 80 PNG, enough for the avatar upload to decode.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static boolean hasBlackPixel(Bitmap bitmap) {
        // Scans every pixel and returns at the first pure black one; false means none was found.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work has finished before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
