// Stand-in for the ad service's Ad: there is no ad network here (see NativeAd).
package com.facebook.ads;

public interface Ad {
}
