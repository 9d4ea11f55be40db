package com.im.ijc.groovy.impl;

import com.google.common.collect.ImmutableMap;
import com.im.df.api.ddl.DFSchema;

import java.util.Map;

/**
 * Context of a schema script: the script sees the <code>schema</code>.
 */
public final class SchemaScriptContext extends AbstractScriptContext {

    private final DFSchema schema;

    public SchemaScriptContext(DFSchema schema) {
        this.schema = schema;
    }

    @Override
    protected Map<String, ?> getVariables() {
        return ImmutableMap.of("schema", schema); //NOI18N
    }
}
