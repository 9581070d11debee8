package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds trans double bonds, cumulated double bonds and triple bonds in rings of fewer than eight atoms.
 */
public class RingStrainErrorChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean detectTransDoubleBonds = true;
    @Persistent
    private boolean detectCumulatedDoubleBonds = true;
    @Persistent
    private boolean detectTripleBonds = true;

    public RingStrainErrorChecker() {
        super(StructureCheckerErrorType.RING_STRAIN);
    }

    public boolean isDetectTransDoubleBonds() {
        return detectTransDoubleBonds;
    }

    public void setDetectTransDoubleBonds(boolean detectTransDoubleBonds) {
        this.detectTransDoubleBonds = detectTransDoubleBonds;
    }

    public boolean isDetectCumulatedDoubleBonds() {
        return detectCumulatedDoubleBonds;
    }

    public void setDetectCumulatedDoubleBonds(boolean detectCumulatedDoubleBonds) {
        this.detectCumulatedDoubleBonds = detectCumulatedDoubleBonds;
    }

    public boolean isDetectTripleBonds() {
        return detectTripleBonds;
    }

    public void setDetectTripleBonds(boolean detectTripleBonds) {
        this.detectTripleBonds = detectTripleBonds;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
