/*
 * Callback contract with one method that receives the new visibility state as a boolean.
 */
package com.dorvovex.controlcenter.Elements.Listeners;

public interface AssistiveTouchChangeListener {
    public void onVisibilityChange(boolean visible);
}
