/*
 * About screen with a header back button and an underlined web address that opens outside the app
 * when tapped.
 */
package com.wellevex.ui.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.view.BaseHeader;

/**
 * 关于我们
 */
public class User_Setting_AboutApp extends BaseActivity {
	private TextView tvUrl;
	private BaseHeader baseHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_aboutapp);
		initTopBar();
		tvUrl = (TextView)findViewById(R.id.url);
		// setFlags replaces the whole flag set, clearing anti-aliasing, so the next line turns it
		// back on.
		tvUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tvUrl.getPaint().setAntiAlias(true);
		tvUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.company.example");
				// ACTION_VIEW lets the system choose which app opens the fixed address.
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent); 
				
			}
		});
	}
	
	private void initTopBar(){
		baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("关于我们");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
			}
			
			@Override
			public void onLeftBtnClick() {
				User_Setting_AboutApp.this.finish();
				
			}
		});
	}

}
