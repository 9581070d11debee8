package beldetia.struc;

/**
 * A bond between two atoms; its type is the bond order, or {@link #AROMATIC}.
 */
public class MolBond {

    /** type of an aromatic bond */
    public static final int AROMATIC = 4;

    private MolAtom atom1;
    private MolAtom atom2;
    private int type = 1;
    private int stereo;
    private String query;

    public MolBond(MolAtom atom1, MolAtom atom2) {
        this.atom1 = atom1;
        this.atom2 = atom2;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    /**
     * @param a one of the atoms of the bond
     * @return the other atom of the bond, null if a is not in it
     */
    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 ? atom2 : a == atom2 ? atom1 : null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            atom1.changed();
            atom2.changed();
        }
    }

    /**
     * @return the wedge of the bond from its first atom: 1 up, 6 down, 0 none (MDL codes)
     */
    public int getStereo() {
        return stereo;
    }

    public void setStereo(int stereo) {
        this.stereo = stereo;
    }

    /**
     * @return the query expression (SMARTS) of a query bond, null for a plain bond
     */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
