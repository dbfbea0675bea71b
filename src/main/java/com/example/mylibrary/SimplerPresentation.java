/*
 * Fills its display with a ViewPager backed by ImageAdapter and moves forward one page on each
 * NextImage call.
 */
package com.example.mylibrary;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;

class SimplerPresentation extends Presentation{

    /**
     * Static, so the current page index is shared by all instances and carries over to a new
     * presentation.
     */
    static int counter=0;
    SimplerPresentation(Context context, Display display){
        super(context,display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image);
        ViewPager viewPager= (ViewPager) findViewById(R.id.viewPage);

        viewPager.setAdapter(new ImageAdapter(getContext()));

    }

    public void NextImage(){
        ViewPager viewPager= (ViewPager) findViewById(R.id.viewPage);
        // Wraps to the first page: with five pages, counter 4 becomes 5, which is not below the
        // count, so it resets to 0.
        if(viewPager.getAdapter().getCount()<=++counter){
            counter=0;
        }
        viewPager.setCurrentItem(counter);
    }
}
