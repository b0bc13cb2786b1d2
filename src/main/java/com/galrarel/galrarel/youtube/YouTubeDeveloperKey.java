package com.galrarel.galrarel.youtube;

public class YouTubeDeveloperKey {
	/**
	 * Compile-time constant, so callers inline it; recompile them after changing.
	 */
	public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY"; // YOU'VE GOT TO PUT YOUR DEVELOPER KEY HERE
}
