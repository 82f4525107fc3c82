/*
 * Draws one line of text in a custom view and, when the measured text is wider than the view, cuts
 * it short and adds an ellipsis, keeping a closing parenthesis if the text contains both "(" and
 * ")". setText measures the string once with the shared paint and stores that width in textLength.
 * onMeasure uses that width when the view has no exact size, and onDraw compares it with the
 * current view width to choose between the plain and the shortened path. The paint is built in
 * init, and its text size and colour apply to both measuring and drawing.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.utils.DisplayUtil;

public class AutoZoomTextView extends View
{

    private Paint mPaint;

    /**
     * Pixel width of the current text at the paint's size, cast to int. It stays zero until
     * setText runs, so before then an unspecified-width measure gives only the padding.
     */
    private int textLength = 0;

    private String text = "";

    public AutoZoomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 15 dp converted to pixels. textLength and the measured height both come from this size.
        mPaint.setTextSize(DisplayUtil.dip2px(getContext(), 15.f));
        setTextColor(getContext().getResources().getColor(R.color.color_999999));
    }

    public void setTextColor(int color)
    {
        mPaint.setColor(color);
        invalidate();
    }

    public void setText(String str)
    {
        this.text = str;
        System.out.println(getWidth());
        // The width is taken here once and not recomputed in onDraw. invalidate only redraws and
        // does not request a new layout, so a width derived in measureWidth keeps its old value
        // until something else triggers measurement.
        textLength = (int) mPaint.measureText(str);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        String text = this.text;
        if (text != null)
        {
            // Shortening starts only when the stored full width is greater than the view's width.
            // An equal width draws the whole string.
            if (textLength > getWidth())
            {
                if (text.contains("(") && text.contains(")"))
                {
                    // Walks down from the full length, dropping one character per step until the
                    // prefix is narrower than the view, then drops one more. Example: with a width
                    // of 100, prefixes of 12 and 11 characters measuring 110 and 98 px, the loop
                    // stops at 11 and keeps 10 characters before appending the suffix.
                    for (int letterCount = text.length(); letterCount > 0; letterCount--)
                    {
                        // Only a local copy is shortened, so later draws start again from what
                        // setText received.
                        text = text.substring(0, letterCount);
                        int cu = (int) mPaint.measureText(text);
                        if (cu >= getWidth())
                        {
                            continue;
                        } else
                        {// 取到最接近屏幕的长度
                            if (letterCount >= 2)
                            {
                                text = text.substring(0, letterCount - 1);
                            }
                            System.out.println("");
                            break;
                        }
                    }
                    // Appending ")" after the ellipsis keeps the bracket closed in the drawn text,
                    // whatever the cut removed.
                    text = text + "...)";// 多余字符用省略号表示
                    // x is 0 and the baseline is at -ascent, so the top of the text sits at the
                    // view's top edge.
                    canvas.drawText(text, 0, -mPaint.ascent(), mPaint);
                } else
                {
                    // The same shortening as above, but with a plain ellipsis when the text has no
                    // bracket pair.
                    for (int letterCount = text.length(); letterCount > 0; letterCount--)
                    {
                        text = text.substring(0, letterCount);
                        int cu = (int) mPaint.measureText(text);
                        if (cu >= getWidth())
                        {
                            continue;
                        } else
                        {// 取到最接近屏幕的长度
                            if (letterCount >= 2)
                            {
                                text = text.substring(0, letterCount - 1);
                            }
                            System.out.println("");
                            break;
                        }
                    }
                    text = text + "...";// 多余字符用省略号表示
                    canvas.drawText(text, 0, -mPaint.ascent(), mPaint);
                }

            } else
            {
                canvas.drawText(text, 0, -mPaint.ascent(), mPaint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        System.out.println("");
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Without an exact spec, the height is one text line: ascent (negative, hence negated) plus
     * descent, plus vertical padding. Under AT_MOST it is capped at the spec size.
     */
    private int measureHeight(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int mAscent = (int) mPaint.ascent();
        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        } else
        {
            result = (int) (-mAscent + mPaint.descent() + getPaddingBottom() + getPaddingTop());
            if (specMode == MeasureSpec.AT_MOST)
            {
                result = Math.min(result, specSize);
            }

        }

        return result;
    }

    /**
     * Without an exact spec, the width is the stored text width plus horizontal padding. It is
     * capped under AT_MOST and used as is under UNSPECIFIED.
     */
    private int measureWidth(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        } else
        {
            result = textLength + getPaddingRight() + getPaddingLeft();
            if (specMode == MeasureSpec.AT_MOST)
            {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

}
