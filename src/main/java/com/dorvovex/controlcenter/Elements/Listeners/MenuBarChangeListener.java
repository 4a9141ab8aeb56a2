package com.dorvovex.controlcenter.Elements.Listeners;

public interface MenuBarChangeListener {
    /**
     * Receives the bar's new Y position while it is being dragged.
     */
    public void OnMoved(int newY);
    /**
     * Called once the move ends; isOpen reports whether the bar settled open.
     */
    public void OnMoveCompleted(boolean isOpen);
}
