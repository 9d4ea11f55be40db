/* Stand-in for IJC's data model: gives the schema of a project once it is ready. */
package com.im.df.api;

import com.im.df.api.ddl.DFSchema;

public interface DFSchemaProvider {

    /** @return the schema, once it is ready */
    DFSchema getSchema();
}
