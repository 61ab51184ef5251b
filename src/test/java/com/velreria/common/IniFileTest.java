/*
 * Checks IniFile's parsing, merging and saving. Text opened later overrides keys of the same
 * section, comment lines are skipped, a missing file opens empty, and save writes sections and
 * keys in the order they were set.
 */
package com.velreria.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void laterTextMergesIntoEarlierAndSkipsComments() throws Exception
	{
		IniFile ini = new IniFile();
		ini.open(new ByteArrayInputStream("[app settings]\nurl = http://a?x=1 \n; note\n# note\nkeep=1\n".getBytes("UTF-8")));
		// This second text replaces url but leaves keep from the first text in place, so opening
		// merges rather than resets.
		ini.open_string("[app settings]\nurl=http://b?y=2\nempty=\n[other]\nn=12x\n");
		assertEquals("http://b?y=2", ini.getString("app settings", "url", null));
		assertEquals("1", ini.getString("app settings", "keep", null));
		assertEquals("", ini.getString("app settings", "empty", "d"));
		// The extra true treats an empty value as missing, so the default d comes back; without it
		// the empty string is returned.
		assertEquals("d", ini.getString("app settings", "empty", "d", true));
		// 12x is not a whole number, so getInt gives the default 7.
		assertEquals(7, ini.getInt("other", "n", 7));
		assertEquals(null, ini.getString("app settings", "; note", null));
	}

	@Test
	public void missingFileIsEmptyAndSaveWritesItInOrder() throws Exception
	{
		File file = new File(folder.getRoot(), "process.log");
		IniFile ini = new IniFile();
		ini.open(file.getPath());
		assertEquals(0L, ini.getLong("CheckPoint", "1", 0L, true));
		ini.setString("CheckPoint", "3", "1");
		ini.setLong("CheckPoint", "1", 1L);
		ini.setInt("size", "count", 2);
		ini.save();
		// Sections are separated by a blank line, and keys keep insertion order: 3 before 1, not
		// sorted.
		assertEquals("[CheckPoint]\n3=1\n1=1\n\n[size]\ncount=2\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		IniFile again = new IniFile();
		again.open(file.getPath());
		assertEquals(2, again.getInt("size", "count", 0));
		again.clear();
		again.save();
		assertEquals("", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
