/* Stand-in for IJC's data model: an item with an id and a name that fires name and valid changes. */
package com.im.df.api.ddl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

public abstract class DFItem {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final String id = UUID.randomUUID().toString();
    private String name;
    private boolean valid = true;

    protected DFItem(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Renames the item, as the host does. */
    public void setName(String name) {
        String old = this.name;
        this.name = name;
        changes.firePropertyChange("name", old, name); //NOI18N
    }

    public boolean isValid() {
        return valid;
    }

    /** Deletes the item, as the host does. */
    public void delete() {
        valid = false;
        changes.firePropertyChange("valid", true, false); //NOI18N
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }
}
