/* Stand-in for IJC's access rights: reads the flag the host sets on the schema. */
package com.im.df.api.friend.security;

import com.im.df.api.ddl.DFSchema;

public final class AccessControls {

    private AccessControls() {
    }

    public static boolean canCreateOrEditScripts(DFSchema schema) {
        return schema.isScriptEditingAllowed();
    }
}
