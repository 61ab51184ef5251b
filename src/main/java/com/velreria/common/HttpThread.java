/*
 * Runs HTTP requests one after another, off the caller's thread. sendRequest and sendMessage put
 * messages on an unbounded queue, and the worker started by start takes them in order. For each
 * message, handle opens the connection, sends a form body for a POST, reads the answer and calls
 * the message's callback with the status code and body. stop clears the running flag and
 * interrupts the worker, which ends it while it waits on the queue; messages still queued are not
 * run.
 */
package com.velreria.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of HTTP requests served one at a time by a worker thread. Callbacks run on that thread.
 */
public class HttpThread
{
	/**
	 * Used as both the connect timeout and the read timeout of each request.
	 */
	private static final int TIMEOUT_MS = 10000;

	private final LinkedBlockingQueue<HttpMessage> queue = new LinkedBlockingQueue<HttpMessage>();
	/**
	 * volatile because stop writes it on the caller's thread while the worker reads it.
	 */
	private volatile boolean running = false;
	private Thread worker = null;

	public void start()
	{
		running = true;
		worker = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (running)
				{
					try
					{
						// take blocks until a message arrives; an interrupt from stop ends the
						// wait and leaves the loop.
						handle(queue.take());
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
		}, "HttpThread");
		worker.setDaemon(true);
		worker.start();
	}

	public void stop()
	{
		running = false;
		if (worker != null)
		{
			worker.interrupt();
			worker = null;
		}
	}

	/**
	 * A GET of url, or, where params is not null, a POST of its entries as a form.
	 */
	public void sendRequest(String url, HashMap params, HttpCallBack callBack)
	{
		HttpMessage msg = new HttpMessage();
		msg.Url = url;
		msg.Params = params;
		msg.CallBackFunc = callBack;
		sendMessage(msg);
	}

	protected void sendMessage(HttpMessage msg)
	{
		// The queue has no bound, so offer always accepts the message and never blocks.
		queue.offer(msg);
	}

	/**
	 * Makes the request and reports it to the callback: code -1 and an empty body where no answer
	 * came.
	 */
	private void handle(HttpMessage msg)
	{
		// code is set only after the body has been read, so a failure while reading also reports
		// -1 with an empty body.
		int code = -1;
		String body = "";
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(quoteUrl(msg.Url)).openConnection();
			try
			{
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				if (msg.Params != null)
				{
					byte[] form = encodeForm(msg.Params).getBytes("UTF-8");
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form);
					out.close();
				}
				int responseCode = conn.getResponseCode();
				// For codes outside 200..299 the body comes from the error stream, which may be
				// null; a 404 with no body, for example, gives "".
				InputStream in = (responseCode >= 200 && responseCode < 300)
						? conn.getInputStream() : conn.getErrorStream();
				body = in == null ? "" : readAll(in);
				code = responseCode;
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			body = "";
		}

		if (msg.CallBackFunc != null)
		{
			// A throwing callback is caught here so that the worker keeps serving the queue.
			try
			{
				msg.CallBackFunc.onResponse(code, body);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Percent-encodes what may not stand in a URL as it is (spaces, quotes, non-ASCII), as Android's
	 * own HttpURLConnection does: a URL that the game hands on may hold them. Escapes that are
	 * already there stay.
	 */
	private static String quoteUrl(String url) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8"))
		{
			// Bytes are signed, so every byte of a non-ASCII character is negative and falls to
			// the escape branch. For example, "é" becomes "%C3%A9" and a space becomes "%20",
			// while '%' is kept, so "%41" passes through unchanged.
			if (b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0)
			{
				sb.append((char) b);
			}
			else
			{
				// Masking with 0xff gives the unsigned value, so byte -61 prints as C3 rather than
				// as a negative number.
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

	/** For example, {a=1, b=x y} gives "a=1&b=x+y". */
	private static String encodeForm(Map params) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		Iterator it = params.entrySet().iterator();
		while (it.hasNext())
		{
			// Pairs follow the map's iteration order; a null key or value is written as "null".
			Map.Entry entry = (Map.Entry) it.next();
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws Exception
	{
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1)
			{
				buffer.write(chunk, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return buffer.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
