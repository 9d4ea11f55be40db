/* Stand-in for IJC's window registry: one TopComponent per item, created by the callback's runner. */
package com.im.ijc.core.api.ui;

import com.im.commons.progress.BackgroundRunner;
import com.im.commons.progress.DFEnvironmentRO;
import com.im.df.api.ddl.DFItem;
import com.im.ijc.core.api.util.UIEnvironmentRO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openide.loaders.DataObject;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public class DFItemTCRegistry<I extends DFItem, TC extends TopComponent> {

    private final Map<String, TC> opened = new ConcurrentHashMap<>();
    private final FactoryCallback<I, TC> callback;
    private final String messageKey;

    /** @param messageKey key of the opening message in the bundle of the callback's package */
    public DFItemTCRegistry(FactoryCallback<I, TC> callback, String messageKey) {
        this.callback = callback;
        this.messageKey = messageKey;
    }

    /** Brings the item's open TopComponent to front, or creates and opens one. */
    public void open(I item) {
        TC tc = getIfOpened(item);
        if (tc != null) {
            tc.requestActive();
            return;
        }
        final CreateInfo<I, TC> info = new CreateInfo<>(item);
        final UIEnvironmentRO env = new UIEnvironmentRO(NbBundle.getMessage(callback.getClass(), messageKey), false);
        final BackgroundRunner factory = callback.getViewFactory(info, env);
        new BackgroundRunner() {
            public void phase1InRequestProcessor() {
                factory.phase1InRequestProcessor();
            }
            public void phase2InAWT() {
                factory.phase2InAWT();
                env.finish();
                registerTC(item.getId(), null, info.tc);
                info.tc.open();
                info.tc.requestActive();
            }
        }.start();
    }

    public TC getIfOpened(I item) {
        return opened.get(item.getId());
    }

    public void registerTC(String id, DataObject schemaDataObject, TC tc) {
        opened.put(id, tc);
    }

    public void unregisterTC(I item, TC tc) {
        unregisterTC(item.getId(), null, tc);
    }

    public void unregisterTC(String id, DataObject schemaDataObject, TC tc) {
        opened.remove(id, tc);
    }

    public interface FactoryCallback<I, TC extends TopComponent> {

        BackgroundRunner getViewFactory(CreateInfo<I, TC> createInfo, DFEnvironmentRO env);
    }

    public static final class CreateInfo<I, TC extends TopComponent> {

        private final I item;
        private TC tc;

        private CreateInfo(I item) {
            this.item = item;
        }

        public I getItem() {
            return item;
        }

        public void setTopComponent(TC tc) {
            this.tc = tc;
        }
    }
}
