/*
 * Callback interface notified when a floating view has finished.
 */
package com.dorvovex.controlcenter.Elements.FloatingView;

public interface FloatingViewListener {
    void onFinishFloatingView();
}
