/*
 * An ImageView that shows its drawable only inside a pie wedge that grows clockwise from twelve
 * o'clock, with the sweep set by a progress angle in degrees. setProgress stores the angle and
 * asks for a redraw, and onDraw clips the canvas to the wedge before the normal image drawing.
 */
package com.lanbezo.iloveyoga.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanbezo.iloveyoga.app.Activity.MainActivity;

public class CircularProgressImageView extends ImageView {
	MainActivity.ImageProgressCallback mImageCallback;
    private RectF mTmpRect = new RectF();
    private Path mPath = new Path();
    /**
     * Sweep angle in degrees; for example, 90 leaves only the top-right quarter visible.
     */
    private int mProgress;

	public CircularProgressImageView(Context context) {
        super(context);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the progress to display
     *
     * @param progress The progress to display. Valid values are (0..360).
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
    
    public void setImageProgressListener(MainActivity.ImageProgressCallback  imgCallback){
		this.mImageCallback = imgCallback;
    }
    

    @Override protected void onDraw(Canvas canvas) {
        canvas.save();
        Drawable d = getDrawable(); // Will be null if not set
        if (d == null) {
            super.onDraw(canvas);
        } else {
        	
            int w = getWidth();
            int h = getHeight();

            // Clears the previous frame's wedge so that arcs don't pile up across redraws.
            mPath.rewind();

            mTmpRect.set(0, 0, w , h);
            // From the centre, arcTo draws a line to the arc's start at -90 degrees (straight up)
            // and sweeps clockwise, so a progress of 180 shows the right half.
            mPath.moveTo(w / 2, h / 2);
            mPath.arcTo(mTmpRect, -90, mProgress);

            canvas.clipPath(mPath);
            super.onDraw(canvas);
        }
        // Undoes the clip so that later drawing on the same canvas is not cut to the wedge.
        canvas.restore();
    }
}
