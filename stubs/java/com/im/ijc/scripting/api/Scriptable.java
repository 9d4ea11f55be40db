/* Stand-in for IJC's scripting API: a thing whose events run scripts. */
package com.im.ijc.scripting.api;

import java.util.Map;

public interface Scriptable {

    String getDisplayName();

    String getID();

    Iterable<String> getSupportedEvents();

    /** Script shown for a scriptable that has none yet. */
    String getTemplate();

    /** Variables a script sees when the given event fires. */
    Map<String, ?> collectPropertiesFor(String eventType);
}
