/*
 * Supplies a ViewPager with three fixed pages of 28 emoticon buttons each. When the pager asks for
 * a page index, instantiateItem attaches the matching view from mListViews and finds the 28
 * ImageButtons by id. It gives each button a drawable and a click listener, then returns the view
 * itself as the page key that isViewFromObject compares by identity. A click sends a broadcast
 * whose action is sTag, with an int type flag of 1 and a bracketed text code as extras. The
 * listener reads mContext and sTag through the adapter at click time. destroyItem leaves views
 * attached, so instantiateItem removes a view before adding it, and getItemPosition makes every
 * page rebuild on a data-set change.
 */
package com.brivanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.callera.yunfuyunqibibei.R;

import java.util.List;

/**
 * Holds the page views, the context that every click listener uses to send its broadcast, and the
 * broadcast action. The number of pages ViewPager shows comes from getCount, not from the size of
 * the list.
 */
public class AdapterBiaoQing extends PagerAdapter{
	/**
	 * Page views indexed by pager position. The list must hold at least three entries: getCount
	 * reports 3 and instantiateItem calls get(position) for positions 0 to 2, so a shorter list
	 * throws IndexOutOfBoundsException when that page is first requested.
	 */
	public List<View> mListViews; 
    public int iPageNum;
    /**
     * Read by each listener only when its button is clicked, not when the button is bound, so the
     * context held here at click time is the one that sends the broadcast.
     */
    public Context mContext;
	/**
	 * Action of every broadcast this adapter sends, because new Intent(String) sets only the
	 * action. A receiver must register an IntentFilter for this same string to get the codes.
	 * Listeners read the field at click time, so assigning a new value later changes the action of
	 * every button already bound.
	 */
	String sTag = "topicaddbq";
    /**
     * Stores the list reference and the context as given. The list is not copied, so entries the
     * caller replaces later are what instantiateItem attaches.
     */
    public AdapterBiaoQing(List<View> mListViews, int iPageNum, Context context) {  
        this.mListViews = mListViews;
        this.iPageNum = iPageNum;
        this.mContext = context;
    }

	/**
	 * Leaves the page view attached to the container when ViewPager drops the page.
	 * instantiateItem relies on this: it removes the view before adding it again, so a page that
	 * scrolls out of range and back is never added twice.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {  

	}

	/**
	 * startUpdate starts no batched work, so nothing needs committing when ViewPager ends an
	 * update pass.
	 */
	@Override
	public void finishUpdate(View container) {

	}

	/**
	 * Returning POSITION_NONE tells ViewPager, on every notifyDataSetChanged, that no current page
	 * keeps its position. ViewPager then calls destroyItem and instantiateItem for each position
	 * again, so every visible page gets its drawables and listeners rebound from scratch.
	 */
	@Override
	public int getItemPosition(Object object) {
        // Returned for any object, including views that are still in mListViews at the same index.
        // Rebuilding is therefore unconditional rather than limited to pages that actually
        // changed.
        return POSITION_NONE;
	}


	/**
	 * Fixed at three pages to match the three position branches in instantiateItem. 3 × 28 = 84
	 * buttons, which use drawables bq1 to bq84. A larger count also needs more entries in
	 * mListViews and a new branch, or the extra page gets no drawables or listeners from this
	 * adapter.
	 */
	@Override
	public int getCount() {
		// Does not follow mListViews.size(), so extra list entries past index 2 are never shown.
		return 3;
	}

	/**
	 * Attaches the view at index position, binds its 28 buttons according to position, and returns
	 * that same view as the page key. For button k on page p the drawable is bq(28 × p + k). For
	 * example, page 1, button 1 gives 28 + 1 = 29, so bq29. With ViewPager's default offscreen
	 * limit of one page, positions 0 and 1 are both built when the pager first lays out.
	 */
	@Override
	public Object instantiateItem(View container, final int position) {
	      ((ViewPager) container).removeView(mListViews.get(position));
		  ((ViewPager) container).addView(mListViews.get(position), 0); 
		  // The page view was just inserted at child index 0, and a ViewGroup searches its
		  // children in index order. So if other attached pages reuse these ids, each lookup
		  // returns this page's button first. removeView before addView matters because
		  // destroyItem never detaches views. Adding a view that still has a parent throws
		  // IllegalStateException, while removing a view that is not a child does nothing.
		  ImageButton imgView1 = (ImageButton) container.findViewById(R.id.ImageView1);
		  ImageButton imgView2 = (ImageButton) container.findViewById(R.id.ImageView2);
		  ImageButton imgView3 = (ImageButton) container.findViewById(R.id.ImageView3);
		  ImageButton imgView4 = (ImageButton) container.findViewById(R.id.ImageView4);
		  ImageButton imgView5 = (ImageButton) container.findViewById(R.id.ImageView5);
		  ImageButton imgView6 = (ImageButton) container.findViewById(R.id.ImageView6);
		  ImageButton imgView7 = (ImageButton) container.findViewById(R.id.ImageView7);
		  ImageButton imgView8 = (ImageButton) container.findViewById(R.id.ImageView8);
	      ImageButton imgView9 = (ImageButton) container.findViewById(R.id.ImageView9);
	      ImageButton imgView10 = (ImageButton) container.findViewById(R.id.ImageView10);
	      ImageButton imgView11 = (ImageButton) container.findViewById(R.id.ImageView11);
	      ImageButton imgView12 = (ImageButton) container.findViewById(R.id.ImageView12);
	      ImageButton imgView13 = (ImageButton) container.findViewById(R.id.ImageView13);
	      ImageButton imgView14 = (ImageButton) container.findViewById(R.id.ImageView14);
	      ImageButton imgView15 = (ImageButton) container.findViewById(R.id.ImageView15);
	      ImageButton imgView16 = (ImageButton) container.findViewById(R.id.ImageView16);
	      ImageButton imgView17 = (ImageButton) container.findViewById(R.id.ImageView17);
	      ImageButton imgView18 = (ImageButton) container.findViewById(R.id.ImageView18);
	      ImageButton imgView19 = (ImageButton) container.findViewById(R.id.ImageView19);
	      ImageButton imgView20 = (ImageButton) container.findViewById(R.id.ImageView20);
	      ImageButton imgView21 = (ImageButton) container.findViewById(R.id.ImageView21);
	      ImageButton imgView22 = (ImageButton) container.findViewById(R.id.ImageView22);
	      ImageButton imgView23 = (ImageButton) container.findViewById(R.id.ImageView23);
	      ImageButton imgView24 = (ImageButton) container.findViewById(R.id.ImageView24);
	      ImageButton imgView25 = (ImageButton) container.findViewById(R.id.ImageView25);
	      ImageButton imgView26 = (ImageButton) container.findViewById(R.id.ImageView26);
	      ImageButton imgView27 = (ImageButton) container.findViewById(R.id.ImageView27);
	      // All 28 lookups finish before any branch runs. An id found in no attached page leaves
	      // null here, which surfaces as a NullPointerException at that button's
	      // setBackgroundResource call, not at the lookup.
	      ImageButton imgView28 = (ImageButton) container.findViewById(R.id.ImageView28);
	      // each page binds its 28 emoticons; a click broadcasts the emoticon code on sTag
	      if(0 == position){
	    	  // Page 0 uses drawables bq1 to bq28, so the drawable number equals the button number
	    	  // only on this page. setBackgroundResource sets the background rather than the image
	    	  // source, so the drawable is stretched to the button's bounds.
	    	  imgView1.setBackgroundResource(R.drawable.bq1);
	    	  // Each listener is a new anonymous class holding a reference to this adapter,
	    	  // through which it reads sTag and mContext. setOnClickListener replaces any listener
	    	  // left from an earlier call, so rebuilding a page never makes one click send two
	    	  // broadcasts.
	    	  imgView1.setOnClickListener(new OnClickListener() {
	    	  	  public void onClick(View v) {
	    		  	// A new Intent is built on every click, so extras from one click never carry
	    		  	// into the next broadcast. No component or package is set, so the broadcast
	    		  	// goes to every receiver registered for the action.
	    		  	Intent intent = new Intent(sTag);
	    		  	// Stored as an int, so a receiver must read it with getIntExtra. Every
	    		  	// listener in this adapter puts 1 under this key, on all three pages.
	    		  	intent.putExtra("board_type", 1);
	    		  	// Stored as a String, brackets included, under a key a receiver must spell
	    		  	// exactly as written here. No two of the 84 buttons send the same code, so a
	    		  	// code maps back to exactly one button.
	    		  	intent.putExtra("boart_bq_value", "[嘻嘻]");
	    		  	// Delivery is asynchronous: sendBroadcast returns at once and the receiver's
	    		  	// onReceive runs afterward. Two quick clicks therefore send two separate
	    		  	// broadcasts, in click order.
	    		  	mContext.sendBroadcast(intent);
	    	  }});
	    	  
	    	  // Button 2 on page 0: 28 × 0 + 2 = 2, hence bq2. Each block pairs a drawable and a
	    	  // code only by sitting together, so editing one means editing the other in the same
	    	  // block.
	    	  imgView2.setBackgroundResource(R.drawable.bq2);
	    	  imgView2.setOnClickListener(new OnClickListener() {
	    	  	  public void onClick(View v) {
	    		  	Intent intent = new Intent(sTag);
	    		  	intent.putExtra("board_type", 1);
	    		  	intent.putExtra("boart_bq_value", "[哈哈]");
	    		  	mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView3.setBackgroundResource(R.drawable.bq3);
	    	  imgView3.setOnClickListener(new OnClickListener() {
	  	    	  	  public void onClick(View v) {
	  	    		  	Intent intent = new Intent(sTag);
	  	    		  	intent.putExtra("board_type", 1);
	  	    		  	intent.putExtra("boart_bq_value", "[喜欢]");
	  	    		  	mContext.sendBroadcast(intent);
	  	    	  }});
	    	  imgView4.setBackgroundResource(R.drawable.bq4);
	    	  imgView4.setOnClickListener(new OnClickListener() {
		  	  	  public void onClick(View v) {
		  	    		  	Intent intent = new Intent(sTag);
		  	    		  	intent.putExtra("board_type", 1);
		  	    		  	intent.putExtra("boart_bq_value", "[晕]");
		  	    		  	mContext.sendBroadcast(intent);
		  	    }});
	    	  imgView5.setBackgroundResource(R.drawable.bq5);
	    	  imgView5.setOnClickListener(new OnClickListener() {
	  	    	  	  public void onClick(View v) {
	  	    		  	Intent intent = new Intent(sTag);
	  	    		  	intent.putExtra("board_type", 1);
	  	    		  	intent.putExtra("boart_bq_value", "[泪]");
	  	    		  	mContext.sendBroadcast(intent);
	  	    	  }});
	    	  imgView6.setBackgroundResource(R.drawable.bq6);
	    	  imgView6.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[馋嘴]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView7.setBackgroundResource(R.drawable.bq7);
	    	  imgView7.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[抓狂]");
	    		  		mContext.sendBroadcast(intent);
	    	  }}); 
	    	  imgView8.setBackgroundResource(R.drawable.bq8);
	    	  imgView8.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[哼]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView9.setBackgroundResource(R.drawable.bq9);
	    	  imgView9.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[可爱]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  // The tenth slot on page 0 shows bq10. The same slot shows bq38 on page 1 and bq66
	    	  // on page 2, each 28 higher.
	    	  imgView10.setBackgroundResource(R.drawable.bq10);
	    	  imgView10.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[怒]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});	 
	    	  imgView11.setBackgroundResource(R.drawable.bq11);
	    	  imgView11.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[汗]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView12.setBackgroundResource(R.drawable.bq12);
	    	  imgView12.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[微笑]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView13.setBackgroundResource(R.drawable.bq13);
	    	  imgView13.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[睡觉]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView14.setBackgroundResource(R.drawable.bq14);
	    	  imgView14.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[钱]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView15.setBackgroundResource(R.drawable.bq15);
	    	  imgView15.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[偷笑]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView16.setBackgroundResource(R.drawable.bq16);
	    	  imgView16.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[酷]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView17.setBackgroundResource(R.drawable.bq17);
	    	  imgView17.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[衰]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView18.setBackgroundResource(R.drawable.bq18);
	    	  imgView18.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[吃惊]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});	 
	    	  // Slots 19 to 28 follow the same pattern as slots 1 to 18. The index in each imgView
	    	  // name, not its place in the layout, decides which drawable it gets.
	    	  imgView19.setBackgroundResource(R.drawable.bq19);
	    	  imgView19.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[怒骂]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView20.setBackgroundResource(R.drawable.bq20);
	    	  imgView20.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[鄙视]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView21.setBackgroundResource(R.drawable.bq21);
	    	  imgView21.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[挖鼻屎]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView22.setBackgroundResource(R.drawable.bq22);
	    	  imgView22.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[色]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView23.setBackgroundResource(R.drawable.bq23);
	    	  imgView23.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[鼓掌]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView24.setBackgroundResource(R.drawable.bq24);
	    	  imgView24.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[悲伤]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView25.setBackgroundResource(R.drawable.bq25);
	    	  imgView25.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[思考]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView26.setBackgroundResource(R.drawable.bq26);
	    	  imgView26.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[生病]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView27.setBackgroundResource(R.drawable.bq27);
	    	  imgView27.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[亲亲]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  // Last slot of page 0: 28 × 0 + 28 = 28, so bq28. The next page starts again at
	    	  // imgView1 with bq29.
	    	  imgView28.setBackgroundResource(R.drawable.bq28);
	    	  imgView28.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[抱抱]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	      }
	      else if(1 == position){
	    	  // Page 1 reuses the same 28 slot variables with drawables offset by 28, bq29 to
	    	  // bq56. Because the lookups above found this page's own buttons, these calls do not
	    	  // touch page 0's buttons even if the ids are shared.
	    	  imgView1.setBackgroundResource(R.drawable.bq29);
	    	  imgView1.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
	    		  		// Same broadcast shape as page 0: same action, same type flag of 1, only
	    		  		// the code differs. A receiver therefore cannot tell which page a click
	    		  		// came from, except by the code itself.
	    		  		Intent intent = new Intent(sTag);
	    		  		intent.putExtra("board_type", 1);
	    		  		intent.putExtra("boart_bq_value", "[白眼]");
	    		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView2.setBackgroundResource(R.drawable.bq30);
	    	  imgView2.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[右哼哼]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView3.setBackgroundResource(R.drawable.bq31);
	    	  imgView3.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[左哼哼]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  // Page 1, button 4: 28 + 4 = 32, hence bq32. No check ties a drawable to its code,
	    	  // so reordering blocks keeps the pairs only if each block moves whole.
	    	  imgView4.setBackgroundResource(R.drawable.bq32);
	    	  imgView4.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[嘘]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView5.setBackgroundResource(R.drawable.bq33);
	    	  imgView5.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[委屈]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView6.setBackgroundResource(R.drawable.bq34);
	    	  imgView6.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[哈欠]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView7.setBackgroundResource(R.drawable.bq35);
	    	  imgView7.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
			  		  		Intent intent = new Intent(sTag);
			  		  		intent.putExtra("board_type", 1);
			  		  		intent.putExtra("boart_bq_value", "[敲打]");
			  		  		mContext.sendBroadcast(intent);
		  	  }}); 
	    	  imgView8.setBackgroundResource(R.drawable.bq36);
	    	  imgView8.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
			  		  		Intent intent = new Intent(sTag);
			  		  		intent.putExtra("board_type", 1);
			  		  		intent.putExtra("boart_bq_value", "[疑问]");
			  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView9.setBackgroundResource(R.drawable.bq37);
	    	  imgView9.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[挤眼]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView10.setBackgroundResource(R.drawable.bq38);
	    	  imgView10.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[害羞]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});	 
	    	  // Slot 11 on page 1: 28 + 11 = 39, hence bq39. Slots 1 to 28 on this page continue
	    	  // the numbering without a gap.
	    	  imgView11.setBackgroundResource(R.drawable.bq39);
	    	  imgView11.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[快哭了]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView12.setBackgroundResource(R.drawable.bq40);
	    	  imgView12.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[拜拜]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView13.setBackgroundResource(R.drawable.bq41);
	    	  imgView13.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[黑线]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView14.setBackgroundResource(R.drawable.bq42);
	    	  imgView14.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[强]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView15.setBackgroundResource(R.drawable.bq43);
	    	  imgView15.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[弱]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView16.setBackgroundResource(R.drawable.bq44);
	    	  imgView16.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[给力]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView17.setBackgroundResource(R.drawable.bq45);
	    	  imgView17.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[浮云]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView18.setBackgroundResource(R.drawable.bq46);
	    	  imgView18.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[围观]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});	 
	    	  imgView19.setBackgroundResource(R.drawable.bq47);
	    	  imgView19.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[威武]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView20.setBackgroundResource(R.drawable.bq48);
	    	  imgView20.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[相机]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView21.setBackgroundResource(R.drawable.bq49);
	    	  imgView21.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[汽车]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView22.setBackgroundResource(R.drawable.bq50);
	    	  imgView22.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[飞机]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView23.setBackgroundResource(R.drawable.bq51);
	    	  imgView23.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[爱心]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView24.setBackgroundResource(R.drawable.bq52);
	    	  imgView24.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[奥特曼]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView25.setBackgroundResource(R.drawable.bq53);
	    	  imgView25.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[兔子]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView26.setBackgroundResource(R.drawable.bq54);
	    	  imgView26.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[熊猫]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  imgView27.setBackgroundResource(R.drawable.bq55);
	    	  imgView27.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[不要]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	    	  // Last slot of page 1: 28 × 1 + 28 = 56, so bq56. Its code is the only ASCII one in
	    	  // the adapter, and it is sent exactly as written, in lower case.
	    	  imgView28.setBackgroundResource(R.drawable.bq56);
	    	  imgView28.setOnClickListener(new OnClickListener() {
	    		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[ok]");
		  		  		mContext.sendBroadcast(intent);
	    	  }});
	      }
	      else if(2 == position){
	    	  // Page 2 covers bq57 to bq84: imgView1 gets 28 × 2 + 1 = 57 and imgView28 gets 28 ×
	    	  // 2 + 28 = 84. It is the last branch, so any other position binds nothing.
	    	  imgView1.setBackgroundResource(R.drawable.bq57);
	    	  imgView1.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		// Page 2 listeners build the same two extras as pages 0 and 1. Changing
		  		  		// the key strings here without changing them on the other pages would
		  		  		// split the codes across two keys for receivers.
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[赞]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView2.setBackgroundResource(R.drawable.bq58);
	    	  imgView2.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[勾引]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView3.setBackgroundResource(R.drawable.bq59);
	    	  imgView3.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[耶]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView4.setBackgroundResource(R.drawable.bq60);
	    	  imgView4.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[爱你]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView5.setBackgroundResource(R.drawable.bq61);
	    	  imgView5.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[拳头]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView6.setBackgroundResource(R.drawable.bq62);
	    	  imgView6.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[差劲]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView7.setBackgroundResource(R.drawable.bq63);
	    	  imgView7.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[握手]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView8.setBackgroundResource(R.drawable.bq64);
	    	  imgView8.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[玫瑰]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView9.setBackgroundResource(R.drawable.bq65);
	    	  imgView9.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[心]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView10.setBackgroundResource(R.drawable.bq66);
	    	  imgView10.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[伤心]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});	 
	    	  // Slot 11 on page 2: 56 + 11 = 67, hence bq67. Bound only while page 2 is being
	    	  // instantiated, usually when the user scrolls next to it.
	    	  imgView11.setBackgroundResource(R.drawable.bq67);
	    	  imgView11.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[猪头]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView12.setBackgroundResource(R.drawable.bq68);
	    	  imgView12.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[咖啡]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView13.setBackgroundResource(R.drawable.bq69);
	    	  imgView13.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[麦克风]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView14.setBackgroundResource(R.drawable.bq70);
	    	  imgView14.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[月亮]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView15.setBackgroundResource(R.drawable.bq71);
	    	  imgView15.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[太阳]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView16.setBackgroundResource(R.drawable.bq72);
	    	  imgView16.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[啤酒]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView17.setBackgroundResource(R.drawable.bq73);
	    	  imgView17.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[萌]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView18.setBackgroundResource(R.drawable.bq74);
	    	  imgView18.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[礼物]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});	 
	    	  imgView19.setBackgroundResource(R.drawable.bq75);
	    	  imgView19.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[互粉]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView20.setBackgroundResource(R.drawable.bq76);
	    	  imgView20.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[钟]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView21.setBackgroundResource(R.drawable.bq77);
	    	  imgView21.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[自行车]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView22.setBackgroundResource(R.drawable.bq78);
	    	  imgView22.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[蛋糕]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView23.setBackgroundResource(R.drawable.bq79);
	    	  imgView23.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[围巾]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView24.setBackgroundResource(R.drawable.bq80);
	    	  imgView24.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[手套]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView25.setBackgroundResource(R.drawable.bq81);
	    	  imgView25.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[雪花]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView26.setBackgroundResource(R.drawable.bq82);
	    	  imgView26.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[雪人]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  imgView27.setBackgroundResource(R.drawable.bq83);
	    	  imgView27.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[帽子]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	    	  // Final slot: bq84 is the highest drawable used, matching 3 pages × 28 slots. Adding
	    	  // a button to any page also needs a new id in the lookups above.
	    	  imgView28.setBackgroundResource(R.drawable.bq84);
	    	  imgView28.setOnClickListener(new OnClickListener() {
		  		  	  public void onClick(View v) {
		  		  		Intent intent = new Intent(sTag);
		  		  		intent.putExtra("board_type", 1);
		  		  		intent.putExtra("boart_bq_value", "[树叶]");
		  		  		mContext.sendBroadcast(intent);
		  	  }});
	      }

	      // Returns the same object that was added to the container, which is what
	      // isViewFromObject compares. With getCount at 3 the pager only requests positions 0 to
	      // 2, so no branch is skipped in normal use.
	      return mListViews.get(position); 

	}

	/**
	 * Identity comparison works because instantiateItem returns the page view itself as its key.
	 * Returning any other object there would stop ViewPager from matching keys to child views.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
        return view == object;
	}

	/**
	 * saveState keeps nothing, so there is nothing to restore. Pages come back from
	 * instantiateItem with the fixed bindings above.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	/**
	 * Returning null tells ViewPager this adapter adds nothing to the saved instance state. Pages
	 * are rebuilt from mListViews and the fixed blocks in instantiateItem.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Called before ViewPager adds or removes pages. Views are attached directly in
	 * instantiateItem, so no setup is needed here, and finishUpdate has nothing to commit.
	 */
	@Override
	public void startUpdate(View container) {
		
	}

}
