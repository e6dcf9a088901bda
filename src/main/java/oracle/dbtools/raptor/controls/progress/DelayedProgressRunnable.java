/*
 * Runs a task on a background thread while an indeterminate progress dialog, parented to the IDE
 * main window, is shown after a configurable delay. start launches two threads. The runner calls
 * preWork on the event thread, doWork on itself and finish back on the event thread, then always
 * ends in close. The monitor polls every 100 ms for cancellation. _monitor is shared and is
 * cleared under this object's lock, so the dialog is released only once.
 */
package oracle.dbtools.raptor.controls.progress;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.ide.Ide;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.ProgressPanel;

public class DelayedProgressRunnable {
    private IndeterminateProgressMonitor _monitor;
    private JScrollPane _detailPane;
    private Component _detailComp;
    private IDelayedProgressRunnable _run;
    private Thread _monThread;
    private Thread _runThread;
    private Logger logger = Logger.getLogger(DelayedProgressRunnable.class.getName());

    public DelayedProgressRunnable(String title, String msg,
            int millisToPopup,
            IDelayedProgressRunnable runnable) {
        // A new JTextArea is passed, so this constructor always yields a scrollable detail pane;
        // the other constructor omits the pane when given null.
        this(title, msg, millisToPopup, runnable, new JTextArea());
    }

    public DelayedProgressRunnable(String title, String msg,
            int millisToPopup,
            IDelayedProgressRunnable runnable,
            Component component) {
        _detailComp = component;
        _run = runnable;
        _monitor = new IndeterminateProgressMonitor(Ide.getMainWindow(), title, msg, null);

        _monitor.setMillisToPopup(millisToPopup);

        if (component != null) {
            _detailPane = new JScrollPane(_detailComp);
            _detailPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            _detailPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            _monitor.setDetailContent(_detailPane);
        }
        _monitor.setCloseOnFinish(true);
        _monitor.setCancellable(false);
    }
    
    public ProgressPanel getProgressPanel() {
        return _monitor.getPanel();
    }

    public Component getDetailComponent() {
        return _detailComp;
    }

    /**
     * These setters dereference _monitor, which cleanupMonitor sets to null, so they work only
     * before the task has ended.
     */
    public void setCancellable(boolean b) {
        _monitor.setCancellable(b);
    }

    /**
     * start must run first because this interrupts _monThread; the interrupt ends the monitor's
     * sleep loop early.
     */
    public void close() {
        logger.info("Doing close");
        try {
            _monThread.interrupt();
        } finally {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Ide.getWaitCursor().hide();
                }
            });

            cleanupMonitor();
        }
    }

    private void cleanupMonitor() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IndeterminateProgressMonitor mon = null;
                // Taking and clearing _monitor under the lock lets close and the monitor thread
                // both call this while finish and close run at most once, and makes isRunning
                // return false so polling stops.
                synchronized (DelayedProgressRunnable.this) {
                    mon = _monitor;
                    _monitor = null;
                }
                if (mon != null) {
                    mon.finish();
                    mon.close();
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public void setDetailVisible(boolean b) {
        _monitor.setDetailVisible(b);
    }

    public void setRunnable(IDelayedProgressRunnable run) {
        _run = run;
    }

    public void setMillisToPopup(int millis) {
        _monitor.setMillisToPopup(millis);
    }

    public void setCloseOnFinish(boolean b) {
        _monitor.setCloseOnFinish(b);
    }

    class MonitorRunner implements Runnable {
        @Override
        public void run() {
            // Exits when the dialog is cancelled, when _monitor has been cleared, or when close
            // interrupts the sleep.
            while (isRunning()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // On a cancelled dialog, execution on the runner thread is cancelled, the task is
            // notified and the dialog is closed.
            if (isCancelled()) {
                DBUtil.cancelExecution(_runThread);
                _run.cancel();
                close();
            }
            cleanupMonitor();
        }
    }

    class RunnerThread extends Thread {
        RunnerThread() {
            super("RunnerThread");
        }

        @Override
        public void run() {
            try {
                // invokeAndWait blocks, so doWork starts only after preWork has completed on the
                // event thread, and its result then reaches finish there.
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        Ide.getWaitCursor().show();
                        logger.info("Doing preWork");
                        _run.preWork();
                    }
                });
                logger.info("Doing doWork");
                final Object ret = _run.doWork();
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logger.info("Doing finish");
                            // Exceptions from finish are logged, not rethrown, so the dialog still closes.
                            _run.finish(ret);
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "finish failed", e);
                        }

                    }
                });

            } catch (Exception e) {
                // An exception from preWork, doWork or the event-queue calls is logged with its
                // top stack frame and the task is cancelled; exceptions from finish are caught
                // inside and never reach here.
                Logger.getLogger(getClass().getName()).log(
                        Level.INFO,
                        e.getStackTrace()[0].toString(),
                        e);
                _run.cancel();

            } finally {
                close();

            }
        }
    }

    public void start() {
        _monitor.start();

        MonitorRunner monRun = new MonitorRunner();

        // _monThread is assigned before the runner starts, so the runner's close never finds it
        // null.
        _monThread = new Thread(monRun, "MonitorThread");
        logger.info("Starting monitor thread");
        _monThread.start();
        _runThread = new RunnerThread();
        logger.info("Starting runner thread");
        _runThread.start();
    }
    
    /**
     * Uses the same lock as cleanupMonitor, so a cleared monitor counts as neither running nor
     * cancelled.
     */
    private synchronized boolean isRunning() {
        return (_monitor != null && !_monitor.isCanceled());
    }
    
    private synchronized boolean isCancelled() {
        return (_monitor != null && _monitor.isCanceled());
    }
}
