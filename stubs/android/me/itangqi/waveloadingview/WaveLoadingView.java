// Stand-in for WaveLoadingView (me.itangqi.waveloadingview): the app only places it in a layout and sets nothing on it,
// so it draws its plain filled level at the library's default progress, half full.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    private static final float LEVEL = 0.5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#804FC3F7"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, getHeight() * (1 - LEVEL), getWidth(), getHeight(), paint);
    }
}
