/*
 * Turns the albums JSON array into square grid tiles, each showing a thumbnail plus the album
 * title and description when present. The constructor initializes the shared Universal Image
 * Loader instance with disk and memory caching and RGB_565 bitmaps, and getView then loads each
 * tile's "thumbnail" URL with those options.
 */
package com.galrarel.galrarel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.galrarel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    JSONArray mThumbIds;
    DisplayImageOptions options;
    /**
     * Only a default; the constructor always replaces it with the caller's tile size.
     */
    int width = 140;

    public GalleryImageAdapter(Context c, int width, JSONArray myThumbIds) {
        mContext = c;
        mThumbIds = myThumbIds;
        this.width = width;
        mInflater = LayoutInflater.from(mContext);

        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        //Create global configuration and initialize ImageLoader with this config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }

    public int getCount() {
        return mThumbIds.length();
    }

    public Object getItem(int position) {
        try {
            return mThumbIds.getJSONObject(position);
        }catch (Exception e ){
            // An index outside the array returns 0 instead of an album object.
            return 0;
        }
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell albums apart.
        return 0;
    }

    // inflate a new album tile for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        // The context is cast to Activity, so the adapter must be built with an Activity, as
        // GalleryActivity does. A new tile is inflated on every call and convertView is not
        // reused.
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.item_gallery_album, null, false);

        // for image set height
        RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.main_lay);
        // Width is used for both sides, which keeps tiles square at the size GalleryActivity
        // computed.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
        rLayout.setLayoutParams(params);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_album);
        TextView textView_album_name = (TextView) view.findViewById(R.id.textView_album_name);
        TextView textView_total_image = (TextView) view.findViewById(R.id.textView_total_image);

            try {
                JSONObject jsonObject = mThumbIds.getJSONObject(position);

                ImageLoader.getInstance().displayImage(jsonObject.getString("thumbnail"), imageView,options);
                // Title and description are shown only when present and non-empty; otherwise the
                // views keep their layout visibility. A missing "thumbnail" throws before either
                // is set, leaving the tile blank.
                if(jsonObject.has("title") && jsonObject.getString("title").length() > 0) {
                    textView_album_name.setVisibility(View.VISIBLE);
                    textView_album_name.setText(jsonObject.getString("title"));
                }
                if(jsonObject.has("description") && jsonObject.getString("description").length()>0) {
                    textView_total_image.setVisibility(View.VISIBLE);
                    textView_total_image.setText(jsonObject.getString("description"));
                }

            }catch(JSONException e ) {
                e.printStackTrace();
            } catch (Exception ex) {

            }

        return view;
    }

}
