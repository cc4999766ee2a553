/*
 * Runs the app's account screens end to end under Robolectric against a fresh test server. It
 * covers start-up with or without a saved account, login, registration, password recovery, logout,
 * the main tabs and back-to-exit, plus no-network handling and two Https helper checks. Accounts
 * are created with server.addAccount(phone, password, devices...), and the SMS codes the app
 * requests are read back with server.sms. Each test drives the UI through AppTest's type, click
 * and waitFor helpers. It then asserts on the current activity, toasts, widget state or the
 * userInfo shared preferences.
 */
package com.example.administrator.zhongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.administrator.zhongyi.activity.BindActivity;
import com.example.administrator.zhongyi.activity.LoginActivity;
import com.example.administrator.zhongyi.activity.MainActivity;
import com.example.administrator.zhongyi.activity.PasswordFindActivity;
import com.example.administrator.zhongyi.activity.PasswordSetActivity;
import com.example.administrator.zhongyi.activity.RegisterActivity;
import com.example.administrator.zhongyi.activity.WelcomeActivity;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.common.Constant;
import com.example.administrator.zhongyi.fragment.DeviceControlFragment;
import com.example.administrator.zhongyi.fragment.HistoryFragment;
import com.example.administrator.zhongyi.fragment.MyFamilyFragment;
import com.example.administrator.zhongyi.fragment.MyFragment;
import com.example.administrator.zhongyi.util.Encrypts;
import com.example.administrator.zhongyi.util.Https;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import standin.Host;

public class AccountsTest extends AppTest {

    /**
     * The phone number that most tests register or log in with.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void startWithoutSavedAccountOpensLoginAfterHalfASecond() {
        // Nothing is saved, so WelcomeActivity shows first and must hand over to LoginActivity
        // within waitFor's 5-second limit.
        host.start(WelcomeActivity.class);
        assertTrue(host.current() instanceof WelcomeActivity);
        waitFor(LoginActivity.class);
    }

    @Test
    public void startWithSavedAccountLogsInAndKeepsItsDevices() {
        // The account owns two devices, and after the saved login AppContext.devices must hold
        // only "SZYBXT0001" while userInfo carries the phone.
        server.addAccount(PHONE, "pw", "SZYBXT0001", "OTHER0002");
        startLoggedIn(PHONE);
        assertEquals(Arrays.asList("SZYBXT0001"), AppContext.devices);
        assertEquals(PHONE, AppContext.userInfo.getUserCount());
    }

    @Test
    public void startWhoseSavedAccountIsRefusedOrUnreachableOpensLogin() {
        // The server's password differs from the saved one, so the automatic login is refused with
        // the server's message.
        server.addAccount(PHONE, "new", "SZYBXT0001");
        saveAccount(PHONE, "old");
        host.start(WelcomeActivity.class);
        waitFor(LoginActivity.class);
        waitForToast("账号或密码错误");

        // With no active network, the start must still fall back to the login screen.
        setNetwork(null);
        host.start(WelcomeActivity.class);
        waitFor(LoginActivity.class);
    }

    @Test
    public void loginWithoutDeviceOpensBindAndWithDeviceSavesTheAccount() {
        // An account with no device leads to BindActivity after login.
        server.addAccount(PHONE, "pw");
        host.start(LoginActivity.class);
        logIn(PHONE, "pw");
        waitFor(BindActivity.class);

        // A second account that has a device reaches MainActivity with its phone saved under
        // userCount. The manifest must also keep allowBackup off, which is checked through the
        // application flags.
        server.addAccount("13800000002", "pw2", "SZYBXT0002");
        host.start(LoginActivity.class);
        logIn("13800000002", "pw2");
        waitFor(MainActivity.class);
        assertEquals("13800000002", app().getSharedPreferences("userInfo", 0).getString("userCount", ""));
        assertEquals(0, app().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() {
        server.addAccount(PHONE, "pw", "SZYBXT0001");
        host.start(LoginActivity.class);
        // A refused login keeps the user on LoginActivity and writes nothing to userInfo.
        logIn(PHONE, "wrong");
        waitForToast("账号或密码错误");
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("", app().getSharedPreferences("userInfo", 0).getString("userCount", ""));
    }

    @Test
    public void loginScreenShowsPasswordAndOpensRegisterAndRecovery() {
        host.start(LoginActivity.class);
        EditText password = view(R.id.et_password);
        // Checking cb_see shows the password as plain text, and unchecking it restores the masked
        // type. The links then open their screens, and tv_register_login returns to login.
        click(R.id.cb_see);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(R.id.cb_see);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(R.id.tv_register);
        waitFor(RegisterActivity.class);
        click(R.id.tv_register_login);
        waitFor(LoginActivity.class);
        click(R.id.tv_forget);
        waitFor(PasswordFindActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        host.start(LoginActivity.class);
        click(R.id.tv_register);
        waitFor(RegisterActivity.class);
        type(R.id.et_username, PHONE);
        click(R.id.btn_code);
        // Tapping btn_code requests an SMS and starts a countdown. Seeing "59" on the button
        // proves the countdown is running, and the button stays disabled in the meantime.
        host.waitFor("the countdown", 5000, () -> text(R.id.btn_code).equals("59"));
        // server.sms returns the code that the server sent to this phone.
        type(R.id.et_code, server.sms(PHONE));
        assertFalse(view(R.id.btn_code).isEnabled());
        type(R.id.et_password, "secret");
        click(R.id.btn_ok);
        waitForToast("注册成功 请登录");
        waitFor(LoginActivity.class);
        logIn(PHONE, "secret");
        // A new account has no device, so login ends on BindActivity.
        waitFor(BindActivity.class);
    }

    @Test
    public void registerRefusesAWrongCodeAndATakenAccount() {
        server.addAccount("13800000009", "old");
        host.start(RegisterActivity.class);
        type(R.id.et_username, PHONE);
        click(R.id.btn_code);
        host.waitFor("the code", 5000, () -> server.sms(PHONE) != null);
        // Picks a code that surely differs from the one sent: "1111" if the sent code is "0000",
        // otherwise "0000".
        type(R.id.et_code, server.sms(PHONE).equals("0000") ? "1111" : "0000");
        type(R.id.et_password, "secret");
        click(R.id.btn_ok);
        waitForToast("验证码错误");
        // After a wrong code, btn_ok stays enabled so the user can retry.
        assertTrue(view(R.id.btn_ok).isEnabled());

        // The password field still holds "secret" from the first attempt, so only the number and
        // the code change.
        type(R.id.et_username, "13800000009");
        click(R.id.btn_code);
        host.waitFor("the code", 5000, () -> server.sms("13800000009") != null);
        type(R.id.et_code, server.sms("13800000009"));
        click(R.id.btn_ok);
        waitForToast("该手机号已注册");
        assertTrue(host.current() instanceof RegisterActivity);
    }

    @Test
    public void registerEnablesEachStepInTurn() {
        host.start(RegisterActivity.class);
        // Ten digits keep btn_code disabled, and the eleven-digit number enables it.
        type(R.id.et_username, "1380000000");
        assertFalse(view(R.id.btn_code).isEnabled());
        type(R.id.et_username, PHONE);
        assertTrue(view(R.id.btn_code).isEnabled());
        assertFalse(view(R.id.et_password).isEnabled());
        // The password field unlocks only once the code has four characters, and btn_ok unlocks
        // once the password is non-empty.
        type(R.id.et_code, "123");
        assertFalse(view(R.id.et_password).isEnabled());
        type(R.id.et_code, "1234");
        assertTrue(view(R.id.et_password).isEnabled());
        assertFalse(view(R.id.btn_ok).isEnabled());
        type(R.id.et_password, "p");
        assertTrue(view(R.id.btn_ok).isEnabled());
    }

    @Test
    public void recoverThePasswordThenOnlyTheNewOneLogsIn() {
        server.addAccount(PHONE, "old", "SZYBXT0001");
        host.start(LoginActivity.class);
        click(R.id.tv_forget);
        waitFor(PasswordFindActivity.class);
        type(R.id.et_username, PHONE);
        click(R.id.btn_code);
        host.waitFor("the countdown", 5000, () -> text(R.id.btn_code).equals("59"));
        type(R.id.et_code, server.sms(PHONE));
        assertFalse(view(R.id.btn_code).isEnabled());
        // A correct code moves on to PasswordSetActivity.
        click(R.id.btn_ok);
        waitFor(PasswordSetActivity.class);
        type(R.id.et_password, "new");
        click(R.id.btn_ok);
        waitForToast("密码重置成功，将返回登录页面");
        waitFor(LoginActivity.class);

        // After the reset the old password is refused. Retyping only the password, with the number
        // still filled in, then reaches MainActivity.
        logIn(PHONE, "old");
        waitForToast("账号或密码错误");
        type(R.id.et_password, "new");
        click(R.id.btn_ok);
        waitFor(MainActivity.class);
    }

    @Test
    public void logOutClearsTheSavedAccount() {
        server.addAccount(PHONE, "pw", "SZYBXT0001");
        startLoggedIn(PHONE);
        // Logging out goes through the My tab, the exit button and a confirmation dialog, and must
        // then empty the saved userCount.
        click(R.id.rb_main_my);
        click(R.id.btn_exit);
        click(R.id.confirm_btn);
        waitFor(LoginActivity.class);
        assertEquals("", app().getSharedPreferences("userInfo", 0).getString("userCount", ""));
    }

    @Test
    public void tabsShowTheirFragmentsAndBackTwiceExits() {
        server.addAccount(PHONE, "pw", "SZYBXT0001");
        MainActivity main = startLoggedIn(PHONE);
        // tabs and ids pair up by index, so rb_main_measure must show MyFamilyFragment in
        // fl_content.
        Class<?>[] tabs = {HistoryFragment.class, DeviceControlFragment.class, MyFragment.class, MyFamilyFragment.class};
        int[] ids = {R.id.rb_main_history, R.id.rb_main_device_control, R.id.rb_main_my, R.id.rb_main_measure};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fl_content)));
        }
        // The first back press only toasts a warning and keeps the activity, while the second one
        // finishes it.
        back(main);
        assertEquals("再按一次，退出程序", Host.toast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void back(MainActivity main) {
        // Sends a down and up pair, which is a full key press as the activity would receive it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void withoutNetworkHttpsSaysSo() {
        // With no active network, the login attempt must toast the no_network string and stay on
        // LoginActivity.
        setNetwork(null);
        host.start(LoginActivity.class);
        logIn(PHONE, "pw");
        waitForToast(app().getString(R.string.no_network));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void httpsSendsAGetOrAPostWithoutParameters() {
        String url = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
        List<JSONObject> answers = new ArrayList<>();
        Https.OnResponseListener listener = new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isLocal, JSONObject resultBody) {
                answers.add(resultBody);
            }

            @Override
            public void onFailure(boolean isLocal, JSONObject resultBody) {
                // Any failure callback fails the test from inside the listener.
                throw new AssertionError("request failed");
            }
        };
        // A GET and a POST with null parameters must both reach onSuccess, and the server answers
        // each with msg "签名错误".
        Https.get(app()).get(url, null, false, false, listener);
        Https.get(app()).post(url, null, false, listener);
        host.waitFor("both answers", 5000, () -> answers.size() == 2);
        assertEquals("签名错误", answers.get(0).optString("msg"));
        assertEquals("签名错误", answers.get(1).optString("msg"));
    }

    @Test
    public void aCorruptCachedImageShowsTheDefaultOne() throws Exception {
        // Invalid image data now fails to decode instead of producing a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String url = "http://203.0.113.10:8080/zhongyi/head.png";
        // The file is named after this URL as the image cache names it, with the 16-character MD5
        // of the URL plus .png under Constant.PATH_IMAGE_SAVE.
        File file = new File(Constant.PATH_IMAGE_SAVE, Encrypts.MD5StrLower16(url) + ".png");
        file.getParentFile().mkdirs();
        // java.nio.file.Files, not the app's util.Files, writes text that is not an image.
        Files.write(file.toPath(), "not an image".getBytes());
        ImageView round = new ImageView(app());
        ImageView head = new ImageView(app());
        Https.get(app()).setRoundBitmap(round, url);
        Https.get(app()).setHeadRoundBitmap(head, url);
        // Both helpers must still leave a drawable on their view even though the cached file is
        // unreadable.
        assertNotNull(round.getDrawable());
        assertNotNull(head.getDrawable());
    }
}
