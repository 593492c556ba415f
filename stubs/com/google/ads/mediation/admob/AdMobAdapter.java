// Stand-in for the ad service's adapter: the class that a request's extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
