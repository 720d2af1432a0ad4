/*
 * Tests three helpers directly, with no screen involved: the SAX parser that turns KML Placemarks
 * into MarkerData, the HTML parser that pulls a video title and ordered source URLs, and the Cubic
 * easing curves. Only the KML parser needs a context, which is an AppsBuilderSplash built by
 * Robolectric but never set up.
 */
package com.galteza.poacher2013;

import static org.junit.Assert.*;

import com.galteza.poacher2013.ViewLibrary.Cubic;
import com.galteza.poacher2013.XmlLibrary.HtmlVideoParser;
import com.galteza.poacher2013.XmlLibrary.MarkerData;
import com.galteza.poacher2013.XmlLibrary.SaxXmlParser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LibraryTest extends AppTestBase
{
	@Test
	public void kmlGivesOneMarkerPerPlacemark()
	{
		// The first Placemark uses the defined style with an icon and has an escaped ampersand in
		// its description. The second refers to an id that no Style has and gives only two
		// coordinate values. Coordinates are ordered longitude, latitude, so 11.35 is the
		// longitude.
		String kml = "<kml><Document><Style id=\"s\"><IconStyle><Icon><href>icons/pin.png</href></Icon></IconStyle></Style>"
			+"<Placemark><name>Rifugio</name><description>Ranger &amp; hut</description><styleUrl>#s</styleUrl><Point><coordinates>11.35,46.5,0</coordinates></Point></Placemark>"
			+"<Placemark><name>Lago</name><styleUrl>#x</styleUrl><Point><coordinates>11.4,46.55</coordinates></Point></Placemark></Document></kml>";
		MarkerData[] markers = new SaxXmlParser(kml, Robolectric.buildActivity(AppsBuilderSplash.class).get()).getMarkerData();
		assertEquals(2, markers.length);
		assertEquals(46.5, markers[0].getLat(), 0);
		assertEquals(11.35, markers[0].getLng(), 0);
		assertEquals("Ranger & hut", markers[0].getDescrizione());
		assertNotNull(markers[0].getIcon());
		// A styleUrl that matches no Style leaves the marker without an icon URL.
		assertNull(markers[1].getIconUrl());
	}

	@Test
	public void videoUrlsAreMp4Then3gpThenTheOthers()
	{
		// The source before the video element is expected to be ignored. The three sources inside
		// come back as mp4, then 3gp, then the rest, although their document order is webm, 3gp,
		// mp4.
		HtmlVideoParser parser = new HtmlVideoParser("<div><source src=\"out.mp4\"/><h3>Trailer</h3><video><source src=\"a.webm\"/><source src=\"b.3gp\"/><source src=\"c.mp4\"/></video></div>");
		assertEquals("Trailer", parser.getVideoTitle());
		assertArrayEquals(new String[] {"c.mp4", "b.3gp", "a.webm"}, parser.getVideoUrls());
	}

	@Test
	public void cubicCurvesGoFromStartToStartPlusEnd()
	{
		Cubic cubic = new Cubic();
		// When the first argument equals the last (2 and 2), every curve returns 10+5=15. With the
		// first argument at 0, easeInOut returns the second argument, 10.
		assertEquals(15, cubic.easeIn(2, 10, 5, 2), 1e-9);
		assertEquals(15, cubic.easeOut(2, 10, 5, 2), 1e-9);
		assertEquals(15, cubic.easeInOut(2, 10, 5, 2), 1e-9);
		assertEquals(10, cubic.easeInOut(0, 10, 5, 2), 1e-9);
	}
}
