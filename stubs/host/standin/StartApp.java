/*
 * The start command (see README): starts the stand-in server and the app's launcher, WelcomeActivity,
 * under Robolectric, its host, and runs it until the next screen shows. Then it does the steps given
 * in -Dsteps, as a person would, one after another, separated by ';':
 *   type <id> <text>   fills a field ({sms:<phone>} is the last SMS code that phone got)
 *   click <id>         taps a view of the dialog on top, else of the screen (android:button1 is
 *                      a system dialog's OK)
 *   back               presses the back key
 *   start              opens the app again from its launcher
 *   wait <ms>          lets the app run
 *   show               prints the screen and saves it as a PNG
 * and finally shows the screen it ends on: target/screens/<n>-<Activity>.png and its texts.
 * -Dpublish=<versionCode> publishes a newer app on the stand-in: this build's own resources package
 * (target/android/resources.ap_), which is not signed like the app.
 */
package standin;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.zhongyi.activity.WelcomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Host host = new Host();
    private StandInServer server;
    private int shots;

    @Test
    public void start() throws Exception {
        server = StandInServer.start();
        if (System.getProperty("publish") != null) {
            server.publish(Integer.parseInt(System.getProperty("publish")),
                    Files.readAllBytes(Paths.get("target/android/resources.ap_")));
        }
        try {
            launch();
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    step(step.trim());
                }
            }
            show();
            System.out.println("== statistics records the stand-in received: " + server.clicks());
        } finally {
            server.stop();
        }
    }

    private void launch() {
        Activity welcome = host.start(WelcomeActivity.class);
        host.waitFor("the next screen", 30000, () -> host.current() != welcome);
    }

    private void step(String step) throws Exception {
        System.out.println("> " + step);
        String[] words = step.split("\\s+", 3);
        String toast = Host.toast();
        switch (words[0]) {
            case "type":
                String text = words.length > 2 ? words[2] : "";
                if (text.startsWith("{sms:")) {
                    text = server.sms(text.substring(5, text.length() - 1));
                }
                ((TextView) find(words[1])).setText(text);
                break;
            case "click":
                find(words[1]).performClick();
                break;
            case "back":
                Activity a = host.current();
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "start":
                launch();
                break;
            case "wait":
                host.settle(Long.parseLong(words[1]));
                break;
            case "show":
                show();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        host.settle(1000);
        if (Host.toast() != null && !Host.toast().equals(toast)) {
            System.out.println("  toast: " + Host.toast());
        }
    }

    private View find(String idName) {
        Activity a = host.current();
        return host.view(idName.startsWith("android:") ? a.getResources().getIdentifier(idName.substring(8), "id", "android")
                : a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    private void show() throws Exception {
        Activity screen = host.current();
        File png = host.screenshot(new File("target/screens/" + ++shots + "-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
        System.out.print(host.texts());
    }
}
