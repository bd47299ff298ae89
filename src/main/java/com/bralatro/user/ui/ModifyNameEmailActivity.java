/*
 * Edits a nickname or an email address in one shared input field and hands the value back to the
 * calling screen. The caller picks the mode with the "pageType" extra and passes the current
 * values as "name" and "email". setAttribute reads these and sets up the title, the text and the
 * hint. Confirming returns the trimmed text with RESULT_OK under the key that matches the mode.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralatro.user.R;
import com.bralatro.user.util.AndroidUtils;

public class ModifyNameEmailActivity extends BaseActivity implements View.OnClickListener {
    private Button back_btn;
    private TextView title_tv;

    /** 从哪个页面来 */
    public int pageType;
    public final static int PAGE_MODEIFY_NAME = 1;
    public final static int PAGE_MODIFY_EMAIL = 2;
    /** 昵称 */
    private String name;
    /** 邮箱 */
    private String email;
    private EditText et_name;
    private TextView tv_modify_inform;
    private Button btn_sure_modify;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.modify_name);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        btn_sure_modify = (Button) findViewById(R.id.btn_sure_modify);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_modify_inform = (TextView) findViewById(R.id.tv_modify_inform);
    }

    @Override
    protected void setAttribute() {
        back_btn.setOnClickListener(this);
        btn_sure_modify.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            pageType = intent.getIntExtra("pageType", 0);
            name = intent.getStringExtra("name");
            email = intent.getStringExtra("email");
        }
        switch (pageType) {
        case PAGE_MODEIFY_NAME:
            title_tv.setText(R.string.modify_name);
            et_name.setText(name);
            // This puts the cursor after the trimmed text, which is never longer than the field
            // text, so the index stays in range.
            et_name.setSelection(et_name.getText().toString().trim().length());
            tv_modify_inform.setText(R.string.modify_name_hint);
            break;
        case PAGE_MODIFY_EMAIL:
            title_tv.setText(R.string.modify_email);
            et_name.setText(email);
            et_name.setSelection(et_name.getText().toString().trim().length());
            tv_modify_inform.setText(R.string.modify_email_hint);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sure_modify:
            Intent intent = new Intent();
            switch (pageType) {
            case PAGE_MODEIFY_NAME:
                // 修改昵称
                intent.putExtra("name", et_name.getText().toString().trim());
                break;
            case PAGE_MODIFY_EMAIL:
                // 修改邮箱
                String emailnew = et_name.getText().toString().trim();
                // An empty email passes, so the user can clear the address. A non-empty value that
                // fails AndroidUtils.isEmail shows the hint and keeps the screen open.
                if (!TextUtils.isEmpty(emailnew) && !AndroidUtils.isEmail(emailnew)) {
                    Toast.makeText(ModifyNameEmailActivity.this, R.string.modify_email_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                intent.putExtra("email", et_name.getText().toString().trim());
                break;
            }
            // When pageType matches neither mode, the intent carries no extra and RESULT_OK is
            // still returned.
            this.setResult(RESULT_OK, intent);
            this.finish();
            break;
        case R.id.back_btn:
            finish();
            break;
        default:
            break;
        }
    }

}
