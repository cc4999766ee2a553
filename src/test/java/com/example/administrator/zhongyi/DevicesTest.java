/*
 * Drives the device-binding screens through the app's UI against the test server. Each test logs
 * in or starts logged in, then types, scans or picks a device id. It then checks the screen that
 * follows, the device rows shown, AppContext.devices and the shared preferences. Scanning runs end
 * to end: a QR code is drawn into a camera preview frame and handed to CaptureActivity's preview
 * callback, so the scanner's own decoder produces the text.
 */
package com.example.administrator.zhongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.zhongyi.activity.BindActivity;
import com.example.administrator.zhongyi.activity.BindDeviceActivity;
import com.example.administrator.zhongyi.activity.ChangeBindActivity;
import com.example.administrator.zhongyi.activity.LoginActivity;
import com.example.administrator.zhongyi.activity.MainActivity;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class DevicesTest extends AppTest {

    /**
     * Account name used by every test; each test creates the account on the server itself.
     */
    private static final String PHONE = "13800000001";

    /**
     * An account with no device bound lands on BindActivity after login, so tests that start here
     * use the first-binding path.
     */
    private void logInWithoutDevice() {
        server.addAccount(PHONE, "pw");
        host.start(LoginActivity.class);
        logIn(PHONE, "pw");
        waitFor(BindActivity.class);
    }

    /** The camera shows a QR code of the text: the device's surface comes, then a preview frame (NV21). */
    private void scan(String text) throws Exception {
        CaptureActivity capture = waitFor(CaptureActivity.class);
        // The capture screen's first content child is taken to be its preview SurfaceView; the
        // cast fails if the layout puts another view first.
        SurfaceView surface = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's fake holder never creates a surface by itself, so every registered
        // callback is told the surface exists, which lets the activity start its camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the private field mCamera by reflection, so renaming that field
        // breaks this helper.
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Parameters parameters = camera.getParameters();
        // The 320x240 preview size fixes the geometry the decoder assumes; the buffer and the QR
        // raster below use the same numbers.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // NV21 is a full luma plane followed by a half-size chroma plane: 76800 + 38400 = 115200
        // bytes, and 128 leaves the chroma neutral.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240);
        // Only the luma plane is overwritten: dark modules become 0 and light ones 255, with pixel
        // (x, y) at offset y*320+x.
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                frame[y * 320 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // A uniform frame with no code is delivered first, and the activity must still be running
        // afterwards, so a frame that fails to decode does not end the scan.
        byte[] blank = new byte[frame.length];
        Arrays.fill(blank, (byte) 200);
        shadowOf(camera).invokePreviewCallback(blank);
        assertFalse(capture.isFinishing());
        // Decoding this frame should finish the capture screen and return the text to the screen
        // that opened it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void bindAfterTheFirstLoginChecksTheIdThenOpensMain() {
        logInWithoutDevice();
        // An empty id is rejected first, then a malformed one; only an id of the accepted form is
        // bound and opens MainActivity.
        click(R.id.btn_bind);
        waitForToast("请输入设备号");
        type(R.id.et_device_id, "ABC123");
        click(R.id.btn_bind);
        waitForToast("设备号不是正确的格式");
        type(R.id.et_device_id, "SZYBXT0001");
        click(R.id.btn_bind);
        waitFor(MainActivity.class);
        assertEquals(Arrays.asList("SZYBXT0001"), AppContext.devices);
        // Binding after the first login also stores the login phone and password in the userInfo
        // preferences under these keys.
        SharedPreferences account = app().getSharedPreferences("userInfo", 0);
        assertEquals(PHONE, account.getString("userCount", ""));
        assertEquals("pw", account.getString("userPassward", ""));
    }

    @Test
    public void scanADeviceCodeIntoTheBindScreen() throws Exception {
        logInWithoutDevice();
        click(R.id.iv_scan);
        scan("SZYBXT0042");
        BindActivity bind = waitFor(BindActivity.class);
        assertEquals("SZYBXT0042", ((TextView) bind.findViewById(R.id.et_device_id)).getText().toString());
    }

    private LinearLayout deviceList() {
        return view(R.id.ll_device_list);
    }

    private String deviceRow(int i) {
        return ((TextView) deviceList().getChildAt(i).findViewById(R.id.tv_device_id)).getText().toString();
    }

    @Test
    public void deviceTabBindsATypedAndAScannedDeviceAndUnbindsOne() throws Exception {
        logInWithoutDevice();
        type(R.id.et_device_id, "SZYBXT0001");
        click(R.id.btn_bind);
        waitFor(MainActivity.class);
        click(R.id.rb_main_device_control);
        // The device tab fills its list asynchronously, so the test polls up to 5 seconds for the
        // row; each row prefixes the id with "ID:".
        host.waitFor("the list", 5000, () -> deviceList().getChildCount() == 1);
        assertEquals("ID:SZYBXT0001", deviceRow(0));

        click(R.id.iv_scan);
        scan("SZYBXT0002");
        // Scanning from the device tab returns to MainActivity with the id in its own field rather
        // than opening BindActivity.
        waitFor(MainActivity.class);
        assertEquals("SZYBXT0002", text(R.id.et_device_id));
        click(R.id.btn_bind);
        waitForToast("绑定成功");
        host.waitFor("two devices", 5000, () -> deviceList().getChildCount() == 2);
        assertEquals("ID:SZYBXT0002", deviceRow(1));

        // Unbinding asks for confirmation; removing row 0 moves the second device up to row 0, and
        // AppContext.devices follows the list.
        deviceList().getChildAt(0).findViewById(R.id.btn_unbind).performClick();
        click(R.id.confirm_btn);
        waitForToast("解绑成功");
        host.waitFor("one device", 5000, () -> deviceList().getChildCount() == 1);
        assertEquals("ID:SZYBXT0002", deviceRow(0));
        assertEquals(Arrays.asList("SZYBXT0002"), AppContext.devices);
    }

    @Test
    public void pickADeviceToViewThenBindDeviceShowsItsTitle() {
        // The account is seeded with two devices, so login skips the bind screen.
        server.addAccount(PHONE, "pw", "SZYBXT0001", "SZYBXT0002");
        startLoggedIn(PHONE);
        host.start(ChangeBindActivity.class);
        ListView list = view(R.id.lv_device);
        host.waitFor("the rows", 5000, () -> list.getChildCount() == 2);
        View second = list.getChildAt(1);
        assertEquals("SZYBXT0002", ((TextView) second.findViewById(R.id.tv_device_id)).getText().toString());
        // In this list the button with id btn_unbind chooses the row's device for viewing: it
        // returns to MainActivity and writes the id and the account to the bindDevice preferences.
        second.findViewById(R.id.btn_unbind).performClick();
        waitFor(MainActivity.class);
        SharedPreferences chosen = app().getSharedPreferences("bindDevice", 0);
        assertEquals("SZYBXT0002", chosen.getString("deviceId", ""));
        assertEquals(PHONE, chosen.getString("userCount", ""));

        Activity bindDevice = host.start(BindDeviceActivity.class);
        assertEquals("绑定设备", ((TextView) bindDevice.findViewById(R.id.tv_title_name)).getText().toString());
    }
}
