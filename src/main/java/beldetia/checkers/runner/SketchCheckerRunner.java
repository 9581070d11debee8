/*
 * Keeps one checker list, read lazily from the configuration reader, and runs its valid checkers
 * one after another on a daemon thread. Each check creates a new Runnable stored in run, and that
 * field marks the live job. Starting a new check or calling cancel makes an older job stop before
 * its next checker and drop its results. The worker reports progress through volatile fields and,
 * only while it is still live, stores its results in resultList.
 */
package beldetia.checkers.runner;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the checkers of a configuration on the molecule of a sketch. The same checker objects are
 * run in every check; checkers that are not valid are not run.
 */
public class SketchCheckerRunner implements CheckerRunner {

    private final ConfigurationReader reader;
    private final StructureFixerFactory fixerFactory = new StructureFixerFactory();
    private List<StructureChecker> checkers;
    private Molecule molecule;
    private volatile List<StructureCheckerResult> resultList;
    /**
     * The live job, null when none runs; isChecking reads it.
     */
    private volatile Runnable run;
    private volatile int current;
    private volatile int progressLength;
    private volatile String currentCheckerName;

    public SketchCheckerRunner(ConfigurationReader reader) {
        this.reader = reader;
    }

    @Override
    public synchronized List<StructureChecker> getCheckerConfiguration() {
        if (checkers == null) {
            checkers = reader.getCheckerList();
        }
        return checkers;
    }

    @Override
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    public synchronized void check() {
        // The molecule is fixed now, so setMolecule during a check affects only the next one.
        final Molecule mol = molecule;
        final List<StructureChecker> valid = new ArrayList<StructureChecker>();
        for (StructureChecker checker : getCheckerConfiguration()) {
            // Validity is decided when the check starts, and the count of valid checkers becomes
            // progressLength.
            if (checker.isValid()) {
                valid.add(checker);
            }
        }
        current = 0;
        progressLength = valid.size();
        run = new Runnable() {
            @Override
            public void run() {
                List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
                try {
                    // A cancelled or superseded job stops here, between checkers; the checker
                    // already running is not interrupted.
                    for (int i = 0; i < valid.size() && run == this; ++i) {
                        StructureCheckerDescriptor d = valid.get(i).getDescriptor();
                        currentCheckerName = d.getCustomName() != null ? d.getCustomName() : d.getName();
                        results.addAll(valid.get(i).check(mol));
                        current = i + 1;
                    }
                } finally {
                    // a checker that fails ends the check too
                    synchronized (SketchCheckerRunner.this) {
                        // Only the live job publishes, under the same lock as check and cancel. So
                        // an older job never overwrites the results of a newer one, and a
                        // cancelled check leaves the previous resultList.
                        if (run == this) {
                            resultList = results;
                            run = null;
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(run, "Structure checker");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public boolean isChecking() {
        return run != null;
    }

    @Override
    public synchronized void cancel() {
        // Only clears the token; the worker sees it before its next checker.
        run = null;
    }

    @Override
    public List<StructureCheckerResult> getResultList() {
        return resultList;
    }

    @Override
    public List<StructureFixer<?>> getFixers(StructureCheckerResult result) {
        List<StructureFixer<?>> fixers = new ArrayList<StructureFixer<?>>();
        StructureCheckerDescriptor d = result.getSource().getDescriptor();
        // The configured fixer is used only in FIX mode, matched by canonical class name against
        // the factory's fixers.
        if (d.getFixMode() == FixMode.FIX) {
            for (StructureFixer fixer : fixerFactory.getFixers()) {
                if (fixer.getClass().getCanonicalName().equals(d.getFixerClassName())) {
                    fixers.add(fixer);
                }
            }
        }
        StructureFixer defaultFixer = (StructureFixer) reader.getErrorTypeDefaultFixerMap().get(result.getErrorType());
        // The default fixer of the error type comes last and is skipped if it is already in the
        // list.
        if (defaultFixer != null && !fixers.contains(defaultFixer)) {
            fixers.add(defaultFixer);
        }
        return fixers;
    }

    @Override
    public int getCurrent() {
        return current;
    }

    @Override
    public int getProgessLength() {
        return progressLength;
    }

    @Override
    public String getCurrentCheckerName() {
        return currentCheckerName;
    }
}
