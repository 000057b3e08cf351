package com.daltenor.trainmoney.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The reward dialog's ad box: its height follows its width at the 900 x 600 (3:2) shape the ad is
 * asked for, so the ad size can be read from the laid-out box.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private static final float HEIGHT_TO_WIDTH = 600f / 900f;

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no usable width (UNSPECIFIED or 0), the parent's height spec is kept as given.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            // E.g. a 1080 px wide box gets 720 px; a 1000 px one gets 667 (666.67 rounded).
            int height = Math.round(width * HEIGHT_TO_WIDTH);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
