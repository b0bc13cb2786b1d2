/*
 * Process-wide static store of device, app and student details, along with shared helpers for the
 * server URL, error dialogs, title styling, analytics and YouTube links. setInformation fills the
 * static fields from system APIs and from the "Setting" and "Settings" shared preferences. Other
 * classes then read those fields directly; for example, CreateRequestClass copies them into
 * request parameters. insertStudentData writes a student row to the local database and updates the
 * ad-related statics from the same server object. The fields are plain mutable statics, so they
 * hold the last value written in this process and return to their initial values when the process
 * restarts.
 */
package com.galrarel.galrarel.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galrarel.galrarel.AnalyticsApplication;
import com.galrarel.galrarel.R;
import com.galrarel.galrarel.util.AlertBoxUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {


	public static String latitude = "";
	public static String longitude = "";
	public static String manufacture="";
	public static String model= "";
	public static String ip = "";
	public static String deviceId = "";
	public static String version = "1.0.0";
	public static String deviceVersion = "";
	/**
	 * Empty until setInformation sets it, which screens use as the sign that the statics still
	 * need loading.
	 */
	public static String mode = "";
	public static String appVersion= "" ;
	public static String buttonEventUrl = "";
	public static String buttonName = "";
	public static String location = "";
	/**
	 * Starts at "0" here, but setInformation replaces it with the stored value, or with "" when
	 * nothing is stored; scid and studentId behave the same way.
	 */
	public static String schoolId = "0";
	public static String scid = "0";
	public static String admissionNumber = "";
	public static String fName = "";
	public static String studentId = "0";
	public static String YOUTUBE_API_KEY = "";
	public static String updateRequired = "";
	public static String updateMsg = "";
	public static String updateRequiredMessage = "";
	public static String RId = "";
	/**
	 * Starts at 800 here, but setInformation uses 400 when the preference is missing.
	 */
	public static int screenDisplayHeight =  800;
	public static boolean isbanner = true;
	public static int AdMobEventCount;
	/**
	 * intads and AdMobEventCount both get the server's "intads" value in insertStudentData.
	 */
	public static int intads;
	/**
	 * Null until a server object containing "adv" has been processed.
	 */
	public static JSONArray adsJsonArray;

	public static String GetUrl()
	{
		// The system property school.api, when set, points the app at another server.
		return System.getProperty("school.api", "https://school-app.example/api/");
	}

	public static void setInformation(Context context)
	{

		deviceVersion = Build.VERSION.RELEASE;

		//Get device id
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Setting mode to a non-empty value marks the statics as loaded for this process.
		mode = "1";

		//Get App version
		try {
			// If the package lookup fails, appVersion keeps its previous value, while version
			// below falls back to "".
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(getLocalAddress() != null)
		{
			ip = getLocalAddress().toString();
			// InetAddress.toString puts a "/" between the host name and the address, and removing
			// it leaves the bare address text.
			ip = ip.replace("/", "");
		}
		else{
			ip = "";
		}

		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			version = "";
		}

		model = getDeviceName();
		manufacture = getManufacturerName();

		/*Setting preference*/
		SharedPreferences setting = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);

		// Two preference files are read, "Setting" and "Settings", so each key must be read from
		// the file it was written to. updateRequired defaults to "1" when nothing is stored.
		updateMsg = setting.getString("updateMsg", "");
		updateRequired = setting.getString("updateRequired", "1");
		updateRequiredMessage = setting.getString("updateRequiredMessage", "");
		RId = setting.getString("RId", "");


		SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		screenDisplayHeight = settings.getInt("screenDisplayHeight", 400);
		studentId = settings.getString("studentId", "");
		schoolId = settings.getString("schoolId", "");
		scid = settings.getString("scid", "");
		// The key is read as "adminssionNo", the same spelling insertStudentData uses for its
		// database column, so the stored value must use that exact key.
		admissionNumber = settings.getString("adminssionNo", "");
		latitude = settings.getString("latitude", "");
		longitude = settings.getString("longitude", "");
		location = settings.getString("location", "");

	}



	/**
	 * Example: manufacturer "abc" and model "Z9" give "Abc-Z9", while model "abc Z9", which starts
	 * with the manufacturer, gives "Abc Z9".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + "-" + model;
		}
	}

	public static String getManufacturerName()
	{
		return Build.MANUFACTURER;
	}

	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6. It returns null when none is found or when listing the interfaces throws
	 * SocketException.
	 */
	private static InetAddress getLocalAddress(){
		try {

			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress;

					}

				}

			}
		} catch (SocketException ex) {

			Log.e("Config", ex.toString());
		}
		return null;
	}

	private static String capitalize(String s) {
		// Null or empty input gives "", and only the first character is uppercased.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Builds a row from the server object. Any missing required key throws, and the method then
	 * closes the database and returns false. The same object also sets the banner and interstitial
	 * ad statics, so a missing "isbanner" or "intads" also stops the row from being saved.
	 */
	public static boolean insertStudentData(Context context, JSONObject obj, String schoolId, String adminNumber, boolean isNewStudent)
	{
		DatabaseHelper handler = new DatabaseHelper(context);
		handler.openDataBaseForWrite();
		boolean success;

		try{

			ContentValues values = new ContentValues();
			values.put("sectionId", obj.getString("sectionId"));
			values.put("classId", obj.getString("classId"));
			values.put("studentId", obj.getString("studentId"));
			values.put("sectionName", obj.getString("sectionName"));
			values.put("className", obj.getString("className"));
			values.put("lName", obj.getString("lName"));
			values.put("fName", obj.getString("fName"));
			values.put("schoolId", schoolId);
			values.put("adminssionNo", adminNumber);
			values.put("profileImage", obj.getString("profileimage"));
			values.put("alert", obj.getString("alert"));
			values.put("address", obj.getString("address"));
			values.put("email", obj.getString("email"));
			values.put("phone", obj.getString("phone"));
			values.put("scid", obj.getString("scid"));

			if(obj.has("images")){

				JSONArray array = obj.getJSONArray("images");
				// The three image and click URLs are stored only when exactly three images arrive;
				// any other count leaves those columns out of the row.
				if(array.length() == 3){

					//insert array
					values.put("image1", array.getJSONObject(0).getString("url"));
					values.put("image2", array.getJSONObject(1).getString("url"));
					values.put("image3", array.getJSONObject(2).getString("url"));

					//urls
					values.put("imageClickUrl1", array.getJSONObject(0).getString("clickurl"));
					values.put("imageClickUrl2", array.getJSONObject(1).getString("clickurl"));
					values.put("imageClickUrl3", array.getJSONObject(2).getString("clickurl"));
				}
			}

			//Google adMobs
			if(obj.has("adv")) {
				// When "adv" is absent, the array from an earlier call is kept.
				adsJsonArray = obj.getJSONArray("adv");
			}
			Config.isbanner = obj.getBoolean("isbanner");
			intads = obj.getInt("intads");
			AdMobEventCount = intads;

			if(isNewStudent){
				success = handler.insertData("StudentTable", values);
			}
			else{
				// This update uses the Config.studentId static, not the studentId inside obj.
				success = handler.updateTable(values, studentId);
			}

			handler.close();
			return success;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The database is closed on the failure path as well as on the success path.
			handler.close();
			return false;
		}
	}

	public static void showJsonError(final Context context, VolleyError error, final boolean isGoBack)
	{
		final AlertBoxUtil alertBoxUtil = new AlertBoxUtil();

		String title = "";
		String message = "";
		// Timeouts and lost connections share the no-network strings. Any error type not listed
		// here shows a dialog with an empty title and message.
		if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			title = context.getResources().getString(R.string.no_network_title);
			message = context.getResources().getString(R.string.no_network_msg);
		} else if (error instanceof AuthFailureError) {
			title = "Some Error";
			message = "Please try again later";
		} else if (error instanceof ServerError) {
			title = "Server Error";
			message = "Please try again later";
		} else if (error instanceof ParseError) {
			title = "Data Error";
			message = "Please try again later";
		} else {
			title = "";
			message = "";
		}

		alertBoxUtil.confirmationAlert(context, title, message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGoBack) {
					((Activity) context).onBackPressed();
				}
				alertBoxUtil.release();
			}
		});
	}

	public static SpannableString titleText(Context context, String title)
	{
		//setting custom typeface
		SpannableString s = new SpannableString(title);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Abadi MT Condensed Bold.ttf");
		CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", tf);
		// SPAN_EXCLUSIVE_INCLUSIVE covers the whole title and also stretches over text appended at
		// its end. The font is loaded from assets on every call.
		s.setSpan(typefaceSpan, 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return s;
	}

	//Google Analytics
	//For screen view Hit
	public static void setGAScreenName(Context context, String className, boolean isStartSession)
	{
		// context must be an Activity whose application is AnalyticsApplication; otherwise this
		// cast throws.
		Tracker mTracker = ((AnalyticsApplication) ((Activity)context).getApplication()).getDefaultTracker();
		mTracker.setScreenName(className);

		if(isStartSession)
		{
			// Passing true marks this screen view as the start of a new session.
			mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
		}
		else
		{
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		// Each screen view is also logged to Firebase.
		setFirebaseScreenName(context, className);
	}

	//For Screen View
	public static void setFirebaseScreenName(Context context, String screenName)
	{
		Bundle params = new Bundle();
		// Screen views are sent as VIEW_ITEM events with the category "screen" and the screen name
		// as the item.
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
	}

	//For Event Hit
	private static void firebaseEventFired(Context context, String category, String action, String label, String value)
	{
		Bundle params = new Bundle();
		params.putString("Categoty", category);
		params.putString("Action", action);
		params.putString("Label", label);
		// The value key is left out when the value is null or empty; setGAEvent always passes "",
		// so its events never carry one.
		if(value != null && !value.isEmpty()) {
			params.putString("Value", value);
		}

		String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		// The user id is set to the device's ANDROID_ID before each event.
		mFirebaseAnalytics.setUserId(android_id);
		mFirebaseAnalytics.logEvent("event", params);
	}


	public static void setGAEvent(final Context context, String category, String action, String label)
	{
		// Any exception, including a failed Activity cast, is caught and ignored. A failure in the
		// Firebase step therefore also skips the tracker hit.
		try{
			firebaseEventFired(context, category, action, label, "");

			//Google
			Tracker mTracker = ((AnalyticsApplication) ((Activity)context).getApplication()).getDefaultTracker();

			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label);

			mTracker.send(builder.build());
		}
		catch (Exception e)
		{

		}

	}


	public static String getYoutubeId (String youtubeUrl)
	{
		// Matches youtube.com or youtube-nocookie.com watch, embed and "v" paths, plus youtu.be
		// short links, ignoring case. It captures the 11 letters, digits, "_" or "-" that follow;
		// input with no match returns "".
		String compiledPattern = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";
		Pattern pattern = Pattern.compile(compiledPattern , Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(youtubeUrl);

		if(matcher.find()){
			return matcher.group(1);
		}
		else{
			return "";
		}
	}

	public static String getYoutubeThumbnail(String videoId)
	{
		// The id is not checked, so an empty id yields a path with an empty segment.
		return "http://img.youtube.com/vi/" + videoId + "/0.jpg";
	}
}
