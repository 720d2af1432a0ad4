/*
 * Shows one category level as swipeable tabs. onCreate reads the category path and flags from the
 * Intent, loads that category's JSON and runs the auth check. onPrepareLayout then sets up the
 * screen and picks the child list: the home "categories", the node's "child" array, or a feed
 * fetched by DownloadTask. setData turns each child into a fragment Bundle and wires the ViewPager
 * and TabPageIndicator. The adapter builds fragments by class name from those Bundles and records
 * them in fragments, which tabIsChanged and updatePopup read to rebuild map tabs and refresh the
 * popup menu of the page in view.
 */
package com.galteza.poacher2013;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteza.poacher2013.SlideTabLibrary.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderTabSlideActivity
extends FragmentActivity
implements AppsBuilderApplication.OnPrepareLayoutListener
{
	
	private final String LOG_TAG="AppsBuilderTabSlideActivity"; 
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ActionsContentView viewActionsContentView;
    private mFragmentPagerAdapter adapter;
    private AppsBuilderApplication app;
    /**
     * Fragment arguments, one per tab, kept index-aligned with names; each holds the fragment
     * class name under "class".
     */
    private ArrayList<Bundle> bundles;
    /**
     * Index path of this category in the app's tree; empty when the Intent carries none, and each
     * tab's path is this plus its own index.
     */
    private ArrayList<Integer> category;
    private Boolean isFixedMenu;
    private JSONObject infos;
    private JSONArray categories = null;
    private ArrayList<String> names;
    /**
     * Last fragment made by the adapter for each position; a slot is filled only once getItem has
     * run for it.
     */
    private SparseArray<Fragment> fragments;
    /**
     * Position seen at the previous tab change, -1 until tabIsChanged has run once, so the first
     * call rebuilds nothing.
     */
    private int curr=-1;
    private boolean isHome;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			app = (AppsBuilderApplication)getApplication();	
			isHome=this.getIntent().getBooleanExtra("home",false);
	    	try 
	    	{
	    		category=new ArrayList<Integer>();
	    		// Copying into a fresh list keeps category non-null even when the extra is
	    		// missing.
	    		ArrayList<Integer> cat = getIntent().getIntegerArrayListExtra("category");
				if(cat!=null)category.addAll(cat);	
				// If this throws NullPointerException, infos stays null and the auth lookup below
				// falls into its null branch.
				infos=app.getCategory(getContext(),category);
			} 
	    	catch (NullPointerException e1) 
			{
				e1.printStackTrace();
			}
	    	isFixedMenu=getIntent().getBooleanExtra("fixedmenu", false);
	    	app.setFixedMenu(isFixedMenu);
	    	JSONObject auth=null;
			try 
			{
				// optJSONObject yields null when "auth" is absent, so checkForAuth can receive a
				// null auth.
				auth = infos.getJSONObject("pageoption").optJSONObject("auth");
			}
	    	catch (JSONException e) 
	    	{
				e.printStackTrace();
			}
	    	catch(NullPointerException e) 
	    	{
	    		auth=null;
				e.printStackTrace();
			}
	    	if(app.noLandscape())this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	Handler handler = new AppsBuilderApplication.AuthHandler(getContext());
			Utility.checkForAuth(this, auth, handler);
	}
    
    public void setData()
    {  
    	// Filled only while empty, so calling it again only rebuilds the adapter and pager over
    	// the same tabs; onPrepareLayout makes new empty lists first.
    	if(bundles.size()==0)
    	{
    		for(int i=0;i<categories.length();i++)
    		{
    			try 
    			{
    				JSONObject cat = categories.getJSONObject(i);  
    				Bundle b;
    				// Home tabs get a path of just their index, e.g. [2]; deeper tabs append it to
    				// this category's path, so category [1] gives [1, 2] for child 2.
    				if(isHome)
    				{
    					ArrayList<Integer> icat = new ArrayList<Integer>();
    					icat.add(i);
    					b=Utility.getClass(this,cat,icat);
    				}
    				else
    				{
    					ArrayList<Integer> child = new ArrayList<Integer>();
    					child.addAll(category);
    					child.add(i);
    					b=Utility.getClass(this,cat,child);
    				}
    				// Children with no Bundle or whose class is AppsBuilderFragmentActionView get
    				// no tab, so tab positions can differ from JSON indices; names and bundles
    				// stay aligned because both are added together here.
    				if(b!=null && !b.get("class").equals("com.galteza.poacher2013.AppsBuilderFragmentActionView"))
    				{
    					// Same three flags that replaceFragment sets, so a rebuilt page gets the
    					// same arguments.
    					b.putBoolean("home", true);
    					b.putBoolean("tabslide",true);
    					b.putInt("headerid",R.id.header);
    					names.add(cat.getString("nome"));
    					bundles.add(b);
    				}
    			} 
    			catch (JSONException e) 
    			{
    				e.printStackTrace();
    			}
    		}	
    	}
		adapter= new mFragmentPagerAdapter(getSupportFragmentManager());
        pager=(ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Up to six tabs are all kept alive by setting the offscreen limit to their count (five
        // tabs gives 5); seven or more keep only one page on each side.
        if(bundles.size()<7)
        {
        	pager.setOffscreenPageLimit(bundles.size());
        }
        else
        {
        	pager.setOffscreenPageLimit(1);
        }
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setSlideActivity(this);
        try 
        {
        	// The style comes from the app-wide infos, not from this category's JSON.
        	JSONObject	style = app.getInfos(getContext()).getJSONObject("style");
        	if(style!=null)indicator.setTabStyle(style);	
		} 
        catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
    }
    
    public void onResume()
    {
		super.onResume();
		// If the pager is not built yet, the resulting exception is caught and logged inside
		// updatePopup.
		updatePopup();
    }
    
    /**
     * Reads infos and isFixedMenu set in onCreate. It starts bundles, names and fragments anew on
     * each call, so setData rebuilds every tab.
     */
    public void onPrepareLayout() 
    {
    	bundles= new ArrayList<Bundle>();
        names = new ArrayList<String>();
        fragments = new SparseArray<Fragment>();
        // In fixed-menu mode the tab layout sits inside ActionsContentView, which
        // onActionsButtonClick toggles; otherwise it is the whole content view.
        if(isFixedMenu)
        {
        	setContentView(R.layout.fixedmenuview);
        	//gestione barre comuni
    		viewActionsContentView=(ActionsContentView)findViewById(R.id.contenuto);
    		viewActionsContentView.setLayout(R.layout.tabslide);
        }
        else
        {
        	setContentView(R.layout.tabslide);
        }
    	Utility.setBackgrounds(getContext(),getContext().findViewById(R.id.header),"header","bg",infos.optJSONObject("layoutoption"));
        Utility.setHeader(this);
        // INVISIBLE keeps the button's space in the header; the fixed-menu case below removes it
        // with GONE.
        if(isHome)findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        String title = infos.optString("nome","");
        if(title!=null)
        {
        	TextView txt = (TextView)getContext().findViewById(R.id.title);
        	txt.setText(title);
        }
        if(isFixedMenu)
        {
        	(getContext().findViewById(R.id.header)).findViewById(R.id.left_btn).setVisibility(View.GONE);
        	Utility.setFixedMenu(getContext(),viewActionsContentView);
        }
        
        if(isHome)
        {
        	try 
        	{
        		categories = infos.getJSONArray("categories");
        		this.setData();
        	}
        	catch (JSONException e) 
			{
				e.printStackTrace();
			}
        }
        else
        {
			boolean isFeeds;
			try 
			{
				// Feed mode needs option.type "xml" and option.urltype "feeds"; any other
				// combination, or no option, reads "child". E.g. {"type":"xml","urltype":"rss"}
				// goes to "child".
				JSONObject option = infos.optJSONObject("option");
				isFeeds=false;
				if(option!=null)
				{
					String type=option.optString("type",null);
					if(type!=null)
					{
						if (type.equals("xml"))
						{
							if(option.optString("urltype").equals("feeds"))
							{
								isFeeds=true;
							}
						}
					}
				}
				if(isFeeds)
				{
					DownloadTask downloadTask = new DownloadTask();
					// setData runs later from onPostExecute; the url is passed, but doInBackground
					// builds its request from infos and the location.
					downloadTask.execute(option.getString("url"));
				}
				else
				{
					categories = infos.getJSONArray("child");
					this.setData();	
				}
			}
        	catch (JSONException e)
        	{
				e.printStackTrace();
			}
        }
    }

	/**
	 * Usable only in fixed-menu mode, the one case where viewActionsContentView is assigned.
	 */
	public void onActionsButtonClick(View view)
	{
		if (viewActionsContentView.isActionsShown()) 
		{
			viewActionsContentView.showContent();
		}
		else
		{
			viewActionsContentView.showActions();
		}
	}
    
    /**
     * Classes are compared exactly, so a subclass of the map fragment is not rebuilt. Rebuilding
     * means handing replaceFragment the tab's own Bundle, which makes the adapter drop every live
     * page.
     */
    public void tabIsChanged()
	{
		int currentPosition = indicator.getCurrentItem();
		if(curr!=-1)
		{
			Object currf = fragments.get(currentPosition);// this fragment that I swipe 
			if(currf!=null)
			{
				try 
				{
					if(currf.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentMap"))
					{
						replaceFragment(bundles.get(currentPosition));// recreate the map fragment when it is swiped to
								
					}
				}
        		catch (ClassNotFoundException e) 
				{
					e.printStackTrace();
				}
			}
		}
		curr=currentPosition;
	}
    
    /**
     * Runs only on Honeycomb and later. If no fragment is recorded for the current position,
     * getItem creates a new one and records it. setPopupMenu is then called only when the class
     * exactly matches one of eight known fragments; any other class is left alone, and any
     * exception is logged.
     */
    public void updatePopup()
    {
    	if(Utility.hasHoneycomb())
    	{
    		try 
        	{
	            int currentPosition = indicator.getCurrentItem();
   	            Object f = fragments.get(currentPosition);
   	         if(f==null)f = adapter.getItem(currentPosition);
    			if(f!=null)
    			{
    				if(f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentFeed"))
        			{
    					((AppsBuilderFragmentFeed)f).setPopupMenu();
        			}
    				else if (f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentMap"))
    				{
    					((AppsBuilderFragmentMap)f).setPopupMenu();
    				}
    				else if (f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentAudio"))
    				{
    					((AppsBuilderFragmentAudio)f).setPopupMenu();
    				}
    				else if (f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentCategory"))
    				{
    					((AppsBuilderFragmentCategory)f).setPopupMenu();
    				}
    				else if (f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentWebView"))
    				{
    					((AppsBuilderFragmentWebView)f).setPopupMenu();
    				}
    				else if (f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentGallery"))
    				{
    					((AppsBuilderFragmentGallery)f).setPopupMenu();
    				}
    				else if (f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentForm"))
    				{
    					((AppsBuilderFragmentForm)f).setPopupMenu();
    				}
    				else if (f.getClass()==Class.forName("com.galteza.poacher2013.AppsBuilderFragmentContact"))
    				{
    					((AppsBuilderFragmentContact)f).setPopupMenu();
    				}
    			}
        	}
        	catch(Exception e) 
        	{
				Log.e(LOG_TAG,e.toString());
			}
    	}
    }
    
    private FragmentActivity getContext()
    {
    	return this;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
    	AppsBuilderApplication app = ((AppsBuilderApplication)getApplication());
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.homemenu, menu);
	    MenuItem logout =menu.findItem(R.id.logout);
	    // Logout is greyed out unless app.isLogout() is true.
	    logout.setEnabled(app.isLogout());
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean ret = true;
        switch (item.getItemId()) 
        {
            case R.id.logout:
            	// Leaves the screen only when Utility.logout reports success.
            	if(Utility.logout(this))finish();
                break;
            case R.id.reload:
            	Intent i = new Intent(this.getBaseContext(),AppsBuilderSplash.class);
		        // CLEAR_TOP removes the activities above the splash if it is already in the task,
		        // restarting the app from there.
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        this.startActivity(i);
                break;
            case R.id.info:
    			AppsBuilderApplication app = (AppsBuilderApplication)getApplication();
    			JSONObject infos= app.getInfos(this);
    			try 
    			{
    				// "no info" is shown when "info" is absent or empty.
    				String info = infos.optString("info");
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				if(info!=null && info.length()>0)
    				{
    					builder.setMessage(info);
    				}
    				else
    				{
    					builder.setMessage("no info");
    				}
    				final AlertDialog alert = builder.create();
    				alert.show(); 
    			}
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    			}
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
	
	private class DownloadTask extends AsyncTask<String, Integer, JSONArray>
	{
		
		JSONObject feed;

		@Override
		protected JSONArray doInBackground(String... urls) 
		{
			JSONArray array = null;
			// Cleared first so that onPostExecute can tell a failed fetch from a good one.
			categories=null;
			try 
			{
				feed = JSONManager.getFeed(getContext(),infos,Utility.getLocation(getContext()));
				categories =feed.getJSONArray("items");
				// Stores the fetched items under this category's path in the app.
				app.addTree(getContext(),category,categories);
				array = categories;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return array;
		}
		
		@Override
		protected void onPostExecute(JSONArray items)
		{
			// Reads the categories field rather than the items argument. A failed fetch left it
			// null, and gets the error dialog instead of tabs.
			if(categories!=null)AppsBuilderTabSlideActivity.this.setData();
			else AppsBuilderApplication.ErrorNotify(getContext());
		}
	}
	
	public void replaceFragment(Bundle bundle)// this implementation replace pager adapter for change the class of single fragment
	{
		replaceFragment(bundle,indicator.getCurrentItem());
	}
	
	// this implementation replace pager adapter (and not change the only single Fragment) for change the class of single fragment
	public void replaceFragment(Bundle bundle, int position)
	{
    	// Null bundles and negative positions such as -1 are ignored; a position past the end
    	// throws from bundles.remove.
    	if (bundle!=null && position>-1)
    	{
    		bundle.putBoolean("home", true);
    		bundle.putBoolean("tabslide",true);
    		bundle.putInt("headerid",R.id.header);// id of header view in that activity 
			// names is not touched, so the tab keeps its old title.
			bundles.remove(position);
			bundles.add(position,bundle);
			// With POSITION_NONE set before notifyDataSetChanged, getItemPosition reports every
			// page as gone, so the pager destroys and rebuilds all live pages, not only this one.
			adapter.replaceFragment();
			adapter.notifyDataSetChanged();
    	}
	}
	
	private class mFragmentPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * POSITION_UNCHANGED or POSITION_NONE, returned as-is by getItemPosition.
		 */
		private int replace=POSITION_UNCHANGED;
		public mFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		 
		/**
		 * Holds only until the next fragment is made, because getItem resets the flag to
		 * POSITION_UNCHANGED.
		 */
		public void replaceFragment()
		{
			replace=POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) 
		{
			Fragment f = null;
			Bundle b=bundles.get(position);
			try 
			{
				// An unknown class name throws ClassNotFoundException, and null is returned for
				// that page.
				Class<?> cls = Class.forName(b.getString("class"));
				f = Fragment.instantiate(getContext(),cls.getName(), b);
				// Overwrites any earlier fragment for the position, so fragments tracks the newest
				// instance.
				fragments.put(position, f);
				replace=POSITION_UNCHANGED;
			}
			catch (ClassNotFoundException e) 
			{
				e.printStackTrace();
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			// names and bundles share indices, so the titles match getCount.
			return names.get(position);
		}

		@Override
		public int getCount() 
		{
			return bundles.size();
		}
		
		@Override  
		public int getItemPosition(Object object) 
		{  
			return replace;  
		}
		
		@Override
		public void finishUpdate(ViewGroup container)
		{
		    super.finishUpdate(container);
		    // Runs after every pager update, including swipes, so the popup menu follows the page
		    // in view.
		    updatePopup();
		}
		
	}

}
