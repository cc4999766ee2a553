/*
 * Checks the My tab's profile, product-intro and update screens against the test server. Profiles
 * are seeded with direct requests before the app starts, read back through PersonalInfoActivity,
 * then edited in EditeMyInfoActivity and read back again. The update tests publish a version and
 * package on the server, press the update check on the about screen, and follow the dialog, the
 * download and the toast for a newer, equal, unreadable or undownloadable version.
 */
package com.example.administrator.zhongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.example.administrator.zhongyi.activity.AboutUsActivity;
import com.example.administrator.zhongyi.activity.EditeMyInfoActivity;
import com.example.administrator.zhongyi.activity.MainActivity;
import com.example.administrator.zhongyi.activity.MyPruductIntroActivity;
import com.example.administrator.zhongyi.activity.PersonalInfoActivity;
import com.example.administrator.zhongyi.common.Constant;
import com.example.administrator.zhongyi.widget.HorizontalProgressBarWithNumber;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

    private static final String PHONE = "13800000001";

    /**
     * Every test uses an account with one device bound, so login goes straight to MainActivity.
     */
    @Before
    public void account() {
        server.addAccount(PHONE, "pw", "SZYBXT0001");
    }

    private void openMyTab() {
        startLoggedIn(PHONE);
        click(R.id.rb_main_my);
    }

    @Test
    public void personalInfoShowsTheProfile() {
        // A gender of "1" is shown as male, numbers gain their units, and a field never sent, such
        // as the email, comes back as empty text.
        assertTrue(request("action", "updateUserData", "useraccount", PHONE, "userpassword", "pw",
                "usernickname", "小王", "userage", "30", "usergender", "1", "height", "175").optBoolean("type"));
        openMyTab();
        click(R.id.ll_image);
        waitFor(PersonalInfoActivity.class);
        // The profile loads asynchronously; the other fields are only checked once the nickname
        // has arrived.
        host.waitFor("the profile", 5000, () -> text(R.id.tv_nickname).equals("小王"));
        assertEquals("30岁", text(R.id.tv_age));
        assertEquals("男", text(R.id.tv_gender));
        assertEquals("175cm", text(R.id.tv_stature));
        assertEquals("", text(R.id.tv_email));
    }

    @Test
    public void editTheProfileAndSeeItSaved() {
        assertTrue(request("action", "updateUserData", "useraccount", PHONE, "userpassword", "pw",
                "usernickname", "小王", "usergender", "1").optBoolean("type"));
        openMyTab();
        click(R.id.tv_complete_info);
        waitFor(EditeMyInfoActivity.class);
        host.waitFor("the form", 5000, () -> text(R.id.et_nickname).equals("小王"));
        assertEquals(R.id.rb_man, ((RadioGroup) view(R.id.rg_gender)).getCheckedRadioButtonId());
        assertEquals("", text(R.id.et_email));
        type(R.id.et_nickname, "老王");
        type(R.id.et_age, "61");
        click(R.id.rb_woman);
        // Opening the address picker and confirming at once selects its default region, as the
        // next assertion shows.
        click(R.id.tv_address);
        click(R.id.btn_ensure);
        assertEquals("北京市东城区", text(R.id.tv_address));
        type(R.id.et_address_detail, "朝阳路1号");
        // The title bar's right button saves; on success the editor closes back to MainActivity.
        click(R.id.ll_right);
        waitForToast("保存成功");
        waitFor(MainActivity.class);

        click(R.id.ll_image);
        waitFor(PersonalInfoActivity.class);
        host.waitFor("the profile", 5000, () -> text(R.id.tv_nickname).equals("老王"));
        assertEquals("61岁", text(R.id.tv_age));
        assertEquals("女", text(R.id.tv_gender));
        // The address shown joins the picked region and the detail text with nothing between them.
        assertEquals("北京市东城区朝阳路1号", text(R.id.tv_address));
    }

    @Test
    public void productIntroLoadsTheServersPage() {
        openMyTab();
        click(R.id.tv_product_intro);
        MyPruductIntroActivity intro = waitFor(MyPruductIntroActivity.class);
        // The web view must load the introduction page from the same server host that answers the
        // API.
        assertEquals("http://203.0.113.10:8080/zhongyi/Introduction.html",
                shadowOf((WebView) intro.findViewById(R.id.wv_product)).getLastLoadedUrl());
        assertEquals("产品简介", text(R.id.tv_title_name));
    }

    private AboutUsActivity checkForUpdate() {
        openMyTab();
        click(R.id.tv_contact_us);
        AboutUsActivity about = waitFor(AboutUsActivity.class);
        // The installed app reports v1.0: a published version 2 counts as newer, and with nothing
        // published the check finds no newer version.
        assertEquals("v1.0", text(R.id.tv_app_version));
        click(R.id.ll_check_to_update);
        return about;
    }

    @Test
    public void aNewerVersionIsDownloadedButInstalledOnlyIfSignedLikeThisApp() {
        // The package is 50000 copies of one byte, so it is not a package signed like this app.
        byte[] apk = new byte[50000];
        Arrays.fill(apk, (byte) 7);
        server.publish(2, apk);
        checkForUpdate();
        host.waitFor("the update dialog", 5000, () -> host.dialog() != null && view(R.id.message) != null);
        assertEquals("检测到新的版本，是否更新？", text(R.id.message));
        click(R.id.confirm_btn);
        waitForToast(app().getString(R.string.download_success));
        // The download is saved as the package name plus ".apk" under Constant.PATH_APK_SAVE; an
        // equal length shows the whole body arrived.
        File file = new File(Constant.PATH_APK_SAVE, app().getPackageName() + ".apk");
        assertEquals(apk.length, file.length());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog ends at 100 and is dismissed once the download finishes.
        assertEquals(100, ((HorizontalProgressBarWithNumber) progress.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(progress.isShowing());
        host.settle(200);
        // After settling, no request has been recorded in host.external for the unsigned package.
        assertEquals(0, host.external.size());
    }

    @Test
    public void theSameVersionIsTheNewest() {
        checkForUpdate();
        waitForToast("当前已是最新版本");
    }

    @Test
    public void anUnreadableVersionSaysSo() {
        // Version 0 with no package counts as unreadable: a toast and no dialog.
        server.publish(0, null);
        checkForUpdate();
        waitForToast(app().getString(R.string.unknown));
        assertNull(host.dialog());
    }

    @Test
    public void aFailedDownloadSaysSo() {
        // Version 2 with no package still offers the update, but the download fails and the dialog
        // is dismissed.
        server.publish(2, null);
        checkForUpdate();
        host.waitFor("the update dialog", 5000, () -> host.dialog() != null);
        click(R.id.confirm_btn);
        waitForToast(app().getString(R.string.download_failure));
        assertNull(host.dialog());
    }
}
