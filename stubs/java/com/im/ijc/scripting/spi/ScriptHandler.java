/* Stand-in for IJC's scripting SPI: parses, validates and runs one script. */
package com.im.ijc.scripting.spi;

import com.google.common.base.Optional;

import java.io.PrintWriter;

public interface ScriptHandler {

    /** @return the syntax error, absent if there is none */
    Optional<String> parseScript();

    /** @return the compilation error, absent if there is none */
    Optional<String> validateScript();

    void runScript();

    PrintWriter getOut();

    PrintWriter getErr();

    void clearScreen();
}
