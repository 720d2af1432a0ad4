/*
 * UI tests drive the home activities through Robolectric: the tab-slide activity with its
 * ViewPager, tab strip, fixed side menu and header popup, and the TabHost activity whose current
 * page is a fragment in realtabcontent. find walks a view tree and shown reads the fragment in the
 * tab container. After an action that replaces or rebuilds pages, the tests call idle() before
 * checking which views are still attached. Activities come from the inherited slide(), start() and
 * serve() helpers.
 */
package com.galteza.poacher2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class PagesTest extends AppTestBase
{
	/**
	 * The first view of type cls under v, depth first.
	 */
	private static <T extends View> T find(View v, Class<T> cls)
	{
		// A view of the requested type is returned before its children are searched, so the search
		// never descends into a matching ViewGroup.
		if(cls.isInstance(v))return cls.cast(v);
		// The instanceof check is part of the loop condition, so a leaf view that doesn't match
		// falls through to null.
		for(int i=0;v instanceof ViewGroup && i<((ViewGroup)v).getChildCount();i++)
		{
			T found = find(((ViewGroup)v).getChildAt(i), cls);
			if(found!=null)return found;
		}
		return null;
	}

	private static Fragment shown(AppsBuilderTabView home)
	{
		// The page shown in the current tab is whatever fragment the manager holds in the
		// realtabcontent container.
		return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void tabStripSelectsPagesAndRebuildsTheMapWhenSwipedTo() throws Exception
	{
		AppsBuilderTabSlideActivity home = slide(false);
		ViewPager pager = (ViewPager)home.findViewById(R.id.pager);
		ViewGroup tabs = (ViewGroup)((ViewGroup)home.findViewById(R.id.indicator)).getChildAt(0);
		// The third tab is labelled "Mappa"; the later swipe to page 2 targets this map page.
		assertEquals("Mappa", ((TextView)tabs.getChildAt(2)).getText());
		// The first page's view is kept so the test can later check whether the pager still holds
		// it.
		View page = pager.getChildAt(0);
		// Clicking the second tab moves the pager to page 1 and moves the selection off the first
		// tab, while the first page stays attached to the pager.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
		assertSame(pager, page.getParent());
		// After a swipe to the map page and idle(), the saved first page has no parent, so the
		// pager has dropped it.
		pager.setCurrentItem(2);
		idle();
		assertTrue(tabs.getChildAt(2).isSelected());
		assertNull(page.getParent());
	}

	@Test
	public void fixedMenuPutsARootCategoryInTheCurrentTab() throws Exception
	{
		AppsBuilderTabSlideActivity home = slide(true);
		ActionsContentView view = (ActionsContentView)home.findViewById(R.id.contenuto);
		// The menu button opens the actions list, whose item 3 reads "Senza icona".
		home.findViewById(R.id.menu_btn).performClick();
		assertTrue(view.isActionsShown());
		ListView actions = view.getActionsLayout();
		assertEquals("Senza icona", actions.getAdapter().getItem(3));
		ViewPager pager = (ViewPager)home.findViewById(R.id.pager);
		// Page 3 shows a WebView before a menu choice. After item 0 is clicked and idle() runs,
		// the list is closed and no WebView remains anywhere in the pager.
		pager.setCurrentItem(3);
		assertNotNull(find(pager, WebView.class));
		actions.performItemClick(null, 0, 0);
		idle();
		assertFalse(view.isActionsShown());
		assertNull(find(pager, WebView.class));
	}

	@Test
	public void categoryOpensALevelOrPutsTheChildPageInItsPlace() throws Exception
	{
		AppsBuilderTabView home = start(AppsBuilderTabView.class);
		ListView list = find(shown(home).getView(), ListView.class);
		// Item 6 opens another level: a new activity is started with the category path [0, 6] as
		// an integer list extra. Item 0 instead swaps its child page into the current tab, where a
		// WebView loads the local server's root.
		list.performItemClick(null, 6, 6);
		assertEquals("[0, 6]", shadowOf(home).getNextStartedActivity().getIntegerArrayListExtra("category").toString());
		list.performItemClick(null, 0, 0);
		idle();
		WebView web = find(shown(home).getView(), WebView.class);
		assertEquals("http://localhost:8080/", shadowOf(web).getLastLoadedUrl());
		((TabHost)home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

		AppsBuilderTabSlideActivity slide = slide(false);
		ViewPager pager = (ViewPager)slide.findViewById(R.id.pager);
		find(pager, ListView.class).performItemClick(null, 1, 1);
		idle();
		// Joins the first TextView text of each pager page, each followed by "|". The child of
		// item 1 must appear as "Audio\nSounds of the wood".
		String pages = "";
		for(int i=0;i<pager.getChildCount();i++)
		{
			TextView text = find(pager.getChildAt(i), TextView.class);
			if(text!=null)pages += text.getText()+"|";
		}
		assertTrue(pages.contains("Audio\nSounds of the wood|"));
	}

	@Test
	public void mapListsTheKmlMarkersAndDropsThemOnATabChange() throws Exception
	{
		// serve(2, "map.kml") runs before the activity starts; the map tab at index 2 then lists
		// two markers.
		serve(2, "map.kml");
		AppsBuilderTabView home = start(AppsBuilderTabView.class);
		TabHost tabHost = (TabHost)home.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(2);
		idle();
		ListView map = find(shown(home).getView(), ListView.class);
		// Each row is a TextView reading "name\nlat, lng", with the marker icon as its left
		// compound drawable (index 0).
		TextView marker = (TextView)map.getAdapter().getView(0, null, map);
		assertEquals(2, map.getAdapter().getCount());
		assertEquals("Rifugio\n46.5, 11.35", marker.getText().toString());
		assertNotNull(marker.getCompoundDrawables()[0]);
		// Going back to tab 0 detaches the map list from the view tree.
		tabHost.setCurrentTab(0);
		assertNull(map.getParent());
	}

	@Test
	public void headerButtonOpensTheHomeMenu() throws Exception
	{
		AppsBuilderTabSlideActivity home = slide(false);
		// The right header button opens a popup whose logout item is disabled. Choosing info shows
		// an alert with the "info" string from infos.
		home.findViewById(R.id.right_btn).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertFalse(popup.getMenu().findItem(R.id.logout).isEnabled());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.info));
		assertEquals(infos.getString("info"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
