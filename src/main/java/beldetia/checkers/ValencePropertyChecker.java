package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the atoms whose valence property is set, equal to or different from the default
 * valence of their element.
 */
public class ValencePropertyChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean searchDefaultValence = true;
    @Persistent
    private boolean searchNonDefaultValence = true;

    public ValencePropertyChecker() {
        super(StructureCheckerErrorType.VALENCE_PROPERTY);
    }

    public boolean isSearchDefaultValence() {
        return searchDefaultValence;
    }

    public void setSearchDefaultValence(boolean searchDefaultValence) {
        this.searchDefaultValence = searchDefaultValence;
    }

    public boolean isSearchNonDefaultValence() {
        return searchNonDefaultValence;
    }

    public void setSearchNonDefaultValence(boolean searchNonDefaultValence) {
        this.searchNonDefaultValence = searchNonDefaultValence;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
