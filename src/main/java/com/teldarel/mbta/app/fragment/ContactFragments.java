package com.teldarel.mbta.app.fragment;

/**
 * Enum to set the fragment class for all the tabs
 */
public enum ContactFragments {
	
	FOUND(FoundSomethingFragment.class),
	LOST(LostSomethingFragment.class),
	FEEDBACK(FeedbackFragment.class),
	CALL(FoundSomethingFragment.class);
	
	/**
	 * Fragment class created for the tab; raw Class with no type bound.
	 */
	public final Class frag;
	
	ContactFragments(final Class frag) {
		this.frag = frag;
	}
}
