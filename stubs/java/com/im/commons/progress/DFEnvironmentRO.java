/* Stand-in for IJC's progress API: the environment a background task runs in. */
package com.im.commons.progress;

public interface DFEnvironmentRO {
}
