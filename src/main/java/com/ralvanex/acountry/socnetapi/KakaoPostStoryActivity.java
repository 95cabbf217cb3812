/*
 * Posts a story through Kakao's BasePostStoryActivity, prefilling the text box from a static
 * message. Callers set the message and listener through the static setters before the activity
 * opens; the listener then gets onComplete after a successful post, and onError after a failed
 * post or a back press. A non-cancelable progress dialog covers the request, and the activity
 * finishes itself once a response arrives.
 */
package com.ralvanex.acountry.socnetapi;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.story.BasePostStoryActivity;
import com.ralvanex.acountry.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KakaoPostStoryActivity extends BasePostStoryActivity {
    static final String TAG = "[KakaoPostStoryActivity]";

    public interface PostStoryListener {
        public void onComplete();
        public void onError();
    }

    /**
     * Both are static, so they outlive the activity; neither is reset after use, and later
     * launches reuse them until the setters are called again.
     */
    static String mLastMessage = "";
    static PostStoryListener mListener = null;

    public static void SetLastMessage(String message) {mLastMessage = message;};
    public static void SetListener(PostStoryListener listener) {mListener = listener;};

    private AlertDialog dialog;

    /**
     * Blocks repeated postStory calls. It is set after the request is issued and reset only in
     * onCreate, so each activity instance sends at most one post.
     */
    private Boolean postInProcess = false;

    @Override
    public void onBackPressed() {
        // Leaving with back counts as a failed post for the listener.
        if (mListener != null) {
            mListener.onError();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        postInProcess = false;

        // kakao is assigned before super.onCreate runs.
        kakao = KakaoManager.getKakao(getApplicationContext());

        super.onCreate(savedInstanceState);

        ProgressBar progress = new ProgressBar(getApplicationContext());
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progress.setPadding(10, 10, 10, 10);

        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(progress);
        // Non-cancelable, so the user cannot dismiss the progress dialog while the post is
        // running.
        dialog.setCancelable(false);

        etContent.setText(mLastMessage);
    }

    @Override
    public void postStory() {
        if (postInProcess)
            return;

        // Adds the bitmap size as query parameters; e.g. mediaPath "p" with a 640x480 bitmap gives
        // "p?width=640&height=480".
        String mediaPathWithSize = mediaPath + "?width=" + bitmap.getWidth() + "&height=" + bitmap.getHeight();
        final ArrayList<Map<String, String>> metaInfo = new ArrayList<Map<String, String>>();

        // One metadata map per platform, android and ios, each with an empty executeurl.
        Map<String, String> metaInfoAndroid = new HashMap<String, String>();
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("executeurl", "");
        metaInfo.add(metaInfoAndroid);

        Map<String, String> metaInfoIos = new HashMap<String, String>();
        metaInfoIos.put("os", "ios");
        metaInfoIos.put("executeurl", "");
        metaInfo.add(metaInfoIos);

        // Text and permission are read once, when the post starts.
        final String text = etContent.getText().toString();
        final boolean permission = cbPermission.isChecked();

        kakao.postStory(new KakaoResponseHandler(getApplicationContext()) {

            @Override
            public void onStart() {
                super.onStart();

                Logger.info(TAG + " postStory onStart.");

                if(!isFinishing()) {
                    if(!dialog.isShowing() || dialog.getWindow().isActive())
                    {
                        dialog.show();
                    }
                }
            }

            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                if(!isFinishing()) {
                    if(dialog.isShowing() || dialog.getWindow().isActive())
                    {
                        dialog.dismiss();
                    }
                }
                Logger.info(TAG + " postStory, onComplete httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result.toString());

                // The activity is finished before the listener is told, on both the success and
                // the error path.
                finish();

                if (mListener != null) {
                    mListener.onComplete();
                }
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                if(!isFinishing()) {
                    if(dialog.isShowing() || dialog.getWindow().isActive())
                    {
                        dialog.dismiss();
                    }
                }
                Logger.info(TAG + " postStory, onError httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result.toString());

                finish();

                if (mListener != null) {
                    mListener.onError();
                }
            }
        }, text, mediaPathWithSize, permission, metaInfo);

        // Set only after postStory has been called; neither response callback clears it.
        postInProcess = true;
    }
}
