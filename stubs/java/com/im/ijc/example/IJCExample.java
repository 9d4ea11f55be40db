/*
 * Example host: plays IJC and no more. It builds a demo schema and a script
 * context, reaches the module as IJC does (the layer's actions, the factories
 * in the default Lookup) and shows one window from which each job starts.
 */
package com.im.ijc.example;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.ijc.core.api.cookie.ScriptCookie;
import com.im.ijc.core.api.cookie.ScriptParentCookie;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.output.OutputTabs;
import com.im.ijc.scripting.api.ScriptContext;
import com.im.ijc.scripting.api.ScriptHook;
import com.im.ijc.scripting.api.Scriptable;
import com.im.ijc.scripting.api.ScriptablesProvider;
import com.im.ijc.scripting.api.ScriptingEventManager;
import com.im.ijc.scripting.spi.ScriptHandler;
import com.im.ijc.scripting.spi.ScriptHandlerFactory;
import com.im.ijc.scripting.spi.ScriptingEventManagerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.openide.actions.RedoAction;
import org.openide.actions.UndoAction;
import org.openide.awt.Mnemonics;
import org.openide.awt.StatusDisplayer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

public final class IJCExample {

    /** A scriptable of the demo: its template has one hook per event. */
    public static final class DemoScriptable implements Scriptable {

        private final String name;
        private final List<String> events;

        public DemoScriptable(String name, String... events) {
            this.name = name;
            this.events = List.of(events);
        }

        public String getDisplayName() {
            return name;
        }

        public String getID() {
            return name.toLowerCase().replace(' ', '-');
        }

        public Iterable<String> getSupportedEvents() {
            return events;
        }

        public String getTemplate() {
            StringBuilder template = new StringBuilder("// Hooks of " + name + "\n");
            for (String event : events) {
                template.append(event).append(" = {\n    println \"$event on $source\"\n}\n");
            }
            return template.toString();
        }

        public Map<String, ?> collectPropertiesFor(String eventType) {
            return Map.of("event", eventType, "source", name);
        }
    }

    /** The demo's script context: the schema and two scriptables that can come and go. */
    public static final class DemoContext implements ScriptContext, ScriptablesProvider {

        private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
        private final DFSchema schema;
        public final List<Scriptable> all = List.of(
                new DemoScriptable("Compound form", "onOpen", "onClose"),
                new DemoScriptable("Structure field", "onChange"));
        private List<Scriptable> shown = all;

        public DemoContext(DFSchema schema) {
            this.schema = schema;
        }

        public Map<String, ?> getVariables() {
            return Map.of("schema", schema);
        }

        public ScriptablesProvider getScriptablesProvider() {
            return this;
        }

        public Iterable<Scriptable> getScriptables() {
            return shown;
        }

        public Scriptable getPreferredScriptable() {
            return shown.isEmpty() ? null : shown.get(1);
        }

        /** Hides or shows the scriptables, firing <code>scriptables</code>. */
        public void toggleScriptables() {
            shown = shown.isEmpty() ? all : List.of();
            changes.firePropertyChange("scriptables", null, shown);
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            changes.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
            changes.removePropertyChangeListener(listener);
        }
    }

    /** Builds the demo schema: a schema script and a data tree with its own script. */
    public static DFSchema demoSchema(String schemaScript) throws Exception {
        DFSchema schema = new DFSchema("Demo schema");
        new DFScript(schema, "Schema script", schemaScript);
        DFDataTree tree = new DFDataTree(schema, "Compounds");
        new DFScript(tree, "Tree script", "println \"Data tree ${dataTree.name} of ${schema.name}\"\n");
        return schema;
    }

    /** A node of the projects view, with its item's cookie. */
    public static Node node(Object cookie, String name) {
        AbstractNode node = new AbstractNode(Children.LEAF, Lookups.singleton(cookie));
        node.setDisplayName(name);
        return node;
    }

    /** The layer's actions in the folder, for the selected nodes when there are any. */
    public static List<Action> actions(String folder, Node... nodes) {
        List<Lookup> lookups = new ArrayList<>(List.of(Lookups.fixed((Object[]) nodes)));
        for (Node node : nodes) {
            lookups.add(node.getLookup());
        }
        Lookup selection = new ProxyLookup(lookups.toArray(new Lookup[0]));
        List<Action> actions = new ArrayList<>();
        for (Action action : Utilities.actionsForPath(folder)) {
            actions.add(nodes.length == 0 ? action
                    : ((ContextAwareAction) action).createContextAwareInstance(selection));
        }
        return actions;
    }

    private final DFSchema schema;
    private final DemoContext context;
    private final DefaultListModel<Node> nodes = new DefaultListModel<>();
    private final JList<Node> projects = new JList<>(nodes);
    private final JPanel nodeActions = new JPanel(new FlowLayout(FlowLayout.LEFT));

    private IJCExample(String schemaScript) throws Exception {
        schema = demoSchema(schemaScript);
        context = new DemoContext(schema);
    }

    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? Files.readString(Paths.get(args[0]))
                : "println \"Schema ${schema.name} has ${schema.scripts.items.size()} script(s)\"\n";
        IJCExample example = new IJCExample(text);
        SwingUtilities.invokeAndWait(example::show);
    }

    private void show() {
        projects.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> l, Object v, int i, boolean s, boolean f) {
                return super.getListCellRendererComponent(l, ((Node) v).getDisplayName(), i, s, f);
            }
        });
        projects.addListSelectionListener(e -> showNodeActions());
        IJCCoreUtils.projectsView = item -> SwingUtilities.invokeLater(() -> refresh(item));
        refresh(schema);

        JPanel rows = new JPanel();
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        rows.add(nodeActions);
        rows.add(row("Host:",
                button("Rename script", () -> Optional.ofNullable(JOptionPane.showInputDialog("New name", script().getName()))
                        .ifPresent(script()::setName)),
                button("Delete script", () -> script().delete()),
                button("Close schema", schema::delete),
                check("May edit scripts", b -> schema.setScriptEditingAllowed(b)),
                check("Owns scripts", b -> forScripts(s -> s.setMine(b)))));
        List<Component> editor = new ArrayList<>();
        editor.add(button(SystemAction.get(UndoAction.class)));
        editor.add(button(SystemAction.get(RedoAction.class)));
        for (Action zoom : actions("Actions/Edit/")) {
            JButton button = button(zoom);
            TopComponent.getRegistry().addPropertyChangeListener(e -> button.setEnabled(zoom.isEnabled()));
            editor.add(button);
        }
        editor.add(button("Restore editor", this::restoreEditor));
        rows.add(row("Editor:", editor.toArray(new Component[0])));

        ScriptHandlerFactory handlers = Lookup.getDefault().lookup(ScriptHandlerFactory.class);
        JLabel result = new JLabel();
        Supplier<ScriptHandler> handler = () -> handlers.newHandler(
                script().getScriptXml().getContent(), script().getName(), context);
        rows.add(row("Script handler:",
                button("Parse", () -> result.setText(handler.get().parseScript().or("parsed"))),
                button("Validate", () -> result.setText(handler.get().validateScript().or("valid"))),
                button("Run", () -> handler.get().runScript()),
                button("Clear", () -> handler.get().clearScreen()), result));

        ScriptingEventManager events = Lookup.getDefault().lookup(ScriptingEventManagerFactory.class).newManager(
                List.of(new ScriptHook("compound-form", "onOpen = { println \"Opened $source in ${schema.name}\" }\n")),
                "Demo events", context);
        JComboBox<String> fired = new JComboBox<>(new String[] {"Compound form: onOpen", "Compound form: onClose",
            "Structure field: onChange"});
        rows.add(row("Events:", fired, button("Fire event", () -> {
            int i = fired.getSelectedIndex();
            events.fireEvent(context.all.get(i / 2), i == 1 ? "onClose" : i == 0 ? "onOpen" : "onChange");
        }), button("Toggle scriptables", context::toggleScriptables)));

        JPanel top = new JPanel(new BorderLayout());
        top.add(rows, BorderLayout.NORTH);
        top.add(events.getUIRepresentation(), BorderLayout.CENTER);
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, OutputTabs.getTabs());
        right.setDividerLocation(500);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(projects), right);
        main.setDividerLocation(200);
        JLabel status = new JLabel(" ");
        StatusDisplayer.getDefault().addChangeListener(e -> status.setText(StatusDisplayer.getDefault().getStatusText()));

        JFrame frame = new JFrame("IJC example - Groovy scripting module");
        frame.add(main, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1150, 720);
        frame.setVisible(true);
    }

    /** Lists the schema, its data trees and their scripts, selecting the item. */
    private void refresh(Object selected) {
        nodes.clear();
        List<Object> items = new ArrayList<>();
        for (DFDataTree tree : schema.getDataTrees().getItems()) {
            items.add(tree);
            items.addAll(tree.getScripts().getItems());
        }
        items.add(0, schema);
        items.addAll(1, schema.getScripts().getItems());
        for (Object item : items) {
            nodes.addElement(item instanceof DFScript
                    ? node((ScriptCookie) () -> item, "    Script: " + ((DFScript) item).getName())
                    : node((ScriptParentCookie) () -> item, item == schema ? "Schema: " + schema.getName()
                    : "  Data tree: " + ((DFDataTree) item).getName()));
        }
        projects.setSelectedIndex(items.indexOf(selected));
    }

    private void showNodeActions() {
        nodeActions.removeAll();
        nodeActions.add(new JLabel("Node actions:"));
        Node[] selected = projects.getSelectedValuesList().toArray(new Node[0]);
        if (selected.length > 0) {
            actions("Actions/Groovy/", selected).forEach(a -> nodeActions.add(button(a)));
        }
        nodeActions.revalidate();
        nodeActions.repaint();
    }

    /** The selected script, else the schema script. */
    private DFScript script() {
        Node node = projects.getSelectedValue();
        ScriptCookie cookie = node == null ? null : node.getLookup().lookup(ScriptCookie.class);
        return cookie != null ? (DFScript) cookie.getItem() : schema.getScripts().getItems().get(0);
    }

    private void forScripts(Consumer<DFScript> change) {
        schema.getScripts().getItems().forEach(change);
        schema.getDataTrees().getItems().forEach(t -> t.getScripts().getItems().forEach(change));
    }

    /** Writes the active editor out, closes it and reads it back, as a restart does. */
    private void restoreEditor() throws Exception {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        if (tc != null) {
            byte[] bytes = writeOut(tc);
            tc.close();
            readBack(bytes);
        }
    }

    /** Writes the window out, as IJC's window system does on exit. */
    public static byte[] writeOut(TopComponent tc) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(tc);
        return bytes.toByteArray();
    }

    /** Reads a window back and opens it, as IJC's window system does on start. */
    public static TopComponent readBack(byte[] bytes) throws Exception {
        TopComponent tc = (TopComponent) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        tc.open();
        return tc;
    }

    private interface Work {
        void run() throws Exception;
    }

    private JButton button(String text, Work work) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            try {
                work.run();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(button, ex.toString());
            }
            refresh(script());
            showNodeActions();
        });
        return button;
    }

    private static JButton button(Action action) {
        JButton button = new JButton(action);
        Mnemonics.setLocalizedText(button, (String) action.getValue(Action.NAME));
        return button;
    }

    private JCheckBox check(String text, Consumer<Boolean> change) {
        JCheckBox check = new JCheckBox(text, true);
        check.addActionListener(e -> {
            change.accept(check.isSelected());
            showNodeActions();
        });
        return check;
    }

    private static JPanel row(String label, Component... components) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(label));
        for (Component c : components) {
            row.add(c);
        }
        return row;
    }
}
