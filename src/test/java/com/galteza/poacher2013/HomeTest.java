/*
 * Robolectric tests of the start-up path and both home styles against the bundled app.json: the
 * splash's choice, the tab view's tabs, icons, colours and menu, and the swipe-tab levels with
 * header, login and feed. Screens start through AppTestBase, whose inline executor lets background
 * loads finish before the asserts; tests that need a load left pending swap in their own executor.
 * Expected titles, colours and counts come from app.json and the stubs files.
 */
package com.galteza.poacher2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase
{
	private static String started(Activity activity)
	{
		// Pops the next started intent, so each call sees a later one.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static ArrayList<String> titles(AppsBuilderTabSlideActivity activity)
	{
		ViewPager pager = (ViewPager)activity.findViewById(R.id.pager);
		ArrayList<String> titles = new ArrayList<String>();
		for(int i=0;i<pager.getAdapter().getCount();i++)titles.add(pager.getAdapter().getPageTitle(i).toString());
		return titles;
	}

	@Test
	public void splashOpensTheHomeThatAppJsonAsks() throws Exception
	{
		// As loaded, app.json leads to the tab view; the edit to the shared infos then sends the
		// second splash down the swipe-tab branch.
		assertEquals(AppsBuilderTabView.class.getName(), started(start(AppsBuilderSplash.class)));
		infos.put("tabslide", true).put("fixedmenu", true);
		Activity splash = start(AppsBuilderSplash.class);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppsBuilderTabSlideActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("home", false) && intent.getBooleanExtra("fixedmenu", false));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeHasOneTabPerCategoryWithAnIcon() throws Exception
	{
		AppsBuilderTabView home = start(AppsBuilderTabView.class);
		TabHost tabHost = (TabHost)home.findViewById(android.R.id.tabhost);
		// Tags are "#" plus the category index; category 2 has an empty label, and category 3, the
		// one without an icon, gets no tab.
		assertEquals("Guide", shadowOf(shadowOf(tabHost).getSpecByTag("#0")).getIndicatorLabel());
		assertEquals("", shadowOf(shadowOf(tabHost).getSpecByTag("#2")).getIndicatorLabel());
		assertNull(shadowOf(tabHost).getSpecByTag("#3"));
		// The tab icon bitmap is checked at 30 pixels wide.
		assertEquals(30, ((BitmapDrawable)shadowOf(shadowOf(tabHost).getSpecByTag("#1")).getIndicatorIcon()).getBitmap().getWidth());
		assertEquals(Utility.getColor("#37474F", 1), ((ColorDrawable)tabHost.getBackground()).getColor());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof AppsBuilderFragmentCategory);
		tabHost.setCurrentTab(1);
		assertEquals("#1", home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getTag());
	}

	@Test
	public void tabsStillChangeWhenTheFirstCategoryHasNoTab() throws Exception
	{
		// Category 0 loses its tab, so tab index 1 must map to tag "#2", not "#1".
		category(0).remove("img");
		AppsBuilderTabView home = start(AppsBuilderTabView.class);
		((TabHost)home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		assertEquals("#2", home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getTag());
		// The fragment left behind is detached, not removed.
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("#1").isDetached());
	}

	@Test
	public void leavingTheMapTabCancelsItsLoad() throws Exception
	{
		serve(2, "map.kml");
		AppsBuilderTabView home = start(AppsBuilderTabView.class);
		TabHost tabHost = (TabHost)home.findViewById(android.R.id.tabhost);
		ArrayList<Runnable> queued = new ArrayList<Runnable>();
		// From here tasks are queued instead of run, so the map load is still pending when the tab
		// changes.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		tabHost.setCurrentTab(2);
		ListView map = (ListView)((ViewGroup)home.getSupportFragmentManager().findFragmentByTag("#2").getView()).getChildAt(0);
		tabHost.setCurrentTab(0);
		// Running the queued load after leaving the tab must not fill the list, which shows the
		// load was cancelled.
		for(Runnable task : queued)task.run();
		idle();
		assertNull(map.getAdapter());
	}

	@Test
	public void homeStoppedBeforeItsTabsLoadStartsAgain() throws Exception
	{
		// The no-op executor drops the first start's tab loads, so the activity stops with them
		// unfinished; on restart it must relaunch the tab view and finish itself.
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		ActivityController<AppsBuilderTabView> controller = Robolectric.buildActivity(AppsBuilderTabView.class).setup();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller.pause().stop().restart();
		assertEquals(AppsBuilderTabView.class.getName(), started(controller.get()));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void anIconThatCannotBeLoadedShowsTheErrorOnce() throws Exception
	{
		// The missing asset makes the icon fail on both starts, yet the static count allows only
		// one dialog.
		category(0).put("img", "icons/missing.png");
		start(AppsBuilderTabView.class);
		start(AppsBuilderTabView.class);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(app.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void menuShowsInfoAndReloadsFromTheSplash() throws Exception
	{
		AppsBuilderTabView home = start(AppsBuilderTabView.class);
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Nobody is logged in, so logout is disabled.
		assertFalse(menu.findItem(R.id.logout).isEnabled());
		shadowOf(home).clickMenuItem(R.id.info);
		assertEquals(infos.getString("info"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// An empty info gives "no info" as the message.
		infos.put("info", "");
		shadowOf(home).clickMenuItem(R.id.info);
		assertEquals("no info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(home).clickMenuItem(R.id.reload);
		assertEquals(AppsBuilderSplash.class.getName(), started(home));
	}

	@Test
	public void swipeTabsShowTheLevelAndItsHeader() throws Exception
	{
		AppsBuilderTabSlideActivity home = slide(false);
		// The swipe home lists every root category, the one without an icon included.
		assertEquals("[Guide, News, Mappa, Senza icona]", titles(home).toString());
		assertEquals("Poacher 2013", ((TextView)home.findViewById(R.id.title)).getText());
		// The home level hides the back button; a deeper level shows it, and tapping it finishes
		// that level.
		assertFalse(home.findViewById(R.id.left_btn).isShown());
		assertEquals(Utility.getColor("#263238", 1), ((ColorDrawable)home.findViewById(R.id.indicator).getBackground()).getColor());
		AppsBuilderTabSlideActivity level = slide(false, 0);
		assertEquals("[Pagina, Audio, Galleria, Modulo, Contatti, Regole, Riservato]", titles(level).toString());
		assertEquals("Guide", ((TextView)level.findViewById(R.id.title)).getText());
		assertEquals(Utility.getColor("#2E7D32", 1), ((ColorDrawable)level.findViewById(R.id.header).getBackground()).getColor());
		level.findViewById(R.id.left_btn).performClick();
		assertTrue(level.isFinishing());
	}

	@Test
	public void authOpensTheLevelOnlyForTheRightUser() throws Exception
	{
		// Three tries on level [0, 7]: empty password, wrong password, right password; each needs
		// a new level, because a failed login finishes it.
		String[][] tries = {{"guest", ""}, {"guest", "wrong"}, {"guest", "poacher"}};
		String[] toasts = {app.getString(R.string.empty_field), app.getString(R.string.wrong_login), null};
		for(int i=0;i<tries.length;i++)
		{
			ShadowToast.reset();
			AppsBuilderTabSlideActivity level = slide(false, 0, 7);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ViewGroup fields = (ViewGroup)shadowOf(dialog).getView();
			((EditText)fields.getChildAt(0)).setText(tries[i][0]);
			((EditText)fields.getChildAt(1)).setText(tries[i][1]);
			// OK runs checkForAuth's listener, and idle then delivers its message to the handler.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// Only a failed login finishes the level.
			assertEquals(toasts[i]!=null, level.isFinishing());
			if(toasts[i]==null)
			{
				assertEquals("[Permessi, Calendario]", titles(level).toString());
				assertTrue(app.isLogout());
				shadowOf(level).clickMenuItem(R.id.logout);
				// Logout closes the level and clears the shared flag.
				assertTrue(level.isFinishing());
				assertFalse(app.isLogout());
			}
		}
	}

	@Test
	public void feedLevelHasOneTabPerDownloadedItem() throws Exception
	{
		serve(1, "feed.xml");
		AppsBuilderTabSlideActivity level = slide(false, 1);
		// Each RSS item becomes one tab.
		assertEquals("[Season opens, New permits]", titles(level).toString());
		ArrayList<Integer> path = new ArrayList<Integer>();
		path.add(1);
		path.add(1);
		// The items are stored as category 1's child, so path [1, 1] is the second item.
		JSONObject item = app.getCategory(level, path);
		assertEquals("Permits can be renewed online.", item.getString("descrizione"));
		// Feed items carry option type html, so getClass maps them to the web view page.
		assertEquals("com.galteza.poacher2013.AppsBuilderFragmentWebView", Utility.getClass(level, item, path).getString("class"));
		// With nothing serving on that port the download fails and the level gets no tabs.
		category(1).getJSONObject("option").put("url", "http://localhost:1/feed.xml");
		assertEquals(0, titles(slide(false, 1)).size());
	}
}
