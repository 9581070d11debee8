package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Runs the configured checkers on a molecule in the background, and gives the fixers of their results.
 */
public interface CheckerRunner {

    /**
     * @return the configured checkers, invalid ones included
     */
    List<StructureChecker> getCheckerConfiguration();

    void setMolecule(Molecule molecule);

    /**
     * Starts checking the molecule in the background and returns at once.
     */
    void check();

    boolean isChecking();

    /**
     * Stops the checking.
     */
    void cancel();

    /**
     * @return the results of the last finished check, null before the first one
     */
    List<StructureCheckerResult> getResultList();

    /**
     * @param result a result of the check
     * @return the fixer configured on the result's checker, then the default fixer of its error type
     */
    List<StructureFixer<?>> getFixers(StructureCheckerResult result);

    /**
     * @return the number of checkers run so far
     */
    int getCurrent();

    /**
     * @return the number of checkers to run
     */
    int getProgessLength();

    /**
     * @return the name of the running checker
     */
    String getCurrentCheckerName();
}
