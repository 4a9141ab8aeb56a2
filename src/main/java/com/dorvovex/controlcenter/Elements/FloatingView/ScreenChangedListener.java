/*
 * Package-private callback reporting whether the screen turned on or off.
 */
package com.dorvovex.controlcenter.Elements.FloatingView;

interface ScreenChangedListener {
    void onScreenChanged(boolean screenOn);

}
