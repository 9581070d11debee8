/*
 * Walks the molecule and every member of its R-group definitions, recording each atom's R-group
 * number. Along the way it flags atoms that reference an undefined group, or that sit inside a
 * member of the very group they reference. Afterwards, each atom of a definition whose key no atom
 * referenced is flagged too. All flagged atoms, drawn from several structures, go into one result
 * via resultOf.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        Map<Integer, List<Molecule>> definitions = molecule.getRgroupDefinitions();
        List<Molecule> structures = new ArrayList<Molecule>();
        structures.add(molecule);
        for (List<Molecule> members : definitions.values()) {
            structures.addAll(members);
        }
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        List<Integer> referenced = new ArrayList<Integer>();
        for (Molecule m : structures) {
            for (int i = 0; i < m.getAtomCount(); ++i) {
                int group = m.getAtom(i).getRgroup();
                // Numbers are recorded for every atom, whatever the flags are, because the later
                // pass over the definitions relies on this list.
                referenced.add(group);
                // self is true when the definition of the atom's own group lists the structure the
                // atom is in; for example, an atom referencing group 1 inside a member of
                // definition 1.
                boolean self = definitions.containsKey(group) && definitions.get(group).contains(m);
                // A missing group needs a positive number, so 0 and negative values are never
                // reported as missing, while a self reference is reported for any key found in the
                // map.
                if ((searchMissingRgroup && group > 0 && !definitions.containsKey(group)) || (searchSelfReference && self)) {
                    atoms.add(m.getAtom(i));
                }
            }
        }
        // the members of a definition that no R atom refers to
        for (Map.Entry<Integer, List<Molecule>> e : definitions.entrySet()) {
            // The flag and the reference test sit in the loop condition. A referenced definition,
            // or every definition while searchMissingRatom is off, therefore skips its members
            // entirely; otherwise every atom of every member is added.
            for (int j = 0; searchMissingRatom && !referenced.contains(e.getKey()) && j < e.getValue().size(); ++j) {
                for (int i = 0; i < e.getValue().get(j).getAtomCount(); ++i) {
                    atoms.add(e.getValue().get(j).getAtom(i));
                }
            }
        }
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }
}
