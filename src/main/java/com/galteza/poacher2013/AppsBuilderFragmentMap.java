/*
 * Downloads the KML at the category's option url in an AsyncTask, parses it with SaxXmlParser into
 * MarkerData, and fills the list with one text row per marker when the task finishes.
 * removeSupportMapFragment cancels a pending load; a cancelled AsyncTask skips onPostExecute, so
 * the list then keeps no adapter.
 */
package com.galteza.poacher2013;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galteza.poacher2013.XmlLibrary.MarkerData;
import com.galteza.poacher2013.XmlLibrary.SaxXmlParser;

import java.net.URL;
import java.util.Scanner;

/**
 * The markers of the category's KML, each with its icon, name and coordinates, in a list: a plain
 * stand-in for Google's map view, which can't be had here.
 */
public class AppsBuilderFragmentMap extends AppsBuilderFragment
{
	private ListView map;
	/**
	 * Non-null only from onCreateView until the load finishes or is cancelled.
	 */
	private AsyncTask<String, Void, MarkerData[]> loadMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final Activity activity = getActivity();
		map = new ListView(activity);
		loadMap = new AsyncTask<String, Void, MarkerData[]>()
		{
			@Override
			protected MarkerData[] doInBackground(String... url)
			{
				try 
				{
					// The whole response is read as one string through the \A delimiter before
					// parsing.
					return new SaxXmlParser(new Scanner(new URL(url[0]).openStream(), "UTF-8").useDelimiter("\\A").next(), activity).getMarkerData();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					// An empty array still reaches onPostExecute, so a failed load shows an empty
					// list.
					return new MarkerData[0];
				}
			}

			@Override
			protected void onPostExecute(MarkerData[] markers)
			{
				// Resource id 0 is never inflated, because getView builds its own TextView for
				// every row.
				map.setAdapter(new ArrayAdapter<MarkerData>(activity, 0, markers)
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						MarkerData marker = getItem(position);
						TextView text = new TextView(activity);
						text.setText(marker.getNome()+"\n"+marker.getLat()+", "+marker.getLng());
						// The icon, when there is one, sits left of the text at its own size.
						if(marker.getIcon()!=null)text.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), marker.getIcon()), null, null, null);
						return text;
					}
				});
				loadMap = null;
			}
		};
		loadMap.execute(cat.optJSONObject("option").optString("url"));
		return map;
	}

	/**
	 * Drops the map view and cancels a pending load.
	 */
	public void removeSupportMapFragment()
	{
		if(loadMap!=null)loadMap.cancel(true);
		loadMap = null;
		if(map!=null && map.getParent()!=null)((ViewGroup)map.getParent()).removeView(map);
	}
}
