package com.im.ijc.groovy;

import com.google.common.base.Strings;
import com.im.ijc.groovy.impl.AbstractScriptContext;
import com.im.ijc.groovy.impl.LazyInputOutput;
import com.im.ijc.scripting.api.ScriptContext;
import com.im.ijc.scripting.api.ScriptHook;
import com.im.ijc.scripting.api.Scriptable;
import com.im.ijc.scripting.api.ScriptablesProvider;
import com.im.ijc.scripting.api.ScriptingEventManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NOT FOR PUBLIC USE. Keeps the event scripts of the scriptables of a context
 * and runs them when their events fire.
 */
public abstract class GroovyEventManager implements ScriptingEventManager {

    /** Orders scriptables by display name, then by ID. */
    static final Comparator<Scriptable> SCRIPTABLE_COMPARATOR =
            Comparator.comparing(Scriptable::getDisplayName).thenComparing(Scriptable::getID);

    /** Scripts keyed by scriptable ID. */
    private final Map<String, String> scripts = new ConcurrentHashMap<>();
    private final ScriptContext context;
    private final LazyInputOutput inputOutput;

    protected GroovyEventManager(final Iterable<ScriptHook> initialHooks,
                                 final String name,
                                 final ScriptContext context) {
        for (final ScriptHook hook : initialHooks) {
            scripts.put(hook.getScriptableID(), hook.getScript());
        }
        this.context = context;
        this.inputOutput = new LazyInputOutput(GroovyScriptHandlerUI.IOPROVIDER_NAME, name);
    }

    /** @return the script of the scriptable, or <code>null</code> */
    String getScript(final String scriptableID) {
        return scripts.get(scriptableID);
    }

    void scriptChanged(final String scriptableID, final String script) {
        scripts.put(scriptableID, script);
    }

    /** @return provider of the context's scriptables, or <code>null</code> */
    ScriptablesProvider getScriptableProvider() {
        return context.getScriptablesProvider();
    }

    /**
     * Runs the scriptable's script with the event's properties, then its
     * hook for the event: the closure assigned to the event's name.
     */
    public void fireEvent(final Scriptable scriptable, final String eventType) {
        final String script = getScript(scriptable.getID());
        if (Strings.isNullOrEmpty(script)) {
            return;
        }
        final Map<String, Object> variables = new HashMap<>(context.getVariables());
        variables.putAll(scriptable.collectPropertiesFor(eventType));
        AbstractScriptContext.run(script, scriptable.getDisplayName(), variables, eventType,
                inputOutput.getOut(), inputOutput.getErr());
    }
}
