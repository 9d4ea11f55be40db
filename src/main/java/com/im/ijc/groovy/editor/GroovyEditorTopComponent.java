/*
 * Hosts a Groovy script held by a `DFScript` in an editor window, backed by `ConsoleTextEditor`.
 * The registry builds one component per script on the AWT thread. Edits mark the window modified,
 * show its name in bold and put a `SaveCookie` in the lookup. Saving copies the text into a
 * background `Saver`. Property listeners on the script and its schema close or rename the window.
 * `writeExternal` stores four values, and `readExternal` uses them to build an `Initializer` that
 * waits for the schema, then calls `setScript` or `close`. Undo and redo are delegated to the
 * console editor's own actions.
 */
package com.im.ijc.groovy.editor;

import com.google.common.annotations.VisibleForTesting;
import com.im.commons.progress.BackgroundRunner;
import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.UIBackgroundRunnerRW;
import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.df.api.ddl.DFScriptParent;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.CannotEditScriptException;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;
import com.im.ijc.core.api.cookie.ScriptCookie;
import com.im.ijc.core.api.ui.DFItemTCRegistry;
import com.im.ijcs.api.ddl.dto.ScriptXml;

import groovy.console.ui.Console;
import groovy.console.ui.ConsoleTextEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.awt.UndoRedo;
import org.openide.cookies.SaveCookie;
import org.openide.loaders.DataObject;
import org.openide.util.ChangeSupport;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

public final class GroovyEditorTopComponent extends TopComponent {

	
	/**
	 * Provides access to the registry of <code>GroovyEditorTopComponent</code>
	 * instances, keyed by the <code>DFScript</code> they edit.
	 */
	public static synchronized DFItemTCRegistry<DFScript, GroovyEditorTopComponent> 
			getGroovyEditorRegistry() {
		// The registry is created lazily on first use, and `synchronized` makes concurrent first
		// calls share one instance.
		if (registry == null) {
			registry = new DFItemTCRegistry<DFScript, GroovyEditorTopComponent>(
					new DFItemTCRegistry.FactoryCallback<DFScript, GroovyEditorTopComponent>() {
				public BackgroundRunner getViewFactory(
						final DFItemTCRegistry.CreateInfo<	DFScript, GroovyEditorTopComponent> createInfo,
						DFEnvironmentRO env) {
					// Nothing is done in the request-processor phase. The component is constructed
					// in the AWT phase because it creates Swing components.
					return new BackgroundRunner() {
						public void phase1InRequestProcessor() {}
						public void phase2InAWT() {
							DFScript script = createInfo.getItem();
							GroovyEditorTopComponent tc = new GroovyEditorTopComponent(script);
							// Hands the new component back to the registry through `createInfo`,
							// which is how the registry learns which window belongs to the script.
							createInfo.setTopComponent(tc);
						}
					};
				}
			}, "GroovyEditorTopComponent.msg.openingEditor" );
		}
		return registry;
	}
	private static DFItemTCRegistry<DFScript, GroovyEditorTopComponent> registry;
	
	
	/**
	 * Builds an empty window with disabled buttons; `readExternal` later supplies an `Initializer`
	 * that loads the script.
	 */
	public GroovyEditorTopComponent() {
		this(null);
	}
	
	
	public GroovyEditorTopComponent(DFScript script) {
		// Must run before `setScript`, which fills `editorPanel` and enables `runScriptButton`.
		initComponents();
		if (Utilities.isMac()) {
			Color macBgColor = UIManager.getColor("NbExplorerView.background");
			toolbarPanel.setOpaque(true);
			toolbarPanel.setBackground(macBgColor);
		}
		
		setIcon(ImageUtilities.loadImage("com/im/df/resources/dfitems/script.png"));
		// With a null script the window stays empty, and both buttons remain disabled as
		// `initComponents` left them.
		if (script != null) {
			setScript(script);
		}
		// The lookup is backed by `instanceContent`, so cookies added or removed later (script,
		// zoom, save) become visible or vanish for context actions.
		associateLookup(new AbstractLookup(instanceContent));
	}

	
	/**
	 * @return Current content of the Groovy script editor, or
	 * <code>null</code> if no script is loaded
	 */
	public String getContent() {
		return editor != null ? editor.getTextEditor().getText() : null;
	}

	
	@Override
	public int getPersistenceType() {
		// The window system does not store this component between sessions.
		return TopComponent.PERSISTENCE_NEVER;
	}

	
	@Override
	protected String preferredID() {
		return PREFERRED_ID;
	}

	
	/**
	 * Unregisters this <code>TopComponent</code> and resets data members.
	 */
	@Override
	protected void componentClosed() {
		// Undoes what `setScript` registered: both property listeners and the registry entry keyed
		// by the script.
		if (script != null) {
			script.getParent().getSchema().removePropertyChangeListener(tracker);
			script.removePropertyChangeListener(tracker);
			getGroovyEditorRegistry().unregisterTC(script, this);
		}
		else if (initializer != null) {
			getGroovyEditorRegistry().unregisterTC(
					initializer.getScriptId(), initializer.getDataObject(), this);
		}
		
		// Clears every cookie at once (script, zoom and any pending save).
		instanceContent.setPairs(Collections.emptySet());
		editorPanel.removeAll();
		
		// With `canScript` false, a later `canClose` returns true without prompting.
		script = null;
		canScript = false;
	}
	
	
	/**
	 * Determines if the current component can be closed.
	 * @return <code>true</code> if it is safe to close the component.
	 */
	@Override
	public boolean canClose() {
		// Users without script rights are never prompted, since they cannot have saved anyway.
		// `canScript` is only true while `script` is set, so the dereferences below are non-null.
		if (! canScript) {
			return true;
		}
		// If schema has been marked as invalid, just allow script to close
		if (! modified || !script.isValid() || !script.getParent().getSchema().isValid()) {
			return true;
		}
		// Three-way prompt: Yes saves then closes, No discards and closes, Cancel keeps the window
		// open.
		NotifyDescriptor nd = new NotifyDescriptor.Confirmation(
				NbBundle.getMessage(GroovyEditorTopComponent.class, "MSG_script_modified", script.getName()),
				NotifyDescriptor.YES_NO_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
		Object response = DialogDisplayer.getDefault().notify(nd);
		if (response == NotifyDescriptor.YES_OPTION) {
			try {
				// The save only starts a background `Saver`, so the window closes before the write
				// finishes. A logged `IOException` still lets it close.
				saveCookie.save();
			}
			catch (IOException ioe) {
				LOG.log(Level.WARNING, null, ioe);
			}
			return true;
		}
		if (response == NotifyDescriptor.NO_OPTION) {
			return true;
		}
		// Reached on Cancel or when the dialog is dismissed without an answer.
		return false;
	}

	
	/**
	 * @return This component's approach to undo/redo actions.
	 */
	@Override
	public UndoRedo getUndoRedo() {
		return undoRedo;
	}

// 	-------------------------------------------------------------------------
//	Data members
	
	private static final Logger LOG = Logger.getLogger(GroovyEditorTopComponent.class.getName());

	private static final String PREFERRED_ID = "GroovyEditorTopComponent";	// preferred ID (from name of this class)
	private final InstanceContent instanceContent = new InstanceContent();	// content available in Lookup

	private DFScript script;										// the currently loaded script
	private ConsoleTextEditor editor;								// Groovy editor for this component

	/**
	 * Set only on the `readExternal` path. `componentClosed` and `writeExternal` use it while
	 * `script` is still null.
	 */
	private Initializer initializer;					// used to update this component once the schema is available
	
	/**
	 * Set by any insert or removal in the document and cleared by a save. It drives the bold title
	 * and the close prompt.
	 */
	private boolean modified = false;						// variable tracking whether or not the script has been modified
	/**
	 * Computed from the schema's access controls in `setScript`. It gates the save button, the
	 * save action and the close prompt.
	 */
	private boolean canScript = false;						// tracks whether user can edit script
	
	
	private final GroovyUndoRedo undoRedo = new GroovyUndoRedo();
	
	//=========================================================================
	/**
	 * Zooming support for the Groovy editor.
	 */
	private final Zoomable zoomable = new Zoomable() {
		public void zoomIn() {
			changeFont(2);
		}
		public void zoomOut() {
			changeFont(-2);
		}
		// Each zoom step changes the size by 2 points within 10..20. For example, 12 grows to 14,
		// and 19 zooming in gives 21, which is clamped to 20.
		private void changeFont(int step) {
			if (editor != null) {
				Font f = editor.getTextEditor().getFont();
				Number sizeAttr = (Number)f.getAttributes().get(TextAttribute.SIZE);
				// A font without an explicit `SIZE` attribute is treated as 12 points.
				int size = sizeAttr == null ? 12 : sizeAttr.intValue();
				size += step;
				size = Math.max(10, size);
				size = Math.min(size, 20);
				// The chosen size is written to the `Console` package's preferences under
				// `fontSize`; `setScript` removes that key before building a new editor.
				Preferences.userNodeForPackage(Console.class).putInt("fontSize", size);
				editor.getTextEditor().setFont(
						f.deriveFont(Collections.singletonMap(TextAttribute.SIZE, size)));
			}
		}
	};
	
	
	//=========================================================================
	/**
	 * Provides context with a pointer to the current script.
	 */
	private final ScriptCookie scriptCookie = new ScriptCookie() {
		public DFScript getItem() {
			// Returns null after the window has been closed.
			return script;
		}
	};
	
	
	//=========================================================================
	/**
	 * Provides method for saving script state.
	 */
	private final SaveCookie saveCookie = new SaveCookie() {
		public void save() {
			// We don't want multiple saves for a single edit
			instanceContent.remove(this);
			
			saveButton.setEnabled(false);
			modified = false;
			
			updateName();
			
			// The text is captured here on the calling thread, then written by `Saver` in the
			// background. The flags and title are reset first, so they do not wait for the write.
			Saver s = new Saver(script, editor.getTextEditor().getText());
			s.start();
		}
	};
	
	
	//=========================================================================
	/**
	 * Provides document listener that enables user to save changes to script
	 * state.
	 */
	private final DocumentListener documentTracker = new DocumentListener() {
		public void changedUpdate(DocumentEvent e) {
			// Nothing to do
		}
		// Inserts and removals are handled identically.
		public void insertUpdate(DocumentEvent e) {
			removeUpdate(e);
		}
		public void removeUpdate(DocumentEvent e) {
			// Every content change re-offers the save cookie. The button is enabled only for users
			// who may edit scripts.
			instanceContent.add(saveCookie);
			saveButton.setEnabled(canScript);
			modified = true;
			updateName();
			
			// Lets undo/redo listeners re-query `canUndo` and `canRedo` after the change.
			undoRedo.notifyListeners(e);
		}
	};
	
	
	//=========================================================================
	/**
	 * Tracks property changes and updates configuration data members
	 * appropriately.
	 */
	private final PropertyChangeListener tracker = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			final String propName = evt.getPropertyName();
			
			// A null property name means several properties changed, so validity is rechecked. The
			// close is deferred with `invokeLater` because the event may arrive off the AWT
			// thread.
			if (propName == null || "valid".equals(propName)) {
				// Close this component if it no longer points to a valid script
				if (script != null) {
					if (!script.getParent().getSchema().isValid() ||
							!script.isValid()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								close();
							}
						});
					}
				}
			}
			
			else if ("name".equals(propName)) {
				// The rename is applied on the AWT thread. `script` is rechecked there because the
				// window may have closed before the runnable ran.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (script != null) {
							setName(script.getName());
							setToolTipText(script.getName());
							updateName();
						}
					}
				});
			}
		}
	};
	
	
	
	//	-------------------------------------------------------------------------
	
	private void setScript(DFScript script) {
		assert(script != null);
		
		setName(script.getName());
		setToolTipText(script.getName());
		
		// Rights are taken from the script's schema and must be known before the editor's
		// editability and the save button are decided.
		canScript = AccessControls.canCreateOrEditScripts(script.getParent().getSchema());
		this.script = script;
		// Listens to both schema and script so that either becoming invalid closes the window.
		// `componentClosed` removes both listeners.
		this.script.getParent().getSchema().addPropertyChangeListener(tracker);
		this.script.addPropertyChangeListener(tracker);
		instanceContent.add(scriptCookie);
		instanceContent.add(zoomable);
			
		// Clears any zoom size stored by `changeFont` before a new console editor is created.
		Preferences.userNodeForPackage(Console.class).remove("fontSize");
		
		editor = new ConsoleTextEditor();
		// The text is loaded before `documentTracker` is attached, so loading the script does not
		// mark the window modified.
		editor.getTextEditor().setText(script.getScriptXml().getContent());
		editor.getTextEditor().setCaretPosition(0);
		
		Document editorDocument = editor.getTextEditor().getDocument();
		// The document holds the tracker only weakly, so the document does not keep this listener
		// reachable.
		editorDocument.addDocumentListener(
				WeakListeners.document(documentTracker, editorDocument));
		
		// The text is editable only when the user has script rights and `DIFUtilities.amIOwner`
		// holds for the script.
		editor.setEditable(canScript && DIFUtilities.amIOwner(script));

		// Replaces the loading label placed by `setInitializer`, if any.
		editorPanel.removeAll();
		editorPanel.add(editor);
		
		// Reads the editor's private undo manager by reflection and discards its edits, so undo
		// cannot revert the initial load to an empty document. Any failure is logged at `INFO` and
		// ignored.
		try {
			UndoManager undoManager = 
				(UndoManager)getField("undoManager", ConsoleTextEditor.class, editor);
			undoManager.discardAllEdits();
		}
		catch (Exception e) {
			LOG.log(Level.INFO, null, e);
		}
		
		runScriptButton.setEnabled(true);
		
		requestFocusInEditor();
	}
	
	
	@VisibleForTesting
	void requestFocusInEditor() {
		// Focus is requested later on the AWT queue, after the editor has been added to the panel.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.getTextEditor().requestFocusInWindow();
			}
		});
	}
	
	
	/**
	 * Configures this TopComponent with a bare-bones UI component that
	 * provides the name of the script being loaded.
	 */
	private void setInitializer(Initializer initializer) {
		// Shows a centered loading label and disables both buttons until `Initializer.run` calls
		// `setScript` or closes the window.
		assert(initializer != null);
		
		setName(initializer.getScriptName());
		setToolTipText(initializer.getScriptName());

		this.initializer = initializer;
		
		JLabel label = new JLabel(NbBundle.getMessage(GroovyEditorTopComponent.class, "MSG_loading_schema"));
		label.setHorizontalAlignment(JLabel.CENTER);
		editorPanel.removeAll();
		editorPanel.setLayout(new BorderLayout());
		editorPanel.add(label, BorderLayout.CENTER);
		
		runScriptButton.setEnabled(false);
		saveButton.setEnabled(false);
	}
	
	
	/**
	 * Shows the name of the TopComponent in bold if it has been modified.
	 */
	private void updateName() {
		// The name is wrapped in bold HTML only while unsaved changes exist; null restores the
		// plain name.
		if (modified) {
			setHtmlDisplayName("<html><b>" +  getName() + "</b>");
		}
		else {
			setHtmlDisplayName(null);
		}
	}
	

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		// After the superclass data, four objects follow in a fixed order: data object, data tree
		// parent id, script id and script name. `readExternal` reads them in the same order.
		super.writeExternal(objectOutput);

		if (script != null) {
			// Create something we can use in readExternal
			DFScriptParent parent = script.getParent();
			SchemaProviderCookie scp = 
				(SchemaProviderCookie) DIFUtilities.findCapability(parent.getSchema(), SchemaProviderCookie.class);

			objectOutput.writeObject(scp.getDataObject());
			// The parent id is written only for scripts under a `DFDataTree`. Null means the
			// script belongs directly to the schema, and `Initializer.schemaReady` searches there.
			objectOutput.writeObject((parent instanceof DFDataTree) ? ((DFDataTree) parent).getId() : null);
			objectOutput.writeObject(script.getId());
			objectOutput.writeObject(script.getName());
		}
		else if (initializer != null) {
			objectOutput.writeObject(initializer.getDataObject());
			objectOutput.writeObject(initializer.getDataTreeParentId());
			objectOutput.writeObject(initializer.getScriptId());
			objectOutput.writeObject(initializer.getScriptName());		}
		else {
			// Four nulls keep the stream shape, and `readExternal` then closes the window.
			objectOutput.writeObject(null);
			objectOutput.writeObject(null);
			objectOutput.writeObject(null);
			objectOutput.writeObject(null);
		}
	}

	@Override
	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
		super.readExternal(objectInput);
		
		DataObject dataObject;
		String dataTreeParentId, scriptId, scriptName;

		// Any read or cast failure is logged and turns all four values into null, which leads to
		// `close()` below.
		try {
			dataObject = (DataObject) objectInput.readObject();
			dataTreeParentId = (String) objectInput.readObject();
			scriptId = (String) objectInput.readObject();
			scriptName = (String) objectInput.readObject();
		}
		catch (Exception e) {
			LOG.log(Level.INFO, null, e);
			dataObject = null;
			dataTreeParentId = null;
			scriptId = null;
			scriptName = null;
		}
			
		// Only the data object and script id are required; the name and parent id may be null.
		if (dataObject != null && scriptId != null) {
			Initializer i = new Initializer(dataObject, dataTreeParentId, scriptId, scriptName, this);
			setInitializer(i);
			
			SchemaProviderCookie spc = 
				dataObject.getLookup().lookup(SchemaProviderCookie.class);
			// `Initializer.schemaReady` runs once the provider's schema is ready, then hops to the
			// AWT thread to load or close.
			DIFUtilities.registerWhenSchemaReady(spc.getSchemaProvider(false), i);
			
			// Registers under the id and data object because no `DFScript` exists yet;
			// `componentClosed` unregisters with the same key.
			getGroovyEditorRegistry().registerTC(scriptId, spc.getDataObject(), this);
		} 
		else {
			close();
		}
	}
	
	
	//=========================================================================
	

	private void initComponents() {//GEN-BEGIN:initComponents
        toolbarPanel = new JPanel();
        runScriptButton = new JButton();
        editorPanel = new JPanel();
        saveButton = new JButton();

        runScriptButton.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/groovy/resources/runSingle.png"))); // NOI18N
        Mnemonics.setLocalizedText(runScriptButton, NbBundle.getMessage(GroovyEditorTopComponent.class, "GroovyEditorTopComponent.runScriptButton.text")); // NOI18N
        runScriptButton.setToolTipText(NbBundle.getMessage(GroovyEditorTopComponent.class, "GroovyEditorTopComponent.runScriptButton.tooltip")); // NOI18N
        // Disabled until `setScript`; `saveButton` below is likewise disabled until a document
        // change enables it.
        runScriptButton.setEnabled(false);
        runScriptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runScriptButtonActionPerformed(evt);
            }
        });

        editorPanel.setOpaque(false);
        editorPanel.setLayout(new BorderLayout());

        saveButton.setIcon(new ImageIcon(getClass().getResource("/com/im/ijc/groovy/resources/save.png"))); // NOI18N
        Mnemonics.setLocalizedText(saveButton, NbBundle.getMessage(GroovyEditorTopComponent.class, "GroovyEditorTopComponent.saveButton.text")); // NOI18N
        saveButton.setToolTipText(NbBundle.getMessage(GroovyEditorTopComponent.class, "GroovyEditorTopComponent.saveButton.tooltip")); // NOI18N
        saveButton.setEnabled(false);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // The toolbar panel holds the two buttons in one row above `editorPanel`, which takes all
        // remaining space.
        GroupLayout toolbarPanelLayout = new GroupLayout(toolbarPanel);
        toolbarPanel.setLayout(toolbarPanelLayout);
        toolbarPanelLayout.setHorizontalGroup(
            toolbarPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(toolbarPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(runScriptButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(saveButton)
                .addContainerGap(204, Short.MAX_VALUE))
            .addComponent(editorPanel, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
        );
        toolbarPanelLayout.setVerticalGroup(
            toolbarPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(toolbarPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(toolbarPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(runScriptButton)
                    .addComponent(saveButton))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(editorPanel, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE))
        );

        // The toolbar panel fills the whole component in both directions.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(toolbarPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(toolbarPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }//GEN-END:initComponents

    private void runScriptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runScriptButtonActionPerformed
        // Runs the current editor text, including unsaved changes, together with the loaded script
        // object.
        RunGroovyAction.runScript(script, editor.getTextEditor().getText());
    }//GEN-LAST:event_runScriptButtonActionPerformed

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        // `saveButton` is enabled only when `canScript` is true, so this check guards calls made
        // without that enabled state.
        if (! canScript) {
            throw new CannotEditScriptException();
        }
       
        try {
            saveCookie.save();
        }
        catch (IOException ioe) {
            LOG.log(Level.WARNING, null, ioe);
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    
    /**
     * Reads the value of the (possibly private) field <code>name</code> of
     * the given class from the given instance.
     */
    private static <T> Object getField(String name, Class<T> clazz, T instance) throws Exception {
    	// Retrieve the private field
    	Field f = clazz.getDeclaredField(name);
    	// `setAccessible` allows reading a private field. A missing field or denied access throws
    	// to the caller, which `setScript` logs.
    	f.setAccessible(true);
    	return f.get(instance);
    }
    
	
    //=========================================================================
    /**
     * Used to: a) retrieve the DFScript object using ids obtained from <code>
     * DataObject</code> and <code>DFSchemaProvider</code>; and b) after getting
     * the <code>DFScript</code> object, call setScript()/close() on the current
     * instance of <code>GroovyEditorTopComponent</code>.
     */
    private static final class Initializer 
    		extends DIFUtilities.SchemaReadyRunnable 
    		implements Runnable {
    	private final DataObject dataObject;
    	private final String dataTreeParentId;
    	private final String scriptId;
    	private final String scriptName;
    	private final GroovyEditorTopComponent editorTc;
    	
		private Initializer(
				DataObject dataObject, 
				String dataTreeParentID, 
				String scriptID,
				String scriptName,
				GroovyEditorTopComponent editor) {
			this.dataObject = dataObject;
			this.dataTreeParentId = dataTreeParentID;
			this.scriptId = scriptID;
			this.scriptName = scriptName;
			this.editorTc = editor;
		}
		

		public DataObject getDataObject() {
			return dataObject;
		}
		
		public String getDataTreeParentId() {
			return dataTreeParentId;
		}
		
		public String getScriptId() {
			return scriptId;
		}
		
		public String getScriptName() {
			return scriptName;
		}


		@Override
		public void schemaReady(DFSchemaProvider schemaProvider, DFSchema schema) {
			// With a parent id the script is searched inside that data tree. A missing tree or
			// script leaves `script` null, and the window then closes.
			if (dataTreeParentId != null) {
				DFDataTree dataTree = 
					schema.getDataTrees().findItemById(dataTreeParentId);
				script = (dataTree == null) ? null :
						dataTree.getScripts().findItemById(scriptId);
			}
			else {
				script = schema.getScripts().findItemById(scriptId);
			}

			// The lookup may run off the AWT thread, so applying the result is posted to the AWT
			// queue as this runnable.
			SwingUtilities.invokeLater(this);
		}


		@Override
		public void run() {
			if (script == null) {
				// The script no longer exists in the schema, so the restored window is closed
				// instead of shown empty.
				editorTc.close();
			}
			else {
				editorTc.setScript(script);
				// The reference is cleared after handing it over; the component now holds the
				// script itself.
				script = null;
			}
		}
		
		/**
		 * Written in `schemaReady` and read in `run`, linking the two phases.
		 */
		private DFScript script = null;
    }
	
    //=========================================================================
    /**
     * Saves the text of the Groovy script to the underlying <code>DFScript</code>
     * object.
     */
    private static final class Saver extends UIBackgroundRunnerRW {

    	private final DFScript script;
    	private final String content;
    	
		private Saver(final DFScript script, String content) {
			// The script's lockable and a message naming the script go to the background runner.
			super(DIFUtilities.getLockable(script), 
					NbBundle.getMessage(Saver.class, "MSG_SaveScriptState", script.getName()), 
					false);
			this.script = script;
			this.content = content;
		}


		@Override
		public void phase1InRequestProcessor() {
			LOG.log(Level.FINEST, "Saving state: {0}", script.getName());
			
			// Keeps the script's existing MIME type and replaces only the content, using the
			// runner's environment for the write.
			script.setScriptXml(
					new ScriptXml(script.getScriptXml().getMimeType(), content),
					getEnvironment());
		}
    	
    }

    
    //=========================================================================
    /**
     * Provides undo/redo support for the script editor.
     */
    private final class GroovyUndoRedo implements UndoRedo {
    	
    	private final ChangeSupport cs = new ChangeSupport(this);
    	/**
    	 * `volatile` because it is written from document events and read by undo/redo listeners.
    	 */
    	private volatile boolean isEditorEvent = false;
    	
    	private void notifyListeners(DocumentEvent e) {
    		// Records whether the latest change came from typing rather than from undo or redo;
    		// `undo` and `redo` pass null, which counts as not typing.
    		isEditorEvent = isEditorEvent(e);
    		cs.fireChange();
    	}
    	
    	private boolean isEditorEvent(DocumentEvent e) {
    		if (e == null) {
        		return false;
    		}
    		
    		// Events whose class simple name is `UndoRedoDocumentEvent` are treated as produced by
    		// undo or redo.
    		return !e.getClass().getSimpleName().equals("UndoRedoDocumentEvent");
    	}
    	
		@Override
		public boolean canUndo() {
			if (editor == null) {
				return false;
			}
			
			// After a typed change, undo is reported available at once without consulting the
			// editor's undo action.
			if (isEditorEvent) {
				return true;	// content was changed by an edit, not by undo/redo
			}
			else {
				return editor.getUndoAction().isEnabled();	// ask the editor's undo action
			}
		}

		@Override
		public boolean canRedo() {
			return editor == null ? false : editor.getRedoAction().isEnabled();
		}

		@Override
		public void undo() throws CannotUndoException {
			if (editor != null) {
				// Fires the editor's own undo action with a synthetic event. The null notification
				// then makes `canUndo` consult that action's enabled state.
				editor.getUndoAction().actionPerformed(
						new ActionEvent(editor, 0, ""));
				notifyListeners(null);
			}
		}

		@Override
		public void redo() throws CannotRedoException {
			if (editor != null) {
				// Mirrors `undo`: fires the editor's redo action, then notifies with null so later
				// checks consult the editor's actions.
				editor.getRedoAction().actionPerformed(
						new ActionEvent(editor, 0, ""));
				notifyListeners(null);
			}
		}

		@Override
		public void addChangeListener(ChangeListener l) {
			cs.addChangeListener(l);
		}

		@Override
		public void removeChangeListener(ChangeListener l) {
			cs.removeChangeListener(l);
		}

		@Override
		public String getUndoPresentationName() {
			// Uses the editor action's `NAME` value, or an empty string before a script is loaded.
			return editor == null ? "" : (String)editor.getUndoAction().getValue(Action.NAME);
		}

		@Override
		public String getRedoPresentationName() {
			return editor == null ? "" : (String)editor.getRedoAction().getValue(Action.NAME);
		}
    }
    
	
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel editorPanel;
    private JButton runScriptButton;
    private JButton saveButton;
    private JPanel toolbarPanel;
    // End of variables declaration//GEN-END:variables
}
