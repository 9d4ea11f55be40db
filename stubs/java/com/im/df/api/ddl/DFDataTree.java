/* Stand-in for IJC's data model: a data tree of a schema, with its own scripts. */
package com.im.df.api.ddl;

import java.util.List;

public class DFDataTree extends DFItem implements DFScriptParent {

    private final DFSchema schema;
    private final DFContainer<DFScript> scripts = new DFContainer<>(List.of(DFScript.newType(this)));

    /** Creates the data tree in the schema. */
    public DFDataTree(DFSchema schema, String name) {
        super(name);
        this.schema = schema;
        schema.getDataTrees().getItems().add(this);
    }

    public DFSchema getSchema() {
        return schema;
    }

    public DFContainer<DFScript> getScripts() {
        return scripts;
    }
}
