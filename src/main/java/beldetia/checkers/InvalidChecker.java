/*
 * Holds an error message as the description of its own descriptor, always returns an empty result
 * list, and answers false to both isValid and isAvailable.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for a configuration entry that could not be read. It is never run.
 */
public class InvalidChecker extends StructureChecker<StructureCheckerResult> {

    private final String errorMessage;

    public InvalidChecker(String errorMessage) {
        // No error type is passed, so any result made through createResult would carry null; check
        // never makes one.
        super(null);
        this.errorMessage = errorMessage;
        setDescriptor(new StructureCheckerDescriptor("Invalid checker", errorMessage, null, null, new String[0],
                CheckerSeverity.ERROR));
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        return new ArrayList<StructureCheckerResult>();
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
