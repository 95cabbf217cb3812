/*
 * Tests the video view the engine shows over the game: its URL handling, spinner, close button and
 * confirmation, error dialog, and how the end or close is reported. show launches the activity and
 * asks GameMain to play a URL. play then acts as the device's player, built from the listeners the
 * VideoView shadow holds. Simulated time is advanced with idle, and the result is checked through
 * the dialogs, the view's parent and the log.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ralvanex.acity.ACity;
import com.ralvanex.acity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CinemaVideoViewTest {

	private ACity activity;

	/** Launches the game and has the engine ask for a video; returns the view shown over the game. */
	private CinemaVideoView show(String url) {
		// A phone's screen is in touch mode: only views focusable in it take the back key.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityController<ACity> controller = Host.launch().visible();
		activity = controller.get();
		GameMain.instance().playVideo(url);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// playVideo adds the view over the content, so it is the content's last child.
		return (CinemaVideoView) content.getChildAt(content.getChildCount() - 1);
	}

	/**
	 * The device's part behind a VideoView: a player on its address, with its listeners, started
	 * once the view asks for playback.
	 */
	private static MediaPlayer play(VideoView view, MediaInfo info) throws Exception {
		ShadowVideoView video = shadowOf(view);
		// Registers the length and scheduled events under the view's URI, so the player below
		// finds them when its data source is set.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoURIString()), info);
		MediaPlayer mp = new MediaPlayer();
		mp.setOnPreparedListener(video.getOnPreparedListener());
		mp.setOnErrorListener(video.getOnErrorListener());
		mp.setOnCompletionListener(video.getOnCompletionListener());
		mp.setDataSource(video.getVideoURIString());
		mp.prepareAsync();
		// Running the looper delivers onPrepared to the view first. Only then does the view's
		// state show whether it asked for playback.
		idle(0);
		if (video.getCurrentVideoState() == ShadowVideoView.START) {
			mp.start();
		}
		return mp;
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsTheVideoToItsEnd() throws Exception {
		CinemaVideoView view = show("example.com/intro.mp4");
		assertEquals("http://example.com/intro.mp4", shadowOf(view.vidView).getVideoURIString());
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog);
		// In a 1920x1080 layout, the close button sits as an 80x80 square in the top-right corner:
		// 1920 - 80 = 1840.
		view.layout(0, 0, 1920, 1080);
		View close = view.getChildAt(1);
		assertEquals(1840, close.getLeft());
		assertEquals(0, close.getTop());
		assertEquals(1920, close.getRight());
		assertEquals(80, close.getBottom());

		MediaInfo info = new MediaInfo(1000, 0);
		// Rendering starts at 100 ms. The spinner still shows at 50 ms and is gone by 150 ms.
		info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		play(view.vidView, info);
		idle(50);
		assertTrue(spinner.isShowing());
		idle(100);
		assertFalse(spinner.isShowing());
		// Passing the 1000 ms length completes playback, which removes the view and reports the
		// end as true.
		idle(1000);
		assertNull(view.getParent());
		assertTrue(Host.log().contains("message: nativeOnVideoEnded(true)"));
	}

	@Test
	public void closingAsksFirst() throws Exception {
		CinemaVideoView view = show("http://example.com/intro.mp4");
		assertEquals("http://example.com/intro.mp4", shadowOf(view.vidView).getVideoURIString());
		MediaInfo info = new MediaInfo(10000, 0);
		info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		MediaPlayer mp = play(view.vidView, info);
		idle(100);
		View close = view.getChildAt(1);
		// The click opens a confirmation and swaps the button's background to its pressed
		// drawable. Choosing no restores the drawable and leaves the view and the playback
		// running.
		close.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals(R.drawable.close_button_pressed, shadowOf(close.getBackground()).getCreatedFromResId());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(confirm.isShowing());
		assertEquals(R.drawable.close_button, shadowOf(close.getBackground()).getCreatedFromResId());
		assertSame(activity.findViewById(android.R.id.content), view.getParent());
		assertTrue(mp.isPlaying());

		// The back key goes through the decor view's pre-IME dispatch and opens the same
		// confirmation. Choosing yes closes the video and reports it as closed, not ended.
		activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertNull(view.getParent());
		String log = Host.log();
		assertTrue(log.contains("message: nativeOnVideoClosed()"));
		assertFalse(log.contains("nativeOnVideoEnded"));
	}

	@Test
	public void anErrorShowsTheErrorDialog() throws Exception {
		CinemaVideoView view = show("https://example.com/broken.mp4");
		assertEquals("https://example.com/broken.mp4", shadowOf(view.vidView).getVideoURIString());
		Dialog spinner = ShadowDialog.getLatestDialog();
		MediaInfo info = new MediaInfo(1000, 0);
		// An error at 100 ms hides the spinner and shows an alert with the platform's video error
		// title. Its button closes the view, reported as closed.
		info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		play(view.vidView, info);
		idle(200);
		assertFalse(spinner.isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(android.R.string.VideoView_error_title), shadowOf(error).getTitle());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertNull(view.getParent());
		String log = Host.log();
		assertTrue(log.contains("message: nativeOnVideoClosed()"));
		assertFalse(log.contains("nativeOnVideoEnded"));
	}
}
