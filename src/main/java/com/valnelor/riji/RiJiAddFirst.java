/*
 * Edits one line of text: the first extra prefills the field with the cursor at the end, and Save
 * returns the trimmed text under First with result 1.
 */
package com.valnelor.riji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;

/**
 * 编辑“第一次”：参数 first 是原来的内容（不含“第一次”），
 * 保存时返回结果码 1，参数 First。
 */
public class RiJiAddFirst extends BaseActivity {
	EditText txtFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rj_add_first);

		setBarTitle("第一次");
		setGoBackButton();

		txtFirst = (EditText)findViewById(R.id.txtFirst);
		String sFirst = getIntent().getStringExtra("first");
		if (sFirst != null) {
			txtFirst.setText(sFirst);
			txtFirst.setSelection(txtFirst.getText().length());
		}

		Button btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = txtFirst.getText().toString().trim();
				// Blank or whitespace-only input is refused with a toast, and the screen stays
				// open.
				if ("".equals(s)) {
					Toast.makeText(RiJiAddFirst.this, "请填写宝宝第一次做的事", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("First", s);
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
