/* Stand-in for IJC's scripting API: the script of one scriptable. */
package com.im.ijc.scripting.api;

public final class ScriptHook {

    private final String scriptableID;
    private final String script;

    public ScriptHook(String scriptableID, String script) {
        this.scriptableID = scriptableID;
        this.script = script;
    }

    public String getScriptableID() {
        return scriptableID;
    }

    public String getScript() {
        return script;
    }
}
