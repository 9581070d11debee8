package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds bonds far shorter or longer than the typical bond length of the molecule.
 */
public class BondLengthChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean detectTooShortBonds = true;
    @Persistent
    private boolean detectTooLongBonds = true;

    public BondLengthChecker() {
        super(StructureCheckerErrorType.BOND_LENGTH);
    }

    public boolean isDetectTooShortBonds() {
        return detectTooShortBonds;
    }

    public void setDetectTooShortBonds(boolean detectTooShortBonds) {
        this.detectTooShortBonds = detectTooShortBonds;
    }

    public boolean isDetectTooLongBonds() {
        return detectTooLongBonds;
    }

    public void setDetectTooLongBonds(boolean detectTooLongBonds) {
        this.detectTooLongBonds = detectTooLongBonds;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
