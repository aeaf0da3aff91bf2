/*
 * An ImageView that can paint an 8-pixel white outline around its visible area after the image
 * itself is drawn, switched by setShowBorder.
 */
package com.obnedor.server.websocket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewSubClass extends ImageView {
    private static final int STROKE_WIDTH = 8;
    private Rect mRect;
    private Paint mPaint = new Paint();
    private boolean mShowBorder = false;

    public ImageViewSubClass(Context context) {
        super(context);
        init();
    }

    public ImageViewSubClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewSubClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setColor(Color.WHITE);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBorder) {
            // Clip bounds have exclusive right and bottom edges, so each is pulled in one pixel to
            // land the stroke on the last drawn pixel. The stroke is centred on the rectangle, so
            // about half its width falls outside the clip.
            mRect = canvas.getClipBounds();
             mRect.bottom--;
             mRect.right--;
           canvas.drawRect(mRect, mPaint);
        }
    }

    /**
     * Only stores the flag; the border shows or goes away on the next onDraw.
     */
    public void setShowBorder(boolean showBorder) {
        this.mShowBorder = showBorder;
    }
}
