/*
 * Extends TextView to draw a horizontal line across the middle of the view before the normal text
 * drawing. The line is red after setStrikethrough(true) and transparent otherwise.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.sixteenhours.utils.DisplayUtil;

public class MyTextView extends TextView
{

    private Paint mPaint;

    private boolean strikethrough = false;
    
    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    private void init()
    {
        mPaint = new Paint();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1.f));
        mPaint.setColor(Color.TRANSPARENT);
    }
    
    /**
     * The paint colour alone decides whether the line shows. The flag is stored, and invalidate
     * redraws with the new colour.
     */
    public void setStrikethrough(boolean flag)
    {
        strikethrough = flag;
        if(flag)
        {
            mPaint.setColor(Color.RED);
        }
        else
        {
            mPaint.setColor(Color.TRANSPARENT);
        }
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Both branches draw the same half-height line, so its visibility comes only from the
        // paint colour. It is drawn before super, so the text is painted over it.
        if(this.strikethrough)
            canvas.drawLine(0, this.getHeight()/2, this.getWidth(), this.getHeight()/2, mPaint);
        else
            canvas.drawLine(0, this.getHeight()/2, this.getWidth(), this.getHeight()/2, mPaint);
        super.onDraw(canvas);
    }

}
