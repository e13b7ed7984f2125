package com.chartboost.sdk;

/**
 * Stand-in for Chartboost's delegate: only the More Apps cache event.
 */
public abstract class ChartboostDelegate {
	public void didCacheMoreApps(String location) {
	}
}
