/* Stand-in for IJC's scripting API: provides the scriptables of a context. */
package com.im.ijc.scripting.api;

import java.beans.PropertyChangeListener;

public interface ScriptablesProvider {

    Iterable<Scriptable> getScriptables();

    /** @return scriptable to preselect, or <code>null</code> */
    Scriptable getPreferredScriptable();

    /** Fires <code>scriptables</code> when the scriptables change. */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
