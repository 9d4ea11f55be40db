/*
 * Action listener that calls zoomOut on the Zoomable it was built with.
 */
package com.im.ijc.groovy.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ZoomOutAction implements ActionListener {

    private final Zoomable context;

    public ZoomOutAction(Zoomable context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        context.zoomOut();
    }

}
