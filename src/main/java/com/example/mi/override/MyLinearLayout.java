/*
 * Makes a LinearLayout shrink to 90% scale while pressed, grow back on release or cancel, and
 * report each release to an optional ClickListener. init builds two 200ms linear animators, one
 * shrinking and one restoring. Each touch action posts to a main-thread Handler that ends the
 * opposite animator before starting its own, so a quick tap never leaves both running at once.
 * onTouchEvent returns true without calling super, so the layout takes the whole gesture, and the
 * standard View click handling is not run through it.
 */
package com.example.mi.override;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout
{
    /**
     * Position and padded content size, cached on each size change for innerImageView.
     */
    private float mX;
    private float mY;
    private int mHeight;
    private int mWidth;
    private Animator anim1, anim2;
    /**
     * Created in a field initializer, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new Handler();
    private ClickListener listener;

    public MyLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        mX = getX();
        mY = getY();
    }

    private void init()
    {

        PropertyValuesHolder valueHolder_1 = PropertyValuesHolder.ofFloat(
                "scaleX", 1f, .9f);
        PropertyValuesHolder valuesHolder_2 = PropertyValuesHolder.ofFloat(
                "scaleY", 1f, .9f);
        anim1 = ObjectAnimator.ofPropertyValuesHolder(MyLinearLayout.this,
                valueHolder_1, valuesHolder_2);
        anim1.setDuration(200);
        anim1.setInterpolator(new LinearInterpolator());
        PropertyValuesHolder valueHolder_3 = PropertyValuesHolder.ofFloat(
                "scaleX", .9f, 1f);
        PropertyValuesHolder valuesHolder_4 = PropertyValuesHolder.ofFloat(
                "scaleY", .9f, 1f);
        anim2 = ObjectAnimator.ofPropertyValuesHolder(MyLinearLayout.this,
                valueHolder_3, valuesHolder_4);
        anim2.setDuration(200);
        anim2.setInterpolator(new LinearInterpolator());
    }

    public void setClickListener(ClickListener clickListener)
    {
        listener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        anim2.end();
                        anim1.start();
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        anim1.end();
                        anim2.start();
                    }
                });
                // The listener fires on every ACTION_UP, wherever the finger is lifted;
                // ACTION_CANCEL restores the scale without calling it.
                if (null != listener)
                {
                    listener.onClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        anim1.end();
                        anim2.start();
                    }
                });
                break;
        }

        // Returning true from ACTION_DOWN keeps the later MOVE, UP and CANCEL events coming to
        // this view.
        return true;
    }

    protected boolean innerImageView(float x, float y)
    {

        // Inclusive bounds test against the box cached in onSizeChanged. getX and getY are in the
        // parent's coordinates, so x and y must be too. For example, at mX 10 with mWidth 100, x
        // from 10 to 110 passes.
        return x >= mX && x <= mX + mWidth && y >= mY && y <= mY + mHeight;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public interface ClickListener
    {
        void onClick();
    }

}
