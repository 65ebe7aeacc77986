package com.ericsson.clitool.gui;

/**
 * Terminal Window
 * 
 */
public interface VTWindow {

    /**
     * pack window
     */
    public void pack();
}
