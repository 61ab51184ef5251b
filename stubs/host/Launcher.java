/*
 * The start: hosts the app under Robolectric, which stands in for an Android device here, and feeds
 * it the lines of standard input (see README.md): a JSON array is a call that Unity makes on the game
 * activity, a word is what the device does. It runs until the input ends or the app ends the process.
 */
package host;

import android.os.Process;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = Microphone.class)
public class Launcher
{
	public static void main(String[] args)
	{
		// Robolectric builds the Application from the manifest, then runs session() as the device.
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception
	{
		Host host = new Host();
		host.launch();
		host.settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.trim().isEmpty())
			{
				continue;
			}
			System.out.println("> " + line);
			host.input(line);
			// Under Robolectric, Process.killProcess only records the kill instead of ending the
			// JVM, so the loop checks for it and stops reading.
			if (ShadowProcess.wasKilled(Process.myPid()))
			{
				System.out.println("the app ended the process");
				break;
			}
		}
		host.server.stop();
	}
}
