/* Stand-in for IJC's data model: a script kept in a schema or data tree. */
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.CannotEditScriptException;
import com.im.df.api.support.DFNewType;
import com.im.ijcs.api.ddl.dto.ScriptXml;

public class DFScript extends DFItem {

    public static final String MIME_TYPE = "text/x-groovy"; //NOI18N

    private final DFScriptParent parent;
    private volatile ScriptXml scriptXml;
    private volatile boolean mine = true;

    /** Creates the script in the parent. */
    public DFScript(DFScriptParent parent, String name, String content) {
        super(name);
        this.parent = parent;
        this.scriptXml = new ScriptXml(MIME_TYPE, content);
        parent.getScripts().getItems().add(this);
    }

    /** The type with which the new-item wizard creates scripts in the parent. */
    public static DFNewType<DFScript> newType(DFScriptParent parent) {
        return new DFNewType<>("IJC_Default_Implementation_v1_Script", name -> new DFScript(parent, name, "")); //NOI18N
    }

    public DFScriptParent getParent() {
        return parent;
    }

    public ScriptXml getScriptXml() {
        return scriptXml;
    }

    public void setScriptXml(ScriptXml scriptXml, DFEnvironmentRO env) {
        if (!AccessControls.canCreateOrEditScripts(parent.getSchema())) {
            throw new CannotEditScriptException();
        }
        this.scriptXml = scriptXml;
    }

    /** Ownership the host sets: whether the current user owns the script. */
    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    @Override
    public void delete() {
        parent.getScripts().getItems().remove(this);
        super.delete();
    }
}
