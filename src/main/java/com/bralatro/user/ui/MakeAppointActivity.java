/*
 * Books a service appointment: it lets the user pick a service category and a time slot, shows
 * their first saved address and sends the booking to the server. The framework calls initData,
 * initView and setAttribute to create the preference helper, bind views, set a default slot and
 * fetch addresses. Button clicks update the shared classid field and the selection state of the
 * buttons. The confirm button posts classid and the shown time text as JSON. If the user has no
 * address, a dialog either closes the screen or opens AddAddressActivity, and a successful result
 * from that screen reloads the addresses.
 */
package com.bralatro.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.bean.CommonResponse;
import com.bralatro.user.bean.GetAddrsResponse;
import com.bralatro.user.bean.result.GetAddrsResult;
import com.bralatro.user.db.DBManager;
import com.bralatro.user.listener.CommonBtnClickListener;
import com.bralatro.user.listener.PopItemClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.widget.CommonPopDialog;
import com.bralatro.user.ui.widget.WheelDialog;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.HttpUrlConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeAppointActivity extends BaseActivity implements View.OnClickListener {
    private Button back_btn;
    private TextView title_tv;
    private Button btn_dianzi, btn_dianqi, btn_big, btn_pc, btn_mobilephone;
    private TextView tv_big_discription;
    private LinearLayout ll_dianqi;
    private TextView tv_time;
    private Button btn_sure_appoint;
    private TextView tv_name, tv_phone, tv_address;
    private RelativeLayout rl_address;
    /**
     * Category id sent as "classid" in the booking; it starts at 1 and onClick sets it to 1 to 4
     * depending on the last button pressed.
     */
    private int classid;
    /**
     * Gives the user id and token for both request URLs and the user id for the booking body;
     * initData creates it, and it must exist before setAttribute runs doGetAddrs.
     */
    private UserInfoPreference preference;

    @Override
    protected void initData() {
        preference = new UserInfoPreference(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.makeappoint);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        btn_big = (Button) findViewById(R.id.btn_big);
        btn_dianzi = (Button) findViewById(R.id.btn_dianzi);
        btn_dianqi = (Button) findViewById(R.id.btn_dianqi);
        btn_mobilephone = (Button) findViewById(R.id.btn_mobilephone);
        btn_pc = (Button) findViewById(R.id.btn_pc);
        tv_big_discription = (TextView) findViewById(R.id.tv_big_discription);
        ll_dianqi = (LinearLayout) findViewById(R.id.ll_dianqi);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_sure_appoint = (Button) findViewById(R.id.btn_sure_appoint);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
    }

    @Override
    protected void setAttribute() {
        title_tv.setText(R.string.yuyue);
        back_btn.setOnClickListener(this);
        btn_dianzi.setOnClickListener(this);
        btn_big.setOnClickListener(this);
        btn_mobilephone.setOnClickListener(this);
        btn_pc.setOnClickListener(this);
        btn_dianqi.setOnClickListener(this);
        // These default selections match the initial classid of 1, so the screen and the field
        // agree before the user taps anything.
        btn_big.setSelected(true);
        btn_mobilephone.setSelected(true);
        tv_time.setOnClickListener(this);
        btn_sure_appoint.setOnClickListener(this);
        classid = 1;
        // fillTime only sets the default text of tv_time; doGetAddrs then starts the address
        // request and shows the progress indicator.
        fillTime();
        doGetAddrs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_time:
            // Each tap creates a new wheel dialog; the picked string replaces tv_time, and
            // generatePostParams later sends that text as "ordertime".
            WheelDialog dialog = new WheelDialog(this);
            dialog.setListener(new PopItemClickListener() {

                @Override
                public void onPopItemClick(String value, int which) {
                    tv_time.setText(value);

                }
            });
            dialog.show();
            break;
        // The two top-level categories toggle each other, swap which description block is visible
        // and reset the sub-choice to the phone button. So btn_dianzi always starts from classid
        // 2, the same value the phone button sets.
        case R.id.btn_big:
            btn_big.setSelected(true);
            btn_dianzi.setSelected(false);
            btn_mobilephone.setSelected(true);
            btn_pc.setSelected(false);
            btn_dianqi.setSelected(false);
            tv_big_discription.setVisibility(View.VISIBLE);
            ll_dianqi.setVisibility(View.GONE);
            classid = 1;
            break;
        case R.id.btn_dianzi:
            btn_big.setSelected(false);
            btn_dianzi.setSelected(true);
            btn_mobilephone.setSelected(true);
            btn_pc.setSelected(false);
            btn_dianqi.setSelected(false);
            tv_big_discription.setVisibility(View.GONE);
            ll_dianqi.setVisibility(View.VISIBLE);
            classid = 2;
            break;
        case R.id.btn_mobilephone:
            // The phone, pc and dianqi buttons form one exclusive group inside the btn_dianzi
            // category: each press selects one, clears the other two and sets classid to 2, 3 or
            // 4.
            btn_mobilephone.setSelected(true);
            btn_pc.setSelected(false);
            btn_dianqi.setSelected(false);
            classid = 2;
            break;
        case R.id.btn_pc:
            btn_mobilephone.setSelected(false);
            btn_pc.setSelected(true);
            btn_dianqi.setSelected(false);
            classid = 3;
            break;
        case R.id.btn_dianqi:
            btn_mobilephone.setSelected(false);
            btn_pc.setSelected(false);
            btn_dianqi.setSelected(true);
            classid = 4;
            break;
        case R.id.btn_sure_appoint:
            doAppoint();
            break;
        case R.id.back_btn:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Builds the default booking text from the current hour: the first date of
     * AndroidUtils.dateToWeek plus the earliest slot still open that day. Example at 13:00: the
     * date comes from today's list and the slot is "12:00-15:00".
     */
    private void fillTime() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd (EEE)");
        SimpleDateFormat hourdf = new SimpleDateFormat("HH");
        String hour = hourdf.format(now);
        int hourint = Integer.parseInt(hour);
        List<Date> list = null;
        // From 18:00 on no slot is left today, so the list is built from a moment 24 hours later,
        // which moves the default to the next day.
        if (hourint < 18) {
            list = AndroidUtils.dateToWeek(now);
        } else {
            long curTime = now.getTime();
            long targetTime = curTime + 24 * 60 * 60 * 1000;// 再加一天的时间
            Date target = new Date(targetTime);
            list = AndroidUtils.dateToWeek(target);
        }
        ArrayList<String> arr = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            Date date = list.get(i);
            arr.add(sdf.format(date));
        }
        String[] dateNew = arr.toArray(new String[arr.size()]);
        String[] timeNew = null;
        // Slots are three-hour blocks from 09:00 to 18:00. Before noon, or once the date has moved
        // to tomorrow, all three are offered. From 12 to 14 the first is dropped, and from 15 to
        // 17 only the last remains.
        if (hourint < 12 || hourint >= 18) {
            timeNew = new String[] { "09:00-12:00", "12:00-15:00", "15:00-18:00" };
        } else {
            if (hourint < 15) {
                timeNew = new String[] { "12:00-15:00", "15:00-18:00" };
            } else if (hourint < 18) {
                timeNew = new String[] { "15:00-18:00" };
            }
        }
        // Only the first date and the first slot are used. For example, at 16:00 this gives
        // today's formatted date, a space, then "15:00-18:00".
        tv_time.setText(dateNew[0] + " " + timeNew[0]);
    }

    /**
     * Sends the booking as a JSON POST. The user id and token go into the URL through
     * HttpUrlConstants.getUrl, and the body comes from generatePostParams at the moment of the
     * click. Unlike doGetAddrs, no progress indicator is shown.
     */
    private void doAppoint() {
        ArrayList<Object> extras = new ArrayList<Object>();
        extras.add(preference.getUserId());
        extras.add(preference.getToken());
        String url = HttpUrlConstants.getUrl(this, "/app/appointment", extras);
        JSONObject jsonRequest = generatePostParams();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("TAG", response.toString());
                        // The raw JSONObject is parsed again with fastjson into CommonResponse so
                        // that code and message can be read the same way as in the other requests.
                        CommonResponse baseResponse = JSON.parseObject(response.toString(), CommonResponse.class);
                        // Only the code "000000" counts as success: it records the analytics event
                        // and closes the screen. Any other code keeps the screen open and shows
                        // the server's message.
                        if ("000000".equals(baseResponse.getCode())) {
                            Toast.makeText(MakeAppointActivity.this, R.string.yuyue_success, Toast.LENGTH_LONG).show();
                            MobclickAgent.onEvent(MakeAppointActivity.this, "orderBigAppointment");
                            finish();
                        } else {
                            Toast.makeText(MakeAppointActivity.this, baseResponse.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }, this.getErrorListener()) {
            /** 传递请求头 */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The returned map replaces the request's headers and declares the body as JSON.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        executeRequest(request);
    }

    /**
     * Shows the first address: the name, the masked phone number, and a single string joining
     * province, city and district names from the local DBManager table with the estate name and
     * the optional area, building and room parts.
     */
    private void fillAddres(GetAddrsResult addr) {
        tv_name.setText(addr.getUserAddressObj().getName());

        tv_phone.setText(AndroidUtils.getHideMobileNum(addr.getUserAddressObj().getPhone()));
        String addrcode = addr.getAddressEstateObj().getAddrCode();
        // 为了拼接省/市
        String provincecode = addrcode.substring(0, 2) + "0000";
        // Parent codes are derived by zero-filling the address code. For example, "123456" gives
        // province "120000" and city "123400". The code must have at least four characters, or
        // substring throws.
        String citycode = addrcode.substring(0, 4) + "00";
        DBManager dbManager = new DBManager(this);
        StringBuffer address = new StringBuffer();
        // The order of appends fixes the displayed order, from largest unit to smallest, with no
        // separators between the parts.
        address.append(dbManager.getAddrName(provincecode));
        address.append(dbManager.getAddrName(citycode));
        address.append(dbManager.getAddrName(addrcode));
        address.append(addr.getAddressEstateObj().getName());
        // Each optional part is added only when it is non-empty, and it is followed by its unit
        // string.
        if (!TextUtils.isEmpty(addr.getArea())) {
            address.append(addr.getArea()).append(getResources().getString(R.string.qu));
        }
        if (!TextUtils.isEmpty(addr.getBuildingnum())) {
            address.append(addr.getBuildingnum()).append(getResources().getString(R.string.dong));
        }

        if (!TextUtils.isEmpty(addr.getRoomnum())) {
            address.append(addr.getRoomnum()).append(getResources().getString(R.string.hao));
        }
        tv_address.setText(address.toString());

    }

    /**
     * Builds the booking body from the current state: the user id from preferences, the classid
     * field, and the trimmed text of tv_time. A JSONException is only printed, so the object may
     * come back without some keys.
     */
    private JSONObject generatePostParams() {
        JSONObject jsonRequest = new JSONObject();

        try {

            jsonRequest.put("userid", preference.getUserId());
            jsonRequest.put("classid", classid);
            jsonRequest.put("ordertime", tv_time.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    /**
     * Loads the user's addresses with an authenticated GET and shows a progress indicator. It runs
     * from setAttribute and again from onActivityResult after an address has been added.
     */
    private void doGetAddrs() {

        ArrayList<Object> extras = new ArrayList<Object>();
        extras.add(preference.getUserId());
        extras.add(preference.getToken());
        String url = HttpUrlConstants.getUrl(this, "/user/getaddrs", extras);
        showProgress("", "", true);
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, url, GetAddrsResponse.class,
                new Response.Listener<GetAddrsResponse>() {

                    @Override
                    public void onResponse(GetAddrsResponse response) {
                        if ("000000".equals(response.getCode())) {
                            ArrayList<GetAddrsResult> mResult = response.getResult();
                            // With no address a booking can't be made, so the address row is
                            // hidden and a modal dialog lets the user choose between leaving the
                            // screen and adding an address.
                            if (mResult == null || mResult.size() == 0) {
                                CommonPopDialog dialog = new CommonPopDialog(MakeAppointActivity.this,
                                        new CommonBtnClickListener() {

                                            @Override
                                            public void onOkBtnClick() {
                                                finish();
                                            }

                                            @Override
                                            public void onCancelBtnClick() {
                                                Intent intent = new Intent(MakeAppointActivity.this,
                                                        AddAddressActivity.class);
                                                intent.putExtra("pageType", AddAddressActivity.PAGETYPE_ADD_ADDRESS);
                                                // Request code 17 is the value that onActivityResult
                                                // checks before it reloads the addresses.
                                                startActivityForResult(intent, 17);
                                            }
                                        }).setMessage(R.string.no_address_inform).setOkCancle(R.string.cancel,
                                        R.string.sure);
                                // Both calls block dismissal by outside touch and by back, so the
                                // user must press one of the two buttons.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                                rl_address.setVisibility(View.GONE);
                            } else {
                                rl_address.setVisibility(View.VISIBLE);
                                // Only the first result is shown, whatever the size of the list.
                                fillAddres(mResult.get(0));
                            }
                        } else {
                            Toast.makeText(MakeAppointActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // The indicator is dismissed on every response that reaches this listener,
                        // whatever the server code.
                        dismissProgress();
                    }

                }, getErrorListener());
        executeRequest(request);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the add-address screen started with code 17 triggers a new load.
        // Every other result just goes on to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 17:
                doGetAddrs();
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
