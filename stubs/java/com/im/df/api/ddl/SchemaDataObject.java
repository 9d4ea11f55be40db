/* Stand-in for IJC's project data object: it provides its schema and survives serialization. */
package com.im.df.api.ddl;

import com.im.df.api.DFSchemaProvider;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public final class SchemaDataObject extends MultiDataObject implements SchemaProviderCookie, DFSchemaProvider {

    private transient DFSchema schema;

    private SchemaDataObject(FileObject file, Loader loader) throws DataObjectExistsException {
        super(file, loader);
    }

    static SchemaDataObject create(FileObject file, DFSchema schema) throws IOException {
        SchemaDataObject dataObject = (SchemaDataObject) DataLoader.getLoader(Loader.class).findDataObject(file, f -> { });
        dataObject.schema = schema;
        return dataObject;
    }

    /**
     * Only this object is in the lookup, so lookups of other types, such as
     * DIFUtilities.findCapability's, give null; a NetBeans DataObject's own lookup comes from its
     * node delegate.
     */
    @Override
    public Lookup getLookup() {
        return Lookups.singleton(this);
    }

    public DataObject getDataObject() {
        return this;
    }

    public DFSchemaProvider getSchemaProvider(boolean create) {
        return this;
    }

    public DFSchema getSchema() {
        return schema;
    }

    public static final class Loader extends UniFileLoader {

        public Loader() {
            super(SchemaDataObject.class.getName());
        }

        @Override
        protected FileObject findPrimaryFile(FileObject file) {
            return file;
        }

        @Override
        protected MultiDataObject createMultiObject(FileObject file) throws IOException {
            return new SchemaDataObject(file, this);
        }
    }
}
