/*
 * For each bond, finds the smallest ring through it by a breadth-first search. When that ring has
 * fewer than eight atoms, it reports the bond if an enabled strain test holds: a triple bond, a
 * double bond with another double bond on either end, or a double bond whose ring neighbours lie
 * on opposite sides of it in the 2D drawing. getSmallestRing is package-visible and is also used
 * by ExplicitHydrogenChecker to count ring bonds. Flagged bonds form one result via resultOf.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Finds trans double bonds, cumulated double bonds and triple bonds in rings of fewer than eight atoms.
 */
public class RingStrainErrorChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean detectTransDoubleBonds = true;
    @Persistent
    private boolean detectCumulatedDoubleBonds = true;
    @Persistent
    private boolean detectTripleBonds = true;

    public RingStrainErrorChecker() {
        super(StructureCheckerErrorType.RING_STRAIN);
    }

    public boolean isDetectTransDoubleBonds() {
        return detectTransDoubleBonds;
    }

    public void setDetectTransDoubleBonds(boolean detectTransDoubleBonds) {
        this.detectTransDoubleBonds = detectTransDoubleBonds;
    }

    public boolean isDetectCumulatedDoubleBonds() {
        return detectCumulatedDoubleBonds;
    }

    public void setDetectCumulatedDoubleBonds(boolean detectCumulatedDoubleBonds) {
        this.detectCumulatedDoubleBonds = detectCumulatedDoubleBonds;
    }

    public boolean isDetectTripleBonds() {
        return detectTripleBonds;
    }

    public void setDetectTripleBonds(boolean detectTripleBonds) {
        this.detectTripleBonds = detectTripleBonds;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<MolBond> bonds = new ArrayList<MolBond>();
        for (int i = 0; i < molecule.getBondCount(); ++i) {
            MolBond b = molecule.getBond(i);
            List<MolAtom> ring = getSmallestRing(b);
            // Bonds outside every ring, or whose smallest ring has eight or more atoms, are
            // skipped before any flag is tested.
            if (ring == null || ring.size() >= 8) {
                continue;
            }
            boolean cumulated = false;
            // cumulated is true if either end atom has another bond of type 2; it is only
            // consulted when the bond itself is type 2, so in an allene-like C=C=C within a small
            // ring both double bonds are flagged.
            for (int j = 0; j < b.getAtom1().getBondCount(); ++j) {
                cumulated |= b.getAtom1().getBond(j) != b && b.getAtom1().getBond(j).getType() == 2;
            }
            for (int j = 0; j < b.getAtom2().getBondCount(); ++j) {
                cumulated |= b.getAtom2().getBond(j) != b && b.getAtom2().getBond(j).getType() == 2;
            }
            if ((detectTripleBonds && b.getType() == 3)
                    || (detectCumulatedDoubleBonds && b.getType() == 2 && cumulated)
                    || (detectTransDoubleBonds && b.getType() == 2 && isTrans(b, ring.get(1), ring.get(ring.size() - 2)))) {
                bonds.add(b);
            }
        }
        return resultOf(molecule, new ArrayList<MolAtom>(), bonds);
    }

    /**
     * @return the atoms of the smallest ring of the bond, from its first atom to its second, null if
     * it is in no ring
     */
    static List<MolAtom> getSmallestRing(MolBond b) {
        Map<MolAtom, MolAtom> previous = new HashMap<MolAtom, MolAtom>();
        LinkedList<MolAtom> queue = new LinkedList<MolAtom>();
        previous.put(b.getAtom1(), null);
        queue.add(b.getAtom1());
        // The search starts at atom1, never crosses the bond itself, and stops as soon as atom2 is
        // reached. The first path found is then the shortest way round, which is the smallest ring
        // holding the bond, and previous keeps each atom's predecessor on it.
        while (!queue.isEmpty() && !previous.containsKey(b.getAtom2())) {
            MolAtom a = queue.removeFirst();
            for (int i = 0; i < a.getBondCount(); ++i) {
                MolAtom next = a.getBond(i).getOtherAtom(a);
                if (a.getBond(i) != b && !previous.containsKey(next)) {
                    previous.put(next, a);
                    queue.add(next);
                }
            }
        }
        // If the queue empties without reaching atom2, no path avoids the bond, so it lies in no
        // ring.
        if (!previous.containsKey(b.getAtom2())) {
            return null;
        }
        LinkedList<MolAtom> ring = new LinkedList<MolAtom>();
        // Walking predecessors back from atom2 to atom1, whose predecessor is null, and adding
        // each atom at the front puts atom1 first; in cyclohexane, for example, the six atoms come
        // back in ring order.
        for (MolAtom a = b.getAtom2(); a != null; a = previous.get(a)) {
            ring.addFirst(a);
        }
        return ring;
    }

    /**
     * @return whether the ring neighbours of the double bond's atoms lie on opposite sides of it in the drawing
     */
    private static boolean isTrans(MolBond b, MolAtom neighbour1, MolAtom neighbour2) {
        // Neighbours on opposite sides give side values of opposite sign; a neighbour lying
        // exactly on the bond line gives zero, so the answer is false.
        return side(b, neighbour1) * side(b, neighbour2) < 0;
    }

    private static double side(MolBond b, MolAtom a) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        // 2D cross product of the bond vector and the vector from atom1 to a: positive on one
        // side, negative on the other, zero when collinear. Example: bond (0,0)-(1,0) and a at
        // (0,1) gives 1*1 - 0*0 = 1.
        return (a2.getX() - a1.getX()) * (a.getY() - a1.getY()) - (a2.getY() - a1.getY()) * (a.getX() - a1.getX());
    }
}
