/* Stand-in for IJC's scripting SPI: IJC finds it in the default Lookup. */
package com.im.ijc.scripting.spi;

import com.im.ijc.scripting.api.ScriptContext;
import com.im.ijc.scripting.api.ScriptHook;
import com.im.ijc.scripting.api.ScriptingEventManager;

public interface ScriptingEventManagerFactory {

    ScriptingEventManager newManager(Iterable<ScriptHook> scriptHooks, String name, ScriptContext context);
}
