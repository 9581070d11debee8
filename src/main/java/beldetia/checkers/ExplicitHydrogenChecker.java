/*
 * Reports explicit hydrogen atoms. It first runs a fresh ValenceErrorChecker to learn which atoms
 * carry valence errors. Then, for each atom with atomic number 1, it works out twelve boolean
 * kinds from its bonds, charge, labels, S-groups and neighbour. A hydrogen with no kind set is
 * always reported; one with any kind set is reported only when at least one of its own kinds has
 * its search flag on. All hits form one result through resultOf.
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
 * Finds explicit hydrogen atoms: a plain one always, a special one only when its kind is searched.
 */
public class ExplicitHydrogenChecker extends StructureChecker<StructureCheckerResult> {

    /**
     * All twelve flags are off by default, so out of the box only hydrogens with no special kind
     * are reported; their order matches the kinds array in check.
     */
    @Persistent
    private boolean searchLonely = false;
    @Persistent
    private boolean searchCharged = false;
    @Persistent
    private boolean searchMapped = false;
    @Persistent
    private boolean searchIsotopic = false;
    @Persistent
    private boolean searchRadical = false;
    @Persistent
    private boolean searchWedged = false;
    @Persistent
    private boolean searchHConnected = false;
    @Persistent
    private boolean searchPolymerEndGroup = false;
    @Persistent
    private boolean searchSgroupEnd = false;
    @Persistent
    private boolean searchSgroup = false;
    @Persistent
    private boolean searchValenceError = false;
    @Persistent
    private boolean searchBridgehead = false;

    public ExplicitHydrogenChecker() {
        super(StructureCheckerErrorType.EXPLICIT_H);
    }

    public boolean isSearchLonely() {
        return searchLonely;
    }

    public void setSearchLonely(boolean searchLonely) {
        this.searchLonely = searchLonely;
    }

    public boolean isSearchCharged() {
        return searchCharged;
    }

    public void setSearchCharged(boolean searchCharged) {
        this.searchCharged = searchCharged;
    }

    public boolean isSearchMapped() {
        return searchMapped;
    }

    public void setSearchMapped(boolean searchMapped) {
        this.searchMapped = searchMapped;
    }

    public boolean isSearchIsotopic() {
        return searchIsotopic;
    }

    public void setSearchIsotopic(boolean searchIsotopic) {
        this.searchIsotopic = searchIsotopic;
    }

    public boolean isSearchRadical() {
        return searchRadical;
    }

    public void setSearchRadical(boolean searchRadical) {
        this.searchRadical = searchRadical;
    }

    public boolean isSearchWedged() {
        return searchWedged;
    }

    public void setSearchWedged(boolean searchWedged) {
        this.searchWedged = searchWedged;
    }

    public boolean isSearchHConnected() {
        return searchHConnected;
    }

    public void setSearchHConnected(boolean searchHConnected) {
        this.searchHConnected = searchHConnected;
    }

    public boolean isSearchPolymerEndGroup() {
        return searchPolymerEndGroup;
    }

    public void setSearchPolymerEndGroup(boolean searchPolymerEndGroup) {
        this.searchPolymerEndGroup = searchPolymerEndGroup;
    }

    public boolean isSearchSgroupEnd() {
        return searchSgroupEnd;
    }

    public void setSearchSgroupEnd(boolean searchSgroupEnd) {
        this.searchSgroupEnd = searchSgroupEnd;
    }

    public boolean isSearchSgroup() {
        return searchSgroup;
    }

    public void setSearchSgroup(boolean searchSgroup) {
        this.searchSgroup = searchSgroup;
    }

    public boolean isSearchValenceError() {
        return searchValenceError;
    }

    public void setSearchValenceError(boolean searchValenceError) {
        this.searchValenceError = searchValenceError;
    }

    public boolean isSearchBridgehead() {
        return searchBridgehead;
    }

    public void setSearchBridgehead(boolean searchBridgehead) {
        this.searchBridgehead = searchBridgehead;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        // Valence errors are computed once per call over the whole molecule, from the atoms of
        // every result returned; only the neighbour test in kinds uses them.
        List<MolAtom> valenceErrors = new ArrayList<MolAtom>();
        for (StructureCheckerResult r : new ValenceErrorChecker().check(molecule)) {
            valenceErrors.addAll(r.getAtoms());
        }
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); ++i) {
            MolAtom h = molecule.getAtom(i);
            if (h.getAtno() != 1) {
                continue;
            }
            // A neighbour exists only for a hydrogen with exactly one bond; with zero, two or more
            // bonds it stays null, which turns off the S-group-end, polymer-end and valence-error
            // kinds.
            MolAtom neighbour = h.getBondCount() == 1 ? h.getBond(0).getOtherAtom(h) : null;
            boolean wedged = false;
            boolean hConnected = false;
            boolean bridgehead = false;
            // Each of these three kinds is true if any bond of the hydrogen qualifies: any nonzero
            // stereo value counts as wedged, and a bridgehead is a neighbour with three or more
            // ring bonds.
            for (int j = 0; j < h.getBondCount(); ++j) {
                wedged |= h.getBond(j).getStereo() != 0;
                hConnected |= h.getBond(j).getOtherAtom(h).getAtno() == 1;
                bridgehead |= isBridgehead(h.getBond(j).getOtherAtom(h));
            }
            boolean inSgroup = false;
            boolean sgroupEnd = false;
            boolean polymerEnd = false;
            for (Sgroup sg : molecule.getSgroups()) {
                // end means the hydrogen lies outside the group while its single neighbour lies
                // inside it, so the hydrogen caps the group; SRU groups count as polymer ends,
                // every other type as S-group ends.
                boolean end = !sg.getAtoms().contains(h) && neighbour != null && sg.getAtoms().contains(neighbour);
                inSgroup |= sg.getAtoms().contains(h);
                polymerEnd |= end && "SRU".equals(sg.getType());
                sgroupEnd |= end && !"SRU".equals(sg.getType());
            }
            // kinds[k] pairs with searched[k] by index, so both arrays must keep the same order
            // when a kind is added or removed.
            boolean[] kinds = {h.getBondCount() == 0, h.getCharge() != 0, h.getAtomMap() != 0, h.getIsotope() != 0,
                h.getRadical() != 0, wedged, hConnected, polymerEnd, sgroupEnd, inSgroup,
                neighbour != null && valenceErrors.contains(neighbour), bridgehead};
            boolean[] searched = {searchLonely, searchCharged, searchMapped, searchIsotopic, searchRadical, searchWedged,
                searchHConnected, searchPolymerEndGroup, searchSgroupEnd, searchSgroup, searchValenceError, searchBridgehead};
            // a plain hydrogen is always found, a special one only if one of its kinds is searched
            boolean special = false;
            boolean found = false;
            // Example: a charged hydrogen with nothing else true is special, so with searchCharged
            // off it is skipped, and with searchCharged on it is reported; a hydrogen with no kind
            // is reported whatever the flags say.
            for (int k = 0; k < kinds.length; ++k) {
                special |= kinds[k];
                found |= kinds[k] && searched[k];
            }
            if (found || !special) {
                atoms.add(h);
            }
        }
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }

    /**
     * @return whether the atom is shared by rings: it has three or more ring bonds
     */
    private static boolean isBridgehead(MolAtom a) {
        int ringBonds = 0;
        for (int i = 0; i < a.getBondCount(); ++i) {
            // A bond counts as a ring bond when getSmallestRing finds a path between its ends that
            // avoids it; each test is a separate breadth-first search.
            ringBonds += RingStrainErrorChecker.getSmallestRing(a.getBond(i)) != null ? 1 : 0;
        }
        // Example: a fused-ring junction carbon with three ring bonds gives true, while a ring
        // carbon with two ring bonds and one exocyclic bond gives false.
        return ringBonds >= 3;
    }
}
