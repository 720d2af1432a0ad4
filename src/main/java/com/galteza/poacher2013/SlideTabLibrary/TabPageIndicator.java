/*
 * Keeps a horizontal strip of clickable TextView tabs in step with a ViewPager: setViewPager
 * registers this view as the pager's page-change listener and builds one tab per adapter page, a
 * tab click moves the pager, and each selection recolours the tabs, scrolls the chosen tab into
 * view and passes the event to an optional outer listener and to the swipe-tab activity.
 * setViewPager must run before setCurrentItem, notifyDataSetChanged or getCurrentItem, since they
 * read pager.
 */
package com.galteza.poacher2013.SlideTabLibrary;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteza.poacher2013.AppsBuilderTabSlideActivity;
import com.galteza.poacher2013.Utility;

import org.json.JSONObject;

/**
 * A row of tabs titled by the adapter's page titles; the selected one is drawn in reversed colours.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator
{
	private final LinearLayout tabLayout;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Stays null until setSlideActivity, and while null, selections are not reported.
	 */
	private AppsBuilderTabSlideActivity slideActivity;
	/**
	 * Defaults until setTabStyle; the selected tab swaps the two.
	 */
	private int bgcolor = Color.DKGRAY;
	private int textcolor = Color.WHITE;

	public TabPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout);
	}

	public void setViewPager(ViewPager view)
	{
		pager = view;
		// Replaces any listener already on the pager; other code gets the events forwarded by
		// registering through setOnPageChangeListener.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager view, int initialPosition)
	{
		setViewPager(view);
		// markTabs also runs inside setCurrentItem, because the pager reports no selection when
		// the item is already current.
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item)
	{
		pager.setCurrentItem(item);
		markTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.listener = listener;
	}

	public void notifyDataSetChanged()
	{
		// Rebuilds every tab from the adapter, so it has to be called again whenever the adapter's
		// pages change.
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for(int i=0;i<adapter.getCount();i++)
		{
			// Captured per tab, so each click listener moves the pager to its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setPadding(24, 16, 24, 16);
			tab.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					pager.setCurrentItem(position);
				}
			});
			tabLayout.addView(tab);
		}
		markTabs();
	}

	/**
	 * The activity is told of every selection, this first one included.
	 */
	public void setSlideActivity(AppsBuilderTabSlideActivity slideActivity)
	{
		this.slideActivity = slideActivity;
		slideActivity.tabIsChanged();
	}

	/**
	 * "bgcolor" and "textcolor" of the tabs.
	 */
	public void setTabStyle(JSONObject style)
	{
		// Tab colours are always fully opaque; e.g. "#263238" becomes 0xFF263238.
		if(style.has("bgcolor"))bgcolor = Utility.getColor(style.optString("bgcolor"), 1d);
		if(style.has("textcolor"))textcolor = Utility.getColor(style.optString("textcolor"), 1d);
		setBackgroundColor(bgcolor);
		markTabs();
	}

	public int getCurrentItem()
	{
		return pager.getCurrentItem();
	}

	private void markTabs()
	{
		for(int i=0;i<tabLayout.getChildCount();i++)
		{
			TextView tab = (TextView)tabLayout.getChildAt(i);
			boolean selected = i==pager.getCurrentItem();
			tab.setSelected(selected);
			// The selected tab swaps the two colours: with the defaults it is white with dark grey
			// text.
			tab.setBackgroundColor(selected?textcolor:bgcolor);
			tab.setTextColor(selected?bgcolor:textcolor);
		}
	}

	public void onPageSelected(int position)
	{
		markTabs();
		View tab = tabLayout.getChildAt(position);
		// Scrolls the strip so the tab's left edge is at its left edge; a position with no tab
		// does not scroll.
		if(tab!=null)smoothScrollTo(tab.getLeft(), 0);
		if(listener!=null)listener.onPageSelected(position);
		if(slideActivity!=null)slideActivity.tabIsChanged();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if(listener!=null)listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageScrollStateChanged(int state)
	{
		if(listener!=null)listener.onPageScrollStateChanged(state);
	}
}
