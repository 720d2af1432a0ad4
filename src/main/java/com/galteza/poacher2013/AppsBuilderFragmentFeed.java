/*
 * After the base onCreate resolves cat, an AsyncTask downloads the feed, adding the last known
 * location when there is one, stores its items as the category's children through addTree, then
 * refreshes the list on the UI thread.
 */
package com.galteza.poacher2013;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * A category whose children are the items of its RSS feed, downloaded off the UI thread.
 */
public class AppsBuilderFragmentFeed extends AppsBuilderFragmentCategory
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Activity activity = getActivity();
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				app.addTree(activity, getArguments().getIntegerArrayList("category"), JSONManager.getFeed(activity, cat, Utility.getLocation(activity)).optJSONArray("items"));
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// The list exists only once onCreateView has run; if the download ends first,
				// onCreateView's own setList finds the stored items, because cat is the same
				// object that addTree changes.
				if(list!=null)setList();
			}
		}.execute();
	}
}
