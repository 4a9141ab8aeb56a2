/*
 * Shows a square panel of nine icon tiles inside a WindowManager overlay, five of which toggle or
 * trigger device features through Utils. After inflation the body and tiles are sized from the
 * display and the body starts hidden. setOpened shows the panel and grows the overlay window to
 * full screen, or hides it and shrinks the window to zero, reporting each change to the listener.
 * Each tile's image comes from getCondition's live state passed to getImage, and a click asks
 * ATclick for the opposite state, redrawing only on success. Touches outside the body and the back
 * key close the panel.
 */
package com.dorvovex.controlcenter.Elements;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorvovex.controlcenter.Elements.Listeners.AssistiveTouchChangeListener;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssistiveTouch extends RelativeLayout implements View.OnTouchListener {

    private WindowManager mWM;
    private RelativeLayout body;
    private RelativeLayout currIcon;
    /**
     * Tile view IDs in grid order; the list index is the position that ATclick, getCondition and
     * getImage switch on.
     */
    private int[] iconID = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6, R.id.icon7, R.id.icon8, R.id.icon9};
    private List<RelativeLayout> iconsList = new ArrayList<>();
    /**
     * Read once in the constructor and never updated, so all sizing follows the orientation at
     * creation.
     */
    private boolean isPortrait;
    /**
     * Must be set through setOnVisibilityListener before open or close runs, since both call it
     * without a null check.
     */
    private AssistiveTouchChangeListener listener;

    public AssistiveTouch(Context context) {
        this(context, null);
    }

    public AssistiveTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistiveTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupBody();
        setupIcons();
    }

    private void setupBody() {
        body = findViewById(R.id.body);
        RelativeLayout.LayoutParams params = (LayoutParams) body.getLayoutParams();

        // The body is a square of 75% of the display width in portrait, or of the height in
        // landscape; a 1080-pixel-wide portrait screen gives 810.
        int val = (int) (Utils.getDisplayWidth(getContext()) * 0.75f);
        if (!isPortrait)
            val = (int) (Utils.getDisplayHeight(getContext()) * 0.75f);

        params.height = val;
        params.width = val;
        body.setLayoutParams(params);
        // Consuming touches on the body keeps taps inside it from reaching onTouchEvent, which
        // would close the panel.
        body.setOnTouchListener(this);
        body.setVisibility(GONE);
    }

    private void setupIcons() {
        // Exactly nine tiles, one per iconID entry, stored in the same order so list index equals
        // position.
        for (int i = 0; i < 9; i++) {
            currIcon = findViewById(iconID[i]);
            iconsList.add(currIcon);
        }
        initIcons();
    }

    private void initIcons() {

        for (int i = 0; i < iconsList.size(); i++) {
            currIcon = iconsList.get(i);
            currIcon.setBackgroundResource(getImage(i, getCondition(i)));

            // Each tile is a third of the body side minus a 40dp margin, then gets half that
            // margin on every side so three tiles fill a row: at 1080 wide and density 3, margin
            // is 120, tile is 810/3 - 120 = 150, and 60 + 150 + 60 = 270.
            int margin = (int) (40f * Utils.getDensity(getContext()));

            int val = (int) (Utils.getDisplayWidth(getContext()) * 0.75f / 3f - margin);
            if (!isPortrait)
                val = (int) (Utils.getDisplayHeight(getContext()) * 0.75f / 3f - margin);

            RelativeLayout.LayoutParams params = (LayoutParams) currIcon.getLayoutParams();
            params.width = val;
            params.height = val;

            margin = margin / 2;
            params.setMargins(margin, margin, margin, margin);
            currIcon.setLayoutParams(params);

            // Copied to a final local so each click handler keeps its own tile position.
            final int index = i;
            currIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the inverse of the live state and redraws only when the setter
                    // reports success; a false result keeps the old image.
                    boolean state = getCondition(index);
                    if (ATclick(index, !state))
                        iconsList.get(index).setBackgroundResource(getImage(index, !state));
                }

            });
        }
    }

    /**
     * Returns the setter's result for toggle positions; positions without a case return false, so
     * their tiles never change on click.
     */
    private boolean ATclick(int pos, boolean isEnabled) {

        boolean state = false;

        switch (pos) {

            case 1:
                state = Utils.setBluetoothStatus(isEnabled);
                break;

            case 3:
                state = Utils.setWifiStatus(getContext(), isEnabled);
                break;

            case 4:
                // Returns false at once because the tile image is fixed and needs no redraw.
                Utils.simulateKeyPress(getContext());
                return false;

            case 5:
                state = Utils.setOrientationState(getContext(), isEnabled);
                break;

            case 7:
                state = Utils.setFlashState(getContext(), isEnabled);
                break;

        }
        return state;
    }

    private boolean getCondition(int pos) {
        // Positions without a toggle always read as false.
        boolean state = false;
        switch (pos) {

            case 1:
                state = Utils.getBluetoothStatus();
                break;

            case 3:
                state = Utils.getWifiStatus(getContext());
                break;

            case 5:
                state = Utils.getOrientationState(getContext());
                break;

            case 7:
                state = Utils.getFlashState(getContext());
                break;

        }
        return state;
    }

    private int getImage(int pos, boolean state) {

        // Stays zero for unlisted positions, which makes setBackgroundResource remove the tile
        // background.
        int img = 0;
        switch (pos) {

            case 1:
                img = state ? R.drawable.ic_bluetooth_checked : R.drawable.ic_bluetooth_disabled;
                break;

            case 3:
                img = state ? R.drawable.ic_wifi_checked : R.drawable.ic_wifi_disabled;
                break;

            case 4:
                img = R.drawable.iphone_home;
                break;

            case 5:
                img = state ? R.drawable.ic_configuration_checked : R.drawable.ic_configuration_disabled;
                break;

            case 7:
                img = state ? R.drawable.ic_slide_flash_pressed : R.drawable.ic_slide_flash_disabled;
                break;

        }
        return img;
    }

    public void setOpened(boolean opened) {
        if (opened) {
            open();
        } else {
            close();
        }
    }

    private void open() {
        // The view is shown before the overlay window is expanded, and the listener is told last.
        setVisibility(VISIBLE);
        body.setVisibility(VISIBLE);
        expand();
        listener.onVisibilityChange(true);
    }

    private void close() {
        setVisibility(GONE);
        body.setVisibility(GONE);
        reduce();
        listener.onVisibilityChange(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any event reaching the root, meaning outside the body, closes the panel; this runs for
        // each event of the gesture, not only the first.
        close();
        return super.onTouchEvent(event);
    }

    private void expand() {

        // The cast holds only while this view is attached through the WindowManager; the flags
        // field is replaced wholesale by the Utils value.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.flags = Utils.enableKeyEvents();

        mWM.updateViewLayout(this, params);
    }

    private void reduce() {

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // A zero-size window keeps the hidden overlay from covering the screen.
        params.width = 0;
        params.height = 0;
        params.flags = Utils.disableKeyEvents();

        mWM.updateViewLayout(this, params);
    }

    public void setOnVisibilityListener(AssistiveTouchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back closes the panel, and the event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.dispatchKeyEventPreIme(event);
    }

}
