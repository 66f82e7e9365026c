/*
 * Bridge object that activities register with a WebView so page scripts can open screens, show
 * messages, share links and open shop items. Navigation to the in-app browsers passes its URL and
 * title through shared preference keys from Config before the activity starts, while the image
 * viewers get their data as intent extras. Methods that touch the UI post to the UI thread,
 * because bridge calls run off it. gotoShare keeps its arguments in fields that its sharing
 * callback reads later.
 */
package com.brivanex.CPublic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.valnelor.photoview.ShowPicActivity;
import com.brivanex.Activity.PageBrowser;
import com.brivanex.Activity.PageBrowserNew;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;
import com.brivanex.imageview.ShowImage;

import java.util.HashMap;
import java.util.Map;

public class JSInterfaceBase{
	/**
	 * The activity used as the context for every intent, dialog and toast, and the one goBack
	 * closes.
	 */
	public Activity mActivity;
	public JSInterfaceBase(Activity activity) {
		mActivity = activity;
	}
	/**
	 * Hands the URL to any app that handles a VIEW intent, bypassing the app's own browsers.
	 */
	@JavascriptInterface
	public void gotoUrlBySys(String url){
		Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse(url);   
        intent.setData(content_url);  
        mActivity.startActivity(intent);
	}
	@JavascriptInterface
	public void gotoHtmlAddUserID(String url) {
		int iUserID = OperatePreference.getIntPreference(Config.P_USERID, 0);
		// Picks & or ? depending on whether a query already exists. With id 42, "a.html?x=1"
		// becomes "a.html?x=1&userid=42" and "a.html" becomes "a.html?userid=42". When no id is
		// stored, 0 is sent.
		if(url.contains("?")){
			url = url+"&userid="+iUserID;
		}else{
			url = url+"?userid="+iUserID;
		}
		// The URL travels through the P_HTML_URL preference, so it is written before the activity
		// is started.
		OperatePreference.EditStringPreference(Config.P_HTML_URL, url);
		Intent intent = new Intent(mActivity, PageBrowserNew.class);
		mActivity.startActivity(intent);
	}
	@JavascriptInterface
	public void gotoUrl(String url) {
		// The one-argument form reuses the two-argument path with a fixed title string.
		gotoUrl(url,"孕妇孕期必备");
	}
	@JavascriptInterface
	public void gotoUrl(String url,String title) {
		// Both values are committed synchronously before the start, so they are already stored
		// when PageBrowser is created.
		OperatePreference.EditStringPreference(Config.P_PageBrowser_Url, url);
		OperatePreference.EditStringPreference(Config.P_PAGEBROWSER_TITLE, title);
		Intent intent = new Intent(mActivity, PageBrowser.class);
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void gotoHtml(String url) {
		OperatePreference.EditStringPreference(Config.P_HTML_URL, url);
		Intent intent = new Intent(mActivity, PageBrowserNew.class);
		mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void showPic(String sPicUrl) {
		Intent intent = new Intent(mActivity, ShowImage.class);
		// Only the single URL travels, as the "ImageUrl" extra.
		intent.putExtra("ImageUrl", sPicUrl);
		mActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void gotoDetails(String imageurls, String imageids, int index) {
		Intent intent = new Intent(mActivity, ShowPicActivity.class);
		// All image URLs go as one string under "urls", with the starting position under "Index".
		intent.putExtra("urls", imageurls);
		intent.putExtra("Index", index);
		mActivity.startActivity(intent);
	}	
	
	@JavascriptInterface
	public void showPics(String imageurls, int index) {
 		Intent intent = new Intent(mActivity, ShowPicActivity.class);
 		intent.putExtra("urls", imageurls);
 		intent.putExtra("Index", index);
 		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void sendMsg(final String msg){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The OK button's listener is empty, so pressing it only dismisses the dialog.
				new AlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
			}
		});
	}
	
	@JavascriptInterface
	public void toastMsg(final String msg){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	String _ShareUrl;
	String _ShareBigImageUrl;
	String _ShareSmallImageUrl;
	String _ShareTitle;
	@JavascriptInterface
	public void gotoShare(String url,String bigimageurl,String smallimageurl,String title,String text){
		// Saved in fields because the customize callback runs later, once a platform is picked,
		// and reads them then. A second call overwrites them.
		_ShareUrl=url;
		_ShareBigImageUrl=bigimageurl;
		_ShareSmallImageUrl=smallimageurl;
		_ShareTitle=title;
		ShareSDK.initSDK(mActivity);
		OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setUrl(url);
        oks.setSite("孕妇孕期必备");
        oks.setSiteUrl("http://3g.babyguide.example");
        oks.setImageUrl(_ShareSmallImageUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				
            // WeChat targets are switched to webpage shares. Weibo gets the title plus the link as
            // its text and the large image instead of the small one. Every other platform keeps
            // the text and small image set above.
            if ("WechatMoments".equals(platform.getName()) || "Wechat".equals(platform.getName())) {
            	paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
            } else if ("SinaWeibo".equals(platform.getName())) {
            	paramsToShare.setText(_ShareTitle+"  "+_ShareUrl);
            	paramsToShare.setImageUrl(_ShareBigImageUrl);
            } 
			}
		});
        // 启动分享GUI
        oks.show(mActivity);
	}
	
	@JavascriptInterface
	public void showTaobao(String numid) {
		Map<String, String> exParams = new HashMap<String, String>();
		// Asks the trade SDK to show item numid as an H5 detail page. Both result callbacks are
		// empty, so success or failure is not reported back to the page.
		exParams.put("itemDetailViewType", "baichuanH5");
		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		ItemDetailPage detailPage = new ItemDetailPage(numid, exParams);
		TaokeParams taokeParams = new TaokeParams();
		taokeParams.pid = "YOUR_TAOKE_PID";
		tradeService.show(detailPage, null, mActivity, null, new TradeProcessCallback() {

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
			}

			@Override
			public void onFailure(int code, String msg) {
				 //交易失败
			}
		});
	}
	@JavascriptInterface
	public void goBack() {
		// Closes the hosting activity, not a page in WebView history.
		mActivity.finish();
	}
}
