/*
 * Stand-in for the Android system and the Unity player around the app: Robolectric runs the Android
 * code on this machine, and Host does the rest of a device's part. It starts and stops the services
 * and activities that the app asks for, fires the alarms it sets, sends broadcasts, makes the calls
 * that Unity makes on the game activity, runs the main looper while the HTTP thread answers, and
 * prints what a person or the game would see.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenbera.jzqy.JzqyActivity;
import com.unity3d.player.UnityPlayer;
import com.velreria.common.AppCommon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class Host
{
	private static final long QUIET_MS = 150;
	private static final long MAX_MS = 3000;

	public final Application app = RuntimeEnvironment.getApplication();
	public final GameServer server;
	public ActivityController<JzqyActivity> game;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final List<ActivityController<? extends Activity>> others = new ArrayList<ActivityController<? extends Activity>>();
	private int toasts = 0;
	private int notifications = 0;

	/**
	 * Starts the game-server stand-in at the port of check_point_url, which VendorApplication has
	 * read from settings.ini by now.
	 */
	public Host() throws Exception
	{
		String url = AppCommon.getInstance().settings.getString("app settings", "check_point_url", "");
		server = new GameServer(URI.create(url).getPort());
		server.start();
		System.out.println("game server listening on " + url);
	}

	/** Creates, starts and resumes the game activity, as the launcher icon does. */
	public JzqyActivity launch()
	{
		game = Robolectric.buildActivity(JzqyActivity.class).setup();
		return game.get();
	}

	/**
	 * One line of input: a JSON array is a call that Unity makes on the game activity, a word is
	 * what the device does.
	 */
	public void input(String line) throws Exception
	{
		line = line.trim();
		if (line.startsWith("["))
		{
			JSONArray call = new JSONArray(line);
			String[] args = new String[call.length() - 1];
			for (int i = 0; i < args.length; i++)
			{
				args[i] = call.getString(i + 1);
			}
			call(call.getString(0), args);
			return;
		}
		String[] words = line.split("\\s+");
		switch (words[0])
		{
		case "pause": game.pause(); break;
		case "resume": game.resume(); break;
		case "stop": game.stop(); break;
		case "start": game.restart(); break;
		case "alarm": fireAlarm(); break;
		case "broadcast":
			app.sendBroadcast(new Intent(JzqyActivity.MOWANG_SDK_BROADCAST_ACTION)
					.setPackage(app.getPackageName()).putExtra("type", Integer.parseInt(words[1])));
			break;
		default: System.out.println("unknown input: " + line);
		}
		settle();
	}

	/**
	 * Calls a method of the game activity by name with string arguments, as Unity's
	 * AndroidJavaObject.Call does; an exception that it throws is printed, as Unity gets it back.
	 */
	public void call(String name, String... args)
	{
		invoke(name, args);
		settle();
	}

	private void invoke(String name, String[] args)
	{
		try
		{
			for (Class<?> c = game.get().getClass(); c != null; c = c.getSuperclass())
			{
				for (Method m : c.getDeclaredMethods())
				{
					// The first method with this name and argument count wins, whatever its
					// parameter types, and every argument is a String; Unity's Call picks the
					// method by a signature built from the arguments' types.
					if (m.getName().equals(name) && m.getParameterCount() == args.length)
					{
						m.setAccessible(true);
						m.invoke(game.get(), (Object[]) args);
						return;
					}
				}
			}
			System.out.println("[Unity] no method " + name + " with " + args.length + " arguments");
		}
		catch (InvocationTargetException e)
		{
			System.out.println("[Unity] exception: " + e.getCause());
		}
		catch (IllegalAccessException e)
		{
			System.out.println("[Unity] exception: " + e);
		}
	}

	/** The next alarm that the app set goes off. */
	public void fireAlarm()
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// An alarm goes off only when this is called, whatever its trigger time, and
		// getNextScheduledAlarm takes it off the list; Android fires it when the time comes.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		if (alarm == null)
		{
			System.out.println("no alarm is set");
			return;
		}
		System.out.println("alarm goes off, set for " + alarm.triggerAtTime);
		try
		{
			alarm.operation.send();
		}
		catch (Exception e)
		{
			System.out.println("alarm: " + e);
		}
	}

	/**
	 * Runs the main looper, the services and activities that the app asked for and the HTTP thread's
	 * answers, until nothing has happened for a while (at most a few seconds).
	 */
	public void settle()
	{
		long start = System.currentTimeMillis();
		long quietSince = start;
		while (System.currentTimeMillis() - quietSince < QUIET_MS && System.currentTimeMillis() - start < MAX_MS)
		{
			int before = UnityPlayer.messages.size() + server.requests.size();
			boolean busy = step();
			if (busy || UnityPlayer.messages.size() + server.requests.size() != before)
			{
				quietSince = System.currentTimeMillis();
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/** One pass; true where something happened. */
	private boolean step()
	{
		// An activity over the game, such as the splash, keeps the host waiting until it closes.
		boolean busy = !others.isEmpty();
		try
		{
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
		}
		catch (RuntimeException e)
		{
			// An exception that escapes the main looper goes to the thread's handler, as on a device.
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			if (handler != null)
			{
				handler.uncaughtException(Thread.currentThread(), e);
			}
			else
			{
				e.printStackTrace();
			}
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			busy = true;
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null)
			{
				service = Robolectric.buildService(Host.<Service>classOf(intent), intent).create();
				services.put(name, service);
				System.out.println("service created: " + name);
			}
			// Every start gets flags 0 and startId 1, whereas Android gives each start of a
			// service a new, higher startId.
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null)
		{
			busy = true;
			stopService(intent.getComponent());
		}
		for (ServiceController<? extends Service> service : new ArrayList<ServiceController<? extends Service>>(services.values()))
		{
			if (shadowOf(service.get()).isStoppedBySelf())
			{
				busy = true;
				stopService(new ComponentName(app, service.get().getClass()));
			}
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null)
		{
			busy = true;
			if (intent.getComponent() == null)
			{
				// A screen of the system's, such as a settings page: nothing here shows it.
				System.out.println("activity started: " + intent.getAction());
				continue;
			}
			System.out.println("activity started: " + intent.getComponent().getClassName());
			if (intent.getComponent().getClassName().equals(JzqyActivity.class.getName()))
			{
				// The intent always goes to the running game activity, whatever its flags; on a
				// device the flags and launch mode decide whether a new instance is made.
				game.newIntent(intent);
			}
			else
			{
				// The game activity stays resumed underneath, whereas Android would pause it when
				// another activity comes to the front.
				others.add(Robolectric.buildActivity(Host.<Activity>classOf(intent), intent).setup());
			}
		}
		for (ActivityController<? extends Activity> activity : new ArrayList<ActivityController<? extends Activity>>(others))
		{
			if (activity.get().isFinishing())
			{
				busy = true;
				activity.pause().stop().destroy();
				others.remove(activity);
				System.out.println("activity finished: " + activity.get().getClass().getName());
			}
		}
		if (ShadowToast.shownToastCount() > toasts)
		{
			toasts = ShadowToast.shownToastCount();
			System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
		}
		// The HTTP worker waits on its queue when it has nothing to do.
		Thread[] threads = new Thread[Thread.activeCount() + 16];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--)
		{
			busy |= threads[i].getName().equals("HttpThread") && threads[i].getState() != Thread.State.WAITING;
		}
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notifications < posted.size(); notifications++)
		{
			Notification n = posted.get(notifications);
			System.out.println("[Notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return busy;
	}

	private void stopService(ComponentName name)
	{
		ServiceController<? extends Service> service = services.remove(name.getClassName());
		if (service != null)
		{
			service.destroy();
			System.out.println("service stopped: " + name.getClassName());
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> classOf(Intent intent)
	{
		try
		{
			return (Class<T>) Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
