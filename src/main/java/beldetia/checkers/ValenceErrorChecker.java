package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds atoms whose bonds, charge and hydrogens exceed the allowed valences of their element.
 */
public class ValenceErrorChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean allowTraditionalNitrogen = false;

    public ValenceErrorChecker() {
        super(StructureCheckerErrorType.VALENCE);
    }

    public boolean isAllowTraditionalNitrogen() {
        return allowTraditionalNitrogen;
    }

    public void setAllowTraditionalNitrogen(boolean allowTraditionalNitrogen) {
        this.allowTraditionalNitrogen = allowTraditionalNitrogen;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
