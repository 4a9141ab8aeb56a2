package com.dorvovex.controlcenter.Elements.Listeners;

public interface MenuBarChangeListener {
    /**
     * Receives the bar's new Y position while it is being dragged.
     */
    public void OnMoved(int menuBarnewYpostition);
    /**
     * Called once the move ends; cancel reports whether it was abandoned.
     */
    public void OnMoveCompleted(boolean cancel);
}
