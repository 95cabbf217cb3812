/*
 * Base view for playing a single video. It builds a VideoView that fills the layout and registers
 * itself for the prepared, error and completion events. It then lets the subclass add its widgets
 * and resolve the URL, and sets the video, so playback starts once the player is prepared. Error
 * and completion handling is left to subclasses, which report through the IVideoCallbacks they
 * were given.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * A full-size view group that plays one video in its VideoView. Subclasses give the video's path
 * and their own widgets over it, and handle the player's error and completion.
 */
public abstract class VideoPlayerView extends RelativeLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	protected VideoView vidView;
	protected IVideoCallbacks mCallbacks;

	public VideoPlayerView(Context context, String url, IVideoCallbacks videoCallbacks) {
		super(context);
		mCallbacks = videoCallbacks;

		vidView = new VideoView(context);
		// Black until the first frame; subclasses clear it then.
		vidView.setBackgroundColor(Color.BLACK);
		// The listeners are set before setVideoURI, so the prepared callback cannot be missed.
		vidView.setOnPreparedListener(this);
		vidView.setOnErrorListener(this);
		vidView.setOnCompletionListener(this);
		addView(vidView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Called from this constructor before the subclass constructor body runs, so fields the
		// subclass assigns there are not yet set.
		addWidgets();

		// Also called during construction, so getResourcePath cannot rely on fields the subclass
		// assigns in its own constructor.
		String path = getResourcePath(url);
		Logger.info("[VideoPlayerView] play " + path);
		vidView.setVideoURI(Uri.parse(path));
	}

	/** The address the VideoView plays for the given url. */
	public abstract String getResourcePath(String url);

	/** Adds the subclass's widgets over the video. */
	public abstract void addWidgets();

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts only here; setVideoURI by itself does not start it.
		vidView.start();
	}
}
