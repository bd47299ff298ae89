/*
 * Collects either a zhifu account or a bank card for the user, validates it, and posts it to the
 * server as a JSON body. Two checkboxes choose which form is shown and used. Their listeners keep
 * them opposite, and validation, doAddAccount and the body builders all branch on
 * checkbox_zhifubao to pick a form. The bank name comes from a BankPopWindow that calls back into
 * onPopItemClick, which writes the name onto btn_hang_name, where both checkYinhang and the body
 * read it. On success the screen finishes with RESULT_OK and adds account details to the result
 * only when the opener passed WithdrawCashActivity's simple name as fromPage.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.listener.PopItemClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.BankPopWindow;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加账号信息
 */
public class AddAccountActivity extends BaseActivity implements View.OnClickListener
        , PopItemClickListener,View.OnFocusChangeListener{

    private TextView title_tv;
    private Button back_btn;
    private CheckBox checkbox_zhifubao;
    private CheckBox checkBox_yinhang;
    private LinearLayout ll_yinhang;
    private LinearLayout ll_zhifubao;
    private Button btn_sure_add;

    //支付宝的一些布局
    private EditText et_zhifu;
    private EditText et_relate_name;

    //银行卡的一些布局
    private EditText et_yinhang;
    private EditText et_name;
    private Button btn_hang_name;
    private EditText et_sheng;
    private EditText et_shi;
    private EditText et_hang_zhihang;

    private BankPopWindow popupWindow;
    private UserInfoPreference preference;

    /**
     * Simple class name of the opener, read from the "fromPage" extra. It is null when the extra
     * is absent, which takes the plain RESULT_OK path.
     */
    private String fromPage;

    @Override
    protected void initData() {
        preference = new UserInfoPreference(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.add_account);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        checkbox_zhifubao = (CheckBox) findViewById(R.id.checkbox_zhifubao);
        checkBox_yinhang = (CheckBox) findViewById(R.id.checkbox_yinhang);
        ll_yinhang = (LinearLayout) findViewById(R.id.ll_yinhang);
        ll_zhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
        btn_sure_add = (Button) findViewById(R.id.btn_sure_add);
        et_zhifu = (EditText) findViewById(R.id.et_zhifu);
        et_relate_name = (EditText) findViewById(R.id.et_relate_name);
        et_yinhang = (EditText) findViewById(R.id.et_yinhang);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_hang_name = (Button) findViewById(R.id.btn_hang_name);
        et_sheng = (EditText) findViewById(R.id.et_sheng);
        et_shi = (EditText) findViewById(R.id.et_shi);
        et_hang_zhihang = (EditText) findViewById(R.id.et_hang_zhihang);
    }

    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.add_account);
        back_btn.setOnClickListener(this);
        btn_sure_add.setOnClickListener(this);
        btn_hang_name.setOnClickListener(this);
        et_zhifu.setOnFocusChangeListener(this);
        et_relate_name.setOnFocusChangeListener(this);
        et_yinhang.setOnFocusChangeListener(this);
        et_name.setOnFocusChangeListener(this);
        et_hang_zhihang.setOnFocusChangeListener(this);
        et_sheng.setOnFocusChangeListener(this);
        et_shi.setOnFocusChangeListener(this);
        Intent intent = getIntent();
        if(intent != null) {
            fromPage = intent.getStringExtra("fromPage");
        }
        checkbox_zhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    ll_zhifubao.setVisibility(View.VISIBLE);
                } else {
                    ll_zhifubao.setVisibility(View.GONE);
                }
                // Keeps the boxes opposite. For example, checking zhifubao sets yinhang to false,
                // and yinhang's listener then sets zhifubao to true, which it already is, so no
                // further change event fires and the loop stops.
                checkBox_yinhang.setChecked(isChecked ? false : true);
            }
        });
        checkBox_yinhang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    ll_yinhang.setVisibility(View.VISIBLE);
                } else {
                    ll_yinhang.setVisibility(View.GONE);
                }
                checkbox_zhifubao.setChecked(isChecked ? false : true);
            }
        });
    }

    /**
     * Returns true only when both zhifu fields are non-blank after trimming. At the first empty
     * field it shows that field's prompt and returns false.
     */
    private boolean checkZhifu() {
        boolean flag = false;
        String destaccnumber = et_zhifu.getText().toString().trim();
        String relatepname = et_relate_name.getText().toString().trim();
       if(TextUtils.isEmpty(destaccnumber)) {
           Toast.makeText(AddAccountActivity.this,R.string.input_zhifu_zhanghao,Toast.LENGTH_LONG).show();
       } else if(TextUtils.isEmpty(relatepname)) {
           Toast.makeText(AddAccountActivity.this,R.string.input_relate_name,Toast.LENGTH_LONG).show();
       } else {
           flag = true;
       }
        return flag;
    }

    /**
     * Checks the bank fields in a fixed order and reports only the first problem, so the user sees
     * one toast at a time. The bank name counts as missing while the button still shows the
     * choose_yinhang text.
     */
    private boolean checkYinhang() {
        boolean flag = false;
        String destaccnumber = et_yinhang.getText().toString().trim();
        String accountuser = et_name.getText().toString().trim();
        String bankname = btn_hang_name.getText().toString().trim();
        String subbranch = et_hang_zhihang.getText().toString().trim();
        String province = et_sheng.getText().toString().trim();
        String city = et_shi.getText().toString().trim();
        if(TextUtils.isEmpty(destaccnumber)) {
            Toast.makeText(this,R.string.input_yinhang_zhanghao,Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(accountuser)) {
            Toast.makeText(this,R.string.input_kaihu_xingming,Toast.LENGTH_LONG).show();
        } else if(bankname.equals(getString(R.string.choose_yinhang))) {
            Toast.makeText(this,R.string.choose_yinhang,Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(province)) {
            Toast.makeText(this,R.string.input_sheng,Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(city)) {
            Toast.makeText(this,R.string.input_shi,Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(subbranch)) {
            Toast.makeText(this,R.string.input_yinhang_zhihang,Toast.LENGTH_LONG).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hang_name:
                // The selected state is flipped here on open and flipped again by the popup's
                // dismiss listener, so each open-and-close pair returns the button to its earlier
                // state.
                if(btn_hang_name.isSelected()) {
                    btn_hang_name.setSelected(false);
                } else {
                    btn_hang_name.setSelected(true);
                }
                showBankPop(btn_hang_name.getText().toString().trim());
                break;
            case R.id.btn_sure_add:
                // Each side tests its own box first, so validation runs only for a checked form.
                // With zhifubao checked but invalid, the bank side still runs only if its box is
                // also checked.
                if((checkbox_zhifubao.isChecked() && checkZhifu()) || (checkBox_yinhang.isChecked() && checkYinhang())) {
                    doAddAccount();
                }
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void doAddAccount() {
        // Only the user id and token go into the URL. The account itself travels in the POST body.
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(preference.getUserId());
        list.add(preference.getToken());
        String url = HttpUrlConstants.getUrl(this, "/account/addaccount", list);
        JSONObject params;
        // The same checkbox that drove validation picks the body, so the body matches the form
        // that was checked.
        if(checkbox_zhifubao.isChecked()) {
            params = generateZhifuParams();
        } else {
            params = generateYinhangParams();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("TAG", response.toString());
                // The JSONObject reply is turned back into text and parsed with fastjson into
                // CommonResponse, so its code and message can be read.
                CommonResponse result = JSON.parseObject(response.toString(), CommonResponse.class);
                if ("000000".equals(result.getCode())) {
                    // Only a WithdrawCashActivity opener receives the account details. Any other
                    // opener, such as the account list, gets a bare RESULT_OK.
                    if(WithdrawCashActivity.class.getSimpleName().equals(fromPage)) {
                        Intent intent = new Intent();
                        // The extras describe the account in the body that was sent, whatever the
                        // form shows now. Their type values 0 and 1 match the body's "type".
                        if (params.optInt("type") == 0) {
                            intent.putExtra("destaccnumber", params.optString("destaccnumber"));
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("destaccnumber",params.optString("destaccnumber"));
                            intent.putExtra("type",1);
                            intent.putExtra("bankname",params.optString("bankname"));
                        }
                        MobclickAgent.onEvent(AddAccountActivity.this,"addAccount");
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    // The screen finishes only on success. On a failure code the toast shows and
                    // the form stays open for correction.
                    finish();
                } else {
                    Toast.makeText(AddAccountActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, params, listener, getErrorListener()) {
            // Sends an explicit JSON Content-Type header with the body.
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        executeRequest(jsonObjectRequest);
    }

    /**
     * Bank body: type 1, with the trimmed form values and the stored user id. A JSONException is
     * caught and printed, so a failed put returns whatever was added before it.
     */
    private JSONObject generateYinhangParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("destaccnumber",et_yinhang.getText().toString().trim());
            params.put("accountuser",et_name.getText().toString().trim());
            params.put("bankname",btn_hang_name.getText().toString().trim());
            params.put("subbranch",et_hang_zhihang.getText().toString().trim());
            params.put("province",et_sheng.getText().toString().trim());
            params.put("city",et_shi.getText().toString().trim());
            params.put("userid",preference.getUserId());
            params.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Zhifu body: type 0, with the et_relate_name text sent under the key "relatephone".
     */
    private JSONObject generateZhifuParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("destaccnumber",et_zhifu.getText().toString().trim());
            params.put("relatephone",et_relate_name.getText().toString().trim());
            params.put("userid",preference.getUserId());
            params.put("type",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void showBankPop(String lastSelect) {
        // The popup is created once and reused. Its last selection, item listener and dismiss
        // listener are set again on each show.
        if(popupWindow == null) {
            popupWindow = new BankPopWindow(this);
        }
        popupWindow.setLastSelect(lastSelect);
        popupWindow.setListener(this);
        popupWindow.showAsDropDown(btn_hang_name);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(btn_hang_name.isSelected()) {
                    btn_hang_name.setSelected(false);
                } else {
                    btn_hang_name.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onPopItemClick(String str, int position) {

        // The logo is read from R.array.banklogo at the same position as the clicked item, so that
        // array must line up with the popup's list. The TypedArray is recycled as soon as the
        // resource id has been read.
        TypedArray ta = getResources().obtainTypedArray(R.array.banklogo);
        Drawable left = getResources().getDrawable(ta.getResourceId(position, 0));
        ta.recycle();
        // setCompoundDrawables uses each drawable's bounds as they are, so both drawables are
        // sized to their minimum size first. The button's existing right drawable is kept, and
        // only the left one changes.
        left.setBounds(0,0,left.getMinimumWidth(),left.getMinimumHeight());
        Drawable right = btn_hang_name.getCompoundDrawables()[2];
        right.setBounds(0,0,right.getMinimumWidth(),right.getMinimumHeight());
        btn_hang_name.setCompoundDrawables(left, null,right,null);
        btn_hang_name.setText(str);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Clears the hint while an empty field has focus and restores it when the field loses
        // focus still empty. Fields that contain text are left alone.
        if(v instanceof EditText) {
            EditText eText = (EditText) v;
            String text = eText.getText().toString().trim();
            if(TextUtils.isEmpty(text)) {
                if(hasFocus) {
                    eText.setHint("");
                } else {
                    switch (v.getId()) {
                        case R.id.et_zhifu:
                            eText.setHint(R.string.input_zhifu_zhanghao);
                            break;
                        case R.id.et_relate_name:
                            eText.setHint(R.string.input_relate_name);
                            break;
                        case R.id.et_yinhang:
                            eText.setHint(R.string.input_yinhang_zhanghao);
                            break;
                        case R.id.et_name:
                            eText.setHint(R.string.input_kaihu_xingming);
                            break;
                        case R.id.et_hang_zhihang:
                            eText.setHint(R.string.input_yinhang_zhihang);
                            break;
                        case R.id.et_sheng:
                            eText.setHint("xx");
                            break;
                        case R.id.et_shi:
                            eText.setHint("xx");
                            break;
                    }
                }
            }
        }
    }
}
