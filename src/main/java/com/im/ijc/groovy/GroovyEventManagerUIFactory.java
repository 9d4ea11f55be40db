/*
 * Answers each newManager request with a new GroovyEventManagerUI built from the given hooks, name
 * and context, so the managers it creates can also supply the editing panel.
 */
package com.im.ijc.groovy;

import com.im.ijc.scripting.api.ScriptContext;
import com.im.ijc.scripting.api.ScriptHook;
import com.im.ijc.scripting.api.ScriptingEventManager;
import com.im.ijc.scripting.spi.ScriptingEventManagerFactory;

/**
 * NOT FOR PUBLIC USE. Creates Groovy event managers with a UI.<br>
 */
public final class GroovyEventManagerUIFactory implements
        ScriptingEventManagerFactory {

    public ScriptingEventManager newManager(
            final Iterable<ScriptHook> scriptHooks,
            final String name,
            final ScriptContext context) {

        return new GroovyEventManagerUI(scriptHooks, name, context);
    }
}
