/*
 * Shows a swipeable, zoomable gallery of images whose URLs arrive as one comma-separated intent
 * extra. onCreate splits that string into sUrls. The inner pager adapter reads sUrls both for the
 * page count and for each page's URL. The activity then jumps to the page given by the 1-based
 * Index extra. Each page inflates a photo view, starts an asynchronous image load and labels
 * itself with its position.
 */
package com.valnelor.photoview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callera.yunfuyunqibibei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brivanex.CPublic.BaseActivity;

import uk.co.senab.photoview.PhotoView;

public class ShowPicActivity extends BaseActivity{
	 private ViewPager mViewPager;
	 String[] sUrls;
	 int iIndex;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_view_pager);
	        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
	        Intent intent = getIntent();
	        
	        // Splitting an empty string yields one empty element rather than an empty array, so
	        // the length check below still passes in that case.
	        sUrls = intent.getStringExtra("urls").split(",");
	        iIndex = intent.getIntExtra("Index", 0);
	        if(sUrls.length > 0) {
	        	mViewPager.setAdapter(new ImagePagerAdapter());
	        	// Index is treated as 1-based: an Index of 3 selects page position 2, while the
	        	// default 0 gives -1, which ViewPager clamps to the first page.
	        	mViewPager.setCurrentItem(iIndex - 1);
	        	this.setGoBackButton();
	        }
	 }
	 
	 @Override
	 public void goBack() {
		 finish();
	 }
	 /**
	  * Reads the outer activity's sUrls directly, so it must be created only after onCreate has
	  * filled that array.
	  */
	 class ImagePagerAdapter extends PagerAdapter{

		    private LayoutInflater myLayoutInflater;
		   
		    @Override
		    public int getCount() {
		        return sUrls.length;
		    }

		    @Override
		    public boolean isViewFromObject(View view, Object object) {
		        return view == object;
		    }

		    @Override
		    public View instantiateItem(ViewGroup container, int position) {
		    	String url = sUrls[position];
		    	// relative paths are resolved against the image host
		    	if(!url.contains("http://")) {
		    		url = "http://www.images.example/"+url;
		    	}
		        myLayoutInflater = LayoutInflater.from(container.getContext());

		        View v = myLayoutInflater.inflate(R.layout.item_show_pic, null);
		        PhotoView photoView = (PhotoView)v.findViewById(R.id.imgPhoto);
		        // Lets the user zoom up to twenty times the base scale.
		        photoView.setMaximumScale(20);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE_SAFE)
				.showImageOnLoading(R.drawable.onepx)
				.build();
		        ImageLoader.getInstance().displayImage(url, photoView,options);
		        TextView txtPage = (TextView)v.findViewById(R.id.txtPage);
		        // Shows the 1-based position over the total, so position 0 of 5 reads 1/5.
		        txtPage.setText(""+(position + 1) + "/" + getCount());
		        container.addView(v);
		        // The inflated view itself is the page key, which is why isViewFromObject compares
		        // by identity and destroyItem casts it back to a View to remove it.
		        return v;
		    }

		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
		        container.removeView((View)object);
		    }
		}
}
