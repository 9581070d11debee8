/*
 * Reports each atom whose query properties contain the code of at least one enabled property
 * search, and gathers all such atoms into a single result through resultOf. Each boolean option
 * switches one query code on or off. All options start enabled, so by default an atom carrying any
 * of the ten codes is reported.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the atoms that carry the searched query properties.
 */
public class AtomQueryPropertyChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean hydrogenCountChecking = true;
    @Persistent
    private boolean connectionCountChecking = true;
    @Persistent
    private boolean explicitConnectionCountChecking = true;
    @Persistent
    private boolean ringCountChecking = true;
    @Persistent
    private boolean implicitHydrogenCountChecking = true;
    @Persistent
    private boolean smallestRingSizeChecking = true;
    @Persistent
    private boolean aromaticityChecking = true;
    @Persistent
    private boolean substitutionCountChecking = true;
    @Persistent
    private boolean unsaturationChecking = true;
    @Persistent
    private boolean ringBondCountChecking = true;

    /**
     * The error type passed up is attached by createResult to the result this checker returns.
     */
    public AtomQueryPropertyChecker() {
        super(StructureCheckerErrorType.QUERY_PROPERTY);
    }

    public boolean isHydrogenCountChecking() {
        return hydrogenCountChecking;
    }

    public void setHydrogenCountChecking(boolean hydrogenCountChecking) {
        this.hydrogenCountChecking = hydrogenCountChecking;
    }

    public boolean isConnectionCountChecking() {
        return connectionCountChecking;
    }

    public void setConnectionCountChecking(boolean connectionCountChecking) {
        this.connectionCountChecking = connectionCountChecking;
    }

    public boolean isExplicitConnectionCountChecking() {
        return explicitConnectionCountChecking;
    }

    public void setExplicitConnectionCountChecking(boolean explicitConnectionCountChecking) {
        this.explicitConnectionCountChecking = explicitConnectionCountChecking;
    }

    public boolean isRingCountChecking() {
        return ringCountChecking;
    }

    public void setRingCountChecking(boolean ringCountChecking) {
        this.ringCountChecking = ringCountChecking;
    }

    public boolean isImplicitHydrogenCountChecking() {
        return implicitHydrogenCountChecking;
    }

    public void setImplicitHydrogenCountChecking(boolean implicitHydrogenCountChecking) {
        this.implicitHydrogenCountChecking = implicitHydrogenCountChecking;
    }

    public boolean isSmallestRingSizeChecking() {
        return smallestRingSizeChecking;
    }

    public void setSmallestRingSizeChecking(boolean smallestRingSizeChecking) {
        this.smallestRingSizeChecking = smallestRingSizeChecking;
    }

    public boolean isAromaticityChecking() {
        return aromaticityChecking;
    }

    public void setAromaticityChecking(boolean aromaticityChecking) {
        this.aromaticityChecking = aromaticityChecking;
    }

    public boolean isSubstitutionCountChecking() {
        return substitutionCountChecking;
    }

    public void setSubstitutionCountChecking(boolean substitutionCountChecking) {
        this.substitutionCountChecking = substitutionCountChecking;
    }

    public boolean isUnsaturationChecking() {
        return unsaturationChecking;
    }

    public void setUnsaturationChecking(boolean unsaturationChecking) {
        this.unsaturationChecking = unsaturationChecking;
    }

    public boolean isRingBondCountChecking() {
        return ringBondCountChecking;
    }

    public void setRingBondCountChecking(boolean ringBondCountChecking) {
        this.ringBondCountChecking = ringBondCountChecking;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        // codes[k] and searched[k] form a pair by index: hydrogenCountChecking goes with "H",
        // connectionCountChecking with "X", and so on down to ringBondCountChecking with "x".
        // Adding a property means extending both arrays at the same position, or every later pair
        // shifts onto the wrong option; the codes are case-sensitive, so "H" and "h" are separate
        // options.
        String[] codes = {"H", "X", "D", "R", "h", "r", "a", "s", "u", "x"};
        boolean[] searched = {hydrogenCountChecking, connectionCountChecking, explicitConnectionCountChecking,
            ringCountChecking, implicitHydrogenCountChecking, smallestRingSizeChecking, aromaticityChecking,
            substitutionCountChecking, unsaturationChecking, ringBondCountChecking};
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); ++i) {
            boolean found = false;
            for (int k = 0; k < codes.length; ++k) {
                // The |= gathers over all ten codes, so one enabled match is enough. For example,
                // an atom with query code "a" is reported while aromaticityChecking is true, even
                // if every other option is false, and never while it is false.
                found |= searched[k] && molecule.getAtom(i).getQueryProperties().contains(codes[k]);
            }
            // The flag is set once per atom, so an atom is added at most once however many codes
            // it matches.
            if (found) {
                atoms.add(molecule.getAtom(i));
            }
        }
        // Atoms only, no bonds; when no atom matched, resultOf returns an empty list.
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }
}
