/*
 * Base for the Robolectric tests: setUp makes AsyncTasks run inline and loads app.json into infos,
 * and since the application hands back that same object, tests change app.json by editing infos in
 * place. serve starts one HttpServer per test on first use and rewrites a category's url to point
 * at it; tearDown restores the executor, resets the error dialog count and stops the server.
 */
package com.galteza.poacher2013;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the background tasks at once and serves stubs/ on a free local port, as the app maker's
 * server would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected AppsBuilderApplication app;
	protected JSONObject infos;
	private HttpServer server;

	@Before
	public void setUp()
	{
		// doInBackground now finishes inside execute(), while onPostExecute still waits on the
		// main looper, hence the idle() after each start.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new process starts with these statics unset.
		AppsBuilderTabView.TabManager.mLastTab = null;
		AppsBuilderTabView.currentTab = 0;
		app = (AppsBuilderApplication)RuntimeEnvironment.getApplication();
		// An activity that is only built is enough, since getInfos uses nothing but its assets.
		infos = app.getInfos(Robolectric.buildActivity(AppsBuilderSplash.class).get());
	}

	@After
	public void tearDown()
	{
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The count is static, so without this an error in one test would hide the dialog in the
		// next.
		AppsBuilderApplication.dialogCountReset();
		if(server!=null)server.stop(0);
	}

	protected JSONObject category(int i) throws Exception
	{
		return infos.getJSONArray("categories").getJSONObject(i);
	}

	/**
	 * Points the category's "option" "url" at stubs/file on a local server.
	 */
	protected void serve(int i, String file) throws Exception
	{
		if(server==null)
		{
			// Port 0 lets the system pick a free port, read back later through getAddress.
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/", exchange ->
			{
				// A request for /feed.xml reads stubs/feed.xml relative to the working directory.
				byte[] body = Files.readAllBytes(Paths.get("stubs"+exchange.getRequestURI().getPath()));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}
		category(i).getJSONObject("option").put("url", "http://localhost:"+server.getAddress().getPort()+"/"+file);
	}

	protected static void idle()
	{
		// Runs the main looper's queued work, such as handler messages and onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A swipe tabs level: home, or the category at path.
	 */
	protected static AppsBuilderTabSlideActivity slide(boolean fixedmenu, Integer... path)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsBuilderTabSlideActivity.class);
		// An empty path marks the home level.
		intent.putExtra("home", path.length==0).putExtra("fixedmenu", fixedmenu);
		intent.putIntegerArrayListExtra("category", new ArrayList<Integer>(Arrays.asList(path)));
		AppsBuilderTabSlideActivity activity = Robolectric.buildActivity(AppsBuilderTabSlideActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> cls)
	{
		T activity = Robolectric.buildActivity(cls).setup().get();
		idle();
		return activity;
	}
}
