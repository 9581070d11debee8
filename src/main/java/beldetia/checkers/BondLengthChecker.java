package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds bonds far shorter or longer than the typical bond length of the molecule.
 */
public class BondLengthChecker extends StructureChecker<StructureCheckerResult> {

    /** bonds shorter than this part of the typical bond length are too short */
    private static final double TOO_SHORT = 0.6;
    /** bonds longer than this multiple of the typical bond length are too long */
    private static final double TOO_LONG = 1.6;

    @Persistent
    private boolean detectTooShortBonds = true;
    @Persistent
    private boolean detectTooLongBonds = true;

    public BondLengthChecker() {
        super(StructureCheckerErrorType.BOND_LENGTH);
    }

    public boolean isDetectTooShortBonds() {
        return detectTooShortBonds;
    }

    public void setDetectTooShortBonds(boolean detectTooShortBonds) {
        this.detectTooShortBonds = detectTooShortBonds;
    }

    public boolean isDetectTooLongBonds() {
        return detectTooLongBonds;
    }

    public void setDetectTooLongBonds(boolean detectTooLongBonds) {
        this.detectTooLongBonds = detectTooLongBonds;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<Double> lengths = new ArrayList<Double>();
        for (int i = 0; i < molecule.getBondCount(); ++i) {
            lengths.add(getLength(molecule.getBond(i)));
        }
        List<MolBond> bonds = new ArrayList<MolBond>();
        if (lengths.isEmpty()) {
            return resultOf(molecule, new ArrayList<MolAtom>(), bonds);
        }
        Collections.sort(lengths);
        // the typical bond length is the median of the bond lengths
        double typical = lengths.get(lengths.size() / 2);
        for (int i = 0; typical > 0 && i < molecule.getBondCount(); ++i) {
            double length = getLength(molecule.getBond(i));
            if ((detectTooShortBonds && length < TOO_SHORT * typical) || (detectTooLongBonds && length > TOO_LONG * typical)) {
                bonds.add(molecule.getBond(i));
            }
        }
        return resultOf(molecule, new ArrayList<MolAtom>(), bonds);
    }

    private static double getLength(MolBond b) {
        return Math.hypot(b.getAtom2().getX() - b.getAtom1().getX(), b.getAtom2().getY() - b.getAtom1().getY());
    }
}
