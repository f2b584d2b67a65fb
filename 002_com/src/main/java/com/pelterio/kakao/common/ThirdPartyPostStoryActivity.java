package com.pelterio.kakao.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.kakao.api.Kakao;
import com.pelterio.AneExtension;

/**
 * The story screen handed to Kakao.startPostStoryActivity. It shows the image and message it
 * receives in the Kakao.EXTRA_STORY_IMAGE and Kakao.EXTRA_STORY_MESSAGE extras. The views are
 * built in code, so no layout resource is needed: the image is the ImageView android.R.id.icon and
 * the message the EditText android.R.id.message.
 */
public class ThirdPartyPostStoryActivity extends Activity 
{	
	private static final String TAG = "kakao_post_story";
	
	private ImageView story_image_ = null;
	private EditText story_msg_ = null;
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		
		// Fixed framework ids: the text survives a recreation, and the views can be found by id.
		story_image_ = new ImageView(this);
		story_image_.setId(android.R.id.icon);
		story_image_.setAdjustViewBounds(true);
		story_image_.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(story_image_, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		story_msg_ = new EditText(this);
		story_msg_.setId(android.R.id.message);
		root.addView(story_msg_, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		setContentView(scroll);
		
		try
		{
			// 스토리 이미지, 메시지
			Intent activity_intent = getIntent();
			Bitmap image = activity_intent.getParcelableExtra(Kakao.EXTRA_STORY_IMAGE);
			String msg = activity_intent.getStringExtra(Kakao.EXTRA_STORY_MESSAGE);
			
			if(null != image)
			{
				story_image_.setImageBitmap(image);
			}
			
			// A recreated screen keeps what the user typed (EditText saves its own text).
			if(null == savedInstanceState)
			{
				story_msg_.setText(null == msg ? "" : msg);
			}
		}
		catch(Exception e)
		{
			AneExtension.set_log(TAG, "error:" + e.toString(), true);
		}
    }	
}
