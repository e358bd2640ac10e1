// Stand-in for the ad service's AdError: there is no ad network here, so no error is ever made.
package com.facebook.ads;

public class AdError {
}
