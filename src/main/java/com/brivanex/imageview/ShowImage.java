/*
 * Full-screen, zoomable view of one image, loaded through Universal Image Loader into a PhotoView.
 * It reads the ImageUrl extra and adds the image server prefix to relative paths. A progress bar
 * stays visible until loading completes, fails or is cancelled. The close button and goBack both
 * finish the screen.
 */
package com.brivanex.imageview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brivanex.CPublic.BaseActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * 显示一张图片（可缩放），图片地址在参数 ImageUrl 里。
 */
public class ShowImage extends BaseActivity {
	PhotoView zoomView;
	ProgressBar progressBar;
	String sUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);

		sUrl = getIntent().getStringExtra("ImageUrl");
		// A missing extra becomes an empty string, which gets no prefix.
		if (sUrl == null) {
			sUrl = "";
		}
		// 相对地址按图片服务器补全，和 ShowPicActivity 相同
		if (!"".equals(sUrl) && !sUrl.contains("://")) {
			sUrl = "http://www.images.example/" + sUrl;
		}

		progressBar = (ProgressBar)findViewById(R.id.progress_large);
		zoomView = (PhotoView)findViewById(R.id.zoomView);
		// Zooming is allowed up to 20 times the base scale.
		zoomView.setMaximumScale(20);

		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// NONE_SAFE keeps the original size unless the image is too large for the device to draw;
		// onepx is shown until the bitmap arrives.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.NONE_SAFE)
		.showImageOnLoading(R.drawable.onepx)
		.build();
		ImageLoader.getInstance().displayImage(sUrl, zoomView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// All three end callbacks hide the bar, so it stops spinning however loading ends.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				// A failure also shows a short toast.
				Toast.makeText(ShowImage.this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void goBack() {
		// This override is a plain finish.
		finish();
	}
}
