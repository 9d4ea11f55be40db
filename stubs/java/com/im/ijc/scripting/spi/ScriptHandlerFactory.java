/* Stand-in for IJC's scripting SPI: IJC finds it in the default Lookup. */
package com.im.ijc.scripting.spi;

import com.im.ijc.scripting.api.ScriptContext;

public interface ScriptHandlerFactory {

    ScriptHandler newHandler(String script, String scriptName, ScriptContext context);
}
