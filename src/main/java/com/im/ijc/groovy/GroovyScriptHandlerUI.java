package com.im.ijc.groovy;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.im.ijc.core.api.util.UIEnvironmentRO;
import com.im.ijc.groovy.impl.LazyInputOutput;
import com.im.ijc.scripting.api.ScriptContext;

import java.io.PrintWriter;

import org.openide.util.NbBundle;

/**
 * NOT FOR PUBLIC USE. Groovy script handler that shows progress while
 * parsing and validating and writes its output to an output tab.
 */
public final class GroovyScriptHandlerUI extends GroovyScriptHandler {

    /** For internal use only. */
    @VisibleForTesting
    static final String IOPROVIDER_NAME = "ijc-groovy"; //NOI18N

    /** Output and error streams of the script. */
    private final LazyInputOutput inputOutput;

    /**
     * Creates a handler whose output goes to a {@link LazyInputOutput}
     * named after the script.
     */
    public GroovyScriptHandlerUI(
            final String script,
            final String scriptName,
            final ScriptContext context) {
        // scriptName is checked before the output is created because it names the output. A null
        // name fails with a NullPointerException whose message is "scriptName".
        this(script, scriptName, context, new LazyInputOutput(
                IOPROVIDER_NAME,
                Preconditions.checkNotNull(scriptName, "scriptName")));
    }

    /**
     * Lets the caller supply the output. A null inputOutput fails immediately, so getOut, getErr
     * and clearScreen never see null.
     */
    public GroovyScriptHandlerUI(
            final String script,
            final String scriptName,
            final ScriptContext context,
            final LazyInputOutput inputOutput) {
        super(script, scriptName, context);
        this.inputOutput = Preconditions.checkNotNull(inputOutput, "inputOutput");
    }
    
    @Override
    public Optional<String> parseScript() {
        // The message key is looked up in GroovyScriptHandler's bundle, not this class's. The
        // finally block ends the progress display even when parsing throws.
        final UIEnvironmentRO env = new UIEnvironmentRO(
                NbBundle.getMessage(
                GroovyScriptHandler.class,
                "GroovyScriptHandlerUI.parseScript",
                scriptName), false);
        try {
            return super.parseScript();
        } finally {
            env.finish();
        }
    }

    @Override
    public Optional<String> validateScript() {
        // Same pattern as parseScript: progress is shown for the duration and always finished,
        // even on failure.
        final UIEnvironmentRO env = new UIEnvironmentRO(
                NbBundle.getMessage(
                GroovyScriptHandler.class,
                "GroovyScriptHandlerUI.validateScript",
                scriptName), false);
        try {
            return super.validateScript();
        } finally {
            env.finish();
        }
    }

    /**
     * getOut, getErr and clearScreen all go to the same LazyInputOutput given at construction.
     */
    public PrintWriter getOut() {
        return inputOutput.getOut();
    }

    public PrintWriter getErr() {
        return inputOutput.getErr();
    }

    public void clearScreen() {
        inputOutput.clearScreen();
    }
}
