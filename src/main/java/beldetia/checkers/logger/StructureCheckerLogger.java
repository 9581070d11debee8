package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Interface that can be used to log information about structure checking.
 */
public interface StructureCheckerLogger {

    /**
     * Method that needs to be called, when the first checking the structure
     * and its results. It logs the checked structure, and the names of the
     * checkers that indicates a problem.
     * @param structure the structure which is being used by the checkers
     * @param firstCheckerResults the results from the first checking
     */
    public void onFirstCheck(Molecule structure, List firstCheckerResults);

    /**
     * Method that needs to be called when the given problem is fixed on the
     * given structure. It logs which fixer was used, and whether the
     * fix operation succeeded or not.
     * @param structureBefore the structure before the fix
     * @param structureAfter the structure after the fix
     * @param firstResult the problem being fixed
     * @param fixer the fixer used, or null for a manual fix
     * @param success whether the fix succeeded
     */
    public void onFix(Molecule structureBefore, Molecule structureAfter, StructureCheckerResult firstResult, StructureFixer fixer, boolean success);

    /**
     * Method that needs to be called, when the last checking the structure
     * and its results. It logs the checked structure, and the names of the
     * checkers that indicates a problem after other fixes are applied.
     * @param structure the structure which is being used by the checkers
     * @param lastCheckerResults the results from the last checking
     */
    public void onLastCheck(Molecule structure, List lastCheckerResults);

}
