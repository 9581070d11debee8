/*
 * Applies a list of structure fixers one after another, re-checking the molecule between fixes and
 * showing progress in the inherited dialog. start runs a first check, starts a helper thread and
 * blocks in wait() until that thread notifies it after a delay, or until stop does. Each progress
 * check updates the bar while the runner is checking. Once a check has finished, it either starts
 * the next fix step on a new thread or calls stop when no fixers are left. A fix step takes the
 * next fixer, finds a result it can fix by descriptor name, applies it and starts a new check.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.StructureFixer;
import beldetia.license.LicenseThread;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.util.List;

@SuppressWarnings("serial")
public class FixAllRunnerDisplay extends CheckerRunnerDisplay {
    
    private static final String inProgressMessage = "Structure fixing in progress, please wait...";
    private static final String completedMessage = "Fixing completed.";
    private static final String dialogTitle = "Structure Fixer";
    
    private List fixerList = null;
    private boolean stopRequested = false;
    private int totalFixers = 0;
    
    public FixAllRunnerDisplay(SketchPanel sketch) {
        super(sketch);
    }
    
    /**
     * The list itself is kept and consumed from the front by each fix step, so the caller's list
     * ends up empty; it must be set before start.
     */
    public void setFixerList(List l) {
        totalFixers = l.size();
        fixerList = l;
    }
    
    /**
     * wait() releases this object's monitor, so the synchronized helper thread and stop can run;
     * start resumes only when one of them calls notify.
     */
    @Override
    public synchronized void start() {
        getRunner().setMolecule(sketch.getMol());
        canceled = false;
        stopRequested = false;
        setRunMode(true);
        getRunner().check();
        new Thread(getDialogDisplayerRunnable()).start();
        try {
            this.wait();
        } catch (InterruptedException ex) {
            // nothing
        }
        // The dialog is shown unless a stop was requested while run mode was still on.
        if (!stopRequested || !runMode) {
            getDialog().setVisible(true);
        }
    }
    
    /**
     * Switches the close button, progress bar and message between the running and finished states.
     */
    @Override
    protected void setRunMode(boolean r) {
        runMode = r;
        getCloseButton().setText(runMode ? "Cancel" : "Close");
        getProgressBar().setVisible(runMode);
        getMessageLabel().setText(runMode ? inProgressMessage : completedMessage);
    }
    
    /**
     * Searches only while the runner is idle; it returns the first result that offers a fixer
     * whose descriptor name matches, ignoring case, or null.
     */
    private StructureCheckerResult findMatchingResult(StructureFixer fixer) {        
        if (!getRunner().isChecking()) {
            for (StructureCheckerResult res : getRunner().getResultList()) {
                for (StructureFixer m : getRunner().getFixers(res)) {
                    if (m.getDescriptor().getName().equalsIgnoreCase(fixer.getDescriptor().getName())) {
                        return res;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * A cancelled run leaves resultList null, so a cancellation can be told apart from a finished
     * run.
     */
    @Override
    protected synchronized void stop() {
        if (getRunner().isChecking()) {
            getRunner().cancel();
        }
        if (progressCheckTimer != null) {
            progressCheckTimer.stop();
        }
        setRunMode(false);
        stopRequested = true;
        resultList = getRunner().getResultList();
        
        if (this.canceled) {
            resultList = null;
        }
        hideDialog();
        // Wakes start if it is still waiting.
        this.notify();
    }
    
    @Override
    protected String getDialogTitle() {
        return dialogTitle;
    }
    
    @Override
    protected Runnable getDialogDisplayerRunnable() {
        /* Runnable that is responsible for both displaying the progress dialog 
        after a 'short period' of checking and to stop directly after the checking
        process ended with a fast response time.
        */
        if (dialogDisplayerRunnable == null) {
            dialogDisplayerRunnable = new Runnable() {
                @Override
                public void run() {
                    // Holding the monitor while sleeping makes a stop from another thread wait
                    // until the delay ends; stop is called from here when a stop was already
                    // requested.
                    synchronized (FixAllRunnerDisplay.this) {
                        try {
                            Thread.sleep(PROGRESS_CHECK_DELAY);
                        } catch (InterruptedException ex) {
                            // handled below
                        } finally {
                            if (!stopRequested) {
                                progressCheckTimer.start();
                                FixAllRunnerDisplay.this.notify();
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
    
    @Override
    protected void progressCheckPerformed() {
        if (getRunner().isChecking()) {
            
            // Each fixer gets an equal slice, plus one extra slice for the final check; with 3
            // fixers, 2 left and the runner at 40 of 80, percentPerFixer = 25, state = 50 and val
            // = 25 + 12 = 37.
            int percentPerFixer = 100 / (totalFixers + 1);
            int state = (int) ((float) getRunner().getCurrent() / getRunner().getProgessLength() * 100f);
            int val = (totalFixers - fixerList.size()) * percentPerFixer + (int) (percentPerFixer / 100f * state);
            
            getProgressBar().setValue(val);
            getProgressBar().setString("Processing: " + (fixerList.isEmpty() ? "Update molecule" : ((StructureFixer) fixerList.get(0)).getDescriptor().getName()));
        } else {
            // A finished check with fixers remaining leads to the next fix step on a new
            // LicenseThread; with none remaining, the run ends.
            if (fixerList.isEmpty()) {
                stop();
            } else {
                
                new LicenseThread(fixStepRunnable).start();
                
            }
        }
    }
    
    /**
     * A fixer with no matching result is still removed, so the loop always advances;
     * historize(true) is called on the editor before each fix is applied.
     */
    private final Runnable fixStepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!fixerList.isEmpty()) {
                StructureFixer curr = (StructureFixer) fixerList.remove(0);
                StructureCheckerResult res = findMatchingResult(curr);
                if (res != null) {
                    sketch.getEditor().historize(true);
                    curr.fix(res);
                    sketch.repaint();
                }
            }
            progressCheckTimer.start();
            // The check runs on the current molecule, so the next fixer is matched against results
            // that reflect the fix just made.
            getRunner().setMolecule(sketch.getMol());
            getRunner().check();
        }
    };
    
    public void setRunner(CheckerRunner runner) {
        this.runner = runner;
    }
}
