/*
 * Base class for the app's Robolectric tests. Before each test it starts a new test server, and
 * after each test it stops the server and resets the app's static state by reflection. Subclasses
 * get helpers that save an account in the userInfo preferences, switch the active network, find
 * views, and type into, click or pull on them. Other helpers send a request through Params and
 * Https, and wait up to 5 seconds for an activity, a toast or an answer through Host.
 */
package com.example.administrator.zhongyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.zhongyi.activity.MainActivity;
import com.example.administrator.zhongyi.activity.WelcomeActivity;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.fragment.HistoryFragment;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.tellatra.ut.stat.UTStatAgent;

import java.lang.reflect.Field;

import org.json.JSONObject;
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
        // Any static field of the app that is not reset here carries over into the next test.
        server.stop();
        clear(AppContext.class, "mHttps");
        AppContext.userInfo = null;
        AppContext.devices.clear();
        // Primitive fields are set directly, because clear can only null reference fields.
        AppContext.userNum = 0;
        HistoryFragment.userId = 0;
        for (String field : new String[]{"CACHE_DIR", "mContext", "mHttps", "mAsyncHttpClient", "mBitmapCache"}) {
            clear(Https.class, field);
        }
        clear(Tips.class, "mProgressDialog");
        clear(UTStatAgent.class, "mInstance");
    }

    /**
     * Nulls a static field by name, private ones included. getDeclaredField throws if the name
     * does not exist, so renaming a listed field breaks every test's teardown.
     */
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
        // The keys userCount and userPassward must match the ones the app reads, and commit writes
        // synchronously, so the account is stored before the next activity starts.
        app().getSharedPreferences("userInfo", 0).edit()
                .putString("userCount", phone).putString("userPassward", password).commit();
    }

    /** Sets the phone's active network (null: none) and returns the one it had. */
    protected static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is returned so that a test can restore it.
        NetworkInfo had = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network);
        return had;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment.
        return (T) host.view(id);
    }

    /** Starts the app with the account (password "pw") saved: the main screen. */
    protected MainActivity startLoggedIn(String phone) {
        // The server account must use the password "pw" for this automatic login to succeed.
        saveAccount(phone, "pw");
        host.start(WelcomeActivity.class);
        return waitFor(MainActivity.class);
    }

    /** Types the account into LoginActivity and taps 登录. */
    protected void logIn(String phone, String password) {
        type(R.id.et_username, phone);
        type(R.id.et_password, password);
        click(R.id.btn_ok);
    }

    /** A request of the app's own (util.Params, util.Https) to its server, its answer waited for. */
    protected JSONObject request(Object... keysAndValues) {
        String url = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
        Params params = Params.getParams(app(), "GET", url);
        // Arguments alternate key and value, so request("a", 1, "b", "x") puts a=1 and b="x". Keys
        // must be Strings, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array lets the anonymous listener store the answer.
        JSONObject[] answer = new JSONObject[1];
        Https.get(app()).get(url, params.commit(), false, false, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isLocal, JSONObject resultBody) {
                answer[0] = resultBody;
            }

            @Override
            public void onFailure(boolean isLocal, JSONObject resultBody) {
                throw new AssertionError("request failed");
            }
        });
        host.waitFor("the answer", 5000, () -> answer[0] != null);
        return answer[0];
    }

    /**
     * Sets the text directly, so text watchers fire but no keys are typed.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        // Every click is followed by host.settle(50), as pull is.
        host.settle(50);
    }

    /** Pulls the view down with a finger, as to refresh it. */
    protected void pull(View view) {
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. The finger
        // goes down at (100,100) and moves from y 120 to y 600 in 25 steps of 20, with event times
        // equal to y. It lifts at y 600 at time 700.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 600, 0));
        host.settle(50);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void waitForToast(String text) {
        // Matches the exact text of Host.toast() within 5 seconds.
        host.waitFor("toast " + text, 5000, () -> text.equals(Host.toast()));
    }

    protected <T extends Activity> T waitFor(Class<T> activity) {
        // Returns the activity that is waited for, with a 5-second limit.
        return host.waitFor(activity, 5000);
    }
}
