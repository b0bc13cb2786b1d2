/*
 * Pager adapter that shows one zoomable image per element of a JSON array, taking each URL from
 * the element's "image" field. The constructor sets up the global Universal Image Loader singleton
 * with disk and memory caching. instantiateItem inflates a page, starts an asynchronous load and,
 * when the bitmap arrives, scales it to the screen width with the same aspect ratio. Failed or
 * null loads show a placeholder drawable. Each page view is added to the container and also serves
 * as its own key object.
 */
package com.galrarel.galrarel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.galrarel.galrarel.R;
import com.galrarel.galrarel.util.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * The array length is the page count, and every element is expected to be an object with an
     * "image" field.
     */
    private JSONArray mResources;
    private LayoutInflater mLayoutInflater;
    DisplayImageOptions options;

    public CustomPagerAdapter(Context context, JSONArray resources){
        mContext = context;
        mResources = resources;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(imageConfig);


    }

    @Override
    public int getCount() {
        return mResources.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page is inflated with attachToRoot false and added to the container explicitly at
        // the end.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        final ZoomImageView imageView = (ZoomImageView) itemView.findViewById(R.id.full_image_view);

        final ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);

        try{
            // If the JSON read fails, the page is still added without an image, so the page count
            // stays equal to the array length.
            String url = mResources.getJSONObject(position).getString("image");
            // loadImage hands the bitmap to this listener instead of binding it to a view, so the
            // listener has to set the image itself.
            ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView.setImageResource(R.drawable.profile_pic);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


                    progressBar.setVisibility(View.GONE);
                    if(loadedImage != null)
                    {
                        // mContext must be an Activity for the screen-width lookup.
                        float displayWidth = getScreenWidth((Activity)mContext);
                        float showWidth = displayWidth;
                        // Example: a 1000×500 bitmap on a 1080-pixel-wide screen is shown at
                        // 1080×540. A zero dimension falls back to a square at the screen width.
                        float showHeight = (loadedImage.getWidth() != 0 && loadedImage.getHeight() != 0) ? ((loadedImage.getHeight() * showWidth)/loadedImage.getWidth()) : showWidth;

                        // Passing true applies filtering while the bitmap is scaled.
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(loadedImage, (int)showWidth, (int)showHeight, true);

                        imageView.setImageBitmap(resizedBitmap);
                    }else{
                        imageView.setImageResource(R.drawable.profile_pic);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the same view that instantiateItem added and returned.
        collection.removeView((View) view);
    }

    public static float getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        // Returns the default display's width in pixels as a float.
        return outMetrics.widthPixels;
    }

}
