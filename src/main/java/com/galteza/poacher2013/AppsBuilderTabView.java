/*
 * Builds a TabHost screen with one tab per top-level category. onCreate reads the app's
 * "categories", tints the tab host, and starts loadTab, which preloads tab icons off the main
 * thread and then adds the tabs. TabManager maps each tab tag to a TabInfo and, on each tab
 * change, detaches the previous fragment and attaches or creates the new one in the content
 * container. The static currentTab and rotation carry the selected tab and a flag across activity
 * instances. onStop saves the tab and cancels a pending load, and onRestart answers a cancelled
 * load by restarting the screen.
 */
package com.galteza.poacher2013;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderTabView
            extends FragmentActivity 
{
	public Context context;
    private TabHost tabHost;
    private TabManager mTabManager;
	/**
	 * Non-null only while the tab load is pending; onPostExecute and onStop set it back to null.
	 */
	private AsyncTask<JSONArray, Void, JSONArray> loadTab;
	/**
	 * Static, so a new instance of this activity restores the tab selected in the previous one.
	 */
	static int currentTab=0;
	/**
	 * Set by TabManager when it detaches the first tab's fragment after setup, and cleared on any
	 * other tab change; while it is set, new tabs get "firstopen" = "no".
	 */
	static boolean rotation=false;
	/**
	 * Set by onStop when it cancels the tab load before any tab was added, so onRestart opens the
	 * screen again.
	 */
	private boolean tabsCancelled=false;
	
	@Override
	public void onStop()
	{
		tabsCancelled = loadTab!=null;
		if(loadTab!=null)loadTab.cancel(true);
		// The shared background loader in Utility is cancelled and cleared as well, so a later
		// screen starts without it.
		if(Utility.loadBackground!=null)Utility.loadBackground.cancel(true);
		loadTab=null;
		Utility.loadBackground=null;
		AppsBuilderApplication.dialogCountReset();
		// Skipped after a cancelled load, so a half-built TabHost does not overwrite the saved
		// tab.
		if(!tabsCancelled)currentTab = mTabManager.getTabHost().getCurrentTab();
		super.onStop();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onCreate does not run again, so a cancelled tab load needs the screen started anew.
		if(tabsCancelled)
		{
			startActivity(getIntent());
			finish();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabview);
        context=this;
        JSONObject infos = null;
        JSONArray categories=null; 
        tabHost = (TabHost)findViewById(android.R.id.tabhost); 
        tabHost.setup();
        mTabManager = new TabManager(this, tabHost, R.id.realtabcontent); 
        AppsBuilderApplication app = ((AppsBuilderApplication)getApplication());
        try 
        {
        	infos = app.getInfos(this);
        	categories = infos.getJSONArray("categories");
		}
        catch (NullPointerException e1)
        {
			e1.printStackTrace();
		}
        catch (JSONException e) 
		{
			e.printStackTrace();
		}
        if(app.noLandscape())this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        JSONObject layoutoption = infos.optJSONObject("layoutoption");
		if(layoutoption!=null)
		{
			try 
			{
				if(layoutoption.has("bgcolor"))
				{
					String bgcolor = layoutoption.getString("bgcolor");
					double opacity = layoutoption.optDouble("bgalpha",1d);
					String bgscheme = layoutoption.optString("bgscheme");
					// Passes for any bgscheme other than "none", including a missing one
					// (optString gives ""); e.g. bgcolor with bgalpha 0.5 and no bgscheme tints
					// the host with opacity 0.5 through Utility.getColor.
					if (bgscheme.equals("") || !bgscheme.equals("none"))
					{
						tabHost.setBackgroundColor(Utility.getColor(bgcolor,opacity));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
        
        loadTab = new AsyncTask<JSONArray, Void, JSONArray>()// preloads the tab icons in background
		{
			@Override
			protected JSONArray doInBackground(JSONArray... params) 
			{
		        Bitmap b = null;
		        AppsBuilderApplication app = ((AppsBuilderApplication)getApplication());
				// Preloading runs only on Froyo and later; older versions get the array back
				// untouched and load the icons in onPostExecute.
				if(Utility.hasFroyo())
		        {
				for(int i=0;i<params[0].length();i++)
		        {
					String img;
					try 
					{
						img = params[0].getJSONObject(i).getString("img");
					}
					catch (NullPointerException e) 
					{
						img=null;
						e.printStackTrace();
					}
					catch (JSONException e) 
					{
						img=null;
						e.printStackTrace();
					}
			        // Each bitmap is recycled right after loading, so the loop holds none;
			        // onPostExecute calls getImage again for the icon.
			        if(img!=null)b = app.getImage(getContext(),img);	
			        if(b!=null)b.recycle();
		        }
		        }
				// The input array is returned and becomes the categories argument of
				// onPostExecute.
				return params[0];
			}
			
			@Override
	        protected void onPostExecute(JSONArray categories)
			{
				try 
		        {
			        	for(int i=0;i<categories.length();i++)
			            {
				    			JSONObject cat;
								try 
								{
									cat = categories.getJSONObject(i);
									ArrayList<Integer> icat = new ArrayList<Integer>();
					        		icat.add(i);
					        		Bundle bundle = Utility.getClass(AppsBuilderTabView.this,cat,icat);		
								    // Categories without a Bundle get no tab, but tags still use
								    // the JSON index, so they can skip numbers, e.g. "#0" then
								    // "#2".
								    if(bundle!=null)
								    {
								    	bundle.putBoolean("home", true); 
								    	String title = cat.getString("nome");	
								    	String img = cat.getString("img");
							    		JSONObject layoutoption = cat.optJSONObject("layoutoption");
								    	boolean hideTitle=false;
										if(layoutoption!=null)
										{
											// Any "hideTitle" key hides the title, whatever its
											// value, even false.
											if(layoutoption.has("hideTitle"))
											{
												hideTitle = true;
											}
										}
								    	if(hideTitle)title="";
								    	AppsBuilderApplication app = ((AppsBuilderApplication)getApplication());
								    	Bitmap b = app.getImage(getContext(),img);
								    	// Icons are scaled to 30 by 30 through
								    	// Utility.resizeBitmap.
								    	BitmapDrawable d = new BitmapDrawable(getResources(),Utility.resizeBitmap(b,30,30));
								    	try
								    	{
								    		if(rotation==true)
								    		{
								    			bundle.putString("firstopen", "no");
								    		}
								    		// TabHost reports the first tab added to onTabChanged,
								    		// which builds that tab's fragment unless
								    		// TabManager.addTab suppressed it.
								    		mTabManager.addTab(tabHost.newTabSpec("#"+i).setIndicator(title,d),Class.forName(bundle.getString("class")), bundle);
								    	}
								    	catch (ClassNotFoundException e) 
								    	{
											e.printStackTrace();
										}
								    }
								} 
								catch (JSONException e) 
								{
									e.printStackTrace();
								}
			            }
			        	// From here on, onTabChanged may detach the first tab's fragment when no
			        	// previous tab is recorded.
			        	mTabManager.setupIsFinish=true;
		        }
		        catch(NullPointerException e)
		        {
		        	e.printStackTrace();
		        	AppsBuilderApplication.ErrorNotify(getContext());
		        }
		        // TabHost ignores a request for the tab already current, so with currentTab 0
		        // nothing happens; otherwise onTabChanged runs with mLastTab null and
		        // setupIsFinish true.
		        tabHost.setCurrentTab(currentTab);
		        // Marks the load as done, so onStop neither cancels it nor asks for a restart.
		        loadTab=null;
		        
		    }
		};
		loadTab.execute(categories);
        
    }
    
    private Activity getContext()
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
            	if(Utility.logout(this))finish();
                break;
            case R.id.reload:
            	Intent i = new Intent(this.getBaseContext(),AppsBuilderSplash.class);
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        this.startActivity(i);
                break;
            case R.id.info:
    			AppsBuilderApplication app = (AppsBuilderApplication)getApplication();
    			JSONObject infos= app.getInfos(this);
    			try 
    			{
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
	
	public static class TabManager implements TabHost.OnTabChangeListener
	{
	    private final FragmentActivity mActivity;
	    private final int mContainerId;
	    private TabHost mTabHost = null;
	    /**
	     * Tag to TabInfo; tags are "#" plus the category index.
	     */
	    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	    public boolean setupIsFinish =false;
	    /**
	     * Static, so it is shared by every TabManager; it names the tab whose fragment is shown,
	     * but addTab leaves it null after each call.
	     */
	    static TabInfo mLastTab;
	    /**
	     * Tag of the first tab added, the one TabHost selects first. It is "#0" unless category 0
	     * gets no tab.
	     */
	    private String mFirstTag;

	    static final class TabInfo 
	    {
	        private final String tag;
	        private final Class<?> clss;
	        private final Bundle args;
	        /**
	         * Created on first selection and reused through detach and attach afterwards.
	         */
	        private Fragment fragment;

	        TabInfo(String _tag, Class<?> _class, Bundle _args) 
	        {
	            tag = _tag;
	            clss = _class;
	            args = _args;
	        }
	    }

	    /**
	     * Supplies the empty, zero-size view TabHost needs as tab content; the real content is a
	     * fragment placed in the container.
	     */
	    static class DummyTabFactory implements TabHost.TabContentFactory 
	    {
	        private final Context mContext;

	        public DummyTabFactory(Context context) 
	        {
	            mContext = context;
	        }

	        public View createTabContent(String tag) 
	        {
	            View v = new View(mContext);
	            v.setMinimumWidth(0);
	            v.setMinimumHeight(0);
	            return v;
	        }
	    }

	    public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) 
	    {
	        mActivity = activity;
	        mTabHost = tabHost;
	        mContainerId = containerId;
	        mTabHost.setOnTabChangedListener(this);
	    }

	    public TabHost getTabHost() 
	    {
	        return mTabHost;
	    }

	    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) 
	    {	
	        tabSpec.setContent(new DummyTabFactory(mActivity));
	        String tag = tabSpec.getTag();
	        TabInfo info = new TabInfo(tag, clss, args);
	        // TabHost makes the first tab added current and reports it to onTabChanged. When a tab
	        // other than 0 is to be restored, pointing mLastTab at the tab being added turns that
	        // report into a no-op. With currentTab 2, only tab "#2"'s fragment is built, once
	        // setCurrentTab(2) runs.
	        if(AppsBuilderTabView.currentTab!=0)
	        {
		        mLastTab = info;
	        }
	        if(mTabs.isEmpty())mFirstTag = tag;
	        mTabs.put(tag, info);
	        mTabHost.addTab(tabSpec);
	        // Cleared after each add, so after setup no tab is recorded as shown, even if the
	        // first tab's fragment was built.
	        mLastTab =null;
	    }

	    public void onTabChanged(String tabId) 
	    {
	        TabInfo newTab = mTabs.get(tabId);
	        // Selecting the recorded tab again, or the report suppressed during setup, changes
	        // nothing.
	        if (mLastTab != newTab) 
	        {
	        	rotation=false;
	            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
	            if(mLastTab != null)
	            {
		            if (mLastTab.fragment != null) 
		            {
			            if(mLastTab.fragment.getClass().getSimpleName().equals("AppsBuilderFragmentMap"))
			            {
			            	((AppsBuilderFragmentMap)mLastTab.fragment).removeSupportMapFragment();
			            }
		                ft.detach(mLastTab.fragment);
		                // Pops every entry on the activity's back stack, so nothing pushed while
		                // on the old tab survives the switch.
		                mActivity.getSupportFragmentManager().popBackStackImmediate ( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
		            }
	            }
	            else if(setupIsFinish==true)
	            {
	            	rotation=true;
	            	TabInfo firstTabInfo = mTabs.get(mFirstTag);
		            Fragment fragment = firstTabInfo.fragment;
		            if(fragment!=null)
		            {
			            if(fragment.getClass().getSimpleName().equals("AppsBuilderFragmentMap"))
			            {
			            	((AppsBuilderFragmentMap)fragment).removeSupportMapFragment();
			            }
		                ft.detach(fragment);
		                mActivity.getSupportFragmentManager().popBackStackImmediate ( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
		            }
	            }
	            if (newTab != null) 
	            {
	                if (newTab.fragment == null) 
	                {
	                    // The first visit creates the fragment with the tab's Bundle and adds it
	                    // under its tag; later visits reattach the same instance, keeping its
	                    // state.
	                    newTab.fragment = Fragment.instantiate(mActivity,newTab.clss.getName(), newTab.args);
	                    ft.add(mContainerId, newTab.fragment, newTab.tag);
	                } 
	                else 
	                {
	                    ft.attach(newTab.fragment);
	                }
	            }
	            mLastTab= newTab;
	            ft.commit();
	            // Runs the transaction at once, so the fragment exists before the listener
	            // returns.
	            mActivity.getSupportFragmentManager().executePendingTransactions();
	        }
	    }
	    
	}
	
}
