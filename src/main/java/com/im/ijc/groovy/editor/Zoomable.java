/*
 * Contract for views whose display can be enlarged or reduced, driven by ZoomInAction and
 * ZoomOutAction.
 */
package com.im.ijc.groovy.editor;

public interface Zoomable {
    public void zoomIn();
    public void zoomOut();
}
