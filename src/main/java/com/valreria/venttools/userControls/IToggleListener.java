package com.valreria.venttools.userControls;

/**
 * Told the id of the button that was tapped on a Toggle.
 */
public interface IToggleListener {
    /**
     * Called only when a button is tapped. Adding or preselecting buttons never calls it.
     */
    void onToggleEvent(int id);
}
