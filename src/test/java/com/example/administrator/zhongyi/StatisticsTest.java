/*
 * Checks that page visits and events are recorded locally in the ut_stat_data file and uploaded to
 * the statistics server at the next start, and that records survive a failed upload. Records are
 * read straight from the file or from what the server received, and reduced to page names and type
 * codes for comparison.
 */
package com.example.administrator.zhongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.administrator.zhongyi.activity.LoginActivity;
import com.example.administrator.zhongyi.activity.RegisterActivity;
import com.example.administrator.zhongyi.activity.WelcomeActivity;
import com.tellatra.ut.stat.UTStatAgent;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class StatisticsTest extends AppTest {

    private static String records() throws Exception {
        // An empty string stands for a file not yet written.
        try (InputStream in = app().openFileInput("ut_stat_data")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return "";
        }
    }

    /** The records as "Page type;" in the order they were made. */
    private static String pages(List<String> records) {
        // Keeps the simple class name from the first field and the type code from the third, so
        // "a.b.LoginActivity,,se,..." becomes "LoginActivity se;".
        StringBuilder out = new StringBuilder();
        for (String r : records) {
            String[] fields = r.split(",");
            out.append(fields[0].substring(fields[0].lastIndexOf('.') + 1)).append(' ').append(fields[2]).append(';');
        }
        return out.toString();
    }

    @Test
    public void pagesOpenedAndLeftReachTheStatisticsServerAtTheNextStart() throws Exception {
        host.start(WelcomeActivity.class);
        waitFor(LoginActivity.class);
        click(R.id.tv_register);
        waitFor(RegisterActivity.class);
        click(R.id.tv_register_login);
        waitFor(LoginActivity.class);
        // Leaving RegisterActivity wrote an "se" record with an empty second field before any
        // upload.
        assertTrue(records().contains(RegisterActivity.class.getName() + ",,se,"));

        host.start(WelcomeActivity.class);
        // The second start uploads the stored records; the wait ends once the last expected record
        // has reached the server.
        host.waitFor("the upload", 5000, () -> pages(server.clicks()).contains("RegisterActivity se;"));
        assertTrue(pages(server.clicks()), pages(server.clicks()).startsWith("WelcomeActivity ss;"));
        assertTrue(pages(server.clicks()), pages(server.clicks())
                .contains("LoginActivity se;RegisterActivity ss;RegisterActivity se;LoginActivity ss;"));
    }

    @Test
    public void aFailedUploadWritesTheRecordsBack() throws Exception {
        // The report right is turned off on the server before the agent starts.
        server.setAppRights("zhongyi", new JSONObject().put("report", false));
        UTStatAgent.init(app());
        UTStatAgent.onEventOccurs("scan");
        String records = records();
        assertTrue(records.contains(",scan,c,"));
        // the app's main thread has not run yet: /init is answered, then the server goes away
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for /init to be served, then stops the server so the upload that
        // follows fails.
        while (!server.served().contains("/init") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        server.stop();
        waitForToast("初始化错误，请检查网络设置");
        // The rights from /init are applied: report is denied and a right the server never named
        // is allowed.
        assertFalse(UTStatAgent.isAllowed("report"));
        assertTrue(UTStatAgent.isAllowed("other"));
        // The failed upload writes the records back, leaving the file exactly as before.
        assertEquals(records, records());
    }
}
