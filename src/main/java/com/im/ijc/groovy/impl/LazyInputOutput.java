/*
 * Provides out and err PrintWriters whose output window is looked up only when it is first used,
 * and tracks whether that window was written to since it was last cleared. The window is fetched
 * once through a memoized supplier with focus-taking turned off. The default writers select the
 * window on the first write only and then mark it dirty. clearScreen resets both streams and skips
 * the reset when nothing was written since the last clear. Writes and clears change the state
 * under stateLock.
 */
package com.im.ijc.groovy.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputWriter;

public class LazyInputOutput {
    private static final Logger LOG
            = Logger.getLogger(LazyInputOutput.class.getName());
    @GuardedBy("stateLock")
    private State state = State.INITIAL;
    private final Object stateLock = new Object();
    private final PrintWriter outWriter;
    private final PrintWriter errWriter;
    private final Supplier<InputOutput> original;

    public LazyInputOutput(String ioProviderName, String ioName) {
        this(ioProviderName, ioName, null, null);
    }

    public LazyInputOutput(final String ioProviderName, final String ioName,
            Writer out, Writer err) {
        // Writers passed in replace the lazy ones, so writes to them neither select the window nor
        // change state; both PrintWriters flush on println.
        outWriter = new PrintWriter(out != null ? out
                : new LazyInitWriter(false), true);
        errWriter = new PrintWriter(err != null ? err
                : new LazyInitWriter(true), true);
        // Memoizing means the IOProvider lookup and setFocusTaken run once, however many callers
        // ask for the window.
        original = Suppliers.memoize(new Supplier<InputOutput>() {
            @Override
            public InputOutput get() {
                InputOutput io = IOProvider.get(ioProviderName).getIO(ioName, false);
                io.setFocusTaken(false);
                return io;
            }
        });
    }

    public PrintWriter getOut() {
        return outWriter;
    }

    public PrintWriter getErr() {
        return errWriter;
    }

    private InputOutput getInputOutput() {
        return original.get();
    }

    public void clearScreen() {
        synchronized (stateLock) {
            // For example, a write makes the state DIRTY, a clear resets and sets RESTARTED, and a
            // second clear does nothing until another write.
            if (state != State.RESTARTED) {
                try {
                    getInputOutput().getErr().reset();
                    getInputOutput().getOut().reset();
                    // The state is set only after both resets succeed, so after an IOException the
                    // next clear tries again.
                    state = State.RESTARTED;
                } catch (IOException ex) {
                    LOG.log(Level.INFO, ex.getLocalizedMessage(), ex);
                }
            }
        }
    }

    private enum State {
        INITIAL, DIRTY, RESTARTED
    }

    private final class LazyInitWriter extends Writer {
        private final boolean isErr;

        private LazyInitWriter(boolean isErr) {
            this.isErr = isErr;
        }

        private void callSelectIfNeeded() {
            // Reads state, so callers must hold stateLock.
            Preconditions.checkState(Thread.holdsLock(stateLock));
            // After a clear the state is RESTARTED, not INITIAL, so later writes no longer bring
            // the window to the front.
            if (state == State.INITIAL) {
                getInputOutput().select();
            }
        }

        private OutputWriter getOrig () {
            return isErr ? getInputOutput().getErr() : getInputOutput().getOut();
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            synchronized (stateLock) {
                getOrig().write(cbuf, off, len);
                callSelectIfNeeded();
                state = State.DIRTY;
            }
        }

        @Override
        public void flush() throws IOException {
            // flush, close and reset pass straight through without taking stateLock or changing
            // state.
            getOrig().flush();
        }

        @Override
        public void close() throws IOException {
            getOrig().close();
        }

        public void reset() throws IOException {
            getOrig().reset();
        }
    }
}
