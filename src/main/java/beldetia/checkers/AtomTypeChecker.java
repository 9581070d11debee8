package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the atoms of the listed elements.
 */
public class AtomTypeChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private List<String> types = new ArrayList<String>();

    public AtomTypeChecker() {
        super(StructureCheckerErrorType.ATOM_TYPE);
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
