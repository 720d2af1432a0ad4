/*
 * Keeps app-wide state on the Application object, so every activity and fragment shares one parsed
 * app.json tree, one bitmap cache and one login flag. getCategory and addTree walk and grow that
 * same tree in place, so a feed's downloaded items stay visible to later lookups of the same path.
 * getInfos must have run once with an activity before noLandscape can return true. Load errors are
 * printed and come back as null rather than thrown.
 */
package com.galteza.poacher2013;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app's description (assets/app.json), read once, its category tree, the loaded images
 * and the login state.
 */
public class AppsBuilderApplication extends Application
{
	private JSONObject infos;
	private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	private Boolean fixedMenu = false;
	/**
	 * Set by Utility.checkForAuth on a right login, cleared by Utility.logout.
	 */
	boolean logged = false;
	/**
	 * Static, so one shown error silences ErrorNotify in every activity until dialogCountReset
	 * sets it back to 0.
	 */
	private static int dialogCount = 0;

	/**
	 * An activity that builds its layout only once the auth check has passed.
	 */
	public interface OnPrepareLayoutListener
	{
		void onPrepareLayout();
	}

	/**
	 * Gets the auth check's answer: 1 builds the activity's layout, anything else closes it.
	 */
	public static class AuthHandler extends Handler
	{
		private final Activity activity;

		public AuthHandler(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The activity passed to the constructor must implement OnPrepareLayoutListener, or
			// this cast fails when 1 arrives.
			if(msg.what==1)
			{
				((OnPrepareLayoutListener)activity).onPrepareLayout();
			}
			else
			{
				activity.finish();
			}
		}
	}

	public JSONObject getInfos(Activity activity)
	{
		// Parsing runs only while infos is null; after a failed parse it stays null, so the next
		// call reads the file again and callers must handle a null result.
		if(infos==null)
		{
			try 
			{
				InputStream in = activity.getAssets().open("app.json");
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// stream as a single token.
				infos = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * The first index of path goes into "categories", the next ones into "child"; an empty path
	 * gives the root.
	 */
	public JSONObject getCategory(Activity activity, ArrayList<Integer> path)
	{
		JSONObject cat = getInfos(activity);
		// For path [0, 7] the loop takes categories[0], then that category's child[7].
		for(int i=0;i<path.size();i++)
		{
			cat = cat.optJSONArray(i==0?"categories":"child").optJSONObject(path.get(i));
		}
		return cat;
	}

	/**
	 * Stores downloaded items as the "child" of the category at path.
	 */
	public void addTree(Activity activity, ArrayList<Integer> path, JSONArray items)
	{
		try 
		{
			getCategory(activity, path).put("child", items);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * img is an http(s) url or an asset name. A bitmap is kept per img until a caller recycles it.
	 */
	public Bitmap getImage(Activity activity, String img)
	{
		if(img==null)return null;
		Bitmap b = images.get(img);
		// A recycled bitmap counts as missing and is loaded again, replacing its map entry.
		if(b==null || b.isRecycled())
		{
			try 
			{
				// An http url is downloaded on the calling thread; Utility.setBackgrounds calls
				// this from an AsyncTask for that reason.
				InputStream in = img.startsWith("http")?new URL(img).openStream():activity.getAssets().open(img);
				b = BitmapFactory.decodeStream(in);
				in.close();
				images.put(img, b);
			}
			catch (Exception e) 
			{
				// A failed load returns null and leaves the map as it was.
				b = null;
				e.printStackTrace();
			}
		}
		return b;
	}

	public boolean noLandscape()
	{
		// False until getInfos has loaded the file, and false when "nolandscape" is absent.
		return infos!=null && infos.optBoolean("nolandscape");
	}

	public void setFixedMenu(Boolean fixedMenu)
	{
		this.fixedMenu = fixedMenu;
	}

	public boolean isLogout()
	{
		return logged;
	}

	/**
	 * Shows the error dialog once, until dialogCountReset.
	 */
	public static void ErrorNotify(Activity activity)
	{
		if(dialogCount==0)
		{
			dialogCount++;
			new AlertDialog.Builder(activity).setMessage(R.string.error).setPositiveButton(android.R.string.ok, null).show();
		}
	}

	public static void dialogCountReset()
	{
		dialogCount = 0;
	}
}
