/* Stand-in for IJC's cookies: the project data object that provides a schema. */
package com.im.ijc.core.api.cookie;

import com.im.df.api.DFSchemaProvider;

import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

public interface SchemaProviderCookie extends Node.Cookie {

    DataObject getDataObject();

    DFSchemaProvider getSchemaProvider(boolean create);
}
