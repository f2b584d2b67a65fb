package com.pelterio.kakao.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kakao.api.Kakao;

/**
 * The story screen handed to Kakao.startPostStoryActivity: it shows the image and message of the
 * Kakao.EXTRA_STORY_IMAGE and EXTRA_STORY_MESSAGE extras in the views android.R.id.icon and
 * android.R.id.message.
 */
public class ThirdPartyPostStoryActivity extends Activity 
{	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		// 스토리 이미지, 메시지
		ImageView story_image = new ImageView(this);
		story_image.setId(android.R.id.icon);
		story_image.setImageBitmap((Bitmap) getIntent().getParcelableExtra(Kakao.EXTRA_STORY_IMAGE));
		
		EditText story_msg = new EditText(this);
		story_msg.setId(android.R.id.message);
		story_msg.setText(getIntent().getStringExtra(Kakao.EXTRA_STORY_MESSAGE));
		
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(story_image);
		root.addView(story_msg);
		setContentView(root);
    }	
}
