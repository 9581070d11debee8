package beldetia.struc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The document of a sketch: it holds the marks that highlight the atoms and bonds of checker problems.
 */
public class MDocument {

    private List<CheckerMark> checkerMarks = new ArrayList<CheckerMark>();

    public void addCheckerMark(CheckerMark mark) {
        checkerMarks.add(mark);
    }

    public void clearCheckerMarks() {
        checkerMarks.clear();
    }

    public List<CheckerMark> getCheckerMarks() {
        return checkerMarks;
    }

    /**
     * Atoms and bonds to highlight in one colour.
     */
    public static class CheckerMark {

        private MolAtom[] atoms;
        private MolBond[] bonds;
        private Color color;

        /**
         * @param atoms the atoms to mark, may be null
         * @param bonds the bonds to mark, may be null
         * @param color the colour of the mark
         */
        public CheckerMark(MolAtom[] atoms, MolBond[] bonds, Color color) {
            this.atoms = atoms == null ? new MolAtom[0] : atoms;
            this.bonds = bonds == null ? new MolBond[0] : bonds;
            this.color = color;
        }

        public MolAtom[] getAtoms() {
            return atoms;
        }

        public MolBond[] getBonds() {
            return bonds;
        }

        public Color getColor() {
            return color;
        }
    }
}
