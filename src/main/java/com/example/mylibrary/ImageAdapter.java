/*
 * Supplies a ViewPager with one ImageView per drawable id in sliderImageId, creating each view
 * when the pager asks for a page and removing it when the pager releases it.
 */
package com.example.mylibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class ImageAdapter extends PagerAdapter {
    Context mContext;
    private int[] sliderImageId = new int[]{
            R.drawable.simonhoehe,R.drawable.kitz,R.drawable.kitz,R.drawable.ic_launcher,R.drawable.kitz
    };
    ImageAdapter(Context context){
        mContext=context;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so an identity
        // comparison matches a page to its view.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(sliderImageId[position]);
        ((ViewPager)container).addView(imageView,0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        ((ViewPager)container).removeView((ImageView)object);
    }

    @Override
    public int getCount() {
        // The page count follows the array: five pages, including repeated drawables.
        return sliderImageId.length;
    }
}
