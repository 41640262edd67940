package com.teldarel.mbta.app.callbacks;

/**
 * Callback used to have activity notify user with an icon whether live data is available or
 * not.
 *
 */
public interface LiveDataCallback {
	
	// Use cloud icon to denote there is live data available
	void showLiveDataIcon();
	
	// Use striked-out cloud icon to denote there is NO live data available
	void showNoDataIcon();

}
