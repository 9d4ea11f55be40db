package com.im.ijc.groovy;

import com.im.ijc.scripting.api.ScriptContext;
import com.im.ijc.scripting.api.ScriptHook;

import javax.swing.JComponent;

/**
 * NOT FOR PUBLIC USE. Groovy event manager that provides a UI for editing
 * the event scripts.
 */
public class GroovyEventManagerUI extends GroovyEventManager {

    public GroovyEventManagerUI(final Iterable<ScriptHook> initialHooks,
                                final String name,
                                final ScriptContext context) {
        super(initialHooks, name, context);
    }

    /**
     * Returns a new panel on every call. Each panel registers its own weak listener with the
     * scriptable provider.
     */
    public JComponent getUIRepresentation() {
        return new GroovyEventManagerPanel(this);
    }
}
