/*
 * Draws a TextView turned a quarter turn: measuring and layout swap width and height, and draw
 * rotates the canvas to match. Bottom vertical gravity makes the text read bottom-up; any other
 * gravity makes it read top-down.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        int gravity = getGravity();
        // Bottom gravity is swapped for top while the horizontal bits are kept, and the reversed
        // direction is recorded in topDown.
        if(Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM){
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        }else
            topDown = true;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //call swapped parameters.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with swapped specs, then swaps the result, so a measured 100×30 text is
        // reported as 30×100.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Keeps the left and top edges but swaps the size; for example, (0,0,100,30) becomes
        // (0,0,30,100).
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }
    @Override
    public void draw(Canvas c) {
        // Top-down rotates 90 degrees after shifting right by the height; bottom-up rotates −90
        // degrees after shifting down by the width.
        if(topDown) {
            c.translate(getHeight(), 0);
            c.rotate(90);
        } else {
            c.translate(0, getWidth());
            c.rotate(-90);
        }
        c.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        super.draw(c);
    }
}
