/* Stand-in for IJC's core utilities: the projects view is whatever the host sets as projectsView. */
package com.im.ijc.core.api.util;

import java.util.function.Consumer;

public final class IJCCoreUtils {

    /** Selects an item in the host's projects view. */
    public static volatile Consumer<Object> projectsView = item -> { };

    private IJCCoreUtils() {
    }

    public static void selectInProjects(Object item, boolean requestFocus) {
        projectsView.accept(item);
    }
}
