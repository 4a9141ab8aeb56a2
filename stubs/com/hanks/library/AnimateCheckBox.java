// Stand-in for com.hanks.library.AnimateCheckBox, which no registry here serves. A round check box
// drawn on a Canvas: a filled circle with a white check mark when checked, an outlined circle when
// not. A click toggles it.
package com.hanks.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class AnimateCheckBox extends View {

    /** Receives the new state whenever the checked state changes. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    private static final int DEFAULT_SIZE_DP = 24;
    private static final int CHECKED_COLOR = 0xFF03A9F4;
    private static final int UNCHECKED_COLOR = 0xFF9E9E9E;
    private static final int MARK_COLOR = 0xFFFFFFFF;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path markPath = new Path();

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public AnimateCheckBox(Context context) {
        super(context);
        init();
    }

    /**
     * In this stub the attributes reach only View, so no check box styling such as colours or
     * stroke width is read from XML, unlike the library, which takes these from its own
     * attributes.
     */
    public AnimateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        markPaint.setColor(MARK_COLOR);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state; the listener is told only when the state actually changes. */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // The new state is drawn at once with no animation, unlike the library's check box, which
        // animates the circle and check mark between the two states.
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /** Toggles the state, then runs the normal click handling so a click listener still runs. */
    @Override
    public boolean performClick() {
        setChecked(!checked);
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(contentWidth, contentHeight);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        float strokeWidth = Math.max(1f, size / 12f);
        float radius = size / 2f - strokeWidth / 2f;
        int alpha = isEnabled() ? 255 : 110;

        if (checked) {
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(CHECKED_COLOR);
            circlePaint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, size / 2f, circlePaint);

            markPath.reset();
            markPath.moveTo(cx - radius * 0.45f, cy + radius * 0.02f);
            markPath.lineTo(cx - radius * 0.12f, cy + radius * 0.35f);
            markPath.lineTo(cx + radius * 0.45f, cy - radius * 0.28f);
            markPaint.setStrokeWidth(Math.max(1f, size / 10f));
            markPaint.setAlpha(alpha);
            canvas.drawPath(markPath, markPaint);
        } else {
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(strokeWidth);
            circlePaint.setColor(UNCHECKED_COLOR);
            circlePaint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius, circlePaint);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(checked);
    }
}
