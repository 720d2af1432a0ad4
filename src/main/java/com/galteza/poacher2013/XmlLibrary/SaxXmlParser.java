package com.galteza.poacher2013.XmlLibrary;

import android.app.Activity;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Parsing runs in the constructor; any exception is logged and swallowed, leaving the handler with
 * the markers completed before the failure.
 */
public class SaxXmlParser {

	private static final String LOG_TAG = "SaxXmlParser";
	
	private KmlHandler handler;
	
	public SaxXmlParser(String xmlToParse, Activity activity) {

		
		try {

			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader */
			handler = new KmlHandler(activity);
			// The handler gathers its markers during parse, so it has to be set first.
			xr.setContentHandler(handler);

			/* Parse the xml-data from the given string. */
			InputSource is = new InputSource(new StringReader(xmlToParse));
			xr.parse(is);
			

		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
			e.printStackTrace();
		}
		
	}
	
	public MarkerData[] getMarkerData() {
		return handler.getMarkerData();
	}
		
	}
