/*
 * Builds the parameter map shared by server requests, taking the service and student ids from the
 * caller and the device, location, school and registration values from Config's statics at call
 * time. Each call returns a new mutable HashMap, so callers can add their own keys.
 */
package com.galrarel.galrarel.activity;

import java.util.HashMap;
import java.util.Map;

public class CreateRequestClass {
	
	public static Map<String, String> CreateRequest(String serviceId, String studentId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceid", serviceId);
		params.put("deviceid", Config.deviceId);
		params.put("mode", Config.mode);
		params.put("version", Config.version);
		params.put("ip", Config.ip);
		params.put("model", Config.model);
		params.put("deviceversion", Config.deviceVersion);
		params.put("manufacture", Config.manufacture);

		params.put("lat",Config.latitude);
		params.put("lon", Config.longitude);
		params.put("location",Config.location);
		
		params.put("schoolid", Config.schoolId);
		params.put("scid", Config.scid);
		
		// The student id comes from the argument; ChangePasswordActivity passes Config.studentId.
		params.put("studentid", studentId);
		
		params.put("regid", Config.RId);
		
		return params;
	}
}
