/* Stand-in for IJC's data model: a kind of item the new-item wizard can create. */
package com.im.df.api.support;

import java.util.function.Function;

public final class DFNewType<T> {

    private final String implementation;
    private final Function<String, T> factory;

    public DFNewType(String implementation, Function<String, T> factory) {
        this.implementation = implementation;
        this.factory = factory;
    }

    public String getImplementation() {
        return implementation;
    }

    /** Creates an item with the given name. */
    public T create(String name) {
        return factory.apply(name);
    }
}
