/*
 * Wraps Glide image loading behind one lazily created shared instance, with an overload for each
 * kind of owner: Context, Activity, support Fragment and platform Fragment. Each overload first
 * checks that its owner can still host a load. If it can, it loads the url into the view with a
 * cross-fade and shows stubId on failure; otherwise it only logs.
 */
package com.obbelor.wisdomeducation.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * des:图片加载工具
 **/
public class GlideLoadUtils {

    private String TAG = "ImageLoader";

    /**
     * The holder class is loaded only on the first call, so the instance is created then, and JVM
     * class initialization makes that creation happen once.
     */
    public static GlideLoadUtils getInstance() {
        return GlideLoadUtilsHolder.INSTANCE;
    }
    private static class GlideLoadUtilsHolder {
        private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();
    }

    public void glideLoad(Context context, String imageUrl, ImageView imageView,int stubId) {
        if (context!=null){
            Glide.with(context)
                    .load(imageUrl)
                    .error(stubId)
                    .crossFade()
                    .into(imageView);
        }else {
            Log.i(TAG,"Picture loading failed,context is null");
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, which this annotation declares. A destroyed
     * activity is skipped because Glide cannot start a load on it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void glideLoad(Activity activity, String imageUrl, ImageView imageView,int stubId) {
        if (!activity.isDestroyed()){
            Glide.with(activity)
                    .load(imageUrl)
                    .error(stubId)
                    .crossFade()
                    .into(imageView);
        }else {
            Log.i(TAG,"Picture loading failed,activity is Destroyed");
        }
    }

    public void glideLoad(Fragment fragment, String imageUrl, ImageView imageView,int stubId) {
        // A fragment that is not attached has no activity, and Glide.with needs one, so the load
        // is skipped and only logged.
        if (fragment!=null&&fragment.getActivity()!=null){
            Glide.with(fragment)
                    .load(imageUrl)
                    .error(stubId)
                    .crossFade()
                    .into(imageView);
        }else {
            Log.i(TAG,"Picture loading failed,fragment is null");
        }
    }

    public void glideLoad(android.app.Fragment fragment, String imageUrl, ImageView imageView,int stubId) {
        // Same rule as the support Fragment overload, applied to the platform Fragment class.
        if (fragment!=null&&fragment.getActivity()!=null){
            Glide.with(fragment)
                    .load(imageUrl)
                    .error(stubId)
                    .crossFade()
                    .into(imageView);
        }else {
            Log.i(TAG,"Picture loading failed,android.app.Fragment is null");
        }
    }
}
