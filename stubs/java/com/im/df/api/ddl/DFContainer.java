/* Stand-in for IJC's data model: the items of one kind held by a parent. */
package com.im.df.api.ddl;

import com.im.df.api.support.DFNewType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DFContainer<T extends DFItem> {

    private final List<T> items = new CopyOnWriteArrayList<>();
    private final List<DFNewType<T>> newTypes;

    public DFContainer(List<DFNewType<T>> newTypes) {
        this.newTypes = newTypes;
    }

    public List<DFNewType<T>> getNewTypes() {
        return newTypes;
    }

    public List<T> getItems() {
        return items;
    }

    public T findItemById(String id) {
        for (T item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
