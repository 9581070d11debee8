package beldetia.struc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An atom of a {@link Molecule}: element, charge, atom map, hydrogens and the incident bonds.
 */
public class MolAtom {

    private int atno;
    private int charge;
    private int atomMap;
    private int implicitH = -1;
    private int valenceProp = -1;
    private double x;
    private double y;
    private int isotope;
    private int radical;
    private int rgroup = -1;
    private Set<String> queryProperties = new HashSet<String>();
    private String query;
    private Molecule parent;
    private List<MolBond> bonds = new ArrayList<MolBond>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        if (this.atno != atno) {
            this.atno = atno;
            changed();
        }
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        if (this.charge != charge) {
            this.charge = charge;
            changed();
        }
    }

    /**
     * @return the atom-map number, 0 if the atom is not mapped
     */
    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int atomMap) {
        this.atomMap = atomMap;
    }

    /**
     * Returns the number of implicit hydrogens: the one read with the atom, or, once the atom
     * was changed, the one its lowest fitting default valence leaves.
     * @return the implicit hydrogen count
     */
    public int getImplicitHcount() {
        if (implicitH >= 0) {
            return implicitH;
        }
        int sum = 0;
        boolean aromatic = false;
        for (MolBond b : bonds) {
            aromatic |= b.getType() == MolBond.AROMATIC;
            sum += b.getType() == MolBond.AROMATIC ? 1 : b.getType();
        }
        sum += aromatic ? 1 : 0;
        // a charged atom has the valences of its isoelectronic neighbour element
        for (int v : getDefaultValences(atno - charge)) {
            if (v >= sum) {
                return v - sum;
            }
        }
        return 0;
    }

    /**
     * @param atno atomic number
     * @return the default valences of a main group element, lowest first; none for other elements
     */
    public static int[] getDefaultValences(int atno) {
        switch (atno) {
            case 1: case 3: case 9: case 11: case 19:
                return new int[] {1};
            case 17: case 35: case 53:
                return new int[] {1, 3, 5, 7};
            case 4: case 8: case 12: case 20:
                return new int[] {2};
            case 5: case 13:
                return new int[] {3};
            case 6: case 14:
                return new int[] {4};
            case 7: case 15:
                return new int[] {3, 5};
            case 16: case 34:
                return new int[] {2, 4, 6};
            default:
                return new int[0];
        }
    }

    /**
     * Sets the implicit hydrogen count read with the atom; -1 computes it from the valence.
     * @param count the hydrogen count
     */
    public void setImplicitHcount(int count) {
        implicitH = count;
    }

    /**
     * @return the valence property of the atom, -1 if it has none
     */
    public int getValenceProp() {
        return valenceProp;
    }

    public void setValenceProp(int valenceProp) {
        this.valenceProp = valenceProp;
    }

    /**
     * @return the x coordinate of the atom in the drawing
     */
    public double getX() {
        return x;
    }

    /**
     * @return the y coordinate of the atom in the drawing
     */
    public double getY() {
        return y;
    }

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @return the mass number, 0 for the natural isotope mix
     */
    public int getIsotope() {
        return isotope;
    }

    public void setIsotope(int isotope) {
        this.isotope = isotope;
    }

    /**
     * @return the number of unpaired electrons
     */
    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    /**
     * @return the R-group number of an R atom, 0 for a generic R atom, -1 if the atom is no R atom
     */
    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    /**
     * Returns the query properties of the atom: "H" total hydrogen count, "h" implicit hydrogen count,
     * "X" connection count, "D" explicit connection count, "R" ring count, "r" smallest ring size,
     * "a" aromaticity, "s" substitution count, "u" unsaturation, "x" ring bond count.
     * @return the codes of the query properties
     */
    public Set<String> getQueryProperties() {
        return queryProperties;
    }

    /**
     * @return the query expression (SMARTS) of a query atom, null for a plain atom
     */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * @param other another atom
     * @return the bond joining this atom to the other, null if there is none
     */
    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    void setParent(Molecule parent) {
        this.parent = parent;
    }

    List<MolBond> bonds() {
        return bonds;
    }

    /**
     * Called when the atom or its bonds change: the hydrogens are computed again.
     */
    void changed() {
        implicitH = -1;
        if (parent != null) {
            parent.changed();
        }
    }

    MolAtom copy() {
        MolAtom a = new MolAtom(atno);
        a.charge = charge;
        a.atomMap = atomMap;
        a.implicitH = implicitH;
        a.valenceProp = valenceProp;
        a.x = x;
        a.y = y;
        a.query = query;
        a.isotope = isotope;
        a.radical = radical;
        a.rgroup = rgroup;
        a.queryProperties.addAll(queryProperties);
        return a;
    }
}
