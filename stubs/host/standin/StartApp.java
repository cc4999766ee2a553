/*
 * The start command (see README): starts the app's launcher, WelcomeActivity, under Robolectric, its
 * host, runs it until the next screen shows, saves that screen as target/screens/<Activity>.png and
 * prints the screen's texts.
 */
package standin;

import android.app.Activity;

import com.example.administrator.zhongyi.activity.WelcomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        Activity welcome = host.start(WelcomeActivity.class);
        host.waitFor("the next screen", 30000, () -> host.current() != welcome);
        show(host);
    }

    static void show(Host host) throws Exception {
        Activity screen = host.current();
        File png = host.screenshot(new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
        System.out.print(host.texts());
        if (Host.toast() != null) {
            System.out.println("toast: " + Host.toast());
        }
    }
}
