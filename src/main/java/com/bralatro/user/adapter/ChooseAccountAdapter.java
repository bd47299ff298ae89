/*
 * Lists payout accounts for the user to pick from. Each row shows the account number with a type
 * icon, and the row whose number equals the one given at construction shows a select mark. The
 * chosen number can't be changed later.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.QueryAccountResult;
import com.bralatro.user.util.AndroidUtils;

import java.util.ArrayList;

public class ChooseAccountAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<QueryAccountResult> list;
    /**
     * Compared with each row's account number to decide which row is marked. A null value never
     * matches.
     */
    private String destaccnumber;

    public ChooseAccountAdapter(Context context, ArrayList<QueryAccountResult> list, String destaccnumber){
        this.context = context;
        this.list = list;
        this.destaccnumber = destaccnumber;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.account_item,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        QueryAccountResult result = list.get(position);
        // Type 0 uses the fixed icon and type 1 uses a bank icon found by bank name; bounds are
        // set because setCompoundDrawables needs them.
        if(result.getType() == 0){//支付宝
            Drawable drawable = context.getResources().getDrawable(R.drawable.zhifubao);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            viewHolder.tv_account.setCompoundDrawables(drawable,null,null,null);
        }else if(result.getType() == 1){//银行卡
            Drawable drawable = AndroidUtils.getBankDrawable(context,result.getBankname());
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            viewHolder.tv_account.setCompoundDrawables(drawable,null,null,null);
        }
        viewHolder.tv_account.setText(result.getDestaccnumber());

        // equals is called on the row's number, so every row must carry a non-null account number.
        if(result.getDestaccnumber().equals(destaccnumber)){
            // Both branches set visibility so a reused view doesn't keep the mark from its
            // previous row.
            viewHolder.iv_select.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_select.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder{
        private TextView tv_account;
        private ImageView iv_select;
        private ViewHolder(View view){
            tv_account = (TextView)view.findViewById(R.id.tv_account);
            iv_select = (ImageView)view.findViewById(R.id.iv_select);
        }
    }
}
