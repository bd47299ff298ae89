/*
 * Shows a set of image URLs, loading each into its row through YwbImageLoader. Tapping any image
 * opens one preview dialog holding all the images, and tapping a page in that preview closes it.
 */
package com.bralatro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralatro.user.R;
import com.bralatro.user.imageloader.YwbImageLoader;
import com.bralatro.user.ui.widget.CirculatoryViewPager;
import com.bralatro.user.ui.widget.PicturePreviewDialog;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    private String[] strings;
    private PicturePreviewDialog previewDialog;

    /**
     * The URLs as a list for the preview dialog, filled once in the constructor.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();
    public ImageAdapter(Context context,String[] strings){
        this.context = context;
        this.strings = strings;
        if(strings!=null)
            for (String s : strings){
                imgUrls.add(s);
            }
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so getView is not reached for it.
        return strings==null ? 0 : strings.length;
    }

    @Override
    public Object getItem(int position) {
        return strings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.image_item,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A new loader instance is made on every bind.
        new YwbImageLoader(context).loadImage(strings[position],viewHolder.iv);

        viewHolder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped position is not passed, so every tap opens the same full set.
                showPreviewDialog(imgUrls);
            }
        });

        return convertView;
    }

    private class ViewHolder{
        private ImageView iv;
        private ViewHolder(View view){
            iv = (ImageView)view.findViewById(R.id.iv);
        }
    }

    private void showPreviewDialog(ArrayList<String> imgUrls){
        // The dialog is built on the first tap and reused after that, always with the URL list
        // from construction.
        if(previewDialog == null){
            previewDialog = new PicturePreviewDialog(context,imgUrls);
            previewDialog.setPageOnClick(new CirculatoryViewPager.PageClickListenner() {
                @Override
                public void click(int postiton) {
                    // Tapping any page closes the preview, but only while it is showing.
                    if(previewDialog!=null && previewDialog.isShowing()){
                        previewDialog.cancel();
                    }
                }
            });
        }
        previewDialog.show();
    }
}
