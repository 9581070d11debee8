/*
 * Gathers the atoms of every superatom (SUP) S-group whose current state has its search flag on,
 * and hands them to resultOf as one result, or as none when no group matches. With the defaults
 * only expanded groups are reported; turning on both flags reports every SUP group.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the abbreviation groups in the searched state, contracted or expanded.
 */
public class AbbreviatedGroupChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean searchContracted = false;
    @Persistent
    private boolean searchExpanded = true;

    public AbbreviatedGroupChecker() {
        super(StructureCheckerErrorType.ABBREVIATED_GROUP);
    }

    public boolean isSearchContracted() {
        return searchContracted;
    }

    public void setSearchContracted(boolean searchContracted) {
        this.searchContracted = searchContracted;
    }

    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchExpanded(boolean searchExpanded) {
        this.searchExpanded = searchExpanded;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (Sgroup sg : molecule.getSgroups()) {
            // The state picks the flag: an expanded group is kept only while searchExpanded is
            // set, a contracted one only while searchContracted is set, and groups of any other
            // type are skipped.
            if ("SUP".equals(sg.getType()) && (sg.isExpanded() ? searchExpanded : searchContracted)) {
                atoms.addAll(sg.getAtoms());
            }
        }
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }
}
