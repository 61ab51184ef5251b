/*
 * Holds INI settings in memory as sections of key-value pairs, both kept in first-insertion order.
 * The open methods and open_string feed text through parse, which calls setString for each pair,
 * so text read in and values set in code take the same path. The getters read the map with
 * defaults, and save writes it back. Every method that touches the map directly is synchronized on
 * the instance, so reads, merges and saves from several threads do not interleave.
 */
package com.velreria.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INI text of "[section]" and "key=value" lines, kept in insertion order. Every open merges into
 * what is already held, so a later value for a key replaces the earlier one. Keys and values are
 * trimmed; blank lines and lines starting with ';' or '#' are skipped. Files are UTF-8.
 */
public class IniFile
{
	private final LinkedHashMap<String, LinkedHashMap<String, String>> sections =
			new LinkedHashMap<String, LinkedHashMap<String, String>>();
	/**
	 * Set by open(String) only; save() writes to it.
	 */
	private String path = null;

	/**
	 * Remembers path for save() and merges the file in. A missing file counts as an empty one.
	 */
	public synchronized void open(String path) throws IOException
	{
		this.path = path;
		File file = new File(path);
		// When the file is missing, nothing is merged but the path is still kept, so a later
		// save() creates the file.
		if (file.exists())
		{
			open(new FileInputStream(file));
		}
	}

	/** Merges the stream's text in and closes the stream. */
	public synchronized void open(InputStream in) throws IOException
	{
		// The stream is closed in parse, whose reader wraps this stream.
		parse(new InputStreamReader(in, "UTF-8"));
	}

	/** Merges INI text in. */
	public synchronized void open_string(String text) throws IOException
	{
		parse(new StringReader(text));
	}

	private void parse(Reader source) throws IOException
	{
		BufferedReader reader = new BufferedReader(source);
		try
		{
			// Lines before the first [section] go to the section "".
			String section = "";
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
				{
					continue;
				}
				// A line such as "[ net ]" names section "net", and "[]" names section "", which
				// is how save writes the section that holds lines before any header.
				if (line.startsWith("[") && line.endsWith("]"))
				{
					section = line.substring(1, line.length() - 1).trim();
					continue;
				}
				// Only the first '=' splits the line, so "url=a?b=c" gives key "url" and value
				// "a?b=c"; a line with no '=', or one starting with '=', is ignored.
				int eq = line.indexOf('=');
				if (eq > 0)
				{
					setString(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
		finally
		{
			reader.close();
		}
	}

	public String getString(String section, String key, String defaultValue)
	{
		return getString(section, key, defaultValue, false);
	}

	/**
	 * Gives defaultValue where the key is missing, or, with emptyAsDefault, where its value is
	 * empty.
	 */
	public synchronized String getString(String section, String key, String defaultValue, boolean emptyAsDefault)
	{
		Map<String, String> keys = sections.get(section);
		String value = keys == null ? null : keys.get(key);
		if (value == null || (emptyAsDefault && value.length() == 0))
		{
			return defaultValue;
		}
		return value;
	}

	public int getInt(String section, String key, int defaultValue)
	{
		return getInt(section, key, defaultValue, false);
	}

	/** As getLong. */
	public int getInt(String section, String key, int defaultValue, boolean emptyAsDefault)
	{
		// The long is cast down, so a value above the int range wraps; for example, "4294967297"
		// gives 1.
		return (int) getLong(section, key, defaultValue, emptyAsDefault);
	}

	public long getLong(String section, String key, long defaultValue)
	{
		return getLong(section, key, defaultValue, false);
	}

	/** As getString; a value that is not a number also gives defaultValue. */
	public long getLong(String section, String key, long defaultValue, boolean emptyAsDefault)
	{
		String value = getString(section, key, null, emptyAsDefault);
		try
		{
			// Long.parseLong accepts no spaces or decimals, so a value such as "6.9" gives
			// defaultValue.
			return value == null ? defaultValue : Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public synchronized void setString(String section, String key, String value)
	{
		LinkedHashMap<String, String> keys = sections.get(section);
		if (keys == null)
		{
			keys = new LinkedHashMap<String, String>();
			sections.put(section, keys);
		}
		// Replacing an existing key keeps the key in its first position, as LinkedHashMap does.
		keys.put(key, value);
	}

	public void setInt(String section, String key, int value)
	{
		setString(section, key, String.valueOf(value));
	}

	public void setLong(String section, String key, long value)
	{
		setString(section, key, String.valueOf(value));
	}

	/** Saves to the path given to open(String). */
	public synchronized void save() throws IOException
	{
		save(path);
	}

	public synchronized void save(String path) throws IOException
	{
		// Overwrites the file; comments and blank lines that were read in are not written back.
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try
		{
			boolean first = true;
			for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet())
			{
				if (!first)
				{
					writer.write("\n");
				}
				first = false;
				// Every section, including "", gets a header line, so the saved text opens back
				// into the same sections.
				writer.write("[" + section.getKey() + "]\n");
				for (Map.Entry<String, String> entry : section.getValue().entrySet())
				{
					writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
				}
			}
		}
		finally
		{
			writer.close();
		}
	}

	/** Drops every section; the remembered path stays. */
	public synchronized void clear()
	{
		sections.clear();
	}
}
