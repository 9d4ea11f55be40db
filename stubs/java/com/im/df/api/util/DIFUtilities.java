/* Stand-in for IJC's data model utilities. */
package com.im.df.api.util;

import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.df.api.support.DFNewType;

import java.util.List;

public final class DIFUtilities {

    private DIFUtilities() {
    }

    /** @return the schema's capability of that type, or <code>null</code> */
    public static Object findCapability(DFSchema schema, Class<?> capability) {
        return schema.getDataObject().getLookup().lookup(capability);
    }

    public static boolean amIOwner(DFScript script) {
        return script.isMine();
    }

    /** @return the object writes to the script lock */
    public static Object getLockable(DFScript script) {
        return script.getParent().getSchema();
    }

    /** Runs the runnable as soon as the provider's schema is ready. */
    public static void registerWhenSchemaReady(DFSchemaProvider provider, SchemaReadyRunnable runnable) {
        runnable.schemaReady(provider, provider.getSchema());
    }

    /** @return the type of that implementation, else the first one */
    public static <T> DFNewType<T> findAppropriateNewType(List<DFNewType<T>> types, boolean advanced, String implementation) {
        for (DFNewType<T> type : types) {
            if (type.getImplementation().equals(implementation)) {
                return type;
            }
        }
        return types.isEmpty() ? null : types.get(0);
    }

    public abstract static class SchemaReadyRunnable {

        public abstract void schemaReady(DFSchemaProvider provider, DFSchema schema);
    }
}
