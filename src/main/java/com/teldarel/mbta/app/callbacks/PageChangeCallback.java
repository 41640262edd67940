package com.teldarel.mbta.app.callbacks;

import android.support.v4.app.Fragment;

/**
 * General callback interface used primarily to notify subscribers to change a page.
 *
 */
public interface PageChangeCallback {
	
	/**
	 * Change to a destination fragment.
	 * @param titleExtension - Text used to extend the title of the destination page
	 * @param destinationFragment - The destination page you want to move to
	 */
	void changeToPage(String titleExtension, Fragment destinationFragment);
}
