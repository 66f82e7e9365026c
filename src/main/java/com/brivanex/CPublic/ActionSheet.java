/*
 * Bottom action menu built in code as a Dialog. Callers add item titles and may set the cancel
 * title, the listener and the outside-tap behaviour, then call showMenu. showMenu reads the
 * styling from the theme and builds a dimmed full-screen root with a bottom panel holding one
 * button per non-empty item plus a cancel button, then shows the dialog. Clicking an item
 * dismisses the dialog and reports that item's index in items, so blank items do not shift the
 * indexes. Calling showMenu again rebuilds the views from the current state.
 */
package com.brivanex.CPublic;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callera.yunfuyunqibibei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作菜单：每一项一个按钮，最下面是取消按钮。
 * 样式取自调用者主题里的 ActionSheet 属性（调用前先 setTheme(R.style.ActionSheetStyleIOS7)），缺少的属性用默认值。
 * 空字符串的项不显示，但仍占着位置，点击回调的位置就是 items 里的下标。
 */
public class ActionSheet extends Dialog {
	/**
	 * This list is public and mutable, and showMenu reads it when called; null or empty entries
	 * are kept in the list but not drawn.
	 */
	public List<String> items = new ArrayList<String>();

	private Context mContext;
	private String sCancelTitle = "取消";
	private MenuItemClickListener mListener;
	/**
	 * The default is false, so taps on the dim area do nothing unless the caller turns this on.
	 */
	private boolean blnCancelableOutside = false;

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	public ActionSheet(Context context) {
		// 全屏透明窗口，半透明遮罩和菜单面板都由自己画
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The ActionSheet attributes in showMenu come from this context's theme, not from the
		// dialog's theme.
		mContext = context;
	}

	public void setCancelButtonTitle(String title) {
		sCancelTitle = title;
	}

	public void addItems(String... titles) {
		for (String s : titles) {
			items.add(s);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		mListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		blnCancelableOutside = cancelable;
	}

	public void showMenu() {
		// Attributes resolve through the actionSheetStyle theme attribute, and each read below
		// gives a fallback for when the theme lacks it. For example, the padding defaults to 10dp,
		// which is 30 px at density 3.
		TypedArray a = mContext.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
		float fDensity = mContext.getResources().getDisplayMetrics().density;
		int iPadding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, (int) (10 * fDensity));
		int iSpacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
		int iCancelTop = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, (int) (10 * fDensity));
		// The default text size is 16sp times scaledDensity, which gives pixels; createButton
		// applies it with COMPLEX_UNIT_PX so it is not scaled twice.
		float fTextSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, (int) (16 * mContext.getResources().getDisplayMetrics().scaledDensity));
		int iOtherColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);
		int iCancelColor = a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK);

		//遮罩：点击菜单外面
		FrameLayout root = new FrameLayout(mContext);
		root.setBackgroundColor(0x88000000);
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is always installed and reads the flag on each tap, so changing the
				// flag after showMenu still takes effect.
				if (blnCancelableOutside) {
					dismiss();
				}
			}
		});

		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(iPadding, iPadding, iPadding, iPadding);
		panel.setClickable(true);  //面板上的点击不落到遮罩上
		Drawable bg = a.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
		// A missing background falls back to transparent, so the panel shows no default
		// background.
		panel.setBackgroundDrawable(bg != null ? bg : new ColorDrawable(Color.TRANSPARENT));
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		//要显示的项（跳过空字符串）
		List<Integer> listShow = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			// For example, items ["A", "", "B"] give listShow [0, 2]; two buttons are drawn, and
			// tapping B reports 2.
			if (items.get(i) != null && items.get(i).length() > 0) {
				listShow.add(i);
			}
		}
		for (int n = 0; n < listShow.size(); n++) {
			final int iPosition = listShow.get(n);
			int iBg;
			// The background depends on visible position. A single visible item uses the single
			// style; otherwise the first gets top, the last gets bottom and the rest get middle.
			// Three visible items give top, middle, bottom.
			if (listShow.size() == 1) {
				iBg = R.styleable.ActionSheet_otherButtonSingleBackground;
			} else if (n == 0) {
				iBg = R.styleable.ActionSheet_otherButtonTopBackground;
			} else if (n == listShow.size() - 1) {
				iBg = R.styleable.ActionSheet_otherButtonBottomBackground;
			} else {
				iBg = R.styleable.ActionSheet_otherButtonMiddleBackground;
			}
			// When the attribute is absent, the drawable can be null, and createButton then keeps
			// the platform button background.
			Button btn = createButton(items.get(iPosition), a.getDrawable(iBg), iOtherColor, fTextSize);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs.
					dismiss();
					if (mListener != null) {
						mListener.onItemClick(iPosition);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Spacing goes only between items, never above the first one.
			lp.topMargin = n > 0 ? iSpacing : 0;
			panel.addView(btn, lp);
		}

		//取消按钮
		Button btnCancel = createButton(sCancelTitle, a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground), iCancelColor, fTextSize);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With no visible items, the cancel button sits at the top with no gap.
		lpCancel.topMargin = listShow.size() > 0 ? iCancelTop : 0;
		panel.addView(btnCancel, lpCancel);
		// The array is recycled only after every dimension, color and drawable has been read from
		// it.
		a.recycle();

		// The whole root is the content, so the dim layer fills the translucent full-screen
		// window.
		setContentView(root);
		show();
	}

	private Button createButton(String title, Drawable background, int textColor, float textSize) {
		Button btn = new Button(mContext);
		btn.setText(title);
		btn.setTextColor(textColor);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (background != null) {
			btn.setBackgroundDrawable(background);
		}
		return btn;
	}
}
