/*
 * Counts events in static fields and, once eventClick passes nextClick, moves adPos through
 * Config.adsJsonArray and takes that entry's "next" value as the new threshold, without showing
 * anything.
 */
package com.galrarel.galrarel.ads;

import android.content.Context;

import com.galrarel.galrarel.activity.Config;

public class AdMobClass {
	private final static String TAG = "AdsClass";
	public static int eventClick, adPos, nextClick = 4;
	
	public static void saveAdCount(Context activityContext){
		
		eventClick++;
		
		if(eventClick > nextClick)
		{
			try {
				if(adPos == Config.adsJsonArray.length())
					adPos = 0;
			
			nextClick = Config.adsJsonArray.getJSONObject(adPos).getInt("next");
            adPos++;
			eventClick=0;
			} catch (Exception e) {
			}
		}
	}
	
public static void saveAdCount(){
		
		eventClick++;
		
		
	}
}
