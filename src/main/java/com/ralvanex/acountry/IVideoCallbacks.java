package com.ralvanex.acountry;

/**
 * What a VideoPlayerView reports to its owner.
 */
public interface IVideoCallbacks {
	/** The user closed the video before its end, or after an error. */
	public void onVideoClosed();

	/** The video stopped by itself; completed is true when it played to its end. */
	public void onVideoEnded(boolean completed);
}
