package com.im.ijc.groovy.impl;

import com.google.common.collect.ImmutableMap;
import com.im.df.api.ddl.DFDataTree;

import java.util.Map;

/**
 * Context of a data tree script: the script sees the <code>dataTree</code>
 * and its <code>schema</code>.
 */
public final class DataTreeScriptContext extends AbstractScriptContext {

    private final DFDataTree dataTree;

    public DataTreeScriptContext(DFDataTree dataTree) {
        this.dataTree = dataTree;
    }

    @Override
    protected Map<String, ?> getVariables() {
        return ImmutableMap.of("dataTree", dataTree, "schema", dataTree.getSchema()); //NOI18N
    }
}
