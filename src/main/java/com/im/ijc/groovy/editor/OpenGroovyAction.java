/*
 * Opens each selected script node in the Groovy editor. The action accepts any number of nodes
 * that carry a ScriptCookie, but is enabled only if the user may create or edit scripts in every
 * schema that owns one of those scripts.
 */
package com.im.ijc.groovy.editor;

import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.df.api.friend.security.AccessControls;
import com.im.ijc.core.api.cookie.ScriptCookie;

import java.util.HashSet;
import java.util.Set;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public final class OpenGroovyAction extends CookieAction {
    
    @Override
    protected int mode() {
        return CookieAction.MODE_ANY;
    }
    
    @Override
    protected Class<?>[] cookieClasses() {
        return new Class[]{ScriptCookie.class};
    }
    
    @Override
    protected boolean enable(Node[] activatedNodes) {
        if (!super.enable(activatedNodes)) {
            return false;
        }
        // A set keeps each schema once, so three scripts spread over two schemas cost two
        // permission checks, not three.
        Set<DFSchema> schemas = new HashSet<>();
        for (Node n : activatedNodes) {
            ScriptCookie sc = n.getLookup().lookup(ScriptCookie.class);
            // Nodes without the cookie add no schema here, and performAction skips them too.
            if (sc != null) {
                schemas.add(((DFScript) sc.getItem()).getParent().getSchema());
            }
        }
        for (DFSchema schema : schemas) {
            if (!AccessControls.canCreateOrEditScripts(schema)) {
                return false;
            }
        }
        return true;
    }    
    
    @Override
    protected void performAction(Node[] activatedNodes) {
        for (Node n : activatedNodes) {
            ScriptCookie sc = n.getLookup().lookup(ScriptCookie.class);
            if (sc != null) {
                GroovyEditorTopComponent.getGroovyEditorRegistry().open((DFScript) sc.getItem());
            }
        }
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(OpenGroovyAction.class, "CTL_OpenGroovyAction");
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
