// Stand-in for the q42 ScrollingImageView library, which no registry here serves: draws its src bitmap side by side
// across its width and, while started, moves it by its speed (pixels per frame) on every frame. Its attributes are
// read through the given q42 R's ParallaxView indexes, against the app's own ParallaxView styleable.
package com.q42.android.scrollingimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.bralevex.boom.Boom;

public class ScrollingImageView extends View {
    private static final int STATE_STARTED = 0;

    private final Bitmap bitmap;
    private final float speed;
    private boolean started;
    private float offset;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                Boom.getResourceDeclareStyleableIntArray(context, context.getPackageName(), "ParallaxView"));
        try {
            speed = a.getDimension(R.styleable.ParallaxView_speed, 10);
            started = a.getInt(R.styleable.ParallaxView_initialState, STATE_STARTED) == STATE_STARTED;
            int src = a.getResourceId(R.styleable.ParallaxView_src, 0);
            bitmap = src == 0 ? null : BitmapFactory.decodeResource(getResources(), src);
        } finally {
            a.recycle();
        }
    }

    public void start() {
        if (!started) {
            started = true;
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        started = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        for (float left = -offset; left < getWidth(); left += bitmap.getWidth()) {
            canvas.drawBitmap(bitmap, left, 0, null);
        }
        if (started) {
            int width = bitmap.getWidth();
            offset = ((offset + speed) % width + width) % width;
            postInvalidateOnAnimation();
        }
    }
}
