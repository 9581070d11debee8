package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of atoms of a molecule: an abbreviation ("SUP"), contracted or expanded, a polymer
 * repeating unit ("SRU"), or another type of the MDL format.
 */
public class Sgroup {

    private final String type;
    private final String subscript;
    private final List<MolAtom> atoms = new ArrayList<MolAtom>();
    private boolean expanded;

    /**
     * @param type the MDL type of the group, such as "SUP" or "SRU"
     * @param subscript the label of the group
     */
    public Sgroup(String type, String subscript) {
        this.type = type;
        this.subscript = subscript;
    }

    public String getType() {
        return type;
    }

    public String getSubscript() {
        return subscript;
    }

    public List<MolAtom> getAtoms() {
        return atoms;
    }

    /**
     * @return whether the atoms of an abbreviation group are shown instead of its label
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
