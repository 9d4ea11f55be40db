/* Stand-in for IJC's UI utilities: hands every document change to change(). */
package com.im.commons.ui.beans;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class DocumentAdapter implements DocumentListener {

    public abstract void change(DocumentEvent e);

    public void insertUpdate(DocumentEvent e) {
        change(e);
    }

    public void removeUpdate(DocumentEvent e) {
        change(e);
    }

    public void changedUpdate(DocumentEvent e) {
        change(e);
    }
}
