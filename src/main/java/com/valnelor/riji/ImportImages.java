/*
 * Shows the diary index page in a WebView and lets its script do three things through a bridge
 * named "BGM": open native diary screens, toggle a progress dialog and import many photos.
 * Importing runs in stages. chooseLotsImg clears the shared Bimp selection and opens the picker.
 * onActivityResult copies the chosen paths into listfile, sets iAllPic and resets the counters.
 * toUploadFile shrinks and posts each photo. Once every photo has succeeded or failed,
 * importImgTask sends the collected image ids with the stored credentials to create the records.
 * The counters and sImageIDs are shared fields, so each import depends on the reset done in
 * onActivityResult.
 */
package com.valnelor.riji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valnelor.getphoto.GetPicActivity;
import com.brivanex.Activity.UserSetting;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.Bimp;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.FileUtils;
import com.brivanex.config.OperatePreference;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ImportImages extends BaseActivity {
	WebView  myWebView;
	Button btnRefresh;
	ImageView imgRefresh;
	private Uri photoUri;
	
	// 要上传图片列表
	ArrayList<String> listfile = new ArrayList<String>();

	// 照相保存图片的本地路径
	private String picPath = null;
	// 上传照片的拍摄日期
	private String createTime = "";
	/**
	 * Read from preferences in onCreate and sent both with the page's init call and with
	 * importImgTask.
	 */
	int iUserID = 0;
	String sPassword = "";

	String sUrl = "";
	/**
	 * Number of photos in the current import. onFinish compares it with the success and failure
	 * counts to detect the last reply.
	 */
	int iAllPic;

	private static String requestURL = "http://www.app-server.example/HttpHandler/UploadPic_jilu.aspx";

	int iShowProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rj_index);

		setBarTitle("成长记录");
		setGoBackButton();
		
		iUserID = OperatePreference.getIntPreference("userid", 0);
		sPassword = OperatePreference.getStringPreference("password", "");
		
		imgRefresh = (ImageView)findViewById(R.id.imageView07);
		
		// 加载html
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/RiJi/Index.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				openLink(myWebView, sUrl, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page's init receives the user id as a quoted string, e.g. init('25').
				myWebView.loadUrl("javascript:init('"+iUserID+"')");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		Button btnSetBabyInfo = (Button)findViewById(R.id.btnAddJiLu);
		btnSetBabyInfo.setVisibility(View.GONE);
		
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(ImportImages.this
							, R.anim.rotate_btn);
				// The button only spins and asks the page to refresh; the reload itself is done by
				// the page's refresh function.
				btnRefresh.startAnimation(animation);
				
				myWebView.loadUrl("javascript:refresh();");
			}
		});
	}
	
	@Override
	public void goBack() {
		finish();
	}

	/**
	 * 通过startActivityForResult启动的Activity结束后执行回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode=1002，为选择多张图片后返回，上传所选照片
		if (requestCode == Config.SELECT_PIC_BY_PICK_PHOTO && resultCode == 1) {
			// Nothing happens when the picker left no path in Bimp.drr.
			if (Bimp.drr.size() > 0) {
				listfile = new ArrayList<String>();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String sPhotoUrl = Bimp.drr.get(i);
					listfile.add(sPhotoUrl);
				}
				
				iAllPic = listfile.size();
				// Reset before uploading, because the upload callbacks add to these shared fields.
				iSuccessNum = 0;
				iFaildNum = 0;
				sImageIDs = "";

				myWebView.loadUrl("javascript:sendMsg('正在上传照片');");
				toUploadFile(listfile);
			}
		}

		// 查看记录返回后，从页面中移除该记录
		if (requestCode == 1) {
			if(resultCode==1){
				// When the content screen returns resultCode 1 with a positive RijiID, the page's
				// deleteRiji is called for that id.
				int id = data.getIntExtra("RijiID", 0);
				if(id > 0){
					myWebView.loadUrl("javascript:deleteRiji("+id+")");
				}
			}
		}
		// 对记录进行添加
		if (requestCode == 2) {
			if(resultCode==1){
				Toast.makeText(ImportImages.this, "添加成功，刷新后查看", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the refresh controls. The script then hides the .zhegai element, removes the
		// "_1" classes from the menu elements and drops the body touchmove handlers.
		btnRefresh.setVisibility(View.VISIBLE);
		imgRefresh.setVisibility(View.VISIBLE);
		
		myWebView.loadUrl("javascript:$('.zhegai').hide();$('.link_general').removeClass('link_general_1');" +
				"$('.barre_hamburger').removeClass('barre_hamburger_1');" +
				"$('.link_one').removeClass('link_one_1');" +
				"$('.link_two').removeClass('link_two_1');" +
				"$('.link_three').removeClass('link_three_1');" +
				"$('.menu_opener_label').removeClass('menu_opener_label_1');" +
				"$('body').unbind('touchmove');");
	}
	
	
	public class JSInterface extends JSInterfaceBase{
		
		public JSInterface(Activity a) {
			super(a);
		}
		
		/**
		 * 选择多张照片上传
		 */
		@JavascriptInterface
		public void chooseLotsImg(){
			try {
				// Shared Bimp state and the picker's temp folder are cleared so the new selection
				// starts empty. Errors here are ignored so the picker still opens.
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max = 0;
				
				com.valnelor.getphoto.FileUtils.deleteDir();
			} catch (Exception e) {
			}
			Intent intent = new Intent(ImportImages.this, GetPicActivity.class);
			// The picker allows up to 50 photos and answers with resultCode 1 under
			// Config.SELECT_PIC_BY_PICK_PHOTO.
			intent.putExtra(Config.MAX_NUM, 50);
			startActivityForResult(intent, Config.SELECT_PIC_BY_PICK_PHOTO);
		}
		
		@JavascriptInterface
		public void rijiAdd(int iType){
			// This overload waits for a result (request 2) and shows a toast on success; the
			// no-argument overload below does not.
			Intent intent = new Intent(ImportImages.this,RiJiAdd.class);
			intent.putExtra("type", iType);
	        startActivityForResult(intent,2);
		}
		
		@JavascriptInterface
		public void rijiAdd(){
			Intent intent = new Intent(ImportImages.this,RiJiAdd.class);
	        startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoContent(int iRiJiID){
			Intent intent = new Intent(ImportImages.this,RiJiContent.class);
	        intent.putExtra("RiJiID", iRiJiID);
	        startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
	    public void gotoPhotoList(){
			Intent intent = new Intent(ImportImages.this,RiJiPhotoList.class);
	        startActivity(intent);
	    }
		
		@JavascriptInterface
		public void gotoFirst(){
			Intent intent = new Intent(ImportImages.this,RiJiFirst.class);
	        startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoSetBabyInfo(){
			Intent intent = new Intent(ImportImages.this,UserSetting.class);
			intent.putExtra("IsBabyInfo", 1);
	        startActivity(intent);
		}
		
		@JavascriptInterface
	    public void showProgress(){
			// Bridge calls arrive off the UI thread, so the dialog is toggled in taskBgMethod's
			// onPostExecute, which runs on the UI thread.
			iShowProgress = 1;
			taskBgMethod tt = new taskBgMethod();
			tt.execute(0);
	    }
		
		@JavascriptInterface
		public void hideProgress(){
			iShowProgress = 0;
			taskBgMethod tt = new taskBgMethod();
			tt.execute(0);
		}
	}

	public void photo() {
		// Stores the camera shot under a fixed name in the photo directory. The directory is
		// created first and an earlier shot removed, so the camera writes a fresh file at
		// photoUri.
		picPath = FileUtils.getPhotoPath();
		File file = new File(picPath);
		if (!file.exists()) {
			file.mkdirs();// 创建照片的存储目录
		}
		File tempFile = new File(file, "yfyqbb_photo.jpg");// 照片命名
		if (tempFile.exists()) {
			tempFile.delete();
		}
		photoUri = Uri.fromFile(tempFile);
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(takePictureIntent, Config.SELECT_PIC_BY_TAKE_PHOTO);

	}

	// 记录添加成功照片数
	int iSuccessNum = 0;
	// 记录添加失败的照片数
	int iFaildNum = 0;
	// 所有图片编号
	String sImageIDs = "";
	/**
	 * Each path is handled by position. A missing file counts as a failure at once; an existing
	 * one is shrunk and posted with its last-modified date. Example with three paths where the
	 * second is missing: iFaildNum becomes 1 in the loop, and replies of 10 and 11 give sImageIDs
	 * "10,11" and iSuccessNum 2. The later onFinish then sees 2 + 1 = 3 and starts importImgTask.
	 * If no path exists, no request is sent and importImgTask never starts.
	 */
	private void toUploadFile(List<String> listUrls) {
		try {
			int iNO = 0;
			for (String url : listUrls) {

				// The index names each shrunk copy, e.g. the third path becomes temp_small3.jpg,
				// so requests still in flight never share a file. Missing files also advance the
				// index.
				iNO += 1;
				File file = new File(url);
				if (file.exists()) {
					// 创建缩小后的图片，发送到服务器
					String sSmallPath = FileUtils.getPhotoPath()
								+ "temp_small" + iNO + ".jpg";
					FileUtils.setSmallPic(url,sSmallPath);
					File fUpload = new File(sSmallPath);

					// 创建一个异步请求客户端
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("filedata", fUpload);
					
					// 上传照片日期发送服务器
					Date date = new Date(file.lastModified());
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					createTime = format.format(date);
					params.put("createtime", createTime);

					client.post(requestURL, params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers,
												byte[] responseBody) {
										try {
											// The reply body must be a plain integer image id;
											// anything else counts as a failure.
											int iImageID = Integer.parseInt(new String(responseBody));
											if (sImageIDs == "") {
												sImageIDs = String.valueOf(iImageID);
											} else {
												sImageIDs = sImageIDs + "," + String.valueOf(iImageID);
											}
											iSuccessNum += 1;
										} catch (Exception e) {
											iFaildNum += 1;
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
												byte[] responseBody, Throwable error) {
										iFaildNum += 1;
									}

									@Override
									public void onFinish() {
										super.onFinish();
										
										// onFinish follows both success and failure, so the batch
										// is done when the two counts together reach iAllPic.
										if (iAllPic == iSuccessNum + iFaildNum) {
											importImgTask task = new importImgTask();
											task.execute(0);
										}
									}

									@Override
									public void onStart() {
										super.onStart();
									}
								});
				}else{
					iFaildNum += 1;
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
	}

	/**
	 * 批量上传照片
	 */
	class importImgTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Posts the comma-separated ids with the user's id and password. A failed request or an
		 * unparsable reply leaves the result at 0.
		 */
		protected Integer doInBackground(Integer... params) {

			String sUrl = "http://www.app-server.example/mob/RiJi.aspx?type=2";
			int iID = 0;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", String.valueOf(iUserID));
				map.put("password", sPassword);
				map.put("ImageIDs", sImageIDs);

				InputStream is = CUtility.getInputStreamByPost(sUrl, map, "UTF-8");
				byte[] data = CUtility.readStream(is);
				iID = Integer.parseInt(new String(data));

			} catch (Exception e) {
				Log.e("错误", e.getMessage());
			}
			return iID;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 1 reports success and 0 failure in the page; any other value shows no message.
			if (result == 1) {
				myWebView.loadUrl("javascript:sendMsg('处理完成！请刷新查看');");
			} else if (result == 0) {
				myWebView.loadUrl("javascript:sendMsg('处理失败，未添加成功，请稍后再试或联系管理员')");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			myWebView.loadUrl("javascript:sendMsg('正在处理数据，请稍后');");
			super.onPreExecute();
		}
	}
	
	class taskBgMethod extends AsyncTask<Integer, Integer, Integer> {
        protected Integer doInBackground(Integer... params) {
 
            // No background work is done; the task exists only so that onPostExecute runs on the
            // UI thread.
            return params[0];
        }
 
        @Override
        protected void onPostExecute(Integer result) {
        	super.onPostExecute(result);
        	// iShowProgress is read when this runs, so the latest show or hide call decides the
        	// outcome.
        	if(iShowProgress == 0){
        		closeProgress();
        	}else{
        		showProgress("正在加载...");
        	}
        }
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
	
}
