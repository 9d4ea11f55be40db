/*
 * Checks the Groovy scripts that reach output tabs through the script contexts, a script handler
 * and an event manager. The handler and the manager come from the default Lookup by their factory
 * interfaces. Each test gets a demo schema whose script prints the schema name, plus a demo
 * context over that schema. Output is read by polling the tab named after the script on the EDT.
 * The panel test drives the manager's Swing components on the EDT and checks selection, caret,
 * edits kept across switches, the empty state and zoom.
 */
package com.im.ijc.groovy;

import static com.im.ijc.groovy.editor.GroovyEditorTest.edt;
import static com.im.ijc.groovy.editor.GroovyEditorTest.find;
import static com.im.ijc.groovy.editor.GroovyEditorTest.waitFor;
import static org.junit.Assert.*;

import com.google.common.base.Optional;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.ijc.core.output.OutputTabs;
import com.im.ijc.example.IJCExample;
import com.im.ijc.groovy.editor.RunGroovyAction;
import com.im.ijc.scripting.api.ScriptHook;
import com.im.ijc.scripting.api.ScriptingEventManager;
import com.im.ijc.scripting.spi.ScriptHandler;
import com.im.ijc.scripting.spi.ScriptHandlerFactory;
import com.im.ijc.scripting.spi.ScriptingEventManagerFactory;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import org.junit.Test;
import org.openide.util.Lookup;

/** Scripts run by the module's contexts, handler and event manager, as IJC reaches them. */
public class GroovyScriptingTest {

    private final DFSchema schema;
    private final IJCExample.DemoContext context;

    /**
     * JUnit 4 builds a new instance for each test method, so every test gets its own schema and
     * context.
     */
    public GroovyScriptingTest() throws Exception {
        schema = IJCExample.demoSchema("println \"schema ${schema.name}\"");
        context = new IJCExample.DemoContext(schema);
    }

    private static ScriptHandler handler(String script, String name, IJCExample.DemoContext context) {
        return Lookup.getDefault().lookup(ScriptHandlerFactory.class).newHandler(script, name, context);
    }

    private ScriptingEventManager manager(String name, ScriptHook... hooks) {
        return Lookup.getDefault().lookup(ScriptingEventManagerFactory.class).newManager(List.of(hooks), name, context);
    }

    /**
     * waitFor treats null as not ready, so this waits until a tab with this name exists and fails
     * with "timed out" after about 200 × 25 ms if it never does.
     */
    private static String output(String name) throws Exception {
        return waitFor(() -> OutputTabs.getText(name));
    }

    @Test
    public void runsSchemaAndDataTreeScripts() throws Exception {
        // Output goes to a tab named after the script: this schema's script prints "schema " plus
        // the schema name, giving "schema Demo schema\n".
        RunGroovyAction.runScript(schema.getScripts().getItems().get(0), "println \"schema ${schema.name}\"");
        assertEquals("schema Demo schema\n", output("Schema script"));
        DFScript tree = schema.getDataTrees().getItems().get(0).getScripts().getItems().get(0);
        RunGroovyAction.runScript(tree, tree.getScriptXml().getContent());
        assertEquals("Data tree Compounds of Demo schema\n", output("Tree script"));
    }

    @Test
    public void handlerParsesValidatesRunsAndClears() throws Exception {
        ScriptHandler handler = handler("println \"handled ${schema.name}\"", "Handled", context);
        // Optional.absent() means no error; when there is one, the Optional holds the message, as
        // the syntax check below shows.
        assertEquals(Optional.absent(), handler.parseScript());
        assertEquals(Optional.absent(), handler.validateScript());
        handler.runScript();
        assertEquals("handled Demo schema\n", output("Handled"));
        handler.clearScreen();
        // Clearing leaves the tab text empty rather than null, and waitFor returns "" because only
        // null and FALSE count as not ready.
        assertEquals("", output("Handled"));
    }

    @Test
    public void errorsAreReportedNotThrown() throws Exception {
        ScriptHandler syntax = handler("println 'a' +", "Syntax", context);
        // A syntax error is reported by parseScript and also by runScript, which writes the
        // compiler message to the tab instead of throwing.
        assertTrue(syntax.parseScript().get().contains("Unexpected input"));
        syntax.runScript();
        assertTrue(output("Syntax").contains("Unexpected input"));

        // A runtime exception appears in the tab as a printed stack trace, not as a failure of
        // runScript.
        handler("throw new IllegalStateException('boom')", "Throws", context).runScript();
        assertTrue(output("Throws").contains("java.lang.IllegalStateException: boom"));

        ScriptHandler unknown = handler("import no.such.Clazz\nprintln 1", "Unknown", context);
        // An unknown import passes the parse and fails only in validation, which resolves the
        // classes.
        assertEquals(Optional.absent(), unknown.parseScript());
        assertTrue(unknown.validateScript().get().contains("unable to resolve class no.such.Clazz"));

        // With no hooks there is no script, so fireEvent returns at the empty-script check before
        // any output. The tab is never created, so it is read directly here, because waitFor would
        // time out on null.
        manager("No script").fireEvent(context.all.get(1), "onChange");
        assertNull(OutputTabs.getText("No script"));
    }

    @Test
    public void eventPanelListsShowsAndKeepsEdits() throws Exception {
        // The hook for "compound-form" assigns two closures, and fireEvent later runs the whole
        // script and then calls the closure named after the event.
        ScriptingEventManager manager = manager("Panel events",
                new ScriptHook("compound-form", "onOpen = { println \"open $source\" }\nonClose = {}\n"));
        JComponent panel = edt(manager::getUIRepresentation);
        JComboBox<?> scriptables = find(panel, JComboBox.class).get(0);
        JComboBox<?> events = find(panel, JComboBox.class).get(1);
        JTextPane editor = find(panel, JTextPane.class).get(0);
        assertEquals(2, scriptables.getItemCount());
        assertSame(context.all.get(0), scriptables.getItemAt(0));
        // Calling addNotify imitates showing the panel. After it, the second scriptable is
        // selected, and because it has no hook the editor shows its template.
        edt(() -> {
            panel.addNotify();
            return null;
        });
        assertSame(context.all.get(1), scriptables.getSelectedItem());
        assertEquals(context.all.get(1).getTemplate(), editor.getText());

        // Choosing an event moves the caret to where that event's name first appears in the
        // script, here the start of "onClose".
        edt(() -> {
            scriptables.setSelectedIndex(0);
            events.setSelectedItem("onClose");
            return null;
        });
        assertEquals("onOpen = { println \"open $source\" }\nonClose = {}\n", editor.getText());
        assertEquals(editor.getText().indexOf("onClose"), editor.getCaretPosition());

        // Text typed for the first scriptable must survive a switch away and back, and fireEvent
        // must use it. The expected output is built from event "onOpen", source "Compound form"
        // and schema "Demo schema".
        edt(() -> {
            editor.setText("onOpen = { println \"edited $event of $source in ${schema.name}\" }");
            scriptables.setSelectedIndex(1);
            scriptables.setSelectedIndex(0);
            return null;
        });
        assertEquals("onOpen = { println \"edited $event of $source in ${schema.name}\" }", editor.getText());
        manager.fireEvent(context.all.get(0), "onOpen");
        assertEquals("edited onOpen of Compound form in Demo schema\n", output("Panel events"));

        // After the context's toggleScriptables, the combo shows only a placeholder and the editor
        // is disabled and emptied.
        edt(() -> {
            context.toggleScriptables();
            return null;
        });
        assertEquals("<no scriptables available>", edt(() -> ((com.im.ijc.scripting.api.Scriptable) scriptables.getItemAt(0)).getDisplayName()));
        assertFalse(editor.isEnabled());
        assertEquals("", editor.getText());

        int size = editor.getFont().getSize();
        // Zoom-in is bound to Ctrl+Plus in the editor's WHEN_IN_FOCUSED_WINDOW map, and one step
        // adds 2 to the font size.
        Object zoomIn = editor.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK));
        edt(() -> {
            editor.getActionMap().get(zoomIn).actionPerformed(new ActionEvent(editor, 0, ""));
            return null;
        });
        assertEquals(size + 2, editor.getFont().getSize());
    }
}
