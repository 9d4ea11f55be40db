/* Stand-in for IJC's data model: thrown when scripts may not be edited. */
package com.im.df.api.support;

public class CannotEditScriptException extends RuntimeException {
}
