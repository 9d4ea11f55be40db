/* Stand-in for IJC's output window: the "ijc-groovy" IOProvider, one text tab per name. */
package com.im.ijc.core.output;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;

public final class OutputTabs extends IOProvider {

    private static final JTabbedPane TABS = new JTabbedPane();
    private static final Map<String, Tab> IOS = new ConcurrentHashMap<>();

    @Override
    public String getName() {
        return "ijc-groovy"; //NOI18N
    }

    @Override
    public InputOutput getIO(String name, boolean newIO) {
        return newIO ? new Tab(name) : IOS.computeIfAbsent(name, Tab::new);
    }

    @Override
    public OutputWriter getStdOut() {
        return getIO("Output", false).getOut(); //NOI18N
    }

    public static JTabbedPane getTabs() {
        return TABS;
    }

    /** @return what the output of that name shows, or <code>null</code> */
    public static String getText(String name) {
        Tab tab = IOS.get(name);
        return tab == null ? null : tab.area.getText();
    }

    private static final class Tab implements InputOutput {

        private final JTextArea area = new JTextArea();
        private final JScrollPane pane = new JScrollPane(area);
        private final OutputWriter out = new AreaWriter(area);
        private boolean focusTaken;

        private Tab(String name) {
            area.setEditable(false);
            SwingUtilities.invokeLater(() -> TABS.addTab(name, pane));
        }

        public OutputWriter getOut() {
            return out;
        }

        /**
         * Errors share the output writer, unlike NetBeans, which marks error lines apart.
         */
        public OutputWriter getErr() {
            return out;
        }

        /**
         * Empty, so reads end at once; a NetBeans tab reads what the user types.
         */
        public Reader getIn() {
            return new StringReader(""); //NOI18N
        }

        public Reader flushReader() {
            return getIn();
        }

        public void select() {
            SwingUtilities.invokeLater(() -> TABS.setSelectedComponent(pane));
        }

        public void closeInputOutput() {
            SwingUtilities.invokeLater(() -> TABS.remove(pane));
        }

        public boolean isClosed() {
            return TABS.indexOfComponent(pane) < 0;
        }

        public void setOutputVisible(boolean visible) {
        }

        public void setErrVisible(boolean visible) {
        }

        public void setInputVisible(boolean visible) {
        }

        public boolean isErrSeparated() {
            return false;
        }

        public void setErrSeparated(boolean separated) {
        }

        public boolean isFocusTaken() {
            return focusTaken;
        }

        public void setFocusTaken(boolean focusTaken) {
            this.focusTaken = focusTaken;
        }
    }

    private static final class AreaWriter extends OutputWriter {

        private final JTextArea area;

        private AreaWriter(final JTextArea area) {
            super(new Writer() {
                public void write(char[] chars, int off, int len) {
                    area.append(new String(chars, off, len));
                }
                public void flush() {
                }
                public void close() {
                }
            });
            this.area = area;
        }

        /**
         * Prints plain text and drops the listener; NetBeans shows the line as a hyperlink calling
         * it.
         */
        public void println(String text, OutputListener listener) {
            println(text);
        }

        public void reset() {
            area.setText(""); //NOI18N
        }
    }
}
