/*
 * Adapter that fills a grid with square tiles showing bundled drawable resources, one per entry of
 * mThumbIds. The album name and count labels on each tile are cleared, and the tile side comes
 * from the width given to the constructor.
 */
package com.galrarel.galrarel.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.galrarel.R;

public class DayOutingImageAdapter extends BaseAdapter {
    int width = 140;
    private Context mContext;
    Integer[] mThumbIds;
    private LayoutInflater mInflater;

    /**
     * c must be an Activity, because getView casts it to get its inflater. mThumbIds must be
     * non-null, because getCount reads its length.
     */
    public DayOutingImageAdapter(Context c,int width, Integer[] mThumbIds) {
        this.mContext = c;
        this.mThumbIds=mThumbIds;
        this.width=width;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return mThumbIds[position];
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    // inflate a new square album tile for each item; convertView is not reused
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewGroup tempView = (ViewGroup) ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_gallery_album, null, false);
        RelativeLayout main_lay = (RelativeLayout)tempView.findViewById(R.id.main_lay);
        // width is in pixels and sets both sides; 352 gives a 352 × 352 tile.
        main_lay.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        ImageView imageView = (ImageView)tempView.findViewById(R.id.imageView_album);
        TextView textView_album_name = (TextView)tempView.findViewById(R.id.textView_album_name);
        TextView textView_total_image = (TextView)tempView.findViewById(R.id.textView_total_image);

        // The entry is used directly as a drawable resource id.
        imageView.setImageResource(mThumbIds[position]);
        textView_album_name.setText("");
        textView_total_image.setText("");

        return tempView;
    }



}
