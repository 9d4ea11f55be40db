/* Stand-in for IJC's scripting API: runs and edits the event scripts of a context. */
package com.im.ijc.scripting.api;

import javax.swing.JComponent;

public interface ScriptingEventManager {

    /** Editor of the event scripts. */
    JComponent getUIRepresentation();

    /** Called by IJC when the scriptable's event happens. */
    void fireEvent(Scriptable scriptable, String eventType);
}
