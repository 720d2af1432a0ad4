/*
 * Streams an RSS feed through an XmlPullParser and maps it to the category JSON that the category
 * screens list and open.
 */
package com.galteza.poacher2013;

import android.app.Activity;
import android.location.Location;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Turns downloaded content into the app's category JSON.
 */
public class JSONManager
{
	/**
	 * Reads the RSS at infos "option" "url" (with lat and lng when loc is known) as {"items": [...]},
	 * each item a category that opens its link. A failed download gives no items.
	 */
	public static JSONObject getFeed(Activity activity, JSONObject infos, Location loc)
	{
		JSONObject feed = new JSONObject();
		try 
		{
			// An empty items array goes in first, so a failure anywhere below still returns
			// {"items": []}.
			feed.put("items", new JSONArray());
			String url = infos.getJSONObject("option").getString("url");
			if(loc!=null)url += (url.contains("?")?"&":"?")+"lat="+loc.getLatitude()+"&lng="+loc.getLongitude();
			JSONArray items = new JSONArray();
			JSONObject item = null;
			InputStream in = new URL(url).openStream();
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(in, null);
			for(int eventType=xpp.getEventType();eventType!=XmlPullParser.END_DOCUMENT;eventType=xpp.next())
			{
				if(eventType!=XmlPullParser.START_TAG)continue;
				String tag = xpp.getName();
				// Titles, descriptions and links before the first item are skipped because item is
				// still null.
				if(tag.equals("item"))
				{
					item = new JSONObject().put("option", new JSONObject().put("type", "html"));
					items.put(item);
				}
				else if(item!=null && tag.equals("title"))item.put("nome", xpp.nextText());
				else if(item!=null && tag.equals("description"))item.put("descrizione", xpp.nextText());
				else if(item!=null && tag.equals("link"))item.getJSONObject("option").put("url", xpp.nextText());
			}
			in.close();
			// The filled array replaces the empty one only after the whole document has parsed.
			feed.put("items", items);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return feed;
	}
}
