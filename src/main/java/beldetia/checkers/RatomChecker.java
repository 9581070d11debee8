/*
 * Reports R atoms, meaning atoms whose getRgroup is zero or more, taken from the molecule itself
 * and from each member structure of its R-group definitions, as one combined result via resultOf.
 * Each search flag adds one kind of R atom. searchAll, on by default, makes every R atom count
 * whatever the other flags are.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the R atoms of the searched kinds.
 */
public class RatomChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean searchAll = true;
    @Persistent
    private boolean searchDisconnected = false;
    @Persistent
    private boolean searchGeneric = false;
    @Persistent
    private boolean searchLinker = false;
    @Persistent
    private boolean searchNested = false;

    public RatomChecker() {
        super(StructureCheckerErrorType.RATOM);
    }

    public boolean isSearchAll() {
        return searchAll;
    }

    public void setSearchAll(boolean searchAll) {
        this.searchAll = searchAll;
    }

    public boolean isSearchDisconnected() {
        return searchDisconnected;
    }

    public void setSearchDisconnected(boolean searchDisconnected) {
        this.searchDisconnected = searchDisconnected;
    }

    public boolean isSearchGeneric() {
        return searchGeneric;
    }

    public void setSearchGeneric(boolean searchGeneric) {
        this.searchGeneric = searchGeneric;
    }

    public boolean isSearchLinker() {
        return searchLinker;
    }

    public void setSearchLinker(boolean searchLinker) {
        this.searchLinker = searchLinker;
    }

    public boolean isSearchNested() {
        return searchNested;
    }

    public void setSearchNested(boolean searchNested) {
        this.searchNested = searchNested;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        // Atoms of the top-level structure are tested with nested false, so searchNested alone
        // never reports them.
        addRatoms(molecule, false, atoms);
        for (List<Molecule> members : molecule.getRgroupDefinitions().values()) {
            for (Molecule member : members) {
                // Member atoms go into the same list, so the single result mixes atoms of several
                // Molecule objects under the top-level molecule.
                addRatoms(member, true, atoms);
            }
        }
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }

    /**
     * Adds the R atoms of the searched kinds.
     * @param nested whether the structure is a member of an R-group definition
     */
    private void addRatoms(Molecule m, boolean nested, List<MolAtom> atoms) {
        for (int i = 0; i < m.getAtomCount(); ++i) {
            MolAtom a = m.getAtom(i);
            // An R atom qualifies if any enabled kind holds for it: no bonds, R-group number 0,
            // two or more bonds, or sitting in a definition member. Example with only searchLinker
            // on: an R atom with two bonds is reported, one with a single bond is not.
            if (a.getRgroup() >= 0 && (searchAll || (searchDisconnected && a.getBondCount() == 0)
                    || (searchGeneric && a.getRgroup() == 0) || (searchLinker && a.getBondCount() >= 2)
                    || (searchNested && nested))) {
                atoms.add(a);
            }
        }
    }
}
