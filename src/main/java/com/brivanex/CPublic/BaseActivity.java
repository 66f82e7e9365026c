/*
 * Base for screens that honour the app lock. Each time one of them resumes, it checks the
 * Config.P_Lock_IsAppNeedLock preference and opens Lock when the value equals 1. It also offers
 * addAd, which puts a plain placeholder banner into the layout's ad_layout container.
 */
package com.brivanex.CPublic;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanex.Activity.Lock;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

/**
 * 带锁屏的界面基类：锁屏标志 lock2 为 1 时，界面回到前台就打开 Lock。
 */
public class BaseActivity extends BaseActivityNotLock {
	protected App app;

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked on every onResume, including returns from other screens of the app; 0 or
		// unset means no lock.
		if (OperatePreference.getIntPreference(Config.P_Lock_IsAppNeedLock, 0) == 1) {
			startActivity(new Intent(this, Lock.class));
		}
	}

	/*添加广告：广告服务不在本程序里，这里只在 ad_layout 放一条占位横幅*/
	protected void addAd() {
		// The current content view needs a LinearLayout with id ad_layout, so this must be called
		// after setContentView.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		TextView txtAd = new TextView(this);
		txtAd.setText("广告");
		txtAd.setGravity(Gravity.CENTER);
		txtAd.setTextColor(Color.DKGRAY);
		txtAd.setBackgroundColor(Color.LTGRAY);
		adLayout.addView(txtAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
