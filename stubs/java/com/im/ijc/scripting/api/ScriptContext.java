/* Stand-in for IJC's scripting API: what the scripts of a context see. */
package com.im.ijc.scripting.api;

import java.util.Map;

public interface ScriptContext {

    /** Variables bound in the context's scripts. */
    Map<String, ?> getVariables();

    /** @return the context's scriptables, or <code>null</code> */
    ScriptablesProvider getScriptablesProvider();
}
