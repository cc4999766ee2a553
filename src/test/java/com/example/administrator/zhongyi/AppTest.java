package com.example.administrator.zhongyi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.fragment.HistoryFragment;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Tips;
import com.tellatra.ut.stat.UTStatAgent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.StandInServer;

/** Each test: a new process of the app, against a new, empty stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Host host = new Host();
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** Robolectric keeps the classes of the app between tests: clear what a new process would not have. */
    @After
    public void endProcess() throws Exception {
        server.stop();
        clear(AppContext.class, "mHttps");
        AppContext.userInfo = null;
        AppContext.devices.clear();
        AppContext.userNum = 0;
        HistoryFragment.userId = 0;
        for (String field : new String[]{"CACHE_DIR", "mContext", "mHttps", "mAsyncHttpClient", "mBitmapCache"}) {
            clear(Https.class, field);
        }
        clear(Tips.class, "mProgressDialog");
        clear(UTStatAgent.class, "mInstance");
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An account saved on the phone by an earlier login. */
    protected static void saveAccount(String phone, String password) {
        app().getSharedPreferences("userInfo", 0).edit()
                .putString("userCount", phone).putString("userPassward", password).commit();
    }

    /** A view of the dialog on top, else of the screen. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        Dialog d = host.dialog();
        View v = d != null ? d.findViewById(id) : null;
        if (v == null) {
            v = host.current().findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on " + host.current());
        }
        return (T) v;
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        host.settle(50);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void waitForToast(String text) {
        host.waitFor("toast " + text, 5000, () -> text.equals(Host.toast()));
    }

    protected <T extends Activity> T waitFor(Class<T> activity) {
        return host.waitFor(activity, 5000);
    }
}
