/*
 * Shows every MediaStore image in one grid and lets the user tick up to the maximum from the
 * intent. Images are grouped by album, and albums are ordered by their newest image. Paths already
 * in Bimp.drr start ticked, in grid order, until the maximum is reached. listSelected keeps ticks
 * in click order, and Finish copies them into Bimp.drr and returns result 1. Thumbnails decode in
 * AsyncTasks into a small LruCache, and setLoading stops a path from being queued twice while its
 * task runs.
 */
package com.valnelor.getphoto;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.example.logic.ImgCallBack;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.Bimp;
import com.brivanex.CPublic.ImageBucket;
import com.brivanex.CPublic.ImageItem;
import com.brivanex.config.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从手机相册选多张图片：最多选参数 maxnum 张，按“完成”把选中图片的路径放进 Bimp.drr，
 * 返回结果码 1。调用者打开前清空 Bimp。
 */
public class GetPicActivity extends BaseActivity {
	GridView gridView;
	Button btnFinish;
	int iMaxNum;
	List<ImageItem> listItem = new ArrayList<ImageItem>();       //按相册排好的全部图片
	List<String> listSelected = new ArrayList<String>();         //选中的路径，按选择顺序
	ImageAdapter adapter;

	/**
	 * sizeOf is not overridden, so the limit counts entries rather than bytes: at most 60 bitmaps
	 * stay cached.
	 */
	LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(60);  //缩略图缓存
	/**
	 * Paths with a decode task in flight; the callback removes a path whether or not decoding
	 * succeeded.
	 */
	Set<String> setLoading = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		// Defaults to a single image when the caller sends no limit.
		iMaxNum = getIntent().getIntExtra(Config.MAX_NUM, 1);

		setBarTitle("选择图片");
		setGoBackButton();

		for (ImageBucket bucket : getImageBuckets()) {
			listItem.addAll(bucket.imageList);
		}
		for (ImageItem item : listItem) {
			// Only the first iMaxNum matching paths in grid order are pre-ticked; further paths in
			// Bimp.drr are dropped if Finish is pressed.
			if (Bimp.drr.contains(item.imagePath) && listSelected.size() < iMaxNum) {
				item.isSelected = true;
				listSelected.add(item.imagePath);
			}
		}
		if (listItem.size() == 0) {
			Toast.makeText(this, "手机里没有图片", Toast.LENGTH_SHORT).show();
		}

		gridView = (GridView)findViewById(R.id.gridview);
		adapter = new ImageAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = listItem.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					// Removes by value, so the remaining selections keep their click order.
					listSelected.remove(item.imagePath);
				} else {
					// A new tick is refused at the limit, while unticking is never blocked.
					if (listSelected.size() >= iMaxNum) {
						Toast.makeText(GetPicActivity.this, "最多只能选择" + iMaxNum + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					item.isSelected = true;
					listSelected.add(item.imagePath);
				}
				adapter.notifyDataSetChanged();
				showSelectedNum();
			}
		});

		btnFinish = (Button)findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listSelected.size() == 0) {
					Toast.makeText(GetPicActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				// Clears before adding, so Bimp.drr ends up holding exactly the chosen paths in
				// click order, not old ones plus new.
				Bimp.drr.clear();
				Bimp.drr.addAll(listSelected);
				setResult(1);
				finish();
			}
		});
		showSelectedNum();
	}

	private void showSelectedNum() {
		btnFinish.setText("完成(" + listSelected.size() + "/" + iMaxNum + ")");
	}

	/**
	 * 查询手机里的图片，按相册分组（新的在前）
	 */
	private List<ImageBucket> getImageBuckets() {
		// LinkedHashMap keeps albums in the order their first image arrives, and rows are sorted
		// newest first, so the album with the newest photo leads.
		Map<String, ImageBucket> mapBucket = new LinkedHashMap<String, ImageBucket>();
		Map<String, String> mapThumb = getThumbnails();
		Cursor cursor = null;
		// Any exception during the query or the scan ends it silently and returns the albums built
		// so far; finally closes the cursor in every case.
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String sPath = cursor.getString(1);
				// Rows without a file path are skipped, and images with no album name fall into a
				// shared catch-all album.
				if (sPath == null || "".equals(sPath)) {
					continue;
				}
				String sBucketName = cursor.getString(2);
				if (sBucketName == null) {
					sBucketName = "其他";
				}
				ImageBucket bucket = mapBucket.get(sBucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = sBucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					mapBucket.put(sBucketName, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = sPath;
				// Null when the system has no thumbnail row for this id; the loader then decodes
				// the full image instead.
				item.thumbnailPath = mapThumb.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(mapBucket.values());
	}

	/**
	 * 系统已有的缩略图：图片ID → 缩略图路径
	 */
	private Map<String, String> getThumbnails() {
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// Keyed by image id; a later row for the same id overwrites an earlier one.
				map.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	@Override
	public void goBack() {
		finish();
	}

	class ImageAdapter extends BaseAdapter {
		LayoutInflater inflater;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
			}
			ImageView imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
			CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkBox1);
			final ImageItem item = listItem.get(position);
			checkBox.setChecked(item.isSelected);

			// Marks which path this possibly recycled view now shows; the load callback compares
			// it before drawing.
			imgPhoto.setTag(item.imagePath);
			Bitmap bitmap = cache.get(item.imagePath);
			if (bitmap != null) {
				imgPhoto.setImageBitmap(bitmap);
			} else {
				// The placeholder hides the bitmap left from the view's previous position while
				// the new one loads.
				imgPhoto.setImageResource(R.drawable.onepx);
				// One task per path: another view asking for the same path meanwhile keeps the
				// placeholder until it is redrawn and hits the cache.
				if (!setLoading.contains(item.imagePath)) {
					setLoading.add(item.imagePath);
					new LoadImageTask(imgPhoto, new ImgCallBack() {
						@Override
						public void resultImgCall(ImageView view, Bitmap bitmap) {
							setLoading.remove(item.imagePath);
							// Failed decodes are not cached, so the next getView for that path
							// tries again.
							if (bitmap == null) {
								return;
							}
							cache.put(item.imagePath, bitmap);
							//控件可能已被别的图片复用
							if (item.imagePath.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					}).execute(item);
				}
			}
			return convertView;
		}
	}

	/**
	 * 后台解码缩略图，完成后交给 ImgCallBack
	 */
	class LoadImageTask extends AsyncTask<ImageItem, Integer, Bitmap> {
		ImageView imageView;
		ImgCallBack callBack;

		LoadImageTask(ImageView imageView, ImgCallBack callBack) {
			this.imageView = imageView;
			this.callBack = callBack;
		}

		@Override
		protected Bitmap doInBackground(ImageItem... params) {
			ImageItem item = params[0];
			String sPath = item.imagePath;
			// Uses the system thumbnail only if its file still exists, otherwise the full image.
			if (item.thumbnailPath != null && new File(item.thumbnailPath).exists()) {
				sPath = item.thumbnailPath;
			}
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the dimensions, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(sPath, options);
				int iSample = 1;
				// Doubles the sample while one more halving keeps both sides at least 200 px. For
				// 3000×2000 the loop goes 2, 4, then 8 (375×250) and stops, because 16 would give
				// 187 wide.
				while (options.outWidth / (iSample * 2) >= 200 && options.outHeight / (iSample * 2) >= 200) {
					iSample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = iSample;
				return BitmapFactory.decodeFile(sPath, options);
			} catch (Throwable e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the main thread, so the callback may touch the view and the
			// cache.
			callBack.resultImgCall(imageView, result);
		}
	}
}
