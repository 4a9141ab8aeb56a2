package com.dorvovex.controlcenter.Elements.FloatingView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows one view (the assistive touch icon) in its own overlay window. The icon can be dragged,
 * settles at the nearer screen side when released, and is removed when dropped on the optional
 * trash target at the bottom of the screen. A tap reaches the view's own click listener.
 */
public class FloatingViewManager implements View.OnTouchListener {

    // The icon is always shown; the only display mode there is.
    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;

    public static class Options {
        // How far, in px, the settled icon sticks out past the screen edge
        public int overMargin;
    }

    private final Context mContext;
    private final FloatingViewListener mListener;
    private final WindowManager mWindowManager;
    private final int mTouchSlop;

    private View mView;
    private FrameLayout mContainer;
    private WindowManager.LayoutParams mParams;
    private Options mOptions = new Options();

    private ImageView mTrashView;
    private WindowManager.LayoutParams mTrashParams;
    private int mFixedTrashRes;
    private int mActionTrashRes;
    private boolean mTrashEnabled;
    private int mDisplayMode = DISPLAY_MODE_SHOW_ALWAYS;

    private float mDownRawX, mDownRawY;
    private int mDownX, mDownY;
    private boolean mDragging;
    private boolean mOverTrash;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedTrashIconImage(int resId) {
        mFixedTrashRes = resId;
        if (mTrashView != null)
            mTrashView.setImageResource(resId);
    }

    public void setActionTrashIconImage(int resId) {
        mActionTrashRes = resId;
    }

    public void setTrashViewEnabled(boolean enabled) {
        mTrashEnabled = enabled;
    }

    // Only stored, since DISPLAY_MODE_SHOW_ALWAYS is the only mode.
    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    /**
     * Wraps the view in a container window that starts at the right edge, a third down the screen.
     */
    public void addViewToWindow(View view, Options options) {
        mView = view;
        if (options != null)
            mOptions = options;
        // The container takes every touch, so drags and taps are both seen here.
        mContainer = new FrameLayout(mContext) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        mContainer.addView(view, lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(lp));
        mContainer.setOnTouchListener(this);

        mParams = newWindowParams();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mParams.x = metrics.widthPixels - measure(mContainer).width() + mOptions.overMargin;
        mParams.y = metrics.heightPixels / 3;
        mWindowManager.addView(mContainer, mParams);
    }

    // Removes every window this manager added; windows that are not attached are skipped.
    public void removeAllViewToWindow() {
        removeWindow(mContainer);
        removeWindow(mTrashView);
        mContainer = null;
        mTrashView = null;
    }

    public void setVisibility(boolean visible) {
        if (mContainer != null)
            mContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mContainer == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = mParams.x;
                mDownY = mParams.y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    showTrash();
                }
                if (mDragging) {
                    mParams.x = mDownX + (int) dx;
                    mParams.y = mDownY + (int) dy;
                    mWindowManager.updateViewLayout(mContainer, mParams);
                    // The trash image only changes when the icon enters or leaves it
                    boolean over = isOverTrash();
                    if (mTrashView != null && over != mOverTrash) {
                        mOverTrash = over;
                        mTrashView.setImageResource(over ? mActionTrashRes : mFixedTrashRes);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mView.performClick();
                } else if (isOverTrash()) {
                    removeAllViewToWindow();
                    if (mListener != null)
                        mListener.onFinishFloatingView();
                } else {
                    settle();
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging)
                    settle();
                mDragging = false;
                break;
        }
        return true;
    }

    // Moves the icon to the nearer side, keeps it on screen vertically and hides the trash.
    private void settle() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = mContainer.getWidth();
        int height = mContainer.getHeight();
        if (mParams.x + width / 2 < metrics.widthPixels / 2)
            mParams.x = -mOptions.overMargin;
        else
            mParams.x = metrics.widthPixels - width + mOptions.overMargin;
        mParams.y = Math.max(0, Math.min(mParams.y, metrics.heightPixels - height));
        mWindowManager.updateViewLayout(mContainer, mParams);
        if (mTrashView != null)
            mTrashView.setVisibility(View.GONE);
    }

    // Adds the trash window on first use and places it at the bottom centre of the screen.
    private void showTrash() {
        if (!mTrashEnabled)
            return;
        if (mTrashView == null) {
            mTrashView = new ImageView(mContext);
            mTrashParams = newWindowParams();
            mTrashParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mWindowManager.addView(mTrashView, mTrashParams);
        }
        mOverTrash = false;
        mTrashView.setImageResource(mFixedTrashRes);
        mTrashView.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Rect size = measure(mTrashView);
        // Bottom centre, 32 dp above the edge
        mTrashParams.x = (metrics.widthPixels - size.width()) / 2;
        mTrashParams.y = metrics.heightPixels - size.height() - (int) (32 * metrics.density);
        mWindowManager.updateViewLayout(mTrashView, mTrashParams);
    }

    /**
     * True when the icon's centre lies inside the trash bounds grown by the icon size on each side.
     */
    private boolean isOverTrash() {
        if (!mTrashEnabled || mTrashView == null || mTrashView.getVisibility() != View.VISIBLE)
            return false;
        int width = mContainer.getWidth();
        int height = mContainer.getHeight();
        Rect size = measure(mTrashView);
        Rect hit = new Rect(mTrashParams.x - width, mTrashParams.y - height,
                mTrashParams.x + size.width() + width, mTrashParams.y + size.height() + height);
        return hit.contains(mParams.x + width / 2, mParams.y + height / 2);
    }

    // Laid-out size of the view, or its measured size before the first layout.
    private Rect measure(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0)
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        return new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private WindowManager.LayoutParams newWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    private void removeWindow(View view) {
        if (view == null)
            return;
        try {
            // Not immediate: this can run inside the container's own touch dispatch.
            mWindowManager.removeView(view);
        } catch (Exception ignored) {
            // Not attached
        }
    }
}
