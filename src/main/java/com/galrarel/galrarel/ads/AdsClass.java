/*
 * Decides when to show an ad from a server-supplied list. Each counted event raises
 * Config.AdMobEventCount and eventClick. Once eventClick passes nextClick, the entry at adPos in
 * Config.adsJsonArray is reported to the tracker, opened in WebActivity, and supplies the next
 * threshold. The static fields keep the rotation going across every caller.
 */
package com.galrarel.galrarel.ads;

import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galrarel.galrarel.Volley.VolleySingleton;
import com.galrarel.galrarel.activity.Config;
import com.galrarel.galrarel.activity.CreateRequestClass;
import com.galrarel.galrarel.activity.WebActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsClass {
	private final static String TAG = "AdsClass";
	/**
	 * With nextClick at 4 and eventClick starting at 0, the first ad can show on a context call
	 * once eventClick reaches 5.
	 */
	public static int eventClick, adPos, nextClick = 4;
	
	public static void saveAdCount(Context activityContext){
		
		Config.AdMobEventCount++;
		eventClick++;
		if(eventClick > nextClick)
		{
			try {
				// Wraps to the first entry when adPos is at or past the end of the list.
				if(adPos >= Config.adsJsonArray.length())
					adPos = 0;
				// The tracking request goes out before the URLs are read. If any key is missing,
				// the catch skips that entry, so the next call shows the one after it.
				AdTracking(activityContext,Config.adsJsonArray.getJSONObject(adPos).getString("id"),"2");
			String url = Config.adsJsonArray.getJSONObject(adPos).getString("url");
			String clickUrl = Config.adsJsonArray.getJSONObject(adPos).getString("clickurl");
			 nextClick = Config.adsJsonArray.getJSONObject(adPos).getInt("next");
			showAd(activityContext, url, clickUrl);
            adPos++;
			// The counter resets only on this path; the catch leaves eventClick as it was.
			eventClick=0;
			} catch (Exception e) {
				adPos++;
			}
		}
	}
	
/**
 * Counts the event without checking the threshold, so the next context call may show an ad at
 * once.
 */
public static void saveAdCount(){
	
		Config.AdMobEventCount++;
		eventClick++;
		
			
		}
	/**
	 * Posts request code 201 with the student id, ad id and type to AppAdtracker; the reply is
	 * read but drives nothing.
	 */
	private static void AdTracking(final Context activityContext,final String adId,final String type) {
	
		String urlJsonObj = Config.GetUrl() + "AppAdtracker";

		Map<String, String> jsonValues = CreateRequestClass.CreateRequest("201", Config.studentId);
		jsonValues.put("adid", adId);
		jsonValues.put("TYPE", type);

		JSONObject jsonObj = new JSONObject(jsonValues);
			
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, urlJsonObj, jsonObj, new Response.Listener<JSONObject>() {
		
			
			@Override
			public void onResponse(JSONObject response) {

				try {
					response.getInt("code");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		req.setTag(TAG);
		req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(activityContext.getApplicationContext()).addToRequestQueue(req);

}
	public static void showAd(Context activityContext, String url, String clickUrl) {
		Intent intent = new Intent(activityContext, WebActivity.class);
		intent.putExtra("Url", url);
		intent.putExtra("adClickUrl", clickUrl);
		activityContext.startActivity(intent);
	}
}
