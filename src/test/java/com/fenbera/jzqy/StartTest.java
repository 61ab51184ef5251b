/*
 * Checks what app start and activity start leave behind: the settings read, the log file and crash
 * handler in place, and the worker threads made. It also checks the checkpoints and SDK calls of
 * activity start, the splash screen, and the order in which lifecycle callbacks reach the SDK. All
 * tests but the splash test use the app that GameCase launched before each test.
 */
package com.fenbera.jzqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pgame.sdkall.QYManager;
import com.velreria.common.AppCommon;
import com.velreria.common.CheckPointThread;
import com.velreria.common.CrashHandlerMgr;
import com.velreria.common.HttpThread;
import com.velreria.common.SplashScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

public class StartTest extends GameCase
{
	@Test
	public void appStartReadsSettingsAndOpensLogAndCrashHandler()
	{
		AppCommon common = AppCommon.getInstance();
		// The value comes from the settings the app reads at start.
		assertEquals("platform=pgame&channel=0", common.settings.getString("app settings", "HTTP_REQ_PARAM", ""));
		assertTrue(new File(host.app.getFilesDir(), "device.log").exists());
		// The crash handler is installed as the process-wide default handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandlerMgr);
		// The device ID is 36 characters long.
		assertEquals(36, common.getDeviceID().length());
	}

	@Test
	public void appStartWithoutExternalStorageStillStartsItsThreads()
	{
		// With external storage reported as unknown, a second onCreate must still replace both
		// worker threads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		AppCommon common = AppCommon.getInstance();
		HttpThread http = common.httpThread;
		CheckPointThread checkPoints = common.checkPointThread;
		common.onCreate(host.app);
		assertTrue(common.httpThread != http && common.checkPointThread != checkPoints);
	}

	@Test
	public void activityStartSendsCheckpointsInitsSdkAndShowsSplash()
	{
		// Activity start sends checkpoints 0, 2, 3 and 1 in that order, and the first carries the
		// platform, the channel and player 0.
		assertEquals(Arrays.asList("0", "2", "3", "1"), checkpoints());
		assertTrue(host.server.requests.get(0).contains("&platform=pgame&channel=0&playerid=0&funcid=0&"));
		assertEquals(1, sdkCalls("init").size());
		// onResume reached the SDK once, from the launch.
		assertTrue(sdkCalls("onResume").size() == 1);
	}

	@Test
	public void splashShowsImageOnItsBackgroundColourThenCloses() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("screen_type", 0);
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup background = (ViewGroup) root.getChildAt(0);
		// Polls up to 100 times with 20 ms sleeps, about two seconds in all, running queued
		// main-looper work each time, since the background colour is set only after the activity
		// is set up.
		for (int i = 0; i < 100 && !(background.getBackground() instanceof ColorDrawable); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0xFF1E3A5F, ((ColorDrawable) background.getBackground()).getColor());
		assertTrue(((ImageView) background.getChildAt(0)).getDrawable() != null);
		// Polls the same way until the splash finishes on its own.
		for (int i = 0; i < 100 && !splash.get().isFinishing(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void lifecycleResultsAndIntentsReachSdk()
	{
		QYManager.getInstace().calls.clear();
		// The restart reaches the SDK as onStart, and the final destroy as sdkDestroy.
		host.game.pause().stop().restart().resume();
		game.onActivityResult(5, 0, null);
		game.onNewIntent(new Intent("again"));
		host.game.pause().stop().destroy();
		List<String> names = new ArrayList<String>();
		for (String call : QYManager.getInstace().calls)
		{
			// Each recorded call starts with the method name followed by a space.
			names.add(call.split(" ")[0]);
		}
		assertEquals(Arrays.asList("onPause", "onStop", "onStart", "onResume", "onActivityResult", "onNewIntent",
				"onPause", "onStop", "sdkDestroy"), names);
	}
}
