/*
 * Application-wide startup: stores itself as the static instance that OperatePreference's
 * context-free methods read, so those calls work only after onCreate has run. It then sets up push
 * notifications, the image loader's disk cache and an asynchronous trade SDK init. It also
 * registers a receiver that, when the screen turns off, flags the app for locking if the user is
 * logged in and has the lock enabled.
 */
package com.brivanex.config;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.callera.yunfuyunqibibei.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/*这个同时是锁屏的主要应用程序代码*/
public class MyApplication extends Application {
	private static MyApplication instance;
	LockScreenReceiver receiver;
	IntentFilter filter;
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other setup, so preference access through getInstance works for
		// everything that follows.
		instance = this;
		JPushInterface.setDebugMode(false); 
        JPushInterface.init(this);   
        setStyleBasic();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .diskCacheSize(52428800)    						// 50 Mb
        .diskCacheFileCount(100)                            // 缓存一百张图片
        .build();
		ImageLoader.getInstance().init(config);
		
		//锁屏
		receiver = new LockScreenReceiver();
		filter = new IntentFilter();
		// Screen-off broadcasts reach only receivers registered in code, which is why this
		// receiver is registered here at startup.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailure(int code, String message) {
			}
		});		 
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterReceiver(receiver);
	}
	
	private void setStyleBasic() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.icon;
        // Notifications clear when tapped and use only the default light. The builder is
        // registered under id 10.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; 
        builder.notificationDefaults = Notification.DEFAULT_LIGHTS;  
        JPushInterface.setPushNotificationBuilder(10, builder);
    }
	class LockScreenReceiver extends BroadcastReceiver{
		public LockScreenReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				/*这里是判断是否登录着并且开启了锁屏*/
				int iLoginState = OperatePreference.getIntPreference(Config.P_LOGINSTATE, 0);
				// Both values default to 0 when unset, so a fresh install never sets the lock
				// flag. This receiver only ever sets P_Lock_IsAppNeedLock to 1 and never clears
				// it.
				if(iLoginState==1){
					int iIsOpen = OperatePreference.getIntPreference(Config.P_Lock_IsOpen, 0);
					if(iIsOpen==1){
						OperatePreference.EditIntPreference(Config.P_Lock_IsAppNeedLock, 1);
					}
				}
				
			}
		}

	}
}
