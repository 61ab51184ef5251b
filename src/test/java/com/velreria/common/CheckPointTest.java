/*
 * Checks how checkpoints are sent and remembered. A checkpoint the server answered is written to
 * process.log as "id=1" and is not sent again, even by a new CheckPointThread that reads the same
 * file; one the server missed is kept and sent before the next. Other tests cover checkpoints from
 * Unity, a remapped checkpoint URL, and the crash handler's file and report.
 */
package com.velreria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbera.jzqy.GameCase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import host.GameServer;

import org.junit.Test;

public class CheckPointTest extends GameCase
{
	private String processLog() throws Exception
	{
		return new String(Files.readAllBytes(new File(host.app.getFilesDir(), "process.log").toPath()), "UTF-8");
	}

	@Test
	public void confirmedCheckpointIsStoredAndNeverSentAgain() throws Exception
	{
		game.sendCheckPoint(9);
		// The second send of 9 gives no second request.
		game.sendCheckPoint(9);
		host.settle();
		assertEquals(Arrays.asList("0", "2", "3", "1", "9"), checkpoints());
		assertTrue(processLog(), processLog().contains("9=1"));

		// The next run reads process.log and sends 9 no more.
		CheckPointThread next = new CheckPointThread(new File(host.app.getFilesDir(), "process.log").getPath(), "http://127.0.0.1:18080/checkpoint?x=1");
		next.start();
		// Checkpoint 9 is already in process.log, so only 10 reaches the server.
		next.sendCheckPoint("", "9", "id", "", "");
		next.sendCheckPoint("", "10", "id", "", "");
		host.settle();
		assertEquals(Arrays.asList("0", "2", "3", "1", "9", "10"), checkpoints());
	}

	@Test
	public void unansweredCheckpointIsKeptAndGoesFirstWithTheNextOne() throws Exception
	{
		// With the server stopped, 11 gets no answer and is not stored.
		host.server.stop();
		game.sendCheckPoint(11);
		host.settle();
		assertTrue(!processLog().contains("11=1"));
		// A new server on the same port counts only the requests made after it starts.
		GameServer again = new GameServer(18080);
		again.start();
		try
		{
			game.sendCheckPoint(12);
			host.settle();
			// Two requests arrive, the kept 11 first and then 12, and both are stored once
			// answered.
			assertEquals(2, again.requests.size());
			assertTrue(again.requests.get(0).contains("&funcid=11&"));
			assertTrue(again.requests.get(1).contains("&funcid=12&"));
			assertTrue(processLog().contains("11=1") && processLog().contains("12=1"));
		}
		finally
		{
			again.stop();
		}
	}

	@Test
	public void checkpointFromUnitySendsPlayerAndValue()
	{
		// Unity's "7:42:lvl5" gives funcid 7, player 42 and value lvl5.
		host.call("sendCheckPointByU3D", "7:42:lvl5");
		String request = host.server.requests.get(host.server.requests.size() - 1);
		assertTrue(request, request.contains("&playerid=42&funcid=7&imei=" + AppCommon.getInstance().getDeviceID() + "&funcvalue=lvl5&"));

		// Spaces and '&' stay inside the value.
		host.call("sendCheckPointByU3D", "8:42:lvl 5&gold=3");
		request = host.server.requests.get(host.server.requests.size() - 1);
		// The value is percent-encoded, with %20 for the space, unlike the '+' in the crash
		// report.
		assertTrue(request, request.contains("&funcid=8&") && request.endsWith("&funcvalue=lvl%205%26gold%3D3&crash="));
	}

	@Test
	public void mappedSettingsMoveCheckpointsAndKeepPlatformParameters()
	{
		// Only check_point_url is mapped; platform and channel are still added, and playerid is
		// empty because this send gives none.
		host.call("MappingSettingsByU3D", "[app settings]\ncheck_point_url=http://127.0.0.1:18080/checkpoint?game=mapped");
		game.sendCheckPoint(20);
		host.settle();
		String request = host.server.requests.get(host.server.requests.size() - 1);
		assertTrue(request, request.startsWith("/checkpoint?game=mapped&platform=pgame&channel=0&playerid=&funcid=20&"));
	}

	@Test
	public void uncaughtExceptionIsWrittenAndReported() throws Exception
	{
		Thread crashing = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				throw new IllegalStateException("boom");
			}
		});
		crashing.start();
		// The crash handler runs on the crashing thread, so the report file and the request are
		// made before join returns.
		crashing.join(10000);
		// Reports go to the app's external "crash" folder.
		File[] reports = host.app.getExternalFilesDir("crash").listFiles();
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report.contains(AppCommon.getInstance().getDeviceID()) && report.contains("IllegalStateException: boom"));
		String request = host.server.requests.get(host.server.requests.size() - 1);
		// The crash URL is the checkpoint URL with imei appended directly after the platform
		// parameters.
		assertTrue(request, request.startsWith("/checkpoint?game=tiangongcs&platform=pgame&channel=0&imei="));
		assertTrue(request, request.contains("&crash=java.lang.IllegalStateException%3A+boom"));
	}
}
