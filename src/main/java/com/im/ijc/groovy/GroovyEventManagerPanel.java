/*
 * Builds a Swing panel where the user picks a scriptable and one of its events, then edits that
 * scriptable's Groovy script in an embedded console editor. Each edit is passed to the owning
 * manager under the selected scriptable's ID. Selecting a scriptable loads its stored script, or
 * its template when none is stored. Selecting an event moves the caret to that event name. Both
 * combo boxes are rebuilt whenever the provider reports a "scriptables" property change. With a
 * null or empty provider, a placeholder entry is shown and the controls are disabled.
 */
package com.im.ijc.groovy;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.im.commons.ui.UIUtilities;
import com.im.commons.ui.beans.DocumentAdapter;
import com.im.ijc.groovy.ui.GroovyEditorFactory;
import com.im.ijc.scripting.api.Scriptable;
import com.im.ijc.scripting.api.ScriptablesProvider;

import groovy.console.ui.ConsoleTextEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

/**
 * Panel with a scriptable and an event selector above a Groovy editor
 * showing the script of the selected scriptable.
 */
final class GroovyEventManagerPanel extends JPanel {

    /**
     * Supplies the scriptables provider and stored scripts, and receives every script edit.
     */
    private final GroovyEventManagerUI manager;
    /**
     * Text pane of the embedded console editor; its content is the script of the selected
     * scriptable.
     */
    private final JTextPane groovyEditor;
    /**
     * Placeholder shown in the scriptable combo box when no scriptables are
     * available. Only its display name may be used.
     */
    private static final Scriptable FAKE_EMPTY_SCRIPTABLE = new Scriptable() {

        @Override
        public String getDisplayName() {
            return "<no scriptables available>"; //NOI18N
        }

        // Throws, so code that reads the placeholder's ID must first check hasScriptables() or
        // compare against this instance.
        @Override
        public String getID() {
            throw unsupported();
        }

        @Override
        public Iterable<String> getSupportedEvents() {
            throw unsupported();
        }

        @Override
        public String getTemplate() {
            throw unsupported();
        }

        public Map<String, ?> collectPropertiesFor(final String eventType) {
            throw unsupported();
        }

        // Returns rather than throws, so callers can write "throw unsupported()" and the compiler
        // still sees each method as ending in a throw.
        private UnsupportedOperationException unsupported() {
            return new UnsupportedOperationException("should not be called");
        }
    };
    /**
     * Uses BorderLayout; the constructor adds the console editor here.
     */
    private JPanel editorContainer;
    private JComboBox eventCombo;
    private JLabel eventLbl;
    private JComboBox scriptableCombo;
    private JLabel scriptableLbl;
    /** Held here, as the provider only holds it weakly. */
    private PropertyChangeListener scriptablesListener;

    /**
     * initComponents() must run first because the editor listener and the repopulation use the
     * combo boxes. Listeners are attached only after the first population, so that population's
     * selection changes are not sent to them.
     */
    GroovyEventManagerPanel(final GroovyEventManagerUI manager) {
        this.manager = manager;
        initComponents();
        final ConsoleTextEditor groovyConsole =
                GroovyEditorFactory.newConsoleTextEditor();
        groovyEditor = groovyConsole.getTextEditor();
        groovyEditor.getDocument().addDocumentListener(
                new DocumentAdapter() {

                    public void change(final DocumentEvent e) {
                        // Keeps the placeholder's throwing getID() from being reached when there
                        // are no scriptables.
                        if (hasScriptables()) {
                            manager.scriptChanged(
                                    getSelectedScriptable().getID(),
                                    groovyEditor.getText());
                        }
                    }
                });
        editorContainer.add(groovyConsole);
        scriptableCombo.setRenderer(new ScriptableCellRenderer());
        repopulateComboboxes();
        initListeners();
    }

    /**
     * Runs when the panel is added to a displayable hierarchy. Selecting the provider's preferred
     * scriptable here reaches the item listener, which loads that scriptable's events and script.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        final Scriptable preferred =
                getScriptableProvider().getPreferredScriptable();
        if (preferred != null) {
            scriptableCombo.setSelectedItem(preferred);
        }
    }

    private void initListeners() {
        scriptablesListener =
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals(
                                "scriptables")) { //NOI18N
                            repopulateComboboxes();
                        }
                    }
                };
        // The weak wrapper stops the provider from keeping the panel reachable; the strong
        // reference in scriptablesListener keeps the listener alive as long as the panel.
        getScriptableProvider().addPropertyChangeListener(WeakListeners.propertyChange(
                scriptablesListener, getScriptableProvider()));
        scriptableCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // JComboBox also fires DESELECTED for the previous item; handling only SELECTED
                // loads once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    showEventHooksForScriptable((Scriptable) e.getItem());
                }
            }
        });
        eventCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    showEventHook((String) e.getItem());
                }
            }
        });
    }

    /**
     * Rebuilds both combo boxes from the provider and enables the editor and combos exactly when
     * scriptables exist. Otherwise the placeholder and a localized "none" event fill the boxes.
     * The scriptables are sorted into a TreeSet with the manager's comparator, which also drops
     * any two the comparator judges equal.
     */
    private void repopulateComboboxes() {
        eventCombo.removeAllItems();
        scriptableCombo.removeAllItems();
        UIUtilities.setEnabled(
                hasScriptables(), new JComponent[]{groovyEditor, scriptableCombo, eventCombo});
        if (!hasScriptables()) {
            scriptableCombo.addItem(FAKE_EMPTY_SCRIPTABLE);
            eventCombo.addItem(
                    NbBundle.getMessage(GroovyEventManagerPanel.class,
                    "GroovyEventManagerPanel.event.none")); //NOI18N
            // Not reported to the manager, because the document listener's hasScriptables() check
            // is false at this point.
            groovyEditor.setText(""); //NOI18N
            return;
        }
        final Set<Scriptable> sorted = Sets.newTreeSet(
                GroovyEventManager.SCRIPTABLE_COMPARATOR);
        Iterables.addAll(sorted, getScriptableProvider().getScriptables());
        for (final Scriptable scriptable : sorted) {
            scriptableCombo.addItem(scriptable);
        }
        // Called directly because the first added item becomes selected while, during
        // construction, no item listener is attached yet.
        showEventHooksForScriptable(getSelectedScriptable());
    }

    /**
     * Refills the event combo with the scriptable's supported events and loads its script: the
     * manager's stored script, or the template when that is null or empty (e.g. a stored "" yields
     * the template). For null or the placeholder, only the event combo is cleared and the editor
     * text stays unchanged.
     */
    private void showEventHooksForScriptable(final Scriptable scriptable) {
        eventCombo.removeAllItems();
        if (scriptable != null
                && scriptable != FAKE_EMPTY_SCRIPTABLE) {
            for (final String event : scriptable.getSupportedEvents()) {
                eventCombo.addItem(event);
            }

            String script = manager.getScript(scriptable.getID());
            if (Strings.isNullOrEmpty(script)) {
                script = scriptable.getTemplate();
            }
            groovyEditor.setText(script);
        }
        // After removeAllItems() with no events added, the selection is null and showEventHook()
        // does nothing.
        showEventHook((String) eventCombo.getSelectedItem());
    }

    /**
     * Plain substring search over the whole script, so the first occurrence anywhere counts; for
     * event "open" in "reopen(); open()" the caret goes to index 2. Focus is requested even when
     * the name is not found.
     */
    private void showEventHook(final String eventHookName) {
        if (eventHookName != null) {
            final String s = groovyEditor.getText();
            final int idx = s.indexOf(eventHookName);
            if (idx != -1) {
                groovyEditor.setCaretPosition(idx);
            }
            groovyEditor.requestFocusInWindow();
        }
    }

    /**
     * Gives the placeholder when no scriptables exist, and null while the combo is empty during a
     * rebuild.
     */
    private Scriptable getSelectedScriptable() {
        return (Scriptable) scriptableCombo.getSelectedItem();
    }

    /**
     * True only when a provider exists and yields at least one scriptable; asked anew on each
     * call, so it follows the provider's current content.
     */
    private boolean hasScriptables() {
        final ScriptablesProvider provider = getScriptableProvider();
        return provider != null
                && !Iterables.isEmpty(provider.getScriptables());
    }

    /**
     * Puts both label/combo pairs on one baseline-aligned row above the editor container, which
     * takes the remaining width and height (preferred height 386). A trailing stretchable gap,
     * preferred 567 pixels, keeps the combos at their preferred widths on the left.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        scriptableLbl = new JLabel();
        scriptableCombo = new JComboBox();
        eventLbl = new JLabel();
        eventCombo = new JComboBox();
        editorContainer = new JPanel();

        // Mnemonics.setLocalizedText treats an ampersand in the bundle text as the mnemonic marker
        // and removes it from the shown label.
        Mnemonics.setLocalizedText(scriptableLbl, NbBundle.getMessage(GroovyEventManagerPanel.class, "GroovyEventManagerPanel.scriptableLbl.text")); // NOI18N

        Mnemonics.setLocalizedText(eventLbl, NbBundle.getMessage(GroovyEventManagerPanel.class, "GroovyEventManagerPanel.eventLbl.text")); // NOI18N

        editorContainer.setLayout(new BorderLayout());

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addGroup(
                                        layout
                                                .createParallelGroup(
                                                GroupLayout.Alignment.LEADING)
                                                .addComponent(editorContainer,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                                .addGroup(
                                        layout
                                                .createSequentialGroup()
                                                .addComponent(scriptableLbl)
                                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(scriptableCombo,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(eventLbl)
                                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(eventCombo,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 567, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addGroup(
                                        layout
                                                .createParallelGroup(
                                                GroupLayout.Alignment.BASELINE)
                                                .addComponent(scriptableLbl)
                                                .addComponent(scriptableCombo,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(eventLbl)
                                                .addComponent(eventCombo,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(editorContainer,
                                GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
                                                .addContainerGap())
        );
    }

    /**
     * Not cached; each call asks the manager. The result may be null, which hasScriptables()
     * allows for.
     */
    private ScriptablesProvider getScriptableProvider() {
        return manager.getScriptableProvider();
    }

    /**
     * Shows a scriptable by its display name rather than toString(); other values, such as null,
     * keep the default rendering.
     */
    private static final class ScriptableCellRenderer extends
            DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(final JList list,
                final Object value,
                final int index,
                final boolean isSelected,
                final boolean cellHasFocus) {
            final JLabel renderer = (JLabel) super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);
            if (value instanceof Scriptable) {
                renderer.setText(((Scriptable) value).getDisplayName());
            }
            return renderer;
        }
    }
}
