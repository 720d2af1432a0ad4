/*
 * Reads app.json through the application and opens either the swipe-tab activity, marked as home
 * with the "fixedmenu" flag, or the tab view. When app.json cannot be read the splash stays open
 * with the error dialog.
 */
package com.galteza.poacher2013;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The launcher: opens the home screen that app.json asks for.
 */
public class AppsBuilderSplash extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		JSONObject infos = ((AppsBuilderApplication)getApplication()).getInfos(this);
		if(infos==null)
		{
			AppsBuilderApplication.ErrorNotify(this);
			return;
		}
		Intent i;
		if(infos.optBoolean("tabslide"))
		{
			i = new Intent(this, AppsBuilderTabSlideActivity.class);
			i.putExtra("home", true);
			i.putExtra("fixedmenu", infos.optBoolean("fixedmenu"));
		}
		else
		{
			i = new Intent(this, AppsBuilderTabView.class);
		}
		startActivity(i);
		// Finishing removes the splash, so Back from home does not come back to it.
		finish();
	}
}
