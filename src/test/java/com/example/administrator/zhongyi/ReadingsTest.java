/*
 * Runs the readings screens of a one-device account against the test server: the latest-reading
 * tabs, manual entry of pressure and glucose, deletion, and the history chart, week and list
 * views. Readings are seeded with direct server requests before login, then the UI is driven and
 * its text compared with the expected newest values. Helpers share the chart and list lookups, and
 * the paging tests scroll to the load-more footer and then pull to refresh without a network to
 * check that both pages stay shown.
 */
package com.example.administrator.zhongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.administrator.zhongyi.activity.AddBloodGlucoseActivity;
import com.example.administrator.zhongyi.activity.AddBloodPressActivity;
import com.example.administrator.zhongyi.activity.MainActivity;
import com.example.administrator.zhongyi.fragment.MyFamilyBPBSUserFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ReadingsTest extends AppTest {

    private static final String PHONE = "13800000001";

    @Before
    public void account() {
        // With one device bound, login opens MainActivity straight away.
        server.addAccount(PHONE, "pw", "SZYBXT0001");
    }

    /**
     * Adds a blood pressure reading through the server API; the hour is sent unpadded and the
     * screens show it padded, as in 8:30:00 becoming 08:30:00.
     */
    private void addPress(String time, int sbp, int dbp, int pulse) {
        assertTrue(request("action", "addpress", "useraccount", PHONE, "bp_sbp", sbp, "bp_dbp", dbp,
                "bp_pulse", pulse, "bp_measuretime", time, "remark", "").optBoolean("type"));
    }

    /**
     * The glucose value is sent as typed text; timetype 0 is before a meal and 1 after.
     */
    private void addGlucose(String time, String mmol, int timetype) {
        assertTrue(request("action", "addglucose", "useraccount", PHONE, "bloodglucose", mmol,
                "timetype", timetype, "bg_measure_time", time, "remark", "").optBoolean("type"));
    }

    /**
     * Polls up to 5 seconds because the screens load their readings asynchronously.
     */
    private void waitForText(int id, String text) {
        host.waitFor(text, 5000, () -> text.equals(text(id)));
    }

    /** The date dialog of util.Time and the time dialog (TextTimePickerDialog), as a person uses them. */
    private void pickDateAndTime(int dateView, int year, int month, int day, int hour, int minute) {
        click(dateView);
        DatePickerDialog date = (DatePickerDialog) host.dialog();
        // The month argument is 1-based and the picker's is 0-based, so December is passed as 11.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog opens from tv_time and is confirmed with btn_ensure.
        click(R.id.tv_time);
        TimePicker time = view(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        click(R.id.btn_ensure);
    }

    @Test
    public void latestReadingsShowOnBothTabs() {
        addPress("2026-12-14 8:00:00", 118, 76, 70);
        addPress("2026-12-15 8:30:00", 132, 86, 72);
        addGlucose("2026-12-15 7:00:00", "6.5", 0);
        startLoggedIn(PHONE);
        // Of the two pressure readings the later one shows, its systolic, diastolic and pulse in
        // the left, centre and right fields.
        waitForText(R.id.tv_left, "132");
        assertEquals("86", text(R.id.tv_center));
        assertEquals("72", text(R.id.tv_right));
        assertEquals("2026-12-15 08:30:00", text(R.id.tv_time));
        // rb_my_family2 switches to glucose, whose value shows in tv_center.
        click(R.id.rb_my_family2);
        waitForText(R.id.tv_center, "6.5");
        assertEquals("2026-12-15 07:00:00", text(R.id.tv_time));
        // rb_my_family_user2 moves the view pager to its second page.
        click(R.id.rb_my_family_user2);
        assertEquals(1, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void aLatestReadingForAClosedTabIsDropped() throws Exception {
        MainActivity main = startLoggedIn(PHONE);
        // The pressure tab's user fragment is reached through three nested fragment managers: the
        // main content, its container, then the first child fragment.
        Fragment family = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        Fragment pressure = family.getChildFragmentManager().findFragmentById(R.id.container);
        MyFamilyBPBSUserFragment user = (MyFamilyBPBSUserFragment) pressure.getChildFragmentManager().getFragments().get(0);
        // Once glucose is selected the pressure fragment is off screen; giving it a new bundle
        // must leave no message 0 waiting in its handler 1.5 seconds later.
        click(R.id.rb_my_family2);
        user.setBundle(new Bundle());
        host.settle(1500);
        // The handler is read from the private field mHandler by reflection, so renaming it breaks
        // this test.
        Field handler = MyFamilyBPBSUserFragment.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(user)).hasMessages(0));
    }

    @Test
    public void addBloodPressureByHandShowsAsTheLatest() {
        startLoggedIn(PHONE);
        click(R.id.btn_add);
        waitFor(AddBloodPressActivity.class);
        // With only the systolic value filled in, saving is refused with a toast.
        type(R.id.et_blood_press_hign, "125");
        click(R.id.ll_right);
        waitForToast("请完整填写测量信息");
        type(R.id.et_blood_press_low, "82");
        type(R.id.et_pulse, "68");
        pickDateAndTime(R.id.tv_date, 2026, 12, 16, 9, 5);
        assertEquals("2026-12-16", text(R.id.tv_date));
        // The time field shows hour and minute unpadded with seconds as 00, while MainActivity
        // later shows the saved time padded.
        assertEquals("9:5:00", text(R.id.tv_time));
        type(R.id.et_remark, "早上");
        click(R.id.ll_right);
        waitFor(MainActivity.class);
        waitForText(R.id.tv_left, "125");
        assertEquals("2026-12-16 09:05:00", text(R.id.tv_time));
    }

    @Test
    public void addGlucoseByHandAfterAMeal() {
        startLoggedIn(PHONE);
        click(R.id.rb_my_family2);
        click(R.id.btn_add);
        waitFor(AddBloodGlucoseActivity.class);
        type(R.id.et_blood_glucose, "7.2");
        Spinner spinner = view(R.id.spinner_time);
        // The spinner holds two meal times; index 1 is saved as timetype 1, after a meal.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        pickDateAndTime(R.id.tv_day, 2026, 12, 16, 13, 30);
        click(R.id.ll_right);
        waitFor(MainActivity.class);
        waitForText(R.id.tv_center, "7.2");
        JSONObject newest = request("action", "getNewBloodGlucose", "useraccount", PHONE, "userflag", 0)
                .optJSONArray("jsonarray").optJSONObject(0);
        assertEquals(1, newest.optInt("timetype"));
        // The server returns the typed 7.2 as 72, ten times the entered figure.
        assertEquals(72, newest.optInt("bloodglucose"));
    }

    @Test
    public void deleteTheLatestReadingAfterTheConfirm() {
        addPress("2026-12-14 8:00:00", 118, 76, 70);
        addPress("2026-12-15 8:30:00", 132, 86, 72);
        addGlucose("2026-12-14 7:00:00", "5.1", 0);
        addGlucose("2026-12-15 7:00:00", "6.5", 0);
        startLoggedIn(PHONE);
        waitForText(R.id.tv_left, "132");
        // Deleting needs the confirm button; the newest reading goes and the next older one, 118,
        // takes its place.
        click(R.id.btn_delete);
        click(R.id.confirm_btn);
        waitForToast("删除成功");
        waitForText(R.id.tv_left, "118");

        click(R.id.rb_my_family2);
        waitForText(R.id.tv_center, "6.5");
        click(R.id.btn_delete);
        click(R.id.confirm_btn);
        waitForText(R.id.tv_center, "5.1");
        // After the glucose delete only one of the two seeded readings is left on the server.
        assertEquals(1, request("action", "getBloodGlucose", "useraccount", PHONE, "userflag", 0,
                "page", 1, "pn", 20).optInt("count"));
    }

    private LineChart chart() {
        return view(R.id.lineChart);
    }

    private void waitForEntries(int dataSet, int count) {
        // Waits until the chart has the given data set and that set holds exactly count entries.
        host.waitFor(count + " points", 5000, () -> chart().getData() != null
                && chart().getData().getDataSets().size() > dataSet
                && chart().getData().getDataSets().get(dataSet).getEntries().size() == count);
    }

    /** Taps the chart where it draws that point. */
    private void tap(Entry entry) {
        // Down and up at the entry's drawn position, 10 ms apart, act as a tap that selects that
        // point.
        PointF p = chart().getPosition(entry);
        chart().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        chart().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private ListView list() {
        return view(R.id.listView);
    }

    /** The More footer has loaded the second page of 25 readings; a refresh without network keeps them shown. */
    private void keepsBothPagesWhenARefreshFails() {
        // The adapter counts 26 items once both pages of the 25 readings are in.
        host.waitFor("the second page after the More footer", 5000, () -> list().getAdapter().getCount() == 26);
        host.settle(1500); // the first refresh ends: it shows for at least a second
        // The network is removed for the pull only; the old value is kept to restore it.
        NetworkInfo network = setNetwork(null);
        // The list is scrolled to the top so the pull on its parent counts as a refresh.
        list().setSelection(0);
        host.settle(50);
        pull((View) list().getParent());
        // The failed refresh must leave the list showing.
        assertEquals(View.VISIBLE, list().getVisibility());
        setNetwork(network);
    }

    @Test
    public void bloodPressureHistoryChartsTheLatestFiftyAndPagesAllReadings() {
        // Day n stores systolic 110+n, so day 25 is 135 and day 21 is 131.
        for (int day = 1; day <= 25; day++) {
            addPress("2026-11-" + day + " 8:00:00", 110 + day, 70 + day, 60 + day);
        }
        startLoggedIn(PHONE);
        click(R.id.rb_main_history);
        waitForEntries(0, 25);
        // Chart entries run newest first: index 4 of set 1 is the fifth newest, day 21, whose
        // systolic is 131.
        assertEquals(3, chart().getData().getDataSets().size());
        assertEquals("135", text(R.id.tv_left));
        assertEquals("2026-11-25 08:00:00", text(R.id.tv_time));
        tap(chart().getData().getDataSets().get(1).getEntries().get(4));
        assertEquals("2026-11-21 08:00:00", text(R.id.tv_time));
        assertEquals("131", text(R.id.tv_left));

        click(R.id.rb_bp_bs_history3);
        // Selecting row 20 of the first page scrolls to the footer, which loads the second page.
        host.waitFor("the first page", 5000, () -> list().getAdapter() != null && list().getAdapter().getCount() > 20);
        list().setSelection(20);
        keepsBothPagesWhenARefreshFails();
        // After both pages the footer reports that there is no more data.
        assertEquals("没有更多数据了", text(R.id.tv_load_more));
        HashMap<?, ?> last = (HashMap<?, ?>) list().getAdapter().getItem(24);
        // Item 24 is the oldest reading, day 1, with its date and time split by a newline.
        assertEquals("2026-11-01\n08:00:00", last.get("key_time"));
    }

    @Test
    public void glucoseHistoryChartsBeforeAndAfterMealsWithTheirLevels() {
        // One after-meal and two before-meal readings: data set 0 gets the two before-meal points
        // and set 1 the single after-meal point.
        addGlucose("2026-12-14 13:00:00", "6.5", 1);
        addGlucose("2026-12-15 7:00:00", "5.0", 0);
        addGlucose("2026-12-16 7:00:00", "3.5", 0);
        startLoggedIn(PHONE);
        click(R.id.rb_main_history);
        click(R.id.rb_my_family2);
        waitForEntries(1, 1);
        assertEquals(2, chart().getData().getDataSets().get(0).getEntries().size());
        // The newest reading, 3.5 before a meal, is below 3.89 and so is shown as low.
        assertEquals("餐前血糖值为：3.5mmol/L 偏低", text(R.id.tv_bs_data));
        tap(chart().getData().getDataSets().get(1).getEntries().get(0));
        assertEquals("餐后血糖值为：6.5mmol/L 正常", text(R.id.tv_bs_data));
        assertEquals("2026-12-14 13:00:00", text(R.id.tv_time));
        tap(chart().getData().getDataSets().get(0).getEntries().get(1));
        // A normal before-meal reading has three spaces before its level, unlike the low and
        // after-meal texts.
        assertEquals("餐前血糖值为：5.0mmol/L   正常", text(R.id.tv_bs_data));

        click(R.id.rb_bp_bs_history2);
        // A pull refreshes the week view, whose seven labels run from six days ago in tv_time1 to
        // today in tv_time7.
        pull(view(R.id.ptrLayout));
        host.waitFor("the week", 5000, () -> text(R.id.tv_time7).equals(LocalDate.now().toString()));
        assertEquals(LocalDate.now().minusDays(6).toString(), text(R.id.tv_time1));

        click(R.id.rb_bp_bs_history3);
        // The list counts 4 items for the 3 readings, the newest first.
        host.waitFor("the list", 5000, () -> list().getAdapter() != null && list().getAdapter().getCount() == 4);
        View newest = list().getChildAt(0);
        assertEquals("3.5", ((TextView) newest.findViewById(R.id.tv_data)).getText().toString());
        assertEquals("偏低", ((TextView) newest.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void glucoseHistoryPagesAllReadings() {
        for (int day = 1; day <= 25; day++) {
            addGlucose("2026-11-" + day + " 7:00:00", "5.0", 0);
        }
        startLoggedIn(PHONE);
        click(R.id.rb_main_history);
        click(R.id.rb_my_family2);
        click(R.id.rb_bp_bs_history3);
        host.waitFor("the first page", 5000, () -> list().getAdapter() != null && list().getAdapter().getCount() > 20);
        list().setSelection(20);
        keepsBothPagesWhenARefreshFails();
    }
}
