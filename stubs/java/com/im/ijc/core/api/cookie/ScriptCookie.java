/* Stand-in for IJC's cookies: a node or window showing a script. */
package com.im.ijc.core.api.cookie;

import org.openide.nodes.Node;

public interface ScriptCookie extends Node.Cookie {

    /** @return the DFScript */
    Object getItem();
}
