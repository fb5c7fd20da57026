/*
 * Records touch strokes into a single Path and redraws that whole Path after every touch event.
 * Each ACTION_DOWN starts a new subpath, so separate strokes stay unconnected while sharing the
 * paint configured in the constructor.
 */
package com.pribevo.app.asiptest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：手指划过处画线，clear()清空
 */
public class SignatureView extends View {

    /**
     * The path keeps growing until clear(), and nothing in this class saves or exports it.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo opens a new subpath without drawing a line from the previous stroke's
                // end.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the latest point of each move event is used and batched historical points
                // are skipped, so fast strokes become straight segments.
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                break;
        }
        invalidate();
        // Returning true consumes ACTION_DOWN, which the view needs in order to receive the moves
        // that follow in the gesture.
        return true;
    }
}
