/*
 * Stand-in for the Kakao SDK's story screen, BasePostStoryActivity (social network SDK, not
 * rebuilt): the picture Kakao.startPostStoryActivity kept, a text, the permission box and a post
 * button that calls postStory.
 */
package com.kakao.api.story;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kakao.api.Kakao;

public abstract class BasePostStoryActivity extends Activity {
    protected Kakao kakao;
    protected String mediaPath;
    protected Bitmap bitmap;
    protected EditText etContent;
    protected CheckBox cbPermission;

    public abstract void postStory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPath = getIntent().getStringExtra(Kakao.EXTRA_MEDIA_PATH);
        bitmap = BitmapFactory.decodeFile(mediaPath);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        layout.addView(image);
        etContent = new EditText(this);
        layout.addView(etContent);
        cbPermission = new CheckBox(this);
        cbPermission.setText("Friends only");
        layout.addView(cbPermission);
        Button btPost = new Button(this);
        btPost.setText("Post");
        btPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postStory();
            }
        });
        layout.addView(btPost);
        setContentView(layout);
    }
}
