/*
 * SAX handler that turns a KML document into a list of MarkerData. Each start and end element sets
 * or clears a flag for that element, and characters() sends text to wherever the open flags point.
 * Style blocks fill a map from style id to icon href. A placemark's styleUrl looks that map up
 * while the text is read, so a Style must come before the placemarks that use it. Both collections
 * are created in startDocument, so getMarkerData only works after a parse has started.
 */
package com.galteza.poacher2013.XmlLibrary;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KmlHandler extends DefaultHandler {

	private static final String LOG_TAG = "Kml Handler";
	
	private Activity activity; 
	public KmlHandler(Activity c) {
		activity = c;
	}
	
	
	
	private boolean kml_tag = false;
	private boolean placemark_tag;
	private boolean name_tag;
	private boolean description_tag;
	private boolean styleurl_tag;
	private boolean coordinates_tag;
	private boolean style_tag;
	private boolean icon_tag;
	private boolean href_tag;	
	
	
	//Informazioni temporanee per il singolo Marker
	private MarkerData currentMarkerData;
	private String descrizione;
	
	//id icone
	private String styleId;
	
	private List<MarkerData> markerData;
	
	private HashMap<String, String> icons;
	

	@Override
	public void startDocument() throws SAXException {
		
		markerData = new ArrayList<MarkerData>();
		icons = new HashMap<String, String>();
		
	}

	@Override
	public void endDocument() throws SAXException {

		
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		// Elements are matched by local name, ignoring case, so the reader has to report local
		// names (the SAX parser that uses this handler is set up as namespace aware).
		if (localName.equalsIgnoreCase("kml")) {
			kml_tag = true;
		} else if (localName.equalsIgnoreCase("Placemark")) {
			placemark_tag = true;
			// Each Placemark gets a fresh MarkerData that the following text events fill in.
			currentMarkerData = new MarkerData(activity);
		} else if (localName.equalsIgnoreCase("name")) {
			name_tag = true;
		} else if (localName.equalsIgnoreCase("description")) {
			description_tag = true;
			// The description is reset here and built up in characters(), because SAX can deliver
			// one element's text in several pieces.
			descrizione = "";
		} else if (localName.equalsIgnoreCase("styleUrl")) {
			styleurl_tag = true;
		} else if (localName.equalsIgnoreCase("coordinates")) {
			coordinates_tag = true;
		} else if (localName.equalsIgnoreCase("Style")) {
			style_tag = true;
			// The Style id becomes the key under which a nested Icon href is stored.
			styleId = atts.getValue("id");
		} else if (localName.equalsIgnoreCase("Icon")) {
			icon_tag = true;
		} else if (localName.equalsIgnoreCase("href")) {
			href_tag = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {		
		if (localName.equalsIgnoreCase("kml")) {
			kml_tag = false;
		} else if (localName.equalsIgnoreCase("Placemark")) {
			placemark_tag = false;
			// The marker is added only when its Placemark closes.
			markerData.add(currentMarkerData);
		} else if (localName.equalsIgnoreCase("name")) {
			name_tag = false;
		} else if (localName.equalsIgnoreCase("description")) {
			description_tag = false;
		} else if (localName.equalsIgnoreCase("styleUrl")) {
			styleurl_tag = false;
			styleId = "";
		} else if (localName.equalsIgnoreCase("coordinates")) {
			coordinates_tag = false;
		} else if (localName.equalsIgnoreCase("Style")) {
			style_tag = false;
		} else if (localName.equalsIgnoreCase("Icon")) {
			icon_tag = false;
		} else if (localName.equalsIgnoreCase("href")) {
			href_tag = false;
		}
		
	}

	@Override
	public void characters(char ch[], int start, int length) {
		String data = new String(ch, start, length);

		if (kml_tag) {
			if(placemark_tag) {
				if (name_tag) {
					currentMarkerData.setNome(data);
				}
				if (description_tag) {
					// Joins the text pieces, so the marker always holds the description read so
					// far.
					descrizione += data;
					currentMarkerData.setDescrizione(descrizione);
				}
				if (styleurl_tag) {
					// Drops the first character of the styleUrl, so "#pin" gives the key "pin".
					final String id = data.substring(1, data.length());
					// If no Style with this id was read earlier, url is null and is passed on as
					// null.
					final String  url = icons.get(id);
					currentMarkerData.setIconFromUrl(url);
				}
				if (coordinates_tag) {
					// KML coordinates are longitude first, so "12.49,41.89,0" sets lat 41.89 and
					// lng 12.49.
					final String[] splittedData = data.split(",");
					currentMarkerData.setLatLng(Double.parseDouble(splittedData[1]), Double.parseDouble(splittedData[0]));
				}	
			}
			// The href text is stored only when Style, Icon and href are all open at once.
			if (style_tag) {
				if (icon_tag) {
					if (href_tag) {
						icons.put(styleId, data);
					}
				}
			}
		}		
	}
	

	
	/**
	 * Returns a new array copy of the markers collected so far.
	 */
	public MarkerData[] getMarkerData() {
		return markerData.toArray(new MarkerData[0]);
	}

}
