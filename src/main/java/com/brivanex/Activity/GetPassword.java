/*
 * Asks the server to send account details to an email address. Tapping the save button copies the
 * typed email into sEmail and starts taskgetPassword. The task shows a progress dialog, sends a
 * GET request and parses the JSON reply, then shows either a success toast or the error message.
 */
package com.brivanex.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;

import org.json.JSONObject;

import java.net.URLEncoder;

public class GetPassword extends BaseActivity {
    EditText txtEmail;

    int iUserID = 0;

    String sEmail = "";

    /**
     * This is set only when the server reports failure. A network or parse error leaves the
     * previous value, which starts out empty, for sendMsg to show.
     */
    String _errorMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getpassword);
        setBarTitle("忘记密码");

        setGoBackButton();

        txtEmail = (EditText) findViewById(R.id.txtEmail);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sEmail = txtEmail.getText().toString();

                taskgetPassword task = new taskgetPassword();
                task.execute(0);
            }
        });
    }

    @Override
    public void goBack() {
        this.finish();
    }

    class taskgetPassword extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult = 0;
            try {
                // The email is URL-encoded, so characters such as @ and + arrive intact in the
                // query.
                String url = "http://www.shop-app.example/mob/newjson/user/handledata.aspx?type=21&email="
                        + URLEncoder.encode(sEmail, "UTF-8");
                Log.e("EMail", url);

                String result = CUtility.sendGetRequestAndGet(url);

                JSONObject obj = new JSONObject(result);
                // IsSuccess must come back as a JSON boolean. A missing key or any other type
                // throws, and the catch turns that into -1.
                Boolean IsSuccess = (Boolean) obj.get("IsSuccess");
                if (IsSuccess)
                    iResult = 1;
                else {
                    _errorMsg = obj.get("Msg").toString();
                    iResult = -1;
                }
            } catch (Exception e) {
                iResult = -1;
            }

            return iResult;
        }

        @Override
        protected void onPostExecute(Integer iID) {
            closeProgress();
            super.onPostExecute(iID);
            // A result of 1 means success. A result of -1, from a failed reply or any exception,
            // shows _errorMsg instead.
            if (iID == 1)
                Toast.makeText(GetPassword.this,
                        "已经将信息发送到您的邮件，请注意查收", Toast.LENGTH_LONG).show();
            else
                sendMsg(_errorMsg);
        }

        @Override
        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // Back closes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }
}
