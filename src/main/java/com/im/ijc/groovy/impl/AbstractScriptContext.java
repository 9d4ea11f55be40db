package com.im.ijc.groovy.impl;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.StackTraceUtils;

/**
 * Runs a script with the variables of the context, its output going to
 * <code>out</code> and <code>err</code>.
 */
public abstract class AbstractScriptContext {

    private PrintWriter out;
    private PrintWriter err;

    public void setOut(PrintWriter out) {
        this.out = out;
    }

    public void setErr(PrintWriter err) {
        this.err = err;
    }

    /** @return the variables the context's scripts see */
    protected abstract Map<String, ?> getVariables();

    /**
     * Runs the script; its errors are written to <code>err</code>, not thrown.
     */
    public void execute(String content, String scriptName) {
        run(content, scriptName, getVariables(), null, out, err);
    }

    /**
     * Runs a Groovy script with the variables and <code>out</code> and
     * <code>err</code> bound, then calls the closure the script assigned to
     * <code>hookName</code>, if any. Errors are written to <code>err</code>.
     */
    public static void run(String content, String scriptName, Map<String, ?> variables,
            String hookName, PrintWriter out, PrintWriter err) {
        Binding binding = new Binding(new HashMap<String, Object>(variables));
        binding.setVariable("out", out); //NOI18N
        binding.setVariable("err", err); //NOI18N
        try {
            new GroovyShell(AbstractScriptContext.class.getClassLoader(), binding)
                    .evaluate(content, scriptName);
            final Object hook = hookName == null ? null : binding.getVariables().get(hookName);
            if (hook instanceof Closure) {
                ((Closure<?>) hook).call();
            }
        } catch (CompilationFailedException e) {
            err.println(e.getMessage());
        } catch (Exception e) {
            StackTraceUtils.deepSanitize(e).printStackTrace(err);
        } finally {
            out.flush();
            err.flush();
        }
    }
}
