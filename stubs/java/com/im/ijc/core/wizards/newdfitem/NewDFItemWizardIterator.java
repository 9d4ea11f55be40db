/* Stand-in for IJC's new-item wizard: shows no wizard, creates the item with a fresh name off the EDT. */
package com.im.ijc.core.wizards.newdfitem;

import com.im.commons.progress.Task;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFScriptParent;
import com.im.df.api.support.DFNewType;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.openide.util.RequestProcessor;

public final class NewDFItemWizardIterator {

    public enum WizardType {
        SCRIPT
    }

    private Task creationTask;
    private volatile Object newItem;

    private NewDFItemWizardIterator() {
    }

    public static <T> NewDFItemWizardIterator showWizard(
            DFScriptParent parent, List<DFNewType<T>> newTypes, DFNewType<T> newType, WizardType type) {
        NewDFItemWizardIterator wizard = new NewDFItemWizardIterator();
        wizard.creationTask = new Task(CompletableFuture.runAsync(
                () -> wizard.newItem = newType.create(freshName(parent)), RequestProcessor.getDefault()));
        return wizard;
    }

    private static String freshName(DFScriptParent parent) {
        for (int i = parent.getScripts().getItems().size() + 1;; i++) {
            String name = "Script " + i; //NOI18N
            if (parent.getScripts().getItems().stream().map(DFItem::getName).noneMatch(name::equals)) {
                return name;
            }
        }
    }

    /** @return the task creating the item, <code>null</code> if the wizard was cancelled */
    public Task getCreationTask() {
        return creationTask;
    }

    public Object getNewItem() {
        return newItem;
    }
}
