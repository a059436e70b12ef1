/*
 * Forwards API error, SLA and custom event reports to an SDKMonitor that initMonitor creates from
 * a JSON config. Until initMonitor succeeds the monitor is null, and every report call returns
 * without doing anything. initMonitor registers the config and report URLs under sdk_aid, then
 * initializes the monitor with the remaining config and a common-parameter callback. It then
 * fetches the instance and flushes it.
 */
package app.media;

import android.content.Context;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkMonitorReporter extends MonitorBase
{
	/**
	 * Stays null until initMonitor reaches its final steps; all three report methods check it
	 * first.
	 */
	private SDKMonitor sdkMonitor;
			
    @Override
    public final void monitorApiError(long startTime, long duration, String url, String ip, String traceCode, int status)
    {
        if (sdkMonitor == null) return;
        sdkMonitor.monitorApiError(startTime, duration, url, ip, traceCode, status, null);
    }

    @Override
    public final void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra)
    {
        if (sdkMonitor == null) return;
        // An event whose category and metric are both empty is dropped, even if extra has content.
        if (category.length() > 0 || metric.length() > 0) {
            sdkMonitor.monitorEvent(serviceName, category, metric, extra);
        }
    }

    @Override
    public final void monitorSla(long startTime, long duration, String url, String ip, String traceCode, int status)
    {
        if (sdkMonitor == null) return;
        sdkMonitor.monitorSLA(startTime, duration, url, ip, traceCode, status, null);
    }

    /**
     * A null or unparsable config, a missing aid or URL list, or an empty URL list, returns false
     * before anything is initialized.
     */
    @Override
    public final boolean initMonitor(String config)
    {
	    // The shared Context is passed unchanged to SDKMonitorUtils.initMonitor below.
	    Context context = AppContext.getInstance().context;
		JSONObject configJson = null;
	    if (config != null)
	    {
	        try
	        {
	            configJson = new JSONObject(config);
	        }
	        catch (JSONException e)
	        {
	            // A parse error is logged and leaves configJson null, so the method returns false.
	            e.printStackTrace();
	        }
	    }
		
	    if (configJson == null)
	    {
	        return false;
	    }
		else
		{
			String sdk_aid = null;
			String host_aid = null;
		    try
		    {
		        sdk_aid = configJson.getString("sdk_aid");
		        host_aid = configJson.getString("host_aid");
			    List<String> configUrls = new ArrayList();
				List<String> reportUrls = new ArrayList();
				JSONArray configUrlArray = configJson.getJSONArray("configURLs");
				JSONArray reportUrlArray = configJson.getJSONArray("reportURLs");
			
		        for (int i = 0; i < configUrlArray.length(); ++i)
		        {
		            configUrls.add(configUrlArray.getString(i));
		        }

		        for (int i = 0; i < reportUrlArray.length(); ++i)
		        {
		            reportUrls.add(reportUrlArray.getString(i));
		        }

		        if (configUrls.size() <= 0 || reportUrls.size() <= 0)
		        {
		            return false;
		        }

		        // URLs are registered under sdk_aid before initMonitor, which runs later with the
		        // same id.
		        SDKMonitorUtils.setConfigUrl(sdk_aid, configUrls);
		        SDKMonitorUtils.setDefaultReportUrl(sdk_aid, reportUrls);
		    }
		    catch (JSONException e)
		    {
		       e.printStackTrace();
		       return false;
		    }

		    // The URL arrays are removed, so the object passed as config, and later read for
		    // common parameters, holds only the remaining keys.
		    configJson.remove("configURLs");
		    configJson.remove("reportURLs");
		    final JSONObject commonJson = configJson;
		    final String commonHostAid = host_aid;
	        SDKMonitorUtils.initMonitor(context, sdk_aid, configJson, new SDKMonitor.IGetExtendParams()
		    {
            	@Override
	            public final Map<String, String> getCommonParams()
		        {
		            Map<String, String> commonParams = new HashMap();
		            try
		            {
		                // oversea must be a boolean; if it is missing or of another type, the
		                // error is logged and the key is left out.
		                commonParams.put("oversea", commonJson.getBoolean("oversea") ? "1" : "0");
		            }
		            catch (JSONException e)
		            {
		                e.printStackTrace();
		            }

		            // host_aid is always put.
		            commonParams.put("host_aid", commonHostAid);
		            return commonParams;
		        }

	            @Override
	            public final String getSessionId()
	            {
						// No session id is supplied.
						return null;
	  	        }
		    });
			
		    // getInstance is called after initMonitor with the same sdk_aid. Assigning the field
		    // enables the report methods, and flushBuffer and flushReport are each called once
		    // before returning true.
		    sdkMonitor = SDKMonitorUtils.getInstance(sdk_aid);
			sdkMonitor.flushBuffer();
	        sdkMonitor.flushReport();
		    return true;
		}
    }
}
