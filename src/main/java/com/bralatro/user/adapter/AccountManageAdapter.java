/*
 * Binds a list of payout accounts to rows, each showing the account number with an icon picked by
 * account type. A long press opens a confirmation dialog, and confirming passes the row's position
 * to the delete listener. The adapter never removes the item itself, so the caller must update the
 * list it passed in and then refresh the adapter.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.bean.result.QueryAccountResult;
import com.bralatro.user.listener.CommonBtnClickListener;
import com.bralatro.user.listener.OnItemDeleteListener;
import com.bralatro.user.ui.widget.CommonPopDialog;
import com.bralatro.user.util.AndroidUtils;

import java.util.ArrayList;

public class AccountManageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<QueryAccountResult> list;
    /**
     * May be null; the dialog's OK button then does nothing.
     */
    private OnItemDeleteListener listener;

    public AccountManageAdapter(Context context,ArrayList<QueryAccountResult> list, OnItemDeleteListener listener){
        this.context = context;
        this.list = list;
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // A row view is inflated only when none is offered for reuse; the ViewHolder kept in
            // the tag saves the findViewById lookup on later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.account_item,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        QueryAccountResult result = list.get(position);
        if(result.getType() == 0){//支付宝
            Drawable drawable = context.getResources().getDrawable(R.drawable.zhifubao);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            viewHolder.tv_account.setCompoundDrawables(drawable,null,null,null);
        }else if(result.getType() == 1){//银行卡
            // Type 1 takes a bank-specific icon looked up from the bank name.
            Drawable drawable = AndroidUtils.getBankDrawable(context,result.getBankname());
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            viewHolder.tv_account.setCompoundDrawables(drawable,null,null,null);
        }

        viewHolder.tv_account.setText(result.getDestaccnumber());
        // The listener is set again on every bind so the captured position always matches the row
        // now shown in this reused view.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonPopDialog dialog = new CommonPopDialog(context, new CommonBtnClickListener(){

                    @Override
                    public void onOkBtnClick() {
                        if(listener!=null){
                            // The position indexes the list given to the constructor.
                            listener.onItemDelete(position);
                        }
                    }

                    @Override
                    public void onCancelBtnClick() {
                    }
                }).setMessage(R.string.sure_delete_account);
                dialog.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return convertView;
    }

    private class ViewHolder{
        private TextView tv_account;
        private ViewHolder(View view){
            tv_account = (TextView)view.findViewById(R.id.tv_account);
        }
    }
}
