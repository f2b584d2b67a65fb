/*
 * Text entry screen: onCreate shows layout_input_msg, fills the edit box from the current_msg
 * intent extra, and labels and wires two buttons. OK sends the edited text to ActionScript as an
 * input_msg event, then closes. Cancel and the back key close without sending anything. Every
 * close goes through end_activity, so the soft keyboard is hidden before finish.
 */
package com.pelterio.input_msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pelterio.AneExtension;
import com.pelterio.android.R;

public class ActivityInputMsg extends Activity 
{	
	private Button btn_ok_ = null;
	private Button btn_cancel_ = null;
	private EditText input_txt_ = null;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
						
		// Must run before findViewById, which searches this layout; without it the lookups return
		// null and the setup below throws into the empty catch.
		setContentView(R.layout.layout_input_msg);
		
		try
		{
			// 현재 설정되어 있는 이름을 얻는다.
			Intent activity_intent = getIntent(); 
			// Null when the launcher passed no extra; TextView.setText treats null as empty text.
			String current_msg = activity_intent.getStringExtra("current_msg");
						
			btn_ok_ = (Button)findViewById(R.id.button_input_ok);
			btn_ok_.setText("입력");
			
			btn_cancel_ = (Button)findViewById(R.id.button_input_cancel);
			btn_cancel_.setText("취소");			
						
			input_txt_ = (EditText)findViewById(R.id.editText_input);
			input_txt_.setText(current_msg);
			
			btn_ok_.setOnClickListener(new View.OnClickListener() 
	  		{								
				@Override
				public void onClick(View v) 
				{ 
					// The event fires before the activity finishes, carrying whatever text is in
					// the box at that moment.
					AneExtension.dispatch_event("input_msg", input_txt_.getText().toString());
					end_activity();
				}		  			
	  		});
			
			btn_cancel_.setOnClickListener(new View.OnClickListener() 
	  		{								
				@Override
				public void onClick(View v) 
				{ 
					end_activity();
				}		  			
	  		});			
		}
		catch(Exception e)
		{
		}
    }	
	
	/**
	 * Hides the keyboard using the edit box's window token, but only if the box was found; then
	 * finishes the activity.
	 */
	private void end_activity()
	{
		if(input_txt_ != null)
		{
			InputMethodManager a_imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	a_imm.hideSoftInputFromWindow(input_txt_.getWindowToken(), 0);
		}
		
		finish();
	}
	
	@Override
	public void onBackPressed() 
	{		
		// Overrides the default back handling so the keyboard is hidden too; like cancel, no event
		// is sent.
		end_activity();
	}
}
