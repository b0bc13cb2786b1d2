// Stand-in for the Facebook Audience Network SDK: the type of the ad passed to listeners (ads never fill).
package com.facebook.ads;

public interface Ad {
}
