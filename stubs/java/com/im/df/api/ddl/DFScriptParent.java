/* Stand-in for IJC's data model: what holds scripts. */
package com.im.df.api.ddl;

public interface DFScriptParent {

    DFSchema getSchema();

    DFContainer<DFScript> getScripts();
}
