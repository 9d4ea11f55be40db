/* Stand-in for IJC's data model: a schema, its scripts and data trees, and the data object of its project file. */
package com.im.df.api.ddl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.openide.filesystems.FileUtil;

public class DFSchema extends DFItem implements DFScriptParent {

    private final DFContainer<DFScript> scripts = new DFContainer<>(List.of(DFScript.newType(this)));
    private final DFContainer<DFDataTree> dataTrees = new DFContainer<>(Collections.emptyList());
    private final SchemaDataObject dataObject;
    private volatile boolean scriptEditingAllowed = true;

    public DFSchema(String name) throws IOException {
        super(name);
        dataObject = SchemaDataObject.create(
                FileUtil.createData(FileUtil.getConfigRoot(), "Schemas/" + getId() + ".ijs"), this); //NOI18N
    }

    public DFSchema getSchema() {
        return this;
    }

    public DFContainer<DFScript> getScripts() {
        return scripts;
    }

    public DFContainer<DFDataTree> getDataTrees() {
        return dataTrees;
    }

    /** Access right the host sets for the current user. */
    public boolean isScriptEditingAllowed() {
        return scriptEditingAllowed;
    }

    public void setScriptEditingAllowed(boolean allowed) {
        scriptEditingAllowed = allowed;
    }

    public SchemaDataObject getDataObject() {
        return dataObject;
    }
}
