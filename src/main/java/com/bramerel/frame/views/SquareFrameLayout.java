/*
 * Measures itself square: the width spec is passed for both dimensions, so the height is measured
 * under exactly the width's constraint.
 */
package com.bramerel.frame.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height equals its width.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
