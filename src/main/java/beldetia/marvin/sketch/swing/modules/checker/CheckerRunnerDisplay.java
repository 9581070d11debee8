package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.SketchCheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.util.DotfileUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs the structure check and shows a modal dialog only if checking lasts longer than
 * PROGRESS_CHECK_DELAY or finds nothing, in which case it says the document is valid.
 */
public class CheckerRunnerDisplay {

    private static final String CHECKING_MESSAGE = "Structure checking in progress, please wait...";
    private static final String VALID_MESSAGE = "The document appears to be valid.";

    private static final String DIALOG_TITLE = "Structure Checker";

    protected JPanel mainPanel = null;
    protected JProgressBar progressBar = null;
    protected JButton closeButton = null;
    protected JLabel messageLabel = null;
    protected JDialog dialog = null;
    protected HierarchyListener hierarchyListener = null;
    protected final SketchPanel sketch;
    protected List resultList = null;
    protected CheckerRunner runner = null;
    protected boolean runMode = true;
    protected boolean canceled = false;

    /**
     * Milliseconds to wait before showing the dialog, so a quick check finishes without one
     * appearing; progress is then polled every PROGRESS_CHECK_INTERVAL milliseconds.
     */
    protected static final int PROGRESS_CHECK_DELAY = 500;
    protected static final int PROGRESS_CHECK_INTERVAL = 200;
    protected Runnable dialogDisplayerRunnable = null;
    protected final Timer progressCheckTimer =
            new Timer(PROGRESS_CHECK_INTERVAL,
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            progressCheckPerformed();
                        }
                    });

    public CheckerRunnerDisplay(SketchPanel sketch) {
        super();
        this.sketch = sketch;
    }

    /**
     * Starts the processing.
     *
     * This method returns only when the DETECTION of the results finished (when check() call returned). If user canceled
     * the whole process this method returns immediately.
     */
    public synchronized void start() {
        // The molecule must be set before check() so that the current sketch is the one checked.
        getRunner().setMolecule(sketch.getMol());
        canceled = false;
        setRunMode(true);
        getRunner().check();
        new Thread(getDialogDisplayerRunnable()).start();
        //the displayer thread keeps the waiting off the AWT event thread;
        //using wait and notify the AWT can process other events meanwhile
        try {
            // wait() releases this monitor, which the displayer thread needs to enter its
            // synchronized block, so its notify or stop() cannot run before this wait and be
            // missed. An interrupt falls through to the visibility check below.
            wait();
        } catch (InterruptedException ie) {
            ;
        }

        // Shown either as a progress view while checking still runs, or as the "valid" message
        // after stop() left run mode; a modal dialog blocks here until dismissed.
        if (getRunner().isChecking() || !runMode) {
            getDialog().setVisible(true);
        }

    }

    public List getResult() {
        return resultList;
    }

    public CheckerRunner getRunner() {
        // Built lazily from the user's configuration; if that cannot be opened, the bundled
        // default.xml is used, and if that is missing too, an empty action-string configuration is
        // used.
        if (runner == null) {
            InputStream is = null;
            XMLBasedConfigurationReader reader = null;
            try {
                is = openConfiguration();
            } catch (IOException e) {
                is = CheckerRunnerDisplay.class.
                        getResourceAsStream("/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml");
            }
            if (is != null) {
                reader = new XMLBasedConfigurationReader(is);
                runner = new SketchCheckerRunner(reader);
            } else {
                runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader(""));
            }
        }
        return runner;
    }

    /**
     * @return whether the user's checker configuration cannot be read
     */
    public boolean isFailedConfig() {
        try (InputStream in = openConfiguration()) {
            return !XMLBasedConfigurationReader.isValid(in);
        } catch (FileNotFoundException e) {
            String url = sketch.getUserSettings().getCheckerConfigURL();
            return url != null && !url.trim().isEmpty();
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * @return the user's checker configuration: the file or URL the settings name, else the file of the dot-folder
     */
    private InputStream openConfiguration() throws IOException {
        // A null URI means no URL is configured, so the dot-folder file named in the settings is
        // read.
        URI uri = CheckerConfigurationUtils.toConfigurationURI(sketch.getUserSettings().getCheckerConfigURL());
        return uri != null ? uri.toURL().openStream()
                : new FileInputStream(DotfileUtil.getDotFile("/" + sketch.getUserSettings().getCheckerConfigFileName()));
    }

    public synchronized void resetRunner() {
        if (runner != null) {
            // Dropping the runner makes the next getRunner() rebuild it from the current
            // configuration.
            runner.cancel(); //cancel ongoing checking
        }
        runner = null;
    }

    protected void setRunMode(boolean run) {
        runMode = run;
        getCloseButton().setText(runMode ? "Cancel" : "Close");
        getProgressBar().setVisible(runMode);
        getMessageLabel().setText(runMode ? CHECKING_MESSAGE : VALID_MESSAGE);
    }

    protected synchronized void stop() {
        if (getRunner() != null && getRunner().isChecking()) {
            getRunner().cancel();
        }
        if (progressCheckTimer != null) {
            progressCheckTimer.stop();
        }
        resultList = getRunner().getResultList();
        // Results found or a cancel close the dialog; a cancel also discards the results, so
        // getResult() returns null.
        if ((resultList != null && !resultList.isEmpty()) || canceled) {
            if (canceled) {
                resultList = null;
            }
            hideDialog();
        } else {
            // Nothing found: the dialog stays open, switched to the "valid" message with a Close
            // button.
            setRunMode(false);
        }
        // Wakes start() if it is waiting in wait().
        notify();
    }

    protected Runnable getDialogDisplayerRunnable() {
        if (dialogDisplayerRunnable == null) {
            dialogDisplayerRunnable = new Runnable() {

                @Override
                public void run() {
                    synchronized (CheckerRunnerDisplay.this) {
                        try {
                            // Holds the monitor while sleeping; start() cannot resume until this
                            // block decides below.
                            Thread.sleep(PROGRESS_CHECK_DELAY);
                        } catch (InterruptedException ie) {
                            // proceed with the check below
                        } finally {
                            // Runs in finally so that an interrupted sleep still makes the
                            // decision.
                            if (getRunner().isChecking()) {
                                // The Swing timer polls progress and calls stop() once checking
                                // ends; notify lets start() show the dialog.
                                progressCheckTimer.start();
                                CheckerRunnerDisplay.this.notify();
                            } else {
                                stop();
                            }
                        }
                    }
                }
            };
        }
        return dialogDisplayerRunnable;
    }

    protected void hideDialog() {
        if (dialog != null) {
            // Detached before dispose so that the window ceasing to show here is not taken as a
            // user cancel.
            dialog.removeHierarchyListener(getHierarchyListener());
            dialog.dispose();
            dialog = null;
        }
    }

    protected HierarchyListener getHierarchyListener() {
        if (hierarchyListener == null) {
            hierarchyListener = new HierarchyListener() {

                @Override
                public void hierarchyChanged(HierarchyEvent e) {
                    // Any way the dialog window stops showing counts as a cancel.
                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
                            e.getSource() instanceof Window &&
                            !((Window) e.getSource()).isShowing()) {
                        canceled = true;
                        stop();
                        hideDialog();
                    }
                }
            };
        }
        return hierarchyListener;
    }

    protected String getDialogTitle() {
        return DIALOG_TITLE;
    }

    protected JDialog getDialog() {
        if (dialog == null) {
            dialog = DialogFactory.createDialog(SwingUtilities.getWindowAncestor(sketch), getDialogTitle());
            dialog.addHierarchyListener(getHierarchyListener());
            dialog.setContentPane(getMainPanel());
            if (dialog instanceof DialogFactory.CustomDialog) {
                ((DialogFactory.CustomDialog) dialog).packDialog();
            }
            dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(sketch));
            // Modal, so setVisible(true) in start() blocks until the dialog is closed.
            dialog.setModal(true);
            dialog.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    // Closing through the window frame discards the results as a cancel.
                    canceled = true;
                }
            });
        }
        return dialog;
    }

    protected JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(getMessageLabel());
            mainPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(getProgressBar());
            mainPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(getCloseButton());
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        return mainPanel;
    }

    protected JLabel getMessageLabel() {
        if (messageLabel == null) {
            messageLabel = new JLabel();
            messageLabel.setAlignmentX(0.5f);
        }
        return messageLabel;
    }

    protected JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setAlignmentX(0.5f);
            progressBar.setStringPainted(true);
        }
        return progressBar;
    }

    protected JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton(new AbstractAction() {

                    private static final long serialVersionUID = -7882721598648888573L;

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Only "Cancel" in run mode discards results; "Close" after a valid check
                        // does not set canceled.
                        if (runMode) {
                            canceled = true;
                        }
                        stop();
                        hideDialog();
                    }
                });
            closeButton.setAlignmentX(0.5f);
        }
        return closeButton;
    }

    protected void progressCheckPerformed() {
        if (getRunner() == null) {
            return;
        }
        if (getRunner().isChecking()) {
            // The float division keeps the fraction before scaling, for example 3 of 12 checks
            // gives 25; integer division would give 0.
            int value = (int) ((float) getRunner().getCurrent() /
                        getRunner().getProgessLength() * 100);
            getProgressBar().setValue(value);
            getProgressBar().setString("Processing: " + getRunner().getCurrentCheckerName());
        } else {
            stop();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
