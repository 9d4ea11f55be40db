/* Stand-in for IJC's cookies: a node showing a schema or data tree. */
package com.im.ijc.core.api.cookie;

import org.openide.nodes.Node;

public interface ScriptParentCookie extends Node.Cookie {

    /** @return the DFScriptParent */
    Object getItem();
}
