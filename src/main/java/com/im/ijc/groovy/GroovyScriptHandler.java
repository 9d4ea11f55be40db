/*
 * Checks and runs one Groovy script held with its name and context. Parsing and validating compile
 * a fresh unit up to an early or a late compiler phase and return the compiler's message on
 * failure, while running hands the script and the context's variables to the shared runner with
 * this handler's output and error writers.
 */
package com.im.ijc.groovy;

import com.google.common.base.Optional;
import com.im.ijc.groovy.impl.AbstractScriptContext;
import com.im.ijc.scripting.api.ScriptContext;
import com.im.ijc.scripting.spi.ScriptHandler;

import groovy.lang.GroovyClassLoader;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.Phases;

/**
 * NOT FOR PUBLIC USE. Parses, validates and runs a Groovy script with the
 * variables of its context.
 */
public abstract class GroovyScriptHandler implements ScriptHandler {

    private final String script;
    final String scriptName;
    private final ScriptContext context;

    protected GroovyScriptHandler(
            final String script,
            final String scriptName,
            final ScriptContext context) {
        this.script = script;
        this.scriptName = scriptName;
        this.context = context;
    }

    public Optional<String> parseScript() {
        // Conversion stops once the syntax tree is built, so only syntax errors are reported here.
        return compile(Phases.CONVERSION);
    }

    public Optional<String> validateScript() {
        // Class generation goes past semantic analysis, so unresolved classes are reported as
        // well, yet nothing is run.
        return compile(Phases.CLASS_GENERATION);
    }

    public void runScript() {
        // With no hook name, no closure is called after the script; failures go to the error
        // writer instead of being thrown.
        AbstractScriptContext.run(script, scriptName, context.getVariables(), null, getOut(), getErr());
    }

    /**
     * @return the compiler's message if the script does not compile up to
     * the given phase, absent otherwise
     */
    private Optional<String> compile(final int phase) {
        final CompilationUnit unit = new CompilationUnit(CompilerConfiguration.DEFAULT, null,
                new GroovyClassLoader(GroovyScriptHandler.class.getClassLoader()));
        unit.addSource(scriptName, script);
        try {
            unit.compile(phase);
            return Optional.absent();
        } catch (CompilationFailedException e) {
            return Optional.of(e.getMessage());
        }
    }
}
