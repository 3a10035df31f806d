/*
 * Shows a competition's poster and description, taken from the "Url" and "Detail" extras of the
 * starting intent, with a back button that closes the screen.
 */
package com.lanvatia.oral.xuedou;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.imageloader.CustomImageLoader;

/**
 * 竞赛详情：海报（Url）和详细说明（Detail）
 */
public class SignupDetailActivity extends NoTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_detail);

		ImageView mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		CustomImageLoader mImageLoader = new CustomImageLoader(this);
		// The loader is configured before the DisplayImage call below. A missing Url or Detail
		// extra is passed on as null.
		mImageLoader.setDefaultImgId(R.drawable.ic_bg_spoken_exam);
		mImageLoader.DisplayImage(getIntent().getStringExtra("Url"),
				(ImageView) findViewById(R.id.mPosterImg));
		((TextView) findViewById(R.id.mDetailTxt)).setText(getIntent().getStringExtra("Detail"));
	}
}
