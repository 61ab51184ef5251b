/*
 * Appends timestamped ERROR lines to the single file set by init, checking the file's size before
 * each write; once the file has passed the limit, it is emptied and starts again with the new
 * line.
 */
package com.velreria.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends dated lines to one file, which starts again once it is past its maximum size.
 */
public class LogFile
{
	private File file = null;
	private int maxSize = 0;

	/** Returns false where the file cannot be opened for appending. */
	public synchronized boolean init(String path, int maxSize)
	{
		this.maxSize = maxSize;
		file = new File(path);
		File parent = file.getParentFile();
		if (parent != null)
		{
			parent.mkdirs();
		}
		try
		{
			// Opening in append mode creates the file if it is missing, without losing what it
			// already holds.
			new FileOutputStream(file, true).close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/** Writes e.g. "2026-12-16 10:00:00 ERROR message". Does nothing before init. */
	public synchronized void error(String message)
	{
		if (file == null)
		{
			return;
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		String line = date + " ERROR " + message + "\n";
		try
		{
			// The size check comes before the write. With maxSize 1000, a 1000-byte file is still
			// appended to, while a 1001-byte file is truncated and then holds only the new line.
			OutputStream out = new FileOutputStream(file, file.length() <= maxSize);
			try
			{
				out.write(line.getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
