/*
 * A ViewPager that only adds the package-private activeView field. The one-argument constructor
 * serves code, and the AttributeSet constructor serves layout inflation.
 */
package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The photo viewers' pager. */
public class PhotoViewPager extends ViewPager {
    /** The page view in use; the viewers clear it when another page is selected. */
    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
