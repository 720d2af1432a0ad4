/*
 * Static helpers shared across screens: colour parsing, choosing a category's fragment class, the
 * login dialog, the header, backgrounds, the fixed menu list and the last known location. getClass
 * is the one place that decides which AppsBuilderFragment subclass shows a category, and both the
 * category list and the fixed menu go through it. checkForAuth and logout share the application's
 * logged flag.
 */
package com.galteza.poacher2013;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the activities and the fragments.
 */
public class Utility
{
	/**
	 * The pending background image load of setBackgrounds; the activities cancel it when they stop.
	 */
	static AsyncTask<String, Void, Bitmap> loadBackground;

	public static boolean hasFroyo()
	{
		return Build.VERSION.SDK_INT >= 8;
	}

	public static boolean hasHoneycomb()
	{
		return Build.VERSION.SDK_INT >= 11;
	}

	/**
	 * "#rrggbb" or "rrggbb" with an opacity from 0 to 1.
	 */
	public static int getColor(String color, double opacity)
	{
		// The opacity fills the top byte: 1 gives (int)255 = 0xFF, so "#37474F" becomes
		// 0xFF37474F, and 0.5 gives (int)127.5 = 127, i.e. 0x7F. A string that is not hex throws
		// NumberFormatException.
		return ((int)(opacity*255)<<24) | Integer.parseInt(color.replace("#", ""), 16);
	}

	public static Bitmap resizeBitmap(Bitmap b, int w, int h)
	{
		return Bitmap.createScaledBitmap(b, w, h, true);
	}

	/**
	 * The fragment that shows cat: "class" and the "category" path, or null when cat has none.
	 */
	public static Bundle getClass(Activity activity, JSONObject cat, ArrayList<Integer> path)
	{
		JSONObject option = cat.optJSONObject("option");
		// A category without "option" gets an empty type, so it can only map to Category, and only
		// when it has "child".
		String type = option==null?"":option.optString("type");
		String name = null;
		// "child" wins over any option type, so a Feed category becomes a Category once addTree
		// has stored its items.
		if(cat.has("child"))name = "Category";
		else if(type.equals("xml") && option.optString("urltype").equals("feeds"))name = "Feed";
		else if(type.equals("kml"))name = "Map";
		else if(type.equals("html"))name = "WebView";
		else if(type.equals("audio"))name = "Audio";
		else if(type.equals("gallery"))name = "Gallery";
		else if(type.equals("form"))name = "Form";
		else if(type.equals("contact"))name = "Contact";
		else if(type.equals("action"))name = "ActionView";
		if(name==null)return null;
		Bundle bundle = new Bundle();
		// The class is looked up by name through Fragment.instantiate, e.g. type "kml" gives
		// AppsBuilderFragmentMap, so renaming a subclass breaks the lookup.
		bundle.putString("class", "com.galteza.poacher2013.AppsBuilderFragment"+name);
		bundle.putIntegerArrayList("category", path);
		return bundle;
	}

	/**
	 * Sends 1 to h when no auth is asked or a user is logged in, or after a right login; else shows
	 * a message and sends 0.
	 */
	public static void checkForAuth(final Activity activity, final JSONObject auth, final Handler h)
	{
		final AppsBuilderApplication app = (AppsBuilderApplication)activity.getApplication();
		// Once logged in, every later protected level skips the dialog until logout.
		if(auth==null || app.logged)
		{
			h.sendEmptyMessage(1);
			return;
		}
		final EditText user = new EditText(activity);
		user.setHint(R.string.user);
		final EditText password = new EditText(activity);
		password.setHint(R.string.password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(user);
		layout.addView(password);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String u = user.getText().toString();
				String p = password.getText().toString();
				// Both fields must be non-empty and equal auth's "user" and "password" exactly.
				if(which==DialogInterface.BUTTON_POSITIVE && u.length()>0 && p.length()>0 && u.equals(auth.optString("user")) && p.equals(auth.optString("password")))
				{
					app.logged = true;
					h.sendEmptyMessage(1);
				}
				else
				{
					// Cancel gives login_cancelled, an empty field gives empty_field, and anything
					// else gives wrong_login; in every case h gets 0.
					int message = which!=DialogInterface.BUTTON_POSITIVE?R.string.login_cancelled:(u.length()==0 || p.length()==0)?R.string.empty_field:R.string.wrong_login;
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					h.sendEmptyMessage(0);
				}
			}
		};
		// Not cancelable, so the dialog ends only through one of its two buttons and h always gets
		// exactly one message.
		new AlertDialog.Builder(activity).setTitle(R.string.login).setView(layout).setCancelable(false)
			.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).show();
	}

	/**
	 * Clearing the shared flag makes the next protected level ask for the login again.
	 */
	public static boolean logout(Activity activity)
	{
		((AppsBuilderApplication)activity.getApplication()).logged = false;
		return true;
	}

	/**
	 * The header's left_btn goes back.
	 */
	public static void setHeader(final Activity activity)
	{
		activity.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				activity.finish();
			}
		});
	}

	/**
	 * layoutoption.name holds prefix+"color", prefix+"alpha" and prefix+"img" for v's background.
	 */
	public static void setBackgrounds(final Activity activity, final View v, String name, String prefix, JSONObject layoutoption)
	{
		// Nothing happens when layoutoption or its entry for name is missing; e.g. prefix "bg"
		// reads "bgcolor", "bgalpha" and "bgimg".
		JSONObject option = layoutoption==null?null:layoutoption.optJSONObject(name);
		if(option==null)return;
		if(option.has(prefix+"color"))
		{
			// Alpha defaults to 1, fully opaque.
			v.setBackgroundColor(getColor(option.optString(prefix+"color"), option.optDouble(prefix+"alpha", 1d)));
		}
		if(option.has(prefix+"img"))
		{
			// Only the latest load is kept here: a second call before the first ends overwrites
			// this field, so cancelling it reaches only the newer task.
			loadBackground = new AsyncTask<String, Void, Bitmap>()
			{
				@Override
				protected Bitmap doInBackground(String... img)
				{
					// getImage runs off the UI thread here because it may download.
					return ((AppsBuilderApplication)activity.getApplication()).getImage(activity, img[0]);
				}

				@Override
				protected void onPostExecute(Bitmap b)
				{
					// A failed load leaves any colour background already set.
					if(b!=null)v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), b));
					loadBackground = null;
				}
			};
			loadBackground.execute(option.optString(prefix+"img"));
		}
	}

	/**
	 * The actions list shows the root categories; a tap puts that category's page in the current
	 * tab.
	 */
	public static void setFixedMenu(final Activity activity, final ActionsContentView view)
	{
		// app.json must be loaded and must have a "categories" array.
		final JSONArray categories = ((AppsBuilderApplication)activity.getApplication()).getInfos(activity).optJSONArray("categories");
		ArrayList<String> nomi = new ArrayList<String>();
		for(int i=0;i<categories.length();i++)
		{
			nomi.add(categories.optJSONObject(i).optString("nome"));
		}
		ListView actions = view.getActionsLayout();
		actions.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, nomi));
		actions.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// A root category's path is just its index, e.g. tapping row 2 gives [2].
				ArrayList<Integer> path = new ArrayList<Integer>();
				path.add(position);
				((AppsBuilderTabSlideActivity)activity).replaceFragment(Utility.getClass(activity, categories.optJSONObject(position), path));
				// The list is hidden after the swap so the new page shows.
				view.showContent();
			}
		});
	}

	public static Location getLocation(Activity activity)
	{
		try 
		{
			// Only the network provider's cached fix is read and no new fix is requested, so null
			// comes back when none is cached; a missing permission or provider is caught and also
			// gives null.
			LocationManager manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
}
