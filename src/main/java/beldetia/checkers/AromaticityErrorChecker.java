package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds aromatic-drawn rings and bonds that are not aromatic under the chosen model:
 * 1 = basic, 2 = general, 3 = loose.
 */
public class AromaticityErrorChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private int type = 2;

    public AromaticityErrorChecker() {
        super(StructureCheckerErrorType.AROMATICITY);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
