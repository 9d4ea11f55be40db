/*
 * Creates a new Groovy script under the one selected node that exposes a script parent. It runs
 * the new-item wizard over the parent's script types, and after the wizard's creation task
 * finishes it selects the new script in the projects view and opens it in the Groovy editor. The
 * action is enabled only when the schema of that parent lets the user create or edit scripts.
 */
package com.im.ijc.groovy.editor;

import com.im.commons.progress.Task;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.df.api.ddl.DFScriptParent;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.DFNewType;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.cookie.ScriptParentCookie;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.wizards.newdfitem.NewDFItemWizardIterator;

import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public final class NewGroovyScriptAction extends CookieAction {
    
    protected void performAction(Node[] activatedNodes) {
        // mode() demands exactly one node and cookieClasses() demands a ScriptParentCookie, so
        // index 0 exists and the lookup is expected to find the cookie here.
        ScriptParentCookie scriptParentCookie = activatedNodes[0].getLookup().lookup(ScriptParentCookie.class);
        final DFScriptParent parent=(DFScriptParent) scriptParentCookie.getItem();
        
        List <DFNewType<DFScript>> scriptNewTypes=parent.getScripts().getNewTypes();
        // Picks the new-type with this id to preselect in the wizard, while the wizard still
        // receives the full list of script types.
        DFNewType<DFScript> newScript = DIFUtilities.findAppropriateNewType(scriptNewTypes, false, "IJC_Default_Implementation_v1_Script");
        final NewDFItemWizardIterator wizardIterator=NewDFItemWizardIterator.showWizard(parent, scriptNewTypes, newScript, NewDFItemWizardIterator.WizardType.SCRIPT);
        Task t=wizardIterator.getCreationTask();
        // When the wizard yields no creation task, nothing further happens and no editor is
        // opened.
        if(t!=null) {
            // The callback runs after the creation task, so the new item is read only once it has
            // been created.
            t.thenRun(()->{

                final DFScript script = (DFScript)wizardIterator.getNewItem();
                // Selecting the node and opening the editor are posted to the Swing event thread
                // rather than run inside the task callback.
                SwingUtilities.invokeLater(()->{

                    IJCCoreUtils.selectInProjects(script,true);

                    GroovyEditorTopComponent.getGroovyEditorRegistry().open(script);
                });
            });
        }
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        // The superclass checks the selection against mode() and cookieClasses() before the
        // permission check runs.
        if(!super.enable(activatedNodes)) {
            return false;
        }
        ScriptParentCookie scriptParentCookie = activatedNodes[0].getLookup().lookup(ScriptParentCookie.class);
        if(scriptParentCookie!=null) {
            DFSchema schema=((DFScriptParent) scriptParentCookie.getItem()).getSchema();
            return AccessControls.canCreateOrEditScripts(schema);
        }
        return false;
    }    
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    public String getName() {
        return NbBundle.getMessage(NewGroovyScriptAction.class, "CTL_NewGroovyScriptAction");
    }
    
    protected Class<?>[] cookieClasses() {
        return new Class[] {
                ScriptParentCookie.class
        };
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
