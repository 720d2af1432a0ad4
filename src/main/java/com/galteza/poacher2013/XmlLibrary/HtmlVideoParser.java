/*
 * Pulls video source URLs and a title out of an HTML string with an XML pull parser, and the
 * constructor runs the parse once. The src attribute of a source tag is collected only while a
 * video element is open. The text of an h3 becomes the title, and a later h3 replaces an earlier
 * one. getVideoUrls builds a new array ordered by file extension on each call.
 */
package com.galteza.poacher2013.XmlLibrary;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlVideoParser {

	private final String LOG_TAG = "HtmlVideoParser";
	private boolean video = false;
	private String htmlToParse;
	private String videoTitle;
	
	private ArrayList<String> videoUrls;
	

	public HtmlVideoParser(String html) {
		htmlToParse = html;
		videoUrls = new ArrayList<String>();
		
		parse();
	}
	
	public String getVideoTitle() {
		return videoTitle;
	}

	public String[] getVideoUrls() {
		return ordina();
		
	}

	// mp4 goes to slot 0, 3gp to slot 1, any other source from slot 2 on
	private String[] ordina() {
		String[] ordinati;
		int cont = 2;
		
		// Zero or one URL still gives two slots, so slot 0 or 1 stays null when no URL of that
		// type exists. For [a.mp4, b.webm], length 2 is allocated, and b.webm at cont 2 grows the
		// array to [a.mp4, null, b.webm].
		if(videoUrls.size() > 1) ordinati = new String[videoUrls.size()];
		else ordinati = new String[2];
		
		for (String string : videoUrls) {
			if(string.endsWith(".mp4"))  ordinati[0] = string;
			else
				if(string.endsWith(".3gp"))  ordinati[1] = string;
				else  {
					if (cont >= ordinati.length) ordinati = Arrays.copyOf(ordinati, cont + 1);
					ordinati[cont] = string;
					cont++;
				}
		}
			
		
		return ordinati;
	}

	private boolean parse() {
		String tagName = "";
		int eventType;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(htmlToParse));
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					tagName = xpp.getName();

					if (tagName.equals("video")) {
						video = true;
					} else if (tagName.equals("source")) {
						if (video) {
							for (int i = 0; i < xpp.getAttributeCount(); i++) {
								if(xpp.getAttributeName(i).equals("src")) {
									videoUrls.add(xpp.getAttributeValue(i));
								}
							}							
						}
					} else if (tagName.equals("h3")) {
						// nextText reads the h3's text and moves the parser to its end tag.
						videoTitle = xpp.nextText();
					}						
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("video")) {
						video = false;
					}
					break;

				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
