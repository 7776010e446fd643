package com.zenvitor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A side menu that slides in from the left over the screen's content.
 * <p>
 * Layout: one horizontal LinearLayout child holding two views, the menu first and the content
 * second. The content gets the screen's width, the menu the screen's width less 80dp, so a strip
 * of the content stays visible while the menu is open. The menu starts closed; toggle() opens or
 * closes it, and a drag is let go to the nearer end.
 */
public class SlidingMenu extends HorizontalScrollView {

    private int screenWidth;
    private int menuWidth;
    private int menuRightPadding;
    private boolean measured;
    private boolean isOpen;
    private ObjectAnimator animator;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        menuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measured && getChildCount() > 0) {
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            View menu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            menuWidth = screenWidth - menuRightPadding;
            ViewGroup.LayoutParams menuParams = menu.getLayoutParams();
            menuParams.width = menuWidth;
            menu.setLayoutParams(menuParams);
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            contentParams.width = screenWidth;
            content.setLayoutParams(contentParams);
            measured = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollTo(isOpen ? 0 : menuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (getScrollX() >= menuWidth / 2) {
                closeMenu();
            } else {
                openMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openMenu() {
        slideTo(0);
        isOpen = true;
    }

    public void closeMenu() {
        slideTo(menuWidth);
        isOpen = false;
    }

    /** Scrolls to x in a short animation (run by the animation clock, not by drawing). */
    private void slideTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
        animator.setDuration(250);
        animator.start();
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
