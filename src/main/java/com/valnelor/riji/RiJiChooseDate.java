/*
 * Lets the user pick a day in a DatePicker. Confirm sends it back under Date as a yyyy-MM-dd
 * string with result 1.
 */
package com.valnelor.riji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择记录日期：保存时返回结果码 1，参数 Date（yyyy-MM-dd）。
 */
public class RiJiChooseDate extends BaseActivity {
	DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rj_choosedate);

		setBarTitle("选择日期");
		setGoBackButton();

		datePicker = (DatePicker)findViewById(R.id.datePicker1);

		Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();    //手动输入的日期也算上
				Calendar calendar = Calendar.getInstance();
				// clear() drops the current time of day, so the formatted value depends only on
				// the picked year, month and day.
				calendar.clear();
				// DatePicker months are zero-based like Calendar's, so the third month arrives as
				// 2 and is formatted as 03.
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String sDate = format.format(calendar.getTime());

				Intent intent = new Intent();
				intent.putExtra("Date", sDate);
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void goBack() {
		finish();
	}
}
