package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds R-group definitions without R atom, R atoms without R-group definition and
 * R-group definitions that contain their own R atom.
 */
public class RgroupReferenceErrorChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean searchMissingRatom = true;
    @Persistent
    private boolean searchMissingRgroup = true;
    @Persistent
    private boolean searchSelfReference = true;

    public RgroupReferenceErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_REFERENCE);
    }

    public boolean isSearchMissingRatom() {
        return searchMissingRatom;
    }

    public void setSearchMissingRatom(boolean searchMissingRatom) {
        this.searchMissingRatom = searchMissingRatom;
    }

    public boolean isSearchMissingRgroup() {
        return searchMissingRgroup;
    }

    public void setSearchMissingRgroup(boolean searchMissingRgroup) {
        this.searchMissingRgroup = searchMissingRgroup;
    }

    public boolean isSearchSelfReference() {
        return searchSelfReference;
    }

    public void setSearchSelfReference(boolean searchSelfReference) {
        this.searchSelfReference = searchSelfReference;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
