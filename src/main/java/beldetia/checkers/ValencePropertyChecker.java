/*
 * Flags the atoms whose valence property is set and reports them as one result with no bonds. The
 * two options choose whether atoms whose property equals the first default valence of their
 * element are reported, and whether atoms whose property differs from it are reported.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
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
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); ++i) {
            MolAtom a = molecule.getAtom(i);
            int[] defaults = MolAtom.getDefaultValences(a.getAtno());
            // Only the first default valence is compared, so an element with no default valences
            // is always treated as non-default.
            boolean isDefault = defaults.length > 0 && defaults[0] == a.getValenceProp();
            // A negative property means none is set, so such atoms are never reported, whatever
            // the options.
            if (a.getValenceProp() >= 0 && (isDefault ? searchDefaultValence : searchNonDefaultValence)) {
                atoms.add(a);
            }
        }
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }
}
