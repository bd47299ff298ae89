/*
 * Lets the user enter a delivery address, either a new one or an edit of an existing one, and
 * sends it to the server as JSON. The caller picks the mode with the "pageType" extra. In edit
 * mode the form is prefilled from a serialized GetAddrsResult, which also supplies the estate id,
 * address id and region label. Picking a village in ChooseVillageActivity can replace the estate
 * id; that reply arrives in onActivityResult. On save, checkData validates the form, then
 * doAddAddress or doModifyAddress POSTs the body built by generatePostParams, and on the success
 * code returns RESULT_OK to the caller and finishes.
 */
package com.bralatro.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.bralatro.user.R;
import com.bralatro.user.adapter.VillageAssociateAdapter;
import com.bralatro.user.bean.AddAddressResponse;
import com.bralatro.user.bean.result.GetAddrsResult;
import com.bralatro.user.db.DBManager;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * ClassName：AddAddressActivity.
 * </p>
 * <p>
 * Description：新增地址Activity.
 * </p>
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Values for the "pageType" extra. Any other value leaves the title unset and makes save do
     * nothing after validation, including the default 0 when the extra is missing.
     */
    public static final int PAGETYPE_ADD_ADDRESS = 1;
    public static final int PAGETYPE_MODIFY_ADDRESS = 2;

    private int addressCode;
    /**
     * Server id of the address being edited; generatePostParams sends it only in modify mode.
     */
    private int addressid;

    private TextView title_tv;
    private Button back_btn;
    private EditText et_qu, et_dong, et_hao;
    private EditText et_input_consignee_name, et_input_consignee_phone;
    private Button btn_save_address;
    private TextView tv_qudonghao_inform;
    private TextView tv_choose_xiaoqu;
    private TextView tv_region;

    private int pageType;
    private String region;
    /**
     * Simple class name of the opening screen. When it equals ApplyBagActivity's, a successful add
     * hands the new address back in the result intent.
     */
    private String fromPage;

    // search address list
    private VillageAssociateAdapter searchAssociateAdapter;

    private UserInfoPreference preference; // user info shared preference
    /**
     * Estate id sent as "estateid". In modify mode it comes from the edited address, and it is
     * replaced by the village picker's reply. In add mode it stays 0 until a village is picked.
     */
    private int id;
    /**
     * The address passed in for editing; null in add mode. isModify compares the form against it.
     */
    private GetAddrsResult result;

    private ArrayList<String> indexStrs;

    @Override
    protected void initData() {
        indexStrs = new ArrayList<String>();
        preference = new UserInfoPreference(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.add_address);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        et_qu = (EditText) findViewById(R.id.et_qu);
        et_dong = (EditText) findViewById(R.id.et_dong);
        et_hao = (EditText) findViewById(R.id.et_hao);
        et_input_consignee_name = (EditText) findViewById(R.id.et_input_consignee_name);
        et_input_consignee_phone = (EditText) findViewById(R.id.et_input_consignee_phone);
        btn_save_address = (Button) findViewById(R.id.btn_save_address);
        tv_qudonghao_inform = (TextView) findViewById(R.id.tv_qudonghao_inform);
        tv_choose_xiaoqu = (TextView) findViewById(R.id.tv_choose_xiaoqu);
        tv_region = (TextView) findViewById(R.id.tv_region);
    }

    @Override
    protected void setAttribute() {
        back_btn.setOnClickListener(AddAddressActivity.this);
        btn_save_address.setOnClickListener(AddAddressActivity.this);
        tv_choose_xiaoqu.setOnClickListener(AddAddressActivity.this);

        et_qu.setOnFocusChangeListener(AddAddressActivity.this);
        et_dong.setOnFocusChangeListener(AddAddressActivity.this);
        et_hao.setOnFocusChangeListener(AddAddressActivity.this);
        et_input_consignee_name.setOnFocusChangeListener(AddAddressActivity.this);
        et_input_consignee_phone.setOnFocusChangeListener(AddAddressActivity.this);

        Intent intent = getIntent();
        if (intent != null) {
            // Keeps the current pageType (0) when the extra is absent.
            pageType = intent.getIntExtra("pageType", pageType);
            fromPage = intent.getStringExtra("fromPage");
        }
        if (pageType == PAGETYPE_ADD_ADDRESS) {
            // add shipping address
            title_tv.setText(R.string.add_address);
        }
        else if (pageType == PAGETYPE_MODIFY_ADDRESS) {
            // modify existed shipping address
            title_tv.setText(R.string.modify_address);
            // addrCode is a six-digit region code: the province code is the first two digits
            // followed by "0000", the city code the first four digits followed by "00"
            result = (GetAddrsResult) intent.getSerializableExtra("result");
            // addrCode must be all digits and at least four characters long, or parseInt or
            // substring throws here.
            String addrCode = result.getAddressEstateObj().getAddrCode();
            addressCode = Integer.parseInt(addrCode);
            // For example "110105" gives province "110000" and city "110100". Their names are read
            // from the local database and joined without a separator for the region label.
            String provinceAddrCode = addrCode.substring(0, 2) + "0000";
            String cityAddrCode = addrCode.substring(0, 4) + "00";

            DBManager dbManager = new DBManager(AddAddressActivity.this);
            StringBuffer sb = new StringBuffer();
            sb.append(dbManager.getAddrName(provinceAddrCode)).append(dbManager.getAddrName(cityAddrCode));
            tv_region.setText(sb.toString());
            tv_choose_xiaoqu.setText(result.getAddressEstateObj().getName());
            // Null stored parts show as empty fields, so they count as empty in checkData.
            et_qu.setText(TextUtils.isEmpty(result.getArea()) ? "" : result.getArea());
            et_dong.setText(TextUtils.isEmpty(result.getBuildingnum()) ? "" : result.getBuildingnum());
            et_hao.setText(TextUtils.isEmpty(result.getRoomnum()) ? "" : result.getRoomnum());
            et_input_consignee_name.setText(result.getUserAddressObj().getName());
            et_input_consignee_phone.setText(result.getUserAddressObj().getPhone());
            // id starts equal to the stored estate id, so isModify sees a village change only
            // after another village is picked.
            id = Integer.parseInt(result.getEstateid());
            addressid = result.getAddressid();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_choose_xiaoqu:
            Intent 	chooseV = new Intent(AddAddressActivity.this, ChooseVillageActivity.class);
            // Request code 16 is matched in onActivityResult to read the chosen village.
            startActivityForResult(chooseV, 16);
            break;
        case R.id.btn_save_address:
            // Save modification information of address
            if (checkData()) {
                switch (pageType) {
                case PAGETYPE_ADD_ADDRESS:
                    // add shipping address
                    doAddAddress();
                    break;
                case PAGETYPE_MODIFY_ADDRESS:
                    // modify address
                    if (isModify()) {
                        doModifyAddress();
                    }
                    else {
                        finish();
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case R.id.back_btn:
            // Back still reports RESULT_OK, so a caller that reloads on OK reloads even when
            // nothing was saved.
            setResult(Activity.RESULT_OK);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 
     * <p>
     * Description：Check data for modification.
     * </p>
     * 
     * @return if no modification return false
     */
    private boolean isModify() {
        String area = et_qu.getText().toString().trim();
        String building = et_dong.getText().toString().trim();
        String room = et_hao.getText().toString().trim();
        String phone = et_input_consignee_phone.getText().toString().trim();
        String name = et_input_consignee_name.getText().toString().trim();

        // Returns false only when all six values match the original. Picking another village
        // changes id and counts as a modification on its own. Form values are trimmed first, so
        // spaces the user types around a value are not a change.
        if (Integer.parseInt(result.getEstateid()) == id && area.equals(result.getArea())
                && building.equals(result.getBuildingnum()) && room.equals(result.getRoomnum())
                && phone.equals(result.getUserAddressObj().getPhone())
                && name.equals(result.getUserAddressObj().getName())) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * 
     * <p>
     * Description：Check Data.
     * </p>
     * 
     * @return if check failed return false
     */
    private boolean checkData() {
        String xiaoquName = tv_choose_xiaoqu.getText().toString().trim();
        String area = et_qu.getText().toString().trim();
        String building = et_dong.getText().toString().trim();
        String room = et_hao.getText().toString().trim();
        String phone = et_input_consignee_phone.getText().toString().trim();
        String name = et_input_consignee_name.getText().toString().trim();
        // Checks run in this order and only the first failure is toasted. Area, building and room
        // need just one of the three filled; for example building "3" alone passes.
        if (TextUtils.isEmpty(xiaoquName)) {
            Toast.makeText(AddAddressActivity.this, R.string.input_village_name, Toast.LENGTH_LONG).show(); 
        }
        else if (TextUtils.isEmpty(area) && TextUtils.isEmpty(building) && TextUtils.isEmpty(room)) {
            Toast.makeText(AddAddressActivity.this, R.string.qudonghao_cannot_empty, Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(name)) {
            Toast.makeText(AddAddressActivity.this, R.string.input_consignee_name, Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(AddAddressActivity.this, R.string.input_consignee_phone, Toast.LENGTH_LONG).show();
        }
        else if (!AndroidUtils.isMobileNO(phone)) {
            Toast.makeText(AddAddressActivity.this, R.string.phone_correct, Toast.LENGTH_LONG).show();
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * 
     * <p>
     * Description：add address.
     * </p>
     */
    private void doAddAddress() {
        // User id and token are passed as path segments to HttpUrlConstants.getUrl to build the
        // endpoint URL.
        ArrayList<Object> pathSegments = new ArrayList<Object>();
        pathSegments.add(preference.getUserId());
        pathSegments.add(preference.getToken());
        String requestUrl = HttpUrlConstants.getUrl(this, "/user/addaddr", pathSegments);
        // The progress dialog is dismissed at the end of the listener, after both the success and
        // the error-code branch.
        showProgress("", "", true);
        int method = Method.POST;
        JSONObject jsonRequest = generatePostParams();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("TAG", response.toString());
                // The reply is re-serialized and parsed with fastjson into AddAddressResponse. The
                // success branch runs only when its code is "000000".
                AddAddressResponse addAddressResponse = JSON.parseObject(response.toString(),
                        AddAddressResponse.class);
                if ("000000".equals(addAddressResponse.getCode())) {
                    // add address success!
                    if (ApplyBagActivity.class.getSimpleName().equals(fromPage)) {
                        // opened from ApplyBagActivity: hand back the address of the chosen estate
                        Intent actIntent = new Intent();
                        ArrayList<GetAddrsResult> results = addAddressResponse.getResult();
                        // The reply carries a list of addresses, and the one whose estateid equals
                        // the chosen id is returned. If several match, the last one wins; if none
                        // match, no address extra is attached.
                        for (GetAddrsResult result : results) {
                            if (id == Integer.parseInt(result.getEstateid())) {
                                actIntent.putExtra("getaddrsresult", result);
                            }
                        }
                        // The analytics event is logged only in this branch, not when opened from
                        // address management.
                        MobclickAgent.onEvent(AddAddressActivity.this, "addAddress"); // add address
                        setResult(Activity.RESULT_OK, actIntent);
                    }
                    else {
                        // opened from the address management page
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                }
                else {
                    // On an error code the screen stays open showing the server message, so the
                    // user can correct and retry.
                    Toast.makeText(AddAddressActivity.this, addAddressResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, requestUrl, jsonRequest, listener,
                getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headersParams = new HashMap<String, String>();
                headersParams.put("Content-Type", "application/json");
                return headersParams;
            }
        };
        executeRequest(jsonObjectRequest);
    }

    /**
     * 
     * <p>
     * Description：do modify address.
     * </p>
     */
    private void doModifyAddress() {
        // Same flow as doAddAddress but against the modify endpoint. The body includes addressid
        // because pageType is modify here.
        ArrayList<Object> pathSegments = new ArrayList<Object>();
        pathSegments.add(preference.getUserId());
        pathSegments.add(preference.getToken());
        String requestUrl = HttpUrlConstants.getUrl(this, "/user/modifyaddrs", pathSegments);
        showProgress("", "", true);
        int method = Method.POST;
        JSONObject jsonRequest = generatePostParams();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("TAG", response.toString());
                AddAddressResponse addAddressResponse = JSON.parseObject(response.toString(),
                        AddAddressResponse.class);
                if ("000000".equals(addAddressResponse.getCode())) {
                    MobclickAgent.onEvent(AddAddressActivity.this, "modifyAddress"); // modify address
                    // A plain RESULT_OK lets the address list screen reload its rows.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else {
                    Toast.makeText(AddAddressActivity.this, addAddressResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, requestUrl, jsonRequest, listener,
                getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headersParams = new HashMap<String, String>();
                headersParams.put("Content-Type", "application/json");
                return headersParams;
            }
        };
        executeRequest(jsonObjectRequest);
    }

    /**
     * 
     * <p>
     * Description：Generate post parameters.
     * </p>
     * 
     * @return post parameters
     */
    private JSONObject generatePostParams() {
        // Example body in modify mode: addressid, estateid, area, buildingnum, roomnum and a
        // nested userAddressObj with name and phone.
        JSONObject jsonObject = new JSONObject();
        try {
            if (pageType == PAGETYPE_MODIFY_ADDRESS) {
                jsonObject.put("addressid", addressid);
            }
            jsonObject.put("estateid", id);
            String area = et_qu.getText().toString().trim();
            // Putting null removes the key in org.json, so an empty part is left out of the body
            // rather than sent as an empty string.
            jsonObject.put("area", TextUtils.isEmpty(area) ? null : area);
            String buildingnum = et_dong.getText().toString().trim();
            jsonObject.put("buildingnum", TextUtils.isEmpty(buildingnum) ? null : buildingnum);
            String roomnum = et_hao.getText().toString().trim();
            jsonObject.put("roomnum", TextUtils.isEmpty(roomnum) ? null : roomnum);
            JSONObject userAddressObj = new JSONObject();
            userAddressObj.put("name", et_input_consignee_name.getText().toString().trim());
            userAddressObj.put("phone", et_input_consignee_phone.getText().toString().trim());
            jsonObject.put("userAddressObj", userAddressObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply to request 16 is handled. The picker returns estateid, name and,
        // optionally, addresstemplate.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 16:
                // A missing estateid extra yields -1.
                id = data.getIntExtra("estateid", -1);
                tv_choose_xiaoqu.setText(data.getStringExtra("name"));
                String addresstemplate = data.getStringExtra("addresstemplate");
                // A template is formatted into the notice above the area, building and room
                // fields; without one the notice is hidden.
                if (!TextUtils.isEmpty(addresstemplate)) {
                    tv_qudonghao_inform.setVisibility(View.VISIBLE);
                    tv_qudonghao_inform.setText(String.format(getString(R.string.qudonghao_inform), addresstemplate));
                }
                else {
                    tv_qudonghao_inform.setVisibility(View.GONE);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            EditText eText = (EditText) v;
            String inputStr = eText.getText().toString().trim();
            // Only empty fields are touched: gaining focus clears the hint and losing it restores
            // the field's hint. Typed text is never changed.
            if (TextUtils.isEmpty(inputStr)) {
                if (hasFocus) {
                    eText.setHint("");
                }
                else {
                    switch (v.getId()) {
                    case R.id.et_qu:
                    case R.id.et_dong:
                    case R.id.et_hao:
                        // The three address-part fields share the "xx" placeholder hint.
                        eText.setHint("xx");
                        break;
                    case R.id.et_input_consignee_name:
                        eText.setHint(R.string.input_consignee_name);
                        break;
                    case R.id.et_input_consignee_phone:
                        eText.setHint(R.string.input_consignee_phone);
                    default:
                        break;
                    }
                }
            }
        }
    }
}
