/*
 * Records uncaught exceptions for the whole process. init stores the report URL, the device fields
 * and the crash directory, then installs the single shared instance as the default handler while
 * keeping the handler it replaced. After that, each crash on any thread goes through
 * uncaughtException. It writes a report file, sends the same trace by HTTP GET on a short-lived
 * thread, and finally passes the exception on. setUrlHead can change the URL at any time, and a
 * later crash uses the newest value.
 */
package com.velreria.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Default handler of uncaught exceptions. It writes each crash to a new file in the crash dir,
 * sends it to the checkpoint URL, then hands the exception on to the handler installed before it.
 */
public class CrashHandlerMgr implements Thread.UncaughtExceptionHandler
{
	/**
	 * Serves as the connect and read timeout of the GET, and also as the longest time the crashing
	 * thread waits for the sender.
	 */
	private static final int TIMEOUT_MS = 5000;

	private static CrashHandlerMgr instance = null;

	/**
	 * volatile so that a URL set by setUrlHead on one thread is seen by a crash on another.
	 */
	private volatile String url = "";
	private String deviceId = "";
	private String deviceInfo = "";
	private String crashDir = "";
	/**
	 * Stays null until init finds a handler other than this one, and stays null when none was
	 * installed before.
	 */
	private Thread.UncaughtExceptionHandler previousHandler = null;

	private CrashHandlerMgr()
	{
	}

	/**
	 * synchronized so that two first callers cannot create two instances.
	 */
	public static synchronized CrashHandlerMgr getInstance()
	{
		if (instance == null)
		{
			instance = new CrashHandlerMgr();
		}
		return instance;
	}

	public void init(String url, String deviceId, String deviceInfo, String crashDir)
	{
		this.url = url;
		this.deviceId = deviceId;
		this.deviceInfo = deviceInfo;
		this.crashDir = crashDir;
		// A second init must not take this handler as its own predecessor.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this)
		{
			previousHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setUrlHead(String url)
	{
		this.url = url;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// Writing and sending come before handing on, since the earlier handler may end the
		// process; the trace is built once and used for both.
		writeReport(trace.toString());
		sendReport(trace.toString());
		if (previousHandler != null)
		{
			previousHandler.uncaughtException(thread, ex);
		}
	}

	private void writeReport(String trace)
	{
		try
		{
			File dir = new File(crashDir);
			dir.mkdirs();
			String report = "deviceId: " + deviceId + "\ndeviceInfo: " + deviceInfo + "\n\n" + trace;
			// The file is named by the current time in milliseconds, so each crash normally gets
			// its own file.
			OutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			try
			{
				out.write(report.getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * GET on a new thread, since Android forbids network on the main thread; waits for it a few
	 * seconds at most.
	 */
	private void sendReport(String trace)
	{
		try
		{
			// deviceId goes in as it is, while deviceInfo and the trace are URL-encoded; for
			// example, "IllegalStateException: boom" becomes "IllegalStateException%3A+boom".
			final String reportUrl = url + "&imei=" + deviceId
					+ "&funcvalue=" + URLEncoder.encode(deviceInfo, "UTF-8")
					+ "&crash=" + URLEncoder.encode(trace, "UTF-8");
			Thread sender = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						HttpURLConnection conn = (HttpURLConnection) new URL(reportUrl).openConnection();
						conn.setConnectTimeout(TIMEOUT_MS);
						conn.setReadTimeout(TIMEOUT_MS);
						conn.getResponseCode();
						conn.disconnect();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}, "CrashReport");
			// As a daemon, the sender does not keep the process alive once crash handling ends.
			sender.setDaemon(true);
			sender.start();
			// Waits at most five seconds, although the GET's own connect and read timeouts can add
			// up to more, so a slow report may still be running when the exception is handed on.
			sender.join(TIMEOUT_MS);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
