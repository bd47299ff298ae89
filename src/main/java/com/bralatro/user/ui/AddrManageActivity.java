/*
 * Shows a zone chooser: tapping the zone label opens ChooseZoneActivity with request code 1, and
 * an OK reply with a non-empty "name" extra is written into the label.
 */
package com.bralatro.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralatro.user.R;

public class AddrManageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_choose_zone;
    private TextView tv_choose_village;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.addrmanage);
        tv_choose_zone = (TextView) findViewById(R.id.tv_choose_zone);
        tv_choose_village = (TextView) findViewById(R.id.tv_choose_village);
    }

    @Override
    protected void setAttribute() {
        // Both labels get this listener, but onClick acts only on the zone label.
        tv_choose_zone.setOnClickListener(AddrManageActivity.this);
        tv_choose_village.setOnClickListener(AddrManageActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_choose_zone:
            Intent chooseZone = new Intent(AddrManageActivity.this, ChooseZoneActivity.class);
            startActivityForResult(chooseZone, 1);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                // A null intent or an empty name leaves the label text unchanged.
                if (data != null) {
                    String name = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        tv_choose_zone.setText(name);
                    }
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
