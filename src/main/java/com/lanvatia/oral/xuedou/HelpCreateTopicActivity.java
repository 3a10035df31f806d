/*
 * Shows a static help screen for creating a topic; its only control is a back button that finishes
 * the activity.
 */
package com.lanvatia.oral.xuedou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class HelpCreateTopicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_create_topic);
		
		ImageButton mBackBtn = (ImageButton) findViewById(R.id.mBackBtn);
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpCreateTopicActivity.this.finish();
			}
		});
	}

}
