/*
 * Stand-in for the device's microphone: Robolectric's MediaRecorder writes no sound, so this shadow
 * notes when a recording starts and, when it stops, makes the output file known to the media player
 * with the length that the recording ran, in real milliseconds.
 */
package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder
{
	private long startedAt;

	@Implementation
	@Override
	protected void start()
	{
		super.start();
		startedAt = System.nanoTime();
	}

	@Implementation
	@Override
	protected void stop()
	{
		super.stop();
		// Unlike a device, the length is wall time since start(), in whole milliseconds: 2.5 s
		// gives 2500.
		int length = (int) ((System.nanoTime() - startedAt) / 1000000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(length, 0));
	}
}
