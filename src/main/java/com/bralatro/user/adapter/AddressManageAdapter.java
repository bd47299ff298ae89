/*
 * Renders the user's addresses as rows of name, masked phone number and one full address line. The
 * address line is built from a six-character region code: the province and city codes are derived
 * by zero-filling its tail, each of the three codes is turned into a name through DBManager, and
 * then the estate name and the optional area, building and room parts are appended, each with its
 * unit suffix. Every row shows a right arrow.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.GetAddrsResult;
import com.bralatro.user.db.DBManager;
import com.bralatro.user.util.AndroidUtils;

import java.util.ArrayList;

public class AddressManageAdapter extends BaseAdapter {

    private ArrayList<GetAddrsResult> results;
    private Context context;
    public AddressManageAdapter(Context context, ArrayList<GetAddrsResult> results){
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the address object, so callers needing the data
        // must index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        GetAddrsResult result = results.get(position);
        viewHolder.tv_name.setText(result.getUserAddressObj().getName());

        // The phone number is shown in masked form from AndroidUtils.getHideMobileNum.
        viewHolder.tv_phone.setText(AndroidUtils.getHideMobileNum(result.getUserAddressObj().getPhone()));

        String addressCode = result.getAddressEstateObj().getAddrCode();

        // For example, code "440305" gives province "440000" and city "440300". A code shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        String province = addressCode.substring(0,2) + "0000";
        String city = addressCode.substring(0,4) + "00";

        // A new DBManager is made on each bind, and each bind runs three name lookups.
        DBManager dbManager = new DBManager(context);

        StringBuffer buffer = new StringBuffer();
        buffer.append(dbManager.getAddrName(province))
                .append(dbManager.getAddrName(city))
                .append(dbManager.getAddrName(addressCode))
                .append(result.getAddressEstateObj().getName());
        // Each optional part is appended only when it is non-empty, followed by its suffix string
        // resource.
        if(!TextUtils.isEmpty(result.getArea())) buffer.append(result.getArea()).append(context.getResources().getString(R.string.qu));
        if(!TextUtils.isEmpty(result.getBuildingnum())) buffer.append(result.getBuildingnum()).append(context.getResources().getString(R.string.dong));
        if(!TextUtils.isEmpty(result.getRoomnum())) buffer.append(result.getRoomnum()).append(context.getResources().getString(R.string.hao));
        viewHolder.tv_address.setText(buffer.toString());

        // Visibility is set on every bind, so a reused row always shows the arrow.
        viewHolder.iv_right_arrow.setVisibility(View.VISIBLE);
        viewHolder.iv_right_arrow.setImageResource(R.drawable.right_arrow);


        return convertView;
    }

    private class ViewHolder{
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_address;
        private ImageView iv_right_arrow;
        private ViewHolder(View view){
            tv_name = (TextView)view.findViewById(R.id.tv_name);
            tv_phone = (TextView)view.findViewById(R.id.tv_phone);
            tv_address = (TextView)view.findViewById(R.id.tv_address);
            iv_right_arrow = (ImageView)view.findViewById(R.id.iv_right_arrow);
        }
    }
}
