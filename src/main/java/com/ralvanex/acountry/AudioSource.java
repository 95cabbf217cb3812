/*
 * Plays background music through a single MediaPlayer. The source is loaded from APK assets if
 * possible, otherwise from a filesystem path. Volumes are percentages scaled to 0.0–1.0. The
 * mPaused and mStopped flags let resumeMusic and playMusic re-prepare the player after stopMusic,
 * and playMusic does nothing until loadMusic has succeeded. Most methods catch and log exceptions
 * instead of throwing, except Shutdown.
 */
package com.ralvanex.acountry;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioSource {
    /**
     * Replaced by a new instance in the Lollipop completion listener, so other code should not
     * keep a reference to it.
     */
    private MediaPlayer music_player = new MediaPlayer();
    private AssetManager assets = null;
    /**
     * Last percentage set through setMusicVolume. It is reapplied after every start in playMusic.
     */
    private int musicVolume = 100;
    private boolean	mPaused = false;
    private boolean mStopped = false;

    private boolean mLoaded = false;
    private String mDataSourceName;

    public AudioSource(AssetManager assets_in) {
        assets = assets_in;
    }

    /**
     * Resets the player so it accepts a new source from any state. It tries the asset first; a
     * missing asset is swallowed, which leaves afd null and falls back to treating file as a path.
     * Returns true only if setDataSource and prepare both succeeded.
     */
    public boolean loadMusic(String file) {
        mLoaded = false;
        mDataSourceName = file;

        try {
            music_player.reset();

            AssetFileDescriptor afd = null;
            try {
                afd = assets.openFd(file);
            } catch (FileNotFoundException e) {}

            if(afd != null) {
                try {
                    music_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    music_player.prepare();
                } finally {
                    afd.close();
                }
                mLoaded = true;
                Logger.info("[AudioSource] success loadMusic (assets), path: " + file);
            } else {
                try {
                    music_player.setDataSource(file);
                    music_player.prepare();
                    mLoaded = true;

                    Logger.info("[AudioSource] success loadMusic (fs), path: " + file);
                } catch (IOException e) {
                    Logger.error("[AudioSource] error loadMusic (fs), path: " + file + ", error: " + e.toString());
                }
            }
        } catch(Exception e) {
            this.mLoaded = false;

            Logger.error("[AudioSource] error loadMusic, path: " + file + ", error: " + e.toString());
        }

        return this.mLoaded;
    }

    /**
     * A stopped MediaPlayer must be prepared again before start can be called.
     */
    private void prepareMusic()
    {
        try {
            music_player.prepare();
        } catch (Exception e) {
            Logger.error("[AudioSource] prepareMusic error: " + e.toString());
        }
    }

    public void stopMusic() {
        try {
            music_player.stop();
            // Only set if stop did not throw, so a failed stop will not trigger a re-prepare
            // later.
            this.mStopped = true;
        } catch (Exception e) {
            Logger.error("[AudioSource] stopMusic error: " + e.toString());
        }
    }

    public void setMusicVolume(int value) {
        // For example, 50 becomes 0.5f and 100 becomes 1.0f. The percentage is stored even if
        // setVolume throws.
        float val = 0.01f * value;
        this.musicVolume = value;
        try {
            music_player.setVolume(val,val);
            Logger.info("[AudioSource] setVolume: " + value);
        } catch (Exception e) {
            Logger.error("[AudioSource] setMusicVolume error: " + e.toString());
        }
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    /**
     * Does not update musicVolume, so the next playMusic resets both channels to the stored single
     * value.
     */
    public void setMusicVolumeExt(int valueLeft, int valueRight) {
        float valLeft = 0.01f * valueLeft;
        float valRight = 0.01f * valueRight;
        try {
            music_player.setVolume(valLeft, valRight);
        } catch (Exception e) {
            Logger.error("[AudioSource] setMusicVolumeExt error: " + e.toString());
        }
    }

    public void pauseMusic() {
        try {
            // Pausing when nothing is playing leaves mPaused false, so a later resumeMusic does
            // nothing.
            if(isPlayingMusic())
            {
                music_player.pause();
                mPaused = true;
            }
        } catch (Exception e) {
            Logger.error("[AudioSource] pauseMusic error: " + e.toString());
        }
    }

    public void resumeMusic() {
        try {
            // Resumes only after a successful pauseMusic. A stopMusic in between is handled by
            // re-preparing first.
            if(mPaused)
            {
                if(this.mStopped)
                {
                    prepareMusic();
                    this.mStopped = false;
                }
                music_player.start();
                mPaused = false;
            }
        } catch (Exception e) {
            Logger.error("[AudioSource] resumeMusic error: " + e.toString());
        }
    }

    public boolean isPlayingMusic() {
        boolean playing = false;
        try {
            playing = music_player.isPlaying();
        }
        catch(Exception e) {}

        return playing;
    }


    public void playMusic(final boolean loop) {
        try {
            Logger.info("[AudioSource] start playMusic, path: " + mDataSourceName);
            // If the last load failed, only the start message is logged.
            if (this.mLoaded) {
                if(this.mStopped)
                {
                    prepareMusic();
                    this.mStopped = false;
                }

                // On API 21 looping is done by hand. On completion the player is stopped,
                // released, replaced and reloaded from the same source, then playMusic(true)
                // installs the listener on the new player. If the reload fails, mLoaded is false
                // and the loop ends.
                if (loop && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    music_player.setLooping(false);
                    music_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer musicPlayer) {
                            music_player.stop();
                            music_player.release();

                            // reload music on API 21
                            music_player = new MediaPlayer();
                            loadMusic(mDataSourceName);
                            playMusic(true);
                        }
                    });
                } else {
                    music_player.setLooping(loop);
                }

                music_player.start();
                // Applies the stored percentage after each start, including on a newly created
                // player.
                setMusicVolume(this.musicVolume);
            }
        } catch (Exception e) {
            Logger.error("[AudioSource] playMusic error: " + e.toString());
        }
    }

    /**
     * Not wrapped in try, so errors from stop or release reach the caller. The player cannot be
     * used afterwards.
     */
    public void Shutdown()
    {
        music_player.stop();
        music_player.release();
    }
}
