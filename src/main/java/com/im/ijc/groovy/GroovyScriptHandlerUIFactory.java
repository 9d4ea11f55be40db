package com.im.ijc.groovy;

import com.im.ijc.scripting.api.ScriptContext;
import com.im.ijc.scripting.spi.ScriptHandler;
import com.im.ijc.scripting.spi.ScriptHandlerFactory;

/**
 * NOT FOR PUBLIC USE. Creates Groovy script handlers with a UI.
 */
public final class GroovyScriptHandlerUIFactory implements ScriptHandlerFactory {

    /**
     * Creates a new handler per call; its output goes to a LazyInputOutput named after scriptName.
     */
    public ScriptHandler newHandler(
            final String script,
            final String scriptName,
            final ScriptContext context) {

        return new GroovyScriptHandlerUI(script, scriptName, context);
    }
}
