package com.galteza.poacher2013.SlideTabLibrary;

import android.support.v4.view.ViewPager;

/**
 * Being a page change listener lets an implementation get the pager's scroll and selection events
 * itself; setOnPageChangeListener sets where they are passed on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a view pager.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a view pager.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 * 
	 * This must be used if you need to set the page before the views are drawn on screen
	 * (e.g., default start page).
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();
}
