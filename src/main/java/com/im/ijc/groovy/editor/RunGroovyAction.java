/*
 * Runs a script's Groovy text in a context chosen by the kind of object that owns the script, and
 * sends its output to an output tab named after the script. actionPerformed uses the text from an
 * open editor when it has any, so unsaved edits run, and otherwise uses the stored script content.
 * runScript can also be called with explicit text. Runner.run is called directly, so the script
 * executes on the caller's thread.
 */
package com.im.ijc.groovy.editor;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.df.api.ddl.DFScriptParent;
import com.im.ijc.core.api.cookie.ScriptCookie;
import com.im.ijc.groovy.impl.AbstractScriptContext;
import com.im.ijc.groovy.impl.DataTreeScriptContext;
import com.im.ijc.groovy.impl.SchemaScriptContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public final class RunGroovyAction implements ActionListener {

    private static final Logger LOG = Logger.getLogger(RunGroovyAction.class.getName());
    private final ScriptCookie context;

    public RunGroovyAction(ScriptCookie context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        DFScript s = (DFScript) context.getItem();
        //First, if the script is open in the editor, get the content out of that
        GroovyEditorTopComponent editor = 
            GroovyEditorTopComponent.getGroovyEditorRegistry().getIfOpened(s);
        // An open editor can still return null content, and then the stored script content is used
        // instead.
        String content = editor != null ? editor.getContent() : null;
        if (content == null) {
            content = s.getScriptXml().getContent();
        }
        runScript (s, content);
    }
    
    public static void runScript(DFScript s, String content) {
        Runner r = new Runner(s, content);
        r.run();
    }

    private static final class Runner implements Runnable {
        private final DFScript script;
        private final String content;

        Runner(DFScript script, String content) {
            this.script = script;
            this.content = content;
        }

        public void run() {
            DFScriptParent scriptParent = script.getParent();
            // Only schema and data-tree parents get a context; any other parent leaves this null,
            // so the run is only logged.
            AbstractScriptContext scriptContext = null;
            if (scriptParent instanceof DFSchema) {
                scriptContext = new SchemaScriptContext((DFSchema) scriptParent);
            } else if (scriptParent instanceof DFDataTree) {
                scriptContext = new DataTreeScriptContext((DFDataTree) scriptParent);
            }
            if (scriptContext != null) {
                // The false flag reuses an existing tab with this name, so repeated runs of one
                // script write to the same tab.
                InputOutput io = getInputOutput(script.getName());
                try {
                    // Clears earlier output before the run; a failure is only logged and the
                    // script still runs.
                    io.getOut().reset();
                } catch (IOException ex) {
                    LOG.log(Level.INFO, ex.getLocalizedMessage(), ex);
                }
                // Brings the tab to the front before the script writes to it.
                io.select();
                scriptContext.setOut(io.getOut());
                scriptContext.setErr(io.getErr());
                scriptContext.execute(content, script.getName());
            } else {
                LOG.info("Script or context not found for file object");
            }
        }

        private static InputOutput getInputOutput(String name) {
            return IOProvider.get("ijc-groovy").getIO(name, false);
        }
    }
}
