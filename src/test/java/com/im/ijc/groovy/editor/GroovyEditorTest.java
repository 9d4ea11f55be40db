/*
 * Tests the Groovy editor window through the actions listed in the "Actions/Groovy/" and
 * "Actions/Edit/" folders, picking each action by its position. Swing calls go through edt, and
 * waitFor polls until asynchronous results appear, because opening, creating, saving and running
 * do not finish at once. Answers is a DialogDisplayer whose notify returns a preset answer, which
 * the close-prompt test sets. After each test, closeAll resets that answer and closes every open
 * window. GroovyScriptingTest reuses edt, waitFor and find.
 */
package com.im.ijc.groovy.editor;

import static org.junit.Assert.*;

import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.ijc.core.api.cookie.ScriptCookie;
import com.im.ijc.core.api.cookie.ScriptParentCookie;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.output.OutputTabs;
import com.im.ijc.example.IJCExample;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/** The editor's jobs, its actions taken as the layer gives them. */
public class GroovyEditorTest {

    /** Answers the editor's questions as the test says. */
    public static final class Answers extends DialogDisplayer {
        /**
         * This value is static and shared by all tests, so closeAll resets it to NO_OPTION to keep
         * one test's answer from reaching the next.
         */
        static Object answer = NotifyDescriptor.NO_OPTION;

        public Object notify(NotifyDescriptor descriptor) {
            return answer;
        }

        /**
         * Only notify-style prompts are answered, and building a full dialog fails.
         */
        public Dialog createDialog(DialogDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * These are positions in the action lists: OPEN, NEW and RUN index "Actions/Groovy/", while
     * ZOOM_IN and ZOOM_OUT index "Actions/Edit/". That is why OPEN and ZOOM_IN are both 0.
     */
    private static final int OPEN = 0, NEW = 1, RUN = 2, ZOOM_IN = 0, ZOOM_OUT = 1;
    private DFSchema schema;
    private DFScript script;

    @Before
    public void demo() throws Exception {
        // Each test starts from a fresh schema whose first script is "println 'saved text'\n".
        schema = IJCExample.demoSchema("println 'saved text'\n");
        script = schema.getScripts().getItems().get(0);
    }

    @After
    public void closeAll() throws Exception {
        Answers.answer = NotifyDescriptor.NO_OPTION;
        // The opened set is copied first because closing a window removes it from the registry.
        // allMatch stops at the first close that returns false, and with the answer NO a modified
        // editor closes without saving.
        edt(() -> new ArrayList<>(TopComponent.getRegistry().getOpened()).stream().allMatch(TopComponent::close));
    }

    /**
     * This must be called off the EDT, since invokeAndWait throws when called on it. task.get
     * returns the result, or rethrows a failure of the work wrapped in an ExecutionException.
     */
    public static <T> T edt(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Waits on the EDT until the condition gives something other than null or false. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // 200 tries with 25 ms sleeps give about 5 seconds plus EDT time before the timeout.
        for (int i = 0; i < 200; i++) {
            T value = edt(condition);
            // Boolean.FALSE counts as not ready, so a boolean condition can be polled. Any other
            // value, including "" or 0, is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The search is depth-first in component order, with each parent before its children, so
     * get(0) is the first match in that order.
     */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static Action action(String folder, int index, Object cookie) {
        // With no cookie, the folder's actions are taken without a node; otherwise they are taken
        // for a node named "node" that carries the cookie.
        return (cookie == null ? IJCExample.actions(folder) : IJCExample.actions(folder, IJCExample.node(cookie, "node")))
                .get(index);
    }

    private static void perform(Action action) throws Exception {
        // The enabled check comes first, so a disabled action fails the test instead of doing
        // nothing.
        assertTrue(edt(action::isEnabled));
        edt(() -> {
            action.actionPerformed(new ActionEvent(new JButton(), 0, ""));
            return null;
        });
    }

    private GroovyEditorTopComponent open(DFScript s) throws Exception {
        perform(action("Actions/Groovy/", OPEN, (ScriptCookie) () -> s));
        // Opening loads the text asynchronously, so this waits until the registry holds an editor
        // for the script and its content is non-null.
        return waitFor(() -> {
            GroovyEditorTopComponent tc = GroovyEditorTopComponent.getGroovyEditorRegistry().getIfOpened(s);
            return tc != null && tc.getContent() != null ? tc : null;
        });
    }

    private static JTextPane text(TopComponent tc) {
        return find(tc, JTextPane.class).get(0);
    }

    private static void type(TopComponent tc, String text) throws Exception {
        edt(() -> {
            // Inserting at offset 0 prepends the text. It goes through the document, so its
            // listeners see an edit and the editor becomes modified.
            text(tc).getDocument().insertString(0, text, null);
            return null;
        });
    }

    @Test
    public void opensScriptOnceAndOnlyWithRights() throws Exception {
        // The OPEN action is taken with a tree node and a script node together, and this test
        // expects it to open the script's editor.
        perform(edt(() -> IJCExample.actions("Actions/Groovy/", IJCExample.node((ScriptParentCookie) () -> schema, "tree"),
                IJCExample.node((ScriptCookie) () -> script, "script")).get(OPEN)));
        waitFor(() -> GroovyEditorTopComponent.getGroovyEditorRegistry().getIfOpened(script));
        GroovyEditorTopComponent tc = open(script);
        assertTrue(tc.isOpened());
        assertEquals("println 'saved text'\n", tc.getContent());
        // Opening again returns the same editor, and only one window exists.
        assertSame(tc, open(script));
        assertEquals(1, TopComponent.getRegistry().getOpened().size());

        // Once script editing is not allowed, both OPEN on a script and NEW on its schema are
        // disabled.
        schema.setScriptEditingAllowed(false);
        assertFalse(edt(() -> action("Actions/Groovy/", OPEN, (ScriptCookie) () -> script).isEnabled()));
        assertFalse(edt(() -> action("Actions/Groovy/", NEW, (ScriptParentCookie) () -> schema).isEnabled()));
    }

    @Test
    public void newScriptIsCreatedSelectedAndOpened() throws Exception {
        List<Object> selected = new ArrayList<>();
        // The projects view is replaced with a recorder, so the test can see what the NEW action
        // selects.
        IJCCoreUtils.projectsView = selected::add;
        perform(action("Actions/Groovy/", NEW, (ScriptParentCookie) () -> schema));
        // Creation is asynchronous, so this waits for the schema's second script.
        DFScript created = waitFor(() -> schema.getScripts().getItems().size() == 2
                ? schema.getScripts().getItems().get(1) : null);
        assertEquals("Script 2", created.getName());
        assertNotNull(waitFor(() -> GroovyEditorTopComponent.getGroovyEditorRegistry().getIfOpened(created)));
        assertEquals(List.of(created), selected);
    }

    @Test
    public void editMarksModifiedAndSaveWritesScript() throws Exception {
        GroovyEditorTopComponent tc = open(script);
        // The second button in find order is expected to be Save, which stays disabled until the
        // text changes.
        JButton save = find(tc, JButton.class).get(1);
        assertFalse(save.isEnabled());
        type(tc, "// edited\n");
        assertTrue(save.isEnabled());
        // A modified editor shows its name in bold HTML. After saving, the SaveCookie and the HTML
        // name are gone, and the stored text becomes the typed line followed by the old text.
        assertEquals("<html><b>Schema script</b>", tc.getHtmlDisplayName());
        edt(() -> {
            save.doClick();
            return null;
        });
        assertNull(tc.getLookup().lookup(SaveCookie.class));
        assertNull(tc.getHtmlDisplayName());
        waitFor(() -> script.getScriptXml().getContent().equals("// edited\nprintln 'saved text'\n"));
    }

    @Test
    public void closingModifiedEditorAsksYesNoCancel() throws Exception {
        GroovyEditorTopComponent tc = open(script);
        type(tc, "// 1\n");
        assertNotNull(tc.getLookup().lookup(SaveCookie.class));
        // CANCEL keeps the window open, NO closes it without writing the edit, and YES writes the
        // edit as it closes.
        Answers.answer = NotifyDescriptor.CANCEL_OPTION;
        assertFalse(edt(tc::close));
        Answers.answer = NotifyDescriptor.NO_OPTION;
        assertTrue(edt(tc::close));
        assertEquals("println 'saved text'\n", script.getScriptXml().getContent());

        tc = open(script);
        type(tc, "// 2\n");
        Answers.answer = NotifyDescriptor.YES_OPTION;
        assertTrue(edt(tc::close));
        waitFor(() -> script.getScriptXml().getContent().startsWith("// 2\n"));
    }

    @Test
    public void readOnlyWhenNotOwner() throws Exception {
        script.setMine(false);
        // When the user does not own the script, the text pane opens read-only.
        assertFalse(text(open(script)).isEditable());
    }

    @Test
    public void undoAndRedo() throws Exception {
        GroovyEditorTopComponent tc = open(script);
        // Right after opening there is nothing to undo, so the loaded text is not an undoable
        // edit.
        assertFalse(tc.getUndoRedo().canUndo());
        Thread.sleep(800); // the editor joins edits less than 700 ms apart to the loaded text
        type(tc, "x");
        assertTrue(tc.getUndoRedo().canUndo());
        edt(() -> {
            tc.getUndoRedo().undo();
            return null;
        });
        assertEquals("println 'saved text'\n", tc.getContent());
        assertTrue(tc.getUndoRedo().canRedo());
        edt(() -> {
            tc.getUndoRedo().redo();
            return null;
        });
        assertEquals("xprintln 'saved text'\n", tc.getContent());
    }

    @Test
    public void runUsesOpenEditorsUnsavedText() throws Exception {
        // With no editor open, RUN uses the saved text. After an unsaved line is prepended, the
        // tab holds exactly "unsaved text\nsaved text\n" rather than the earlier output plus this
        // run, so each run replaces the tab's text.
        perform(action("Actions/Groovy/", RUN, (ScriptCookie) () -> script));
        waitFor(() -> "saved text\n".equals(OutputTabs.getText("Schema script")));
        type(open(script), "println 'unsaved text'\n");
        perform(action("Actions/Groovy/", RUN, (ScriptCookie) () -> script));
        waitFor(() -> "unsaved text\nsaved text\n".equals(OutputTabs.getText("Schema script")));
    }

    @Test
    public void zoomStepsWithinBounds() throws Exception {
        JTextPane pane = text(open(script));
        int size = pane.getFont().getSize();
        Action in = action("Actions/Edit/", ZOOM_IN, null);
        perform(in);
        // Each zoom step is 2 points, and the size is kept between 10 and 20. After six more
        // zoom-ins the expected size is 20. Six zoom-outs from 20 would reach 8, but the size
        // stops at 10.
        assertEquals(size + 2, pane.getFont().getSize());
        for (int i = 0; i < 6; i++) {
            perform(in);
        }
        assertEquals(20, pane.getFont().getSize());
        for (int i = 0; i < 6; i++) {
            perform(action("Actions/Edit/", ZOOM_OUT, null));
        }
        assertEquals(10, pane.getFont().getSize());
    }

    @Test
    public void followsRenameAndDelete() throws Exception {
        GroovyEditorTopComponent tc = open(script);
        // Renaming the script renames the editor, and deleting it closes the editor and drops it
        // from the registry.
        script.setName("Renamed");
        waitFor(() -> tc.getName().equals("Renamed"));
        script.delete();
        waitFor(() -> !tc.isOpened());
        assertNull(GroovyEditorTopComponent.getGroovyEditorRegistry().getIfOpened(script));

        DFScript tree = schema.getDataTrees().getItems().get(0).getScripts().getItems().get(0);
        GroovyEditorTopComponent treeEditor = open(tree);
        // Deleting the schema also closes the editor of a script that belongs to one of its data
        // trees.
        schema.delete();
        waitFor(() -> !treeEditor.isOpened());
    }

    @Test
    public void restoreReopensScriptOrClosesWhenGone() throws Exception {
        DFScript tree = schema.getDataTrees().getItems().get(0).getScripts().getItems().get(0);
        // The editor is written out and read back as a persisted window. When restored, it reloads
        // the script's text and registers itself again.
        byte[] bytes = IJCExample.writeOut(open(tree));
        closeAll();
        TopComponent restored = edt(() -> IJCExample.readBack(bytes));
        waitFor(() -> tree.getScriptXml().getContent().equals(((GroovyEditorTopComponent) restored).getContent()));
        assertSame(restored, GroovyEditorTopComponent.getGroovyEditorRegistry().getIfOpened(tree));

        byte[] gone = IJCExample.writeOut(restored);
        edt(restored::close);
        // If the script was deleted before the restore, the restored editor closes itself.
        tree.delete();
        TopComponent closing = edt(() -> IJCExample.readBack(gone));
        waitFor(() -> !closing.isOpened());
    }
}
