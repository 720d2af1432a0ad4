/*
 * The test runs the splash screen, takes the activity it launches from the next started intent and
 * builds that activity with the same intent. After the main looper's queue is run, it prints the
 * tab labels and every visible non-empty text in depth-first order. It then draws the decor view
 * into a 480x800 bitmap. NATIVE graphics mode lets the drawing put real pixels in the PNG.
 */
package com.galteza.poacher2013;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric, Android's host here: AppsBuilderSplash opens the home
 * screen, whose texts are printed and whose picture is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Activity splash = Robolectric.buildActivity(AppsBuilderSplash.class).setup().get();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// The class name is resolved by reflection, so whichever activity the splash chose is
		// built, and it receives the same intent and extras.
		Activity home = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Runs the tasks queued on the main looper before any views are read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = home.getWindow().getDecorView();
		TabHost tabHost = (TabHost)home.findViewById(android.R.id.tabhost);
		// Tabs are looked up by the tags "#0" to "#19" and missing tags are skipped. If there is
		// no TabHost, the loop never runs.
		for(int i=0;tabHost!=null && i<20;i++)
		{
			// Robolectric's TabHost draws no tab strip: the tabs are read from their specs.
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag("#"+i);
			if(spec!=null)System.out.println("tab: "+shadowOf(spec).getIndicatorLabel());
		}
		print(root);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measuring and laying out at exactly the bitmap's 480x800 makes the drawn tree fill the
		// picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bmp));
		// The target directory must already exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void print(View v)
	{
		// An invisible or gone view hides its whole subtree from the printout.
		if(v.getVisibility()!=View.VISIBLE)return;
		if(v instanceof TextView && ((TextView)v).getText().length()>0)System.out.println(((TextView)v).getText());
		for(int i=0;v instanceof ViewGroup && i<((ViewGroup)v).getChildCount();i++)print(((ViewGroup)v).getChildAt(i));
	}
}
