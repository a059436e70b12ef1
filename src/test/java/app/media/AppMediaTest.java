/*
 * Robolectric checks of AppEnvironment's value providers and of SdkMonitorReporter. The first test
 * calls the providers directly, then inspects the files directory and preferences they touch. The
 * second feeds the reporter events around initMonitor and counts what reaches the SDKMonitor
 * instance for the configured sdk_aid.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppMediaTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        com.ss.union.sdk.base.AppContext.init(context);
    }

    @Test
    public void environmentProvidersGiveTheAppsValuesAndKeepAPutValue() {
        assertEquals(context.getPackageName(), new AppEnvironment.PackageNameProvider().provide(null, null));
        assertEquals(new File(context.getFilesDir(), ".msdata").getAbsolutePath(), new AppEnvironment.DataDirProvider().provide(null, null));
        // DataDirProvider creates the .msdata directory as well as returning its path.
        assertTrue(new File(context.getFilesDir(), ".msdata").isDirectory());
        // PutValueProvider stores its pair in the AppEnvironment.PREFS preferences and reports
        // TRUE; with a null value it reports FALSE.
        assertEquals(Boolean.TRUE, new AppEnvironment.PutValueProvider().provide("channel", "store"));
        assertEquals("store", context.getSharedPreferences(AppEnvironment.PREFS, 0).getString("channel", null));
        assertEquals(Boolean.FALSE, new AppEnvironment.PutValueProvider().provide("channel", null));
    }

    @Test
    public void monitorReporterSendsItsEventsOnceInitialised() throws Exception {
        SdkMonitorReporter reporter = new SdkMonitorReporter();
        // Sent before initMonitor, so it must not appear among the reported events.
        reporter.monitorEvent("before_init", new JSONObject().put("a", 1), new JSONObject(), null);
        String config = "{\"sdk_aid\":\"4321\",\"host_aid\":\"99\",\"oversea\":false,"
                + "\"configURLs\":[\"http://127.0.0.1/config\"],\"reportURLs\":[\"http://127.0.0.1/report\"]}";
        assertTrue(reporter.initMonitor(config));
        // Two events and one API error follow init, yet only two reports arrive. play is at index
        // 0 and the error, with status 500, is at index 1; the event with an empty category and
        // metric is not reported.
        reporter.monitorEvent("empty", new JSONObject(), new JSONObject(), null);
        reporter.monitorEvent("play", new JSONObject().put("scene", "menu"), new JSONObject().put("cost", 12), null);
        reporter.monitorApiError(1L, 2L, "http://127.0.0.1/api", "127.0.0.1", "t", 500);

        SDKMonitor monitor = SDKMonitorUtils.getInstance("4321");
        assertEquals(2, monitor.reported.size());
        JSONObject event = monitor.reported.get(0);
        assertEquals("play", event.getString("name"));
        assertEquals("menu", event.getJSONObject("category").getString("scene"));
        assertEquals("99", event.getJSONObject("common").getString("host_aid"));
        // The config's oversea false comes back in common as the string 0, and host_aid comes back
        // as given.
        assertEquals("0", event.getJSONObject("common").getString("oversea"));
        assertEquals(500, monitor.reported.get(1).getInt("status"));

        // initMonitor returns false for empty URL lists, for text that is not JSON, and when
        // reportURLs is missing, even after an earlier successful init.
        assertEquals(false, reporter.initMonitor("{\"sdk_aid\":\"1\",\"host_aid\":\"2\",\"configURLs\":[],\"reportURLs\":[]}"));
        assertEquals(false, reporter.initMonitor("not json"));
        assertEquals(false, reporter.initMonitor("{\"sdk_aid\":\"1\",\"host_aid\":\"2\",\"configURLs\":[\"http://127.0.0.1/config\"]}"));
    }
}
