/*
 * Supplies autocomplete suggestions of estate names for a region code. When filtering gets
 * non-empty text and the network is available, it cancels any earlier query and posts a new one
 * under the tag "getIdex". The reply later replaces both the name list and the matching result
 * list and refreshes the view. The filter returns the current names at once, so rows show the
 * previous reply's names until the new reply arrives. Tapping a row reports that row's result name
 * and id to the listener.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.charlie.lee.androidcommon.http.RequestManager;
import com.bralatro.user.R;
import com.bralatro.user.bean.GetAddressListResponse;
import com.bralatro.user.bean.result.GetAddressListResult;
import com.bralatro.user.listener.VillageItemClickListener;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VillageAssociateAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Names now shown. It is replaced by filter results and by each successful reply.
     */
    private ArrayList<String> strList;
    /**
     * Working name list, first made as a copy of strList on the first filter pass. After a reply,
     * strList and this list are the same object.
     */
    private ArrayList<String> tempList;
    private MyFilter filter;
    /**
     * Parallel to the names: entry i here is the result whose name sits at index i of tempList
     * after a reply.
     */
    private ArrayList<GetAddressListResult> list = new ArrayList<GetAddressListResult>();
    private VillageItemClickListener listener;
    /**
     * Sent as "addrcode" in each query; setAddressCode changes it for later queries only.
     */
    private int addressCode;
    public VillageAssociateAdapter(Context context, ArrayList<String> mStringList, VillageItemClickListener listener, int addressCode){
        this.context = context;
        this.strList = mStringList;
        this.listener = listener;
        this.addressCode = addressCode;
    }


    @Override
    public int getCount() {
        return strList.size();
    }

    @Override
    public Object getItem(int position) {
        return strList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.search_associate_item,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.tv_item.setText(strList.get(position));
        viewHolder.tv_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position indexes list, which a reply fills in the same order as the
                // displayed names.
                GetAddressListResult getAddressListResult = list.get(position);
                listener.onVillageItemClick(getAddressListResult.getName(), getAddressListResult.getId());
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if(filter==null)
            filter = new MyFilter();
        return filter;
    }

    class ViewHolder{
        TextView tv_item;

        public ViewHolder(View view) {
            tv_item = (TextView) view.findViewById(R.id.tv_item);

        }
    }


    private class MyFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults filterResults = new FilterResults();
            //第一次过滤时保留原列表的副本
            if(tempList == null){
                // Copied only once, so later passes keep working on the same list.
                tempList = new ArrayList<String>(strList);
            }

            // With empty text or no network, no request is sent and the current tempList is
            // returned unchanged.
            if(!TextUtils.isEmpty(constraint) && AndroidUtils.isNetworkAvailable(context)){
                // Cancelling by tag first means only the latest query's reply is acted on.
                RequestManager.getInstance().cancelAll("getIdex");
                ArrayList<Object> params = new ArrayList<Object>();
                UserInfoPreference preference = new UserInfoPreference(context);
                // The user id and token go to HttpUrlConstants.getUrl together with the endpoint
                // path to build the request URL.
                params.add(preference.getUserId());
                params.add(preference.getToken());
                String url = HttpUrlConstants.getUrl(context,"/user/getaddrslist",params);
                JSONObject jsonObject = generatePostParams(constraint.toString());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                       Log.e("TAG",response.toString());
                        GetAddressListResponse bean = JSON.parseObject(response.toString(),GetAddressListResponse.class);
                        // Lists change only when the code is "000000" and the result is non-null;
                        // any other reply leaves the suggestions as they are.
                        if("000000".equals(bean.getCode()) && bean.getResult() !=null){
                            // Both lists are cleared and refilled in place, keeping the names and
                            // the results index-aligned.
                            tempList.clear();
                            list.clear();
                            list.addAll(bean.getResult());
                            for(GetAddressListResult result:list){
                                tempList.add(result.getName());
                            }
                            // strList is pointed at tempList so getView reads the new names;
                            // Volley delivers this callback on the main thread.
                            strList = tempList;
                            notifyDataSetChanged();
                        }

                    }
                },getErrorListener()){
                   @Override
                   public Map<String, String> getHeaders() throws AuthFailureError {
                       Map<String,String> headers = new HashMap<String, String>();
                       // Marks the POST body as JSON.
                       headers.put("Content-Type","application/json");
                       return headers;
                   }
               };
                RequestManager.getInstance().addRequest(jsonObjectRequest,"getIdex");
            }
            // Runs on the filter's worker thread, so this returns before any reply and carries the
            // names already present.
            filterResults.values = tempList;
            filterResults.count = tempList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. A zero count invalidates the data set instead of refreshing
            // it.
            strList = (ArrayList<String>)results.values;
            if(results.count > 0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }
    /**
     * Builds the body {"addrcode": code, "name": typed text}. A JSONException is only printed, so
     * the body may then be incomplete.
     */
    private JSONObject generatePostParams(String name){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("addrcode",addressCode);
            jsonObject.put("name",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setAddressCode(int addressCode){
        this.addressCode = addressCode;
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is worked out from the error by RequestManager and shown as a long
                // toast.
                String msg = RequestManager.getInstance().getMessage(error);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Returns the live list, so it changes whenever a reply arrives.
     */
    public ArrayList<GetAddressListResult> getList() {
        return list;
    }
}
