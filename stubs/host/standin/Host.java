/*
 * Stand-in for the device's activity manager, for the app run under Robolectric (its host): it
 * launches the activities that the app starts, pauses and resumes the ones below, finishes them,
 * hands results back (startActivityForResult), lets the app's clock and network run, and shows the
 * screen as text and as a PNG. Used by the start command and by the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class Host {

    /** An activity on the back stack, with who started it for a result. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry parent;
        final boolean forResult;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry parent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.parent = parent;
            this.forResult = forResult;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Intents that no activity of the app answers, such as installing an apk. */
    public final List<Intent> external = new ArrayList<>();

    public Activity start(Class<? extends Activity> activity) {
        launch(new Intent(RuntimeEnvironment.getApplication(), activity), null, false);
        settle(0);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the app's main thread, its clock and its network for at least ms milliseconds. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after timeoutMs. */
    public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + describe());
            }
            step();
        }
    }

    /** Runs the app until an activity of that class is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> activity, long timeoutMs) {
        waitFor(activity.getSimpleName(), timeoutMs, () -> activity.isInstance(current()));
        return (T) current();
    }

    private void step() {
        advance();
        follow();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Moves the clock 10 ms and runs what is due, a bounded number of tasks: one that posts itself
     * again (an animation step) goes on at the next step, after the clock has moved, as on a device.
     */
    private static void advance() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        for (int i = 0; i < 100 && due(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static boolean due() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return !next.isZero() && next.toMillis() <= SystemClock.uptimeMillis();
    }

    /**
     * Lets running animations end before an activity is started or finished: Robolectric's lifecycle
     * calls run the main thread without moving the clock, so an animation would never end there.
     */
    private static void quiesce() {
        for (int i = 0; i < 500 && due(); i++) {
            advance();
        }
    }

    /** Does what the activities asked for: start others, finish. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Entry e : new ArrayList<>(stack)) {
                ShadowActivity.IntentForResult next = shadowOf(e.controller.get()).getNextStartedActivityForResult();
                if (next != null) {
                    launch(next.intent, e, next.requestCode >= 0);
                    changed = true;
                }
            }
            for (Entry e : new ArrayList<>(stack)) {
                if (e.controller.get().isFinishing()) {
                    remove(e);
                    changed = true;
                }
            }
        }
    }

    private void launch(Intent intent, Entry parent, boolean forResult) {
        if (intent.getComponent() == null) {
            external.add(intent);
            return;
        }
        quiesce();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i) {
                        remove(stack.get(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, parent, forResult));
    }

    private void remove(Entry e) {
        quiesce();
        boolean wasTop = e.controller.get() == current();
        Activity activity = e.controller.get();
        if (!activity.isFinishing()) {
            activity.finish();
        }
        if (wasTop) {
            e.controller.pause().stop();
        }
        e.controller.destroy();
        stack.remove(e);
        if (e.forResult && stack.contains(e.parent)) {
            ShadowActivity child = shadowOf(activity);
            shadowOf(e.parent.controller.get()).receiveResult(e.intent, child.getResultCode(), child.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().start().resume().visible();
        }
    }

    /** The dialog on top of the screen, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A view of the dialog on top, else of the screen; fails if neither has it. */
    public View view(int id) {
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        if (v == null) {
            v = current().findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + current().getResources().getResourceName(id) + " on " + describe());
        }
        return v;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen's texts: every shown text and empty field's hint, one a line. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        collect(current().getWindow().getDecorView(), out);
        Dialog d = dialog();
        if (d != null) {
            out.append("-- dialog --\n");
            collect(d.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
                out.append(id).append(tv instanceof EditText ? "<" + text + ">" : text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen (and a dialog on it) into a PNG; needs @GraphicsMode(NATIVE). */
    public File screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private String describe() {
        StringBuilder s = new StringBuilder();
        for (Entry e : stack) {
            s.append(e.controller.get().getClass().getSimpleName()).append(' ');
        }
        return "[" + s.toString().trim() + "], toast " + toast();
    }
}
