/*
 * Builds Groovy console text editors that zoom their font from the keyboard. newConsoleTextEditor
 * wraps a ConsoleTextEditor and binds two ZoomAction instances to its text pane. Each action takes
 * its shortcut from an action registered in the configuration filesystem, is mapped by name in the
 * pane's input and action maps, and changes the font size by a fixed step within a bounded range,
 * saving the new size in user preferences.
 */
package com.im.ijc.groovy.ui;

import groovy.console.ui.Console;
import groovy.console.ui.ConsoleTextEditor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;
import java.util.Collections;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import org.openide.awt.AcceleratorBinding;
import org.openide.filesystems.FileUtil;

/**
 * Factory for generating a basic Groovy Console style editor (a text pane
 * with syntax highlighting)
 *
 */
public final class GroovyEditorFactory {

    private GroovyEditorFactory() {
        // Throwing here also blocks creating an instance through reflection.
        throw new AssertionError("no instance suppposed");
    }

    public static ConsoleTextEditor newConsoleTextEditor() {
        ConsoleTextEditor editor = new ConsoleTextEditor();
        provideZoomingCapability(editor.getTextEditor());

        return editor;
    }

    private static void provideZoomingCapability(JTextPane expressionArea) {
        ZoomAction zoomInAction = new ZoomAction(2);
        ZoomAction zoomOutAction = new ZoomAction(-2);
        // With WHEN_IN_FOCUSED_WINDOW, the zoom keys work whenever the pane's window has focus,
        // not only the pane itself.
        InputMap im = expressionArea.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = expressionArea.getActionMap();

        // Copies the shortcut of the registered zoom-out action into this action's
        // ACCELERATOR_KEY, which the next line reads.
        AcceleratorBinding.setAccelerator(zoomOutAction, FileUtil.
                getConfigFile("Actions/Edit/com-im-ijc-groovy-editor-ZoomOutAction.instance"));
        // The keystroke maps to the action name, and the action map resolves that name to the
        // action.
        im.put((KeyStroke) zoomOutAction.getValue(Action.ACCELERATOR_KEY),
                ZoomAction.ZOOM_OUT_ACTION);
        am.put(ZoomAction.ZOOM_OUT_ACTION, zoomOutAction);

        AcceleratorBinding.setAccelerator(zoomInAction, FileUtil.
                getConfigFile("Actions/Edit/com-im-ijc-groovy-editor-ZoomInAction.instance"));
        im.put((KeyStroke) zoomInAction.getValue(Action.ACCELERATOR_KEY),
                ZoomAction.ZOOM_IN_ACTION);
        am.put(ZoomAction.ZOOM_IN_ACTION, zoomInAction);
    }

    @SuppressWarnings("serial")
    private static final class ZoomAction extends AbstractAction {

        private static final String ZOOM_IN_ACTION = "zoom-in"; //NOI18N
        private static final String ZOOM_OUT_ACTION = "zoom-out"; //NOI18N
        private final int step;

        private ZoomAction(int step) {
            // The sign of step picks the name: positive means zoom-in, zero or negative means
            // zoom-out.
            super(step > 0 ? ZOOM_IN_ACTION : ZOOM_OUT_ACTION);
            this.step = step;
        }

        public void actionPerformed(ActionEvent e) {
            JTextPane editor = (JTextPane) e.getSource();
            Font f = editor.getFont();
            Number sizeAttr = (Number) f.getAttributes().get(TextAttribute.SIZE);
            // If the font has no size attribute, 12 is used; the result is clamped to 10..20, so
            // 19+2=21 becomes 20 and 11-2=9 becomes 10.
            int size = sizeAttr == null ? 12 : sizeAttr.intValue();
            size += step;
            size = Math.max(10, size);
            size = Math.min(size, 20);
            // The size is saved under the preferences node of the Console class's package, in the
            // key fontSize.
            Preferences.userNodeForPackage(Console.class).putInt("fontSize", size); // NOI18N
            editor.setFont(f.deriveFont(Collections.singletonMap(TextAttribute.SIZE, size)));
        }
    }
}
