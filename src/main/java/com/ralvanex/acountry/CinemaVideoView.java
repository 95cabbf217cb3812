/*
 * Shows a remote video over a semi-transparent black background, with a close button in the
 * top-right corner, a loading spinner and an exit confirmation dialog. Both the close button and
 * the Back key open the same confirmation. Choosing yes calls onVideoClosed. Normal completion
 * reports onVideoEnded(true), and playback errors show the platform's generic video error dialog,
 * whose button also calls onVideoClosed. The spinner goes away once the video is judged ready, or
 * when an error occurs.
 */
package com.ralvanex.acountry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralvanex.acity.R;

public class CinemaVideoView extends VideoPlayerView {

    private ImageButton button;
    private AlertDialog confDlg;
    private ProgressDialog mSpinner;

    public CinemaVideoView(Context context, String url, IVideoCallbacks videoCallbacks) {
        super(context, url, videoCallbacks);

        initConfDlg();
        setBackgroundColor(Color.BLACK);
        // 0xB2 is 178 of 255, about 70% opacity. The same value is applied to the video view's
        // background.
        getBackground().setAlpha(0xB2);

        vidView.getBackground().setAlpha(0xB2);
    }

    @Override
    public String getResourcePath(String url) {
        // Schemeless URLs are given an http prefix before playback.
        return add_url_prefix(url);
    }

    @Override
    public void addWidgets() {

        button = new ImageButton(getContext());
        // The spinner has no title and ignores touches outside it. It is shown at the end of
        // addWidgets and dismissed in onPrepared, in the info listener, or in onError.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setCanceledOnTouchOutside(false);
        mSpinner.setMessage("Loading...");

        button.setBackgroundResource(R.drawable.close_button);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        button.setLayoutParams(layoutParams);
        addView(button);

        // A click shows the confirmation and switches to the pressed drawable. The normal drawable
        // comes back from the No button or the cancel listener; Dialog.cancel() runs the cancel
        // listener, so this also happens after Yes.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitConfirmationDlg();

                if (button != null) {
                    button.setBackgroundResource(R.drawable.close_button_pressed);
                }
            }

        });

        mSpinner.show();

    }

    /**
     * The dialog is built once and reused. showExitConfirmationDlg shows it only when it is not
     * already visible, so repeated taps or Back presses do not stack dialogs.
     */
    private void initConfDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.video_close_alert_text);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.quit_alert_yes,
                new DialogInterface.OnClickListener() {
                    // Cancels first, then reports the close only if callbacks were supplied.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (mCallbacks != null)
                            mCallbacks.onVideoClosed();
                    }
                });
        builder.setNegativeButton(R.string.quit_alert_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (button != null) {
                    button.setBackgroundResource(R.drawable.close_button);
                }
                dialog.cancel();
            }
        });
        confDlg = builder.create();
        confDlg.setOnCancelListener(new AlertDialog.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (button != null) {
                    button.setBackgroundResource(R.drawable.close_button);
                }
            }
        });
    }

    private void showExitConfirmationDlg() {
        if (confDlg != null && !confDlg.isShowing()) {
            confDlg.show();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.info("[CinemaVideoView] video prepared");
        super.onPrepared(mp);

        // Below API 17 the prepared event counts as ready: the video seeks to the start, the
        // background is cleared and the spinner is dismissed. From API 17 these steps wait for
        // MEDIA_INFO_VIDEO_RENDERING_START, the first rendered frame. The listener reports only
        // that code as handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (vidView != null) {
                vidView.seekTo(0);
                vidView.setBackgroundColor(Color.TRANSPARENT);
            }
            if (mSpinner != null && mSpinner.isShowing()) {
                mSpinner.dismiss();
            }
        } else {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        boolean handled = false;
                        Logger.info("[CinemaVideoView] video on preparing state " + what);
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                            Logger.info("[CinemaVideoView] video start rendering");

                            if (vidView != null) {
                                vidView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            if (mSpinner != null && mSpinner.isShowing()) {
                                mSpinner.dismiss();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });
            }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.info("[CinemaVideoView] error happened during video playing: " + what);
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(android.R.string.VideoView_error_title);
        builder.setMessage(android.R.string.VideoView_error_text_unknown);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.VideoView_error_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (mCallbacks != null)
                            mCallbacks.onVideoClosed();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("[CinemaVideoView] video completed");
        if (mCallbacks != null) {
            mCallbacks.onVideoEnded(true);
        }
    }

    private String add_url_prefix(String url) {

        StringBuilder address = new StringBuilder();
        if (!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://")) {
            address.append("http://");
        }
        address.append(url);

        return address.toString();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        Logger.info("[CinemaVideoView] size " + right +" " +  bottom);

        vidView.layout(left, top, right, bottom);
        // The button is a square whose side is right/24. For example, with right 1920 and top 0,
        // it spans x 1840–1920 and y 0–80. Its bottom edge is right/24, not top plus right/24.
        button.layout(right-right/24, top,  right, right/24);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        Logger.info("[CinemaVideoView] onKey pressed");
        boolean ret;

        // Back is consumed so it opens the confirmation instead of closing the view. Every other
        // key goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitConfirmationDlg();
            ret = true;
        } else {
            ret = super.dispatchKeyEventPreIme(event);
        }

        return ret;
    }

}
