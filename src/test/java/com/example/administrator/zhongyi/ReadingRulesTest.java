/*
 * Checks the display rules of the two history list adapters and the request signing directly,
 * without the server or a login. Each adapter is given made-up readings and asked for row views,
 * and each row's colours and labels are compared with the level that reading should get. The
 * signing check builds a GET query through Params and looks for a fixed sign value in it.
 */
package com.example.administrator.zhongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.administrator.zhongyi.adapter.ChartBPAllAdapter;
import com.example.administrator.zhongyi.adapter.ChartBSAllAdapter;
import com.example.administrator.zhongyi.entity.BloodGloodData;
import com.example.administrator.zhongyi.util.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one blood pressure row with the keys ChartBPAllAdapter reads; the time holds date and
     * time split by a newline, and the pulse is fixed at 70.
     */
    private static HashMap<String, String> pressure(String high, String low) {
        HashMap<String, String> item = new HashMap<>();
        item.put("key_time", "2026-12-16\n08:00:00");
        item.put("key_high", high);
        item.put("key_low", low);
        item.put("key_bpm", "70");
        return item;
    }

    private static TextView child(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void bloodPressureListColoursEachReadingByItsLevel() {
        // Each pair lifts one value into a higher band: 135 systolic gives bright green, 95
        // diastolic dark green, 165 systolic red and 112 diastolic dark red, while 120/80 and the
        // all-zero reading keep the main text colour.
        String[][] readings = {{"120", "80"}, {"135", "80"}, {"120", "95"}, {"165", "80"}, {"120", "112"}, {"0", "0"}};
        // Pulse text is coloured the same as the systolic text for every reading.
        int[] colours = {context.getResources().getColor(R.color.main_text), Color.rgb(0, 255, 0), Color.rgb(0, 128, 0),
                Color.rgb(225, 0, 0), Color.rgb(128, 0, 0), context.getResources().getColor(R.color.main_text)};
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String[] r : readings) {
            list.add(pressure(r[0], r[1]));
        }
        ChartBPAllAdapter adapter = new ChartBPAllAdapter(context, list);
        // The previous row is passed back as convertView, so the colour must be set again on each
        // reused row, not only on fresh ones.
        View row = null;
        for (int i = 0; i < readings.length; i++) {
            row = adapter.getView(i, row, new FrameLayout(context));
            assertEquals("reading " + i, colours[i], child(row, R.id.tv_high).getCurrentTextColor());
            assertEquals("reading " + i, colours[i], child(row, R.id.tv_bpm).getCurrentTextColor());
        }
        // The all-zero reading, the last one, shows dashes in place of the number.
        assertEquals("--", child(row, R.id.tv_high).getText().toString());
    }

    @Test
    public void glucoseListJudgesBeforeAndAfterMealsByTheirOwnRanges() {
        // Timetype 0 is before a meal and 1 after; before meals 3.89 to 6.1 is normal and after
        // meals 3.89 to 7.8, both ends included, so 3.8 is low while 6.2 and 7.9 are high.
        String[][] readings = {{"0", "3.89", "正常"}, {"0", "6.1", "正常"}, {"0", "3.8", "偏低"}, {"0", "6.2", "偏高"},
                {"1", "3.89", "正常"}, {"1", "7.8", "正常"}, {"1", "3.8", "偏低"}, {"1", "7.9", "偏高"}};
        List<BloodGloodData> list = new ArrayList<>();
        for (String[] r : readings) {
            BloodGloodData data = new BloodGloodData();
            data.setTimetype(r[0]);
            data.setBloodglucose(r[1]);
            data.setBg_measure_time("2026-12-16 08:00:00");
            list.add(data);
        }
        ChartBSAllAdapter adapter = new ChartBSAllAdapter(context, list);
        for (int i = 0; i < readings.length; i++) {
            View row = adapter.getView(i, null, new FrameLayout(context));
            assertEquals(readings[i][1], readings[i][2], child(row, R.id.tv_state).getText().toString());
            assertEquals(readings[i][0].equals("0") ? "餐前" : "餐后", child(row, R.id.tv_afterOrBefore).getText().toString());
        }
        // A high before-meal reading, 6.2, has its value drawn in red.
        View high = adapter.getView(3, null, new FrameLayout(context));
        assertEquals(Color.RED, child(high, R.id.tv_data).getCurrentTextColor());
    }

    @Test
    public void everyRequestIsSignedOverItsSortedParameters() {
        String url = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
        // The parameters are added out of name order and page is an int, so the sign only matches
        // if the values are sorted and stringified as the existing comment describes.
        String query = Params.getParams(context, "GET", url).put("useraccount", "138").put("action", "login")
                .put("page", 2).commit().toString();
        // MD5 of "GET" + url + the parameters sorted by name + "YINHE"
        assertTrue(query, query.contains("sign=57049778e44a0b9bb5ed007cad899051"));
    }
}
