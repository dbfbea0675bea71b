/*
 * Shows a SimplerPresentation on a given display and forwards next-image requests to it; showPreso
 * must run first, because ShowNextImage casts and uses preso, which starts as null.
 */
package com.example.mylibrary;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

import com.commonsware.cwac.preso.PresentationHelper;

public class SecondScreen {
    Presentation preso=null;
    PresentationHelper helper=null;
    Context _ctxt=null;

    public SecondScreen(Context context){
        _ctxt = context;
    }
    public void showPreso(Display display) {
        preso = new SimplerPresentation(_ctxt, display);
        preso.show();
    }

    public void ShowNextImage(){
        ((SimplerPresentation)preso).NextImage();
    }
}
