/* Stand-in for IJC's UI utilities. */
package com.im.commons.ui;

import javax.swing.JComponent;

public final class UIUtilities {

    private UIUtilities() {
    }

    public static void setEnabled(boolean enabled, JComponent[] components) {
        for (JComponent c : components) {
            c.setEnabled(enabled);
        }
    }
}
