package beldetia.struc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A molecule: an indexed graph of atoms and bonds, with string properties.
 * Atoms and bonds keep their identity while the molecule is edited.
 */
public class Molecule {

    /**
     * Shared by all molecules, so no two molecules, and no two states of one molecule, get the
     * same counter value.
     */
    private static final AtomicLong CHANGES = new AtomicLong();

    private List<MolAtom> atoms = new ArrayList<MolAtom>();
    private List<MolBond> bonds = new ArrayList<MolBond>();
    private List<Sgroup> sgroups = new ArrayList<Sgroup>();
    private Map<Integer, List<Molecule>> rgroupDefinitions = new LinkedHashMap<Integer, List<Molecule>>();
    private Map<String, String> properties = new LinkedHashMap<String, String>();
    private long changeCount = CHANGES.incrementAndGet();

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    /**
     * @param a an atom
     * @return the index of the atom, -1 if it is not in the molecule
     */
    public int indexOf(MolAtom a) {
        return atoms.indexOf(a);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * @param b a bond
     * @return the index of the bond, -1 if it is not in the molecule
     */
    public int indexOf(MolBond b) {
        return bonds.indexOf(b);
    }

    public void add(MolAtom a) {
        atoms.add(a);
        a.setParent(this);
        changed();
    }

    /**
     * Adds a bond between two atoms of the molecule.
     * @param b the bond
     */
    public void add(MolBond b) {
        // Both atoms must already be in this molecule; the bond goes into each atom's bond list,
        // and the change is signalled through the two atoms.
        bonds.add(b);
        b.getAtom1().bonds().add(b);
        b.getAtom2().bonds().add(b);
        b.getAtom1().changed();
        b.getAtom2().changed();
    }

    public void removeBond(MolBond b) {
        if (bonds.remove(b)) {
            b.getAtom1().bonds().remove(b);
            b.getAtom2().bonds().remove(b);
            b.getAtom1().changed();
            b.getAtom2().changed();
        }
    }

    /**
     * Removes the atom with its bonds.
     * @param a the atom
     */
    public void removeAtom(MolAtom a) {
        // Backwards, because removeBond takes the bond out of this atom's list and shifts the
        // later ones.
        for (int i = a.getBondCount() - 1; i >= 0; --i) {
            removeBond(a.getBond(i));
        }
        // The atom leaves every Sgroup too, so no group keeps an atom that is no longer in the
        // molecule.
        for (Sgroup sg : sgroups) {
            sg.getAtoms().remove(a);
        }
        if (atoms.remove(a)) {
            a.setParent(null);
            changed();
        }
    }

    /**
     * @return a deep copy with the atoms and bonds in the same order
     */
    public Molecule cloneMolecule() {
        // A reaction copies into a RxnMolecule, which RxnMolecule.cloneMolecule relies on when it
        // casts.
        Molecule m = isReaction() ? new RxnMolecule() : new Molecule();
        for (MolAtom a : atoms) {
            m.add(a.copy());
        }
        for (MolBond b : bonds) {
            // Copied bonds and Sgroups find their atoms by index, which holds because the atoms
            // were copied in order.
            MolBond nb = new MolBond(m.getAtom(indexOf(b.getAtom1())), m.getAtom(indexOf(b.getAtom2())));
            nb.setType(b.getType());
            nb.setQuery(b.getQuery());
            nb.setStereo(b.getStereo());
            m.add(nb);
        }
        for (int i = 0; i < atoms.size(); ++i) {
            m.getAtom(i).setImplicitHcount(atoms.get(i).getImplicitHcount());
        }
        for (Sgroup sg : sgroups) {
            Sgroup copy = new Sgroup(sg.getType(), sg.getSubscript());
            copy.setExpanded(sg.isExpanded());
            for (MolAtom a : sg.getAtoms()) {
                copy.getAtoms().add(m.getAtom(indexOf(a)));
            }
            m.sgroups.add(copy);
        }
        for (Map.Entry<Integer, List<Molecule>> e : rgroupDefinitions.entrySet()) {
            List<Molecule> members = new ArrayList<Molecule>();
            for (Molecule member : e.getValue()) {
                // Members are deep-copied too, so the copy shares no member structure with this
                // molecule.
                members.add(member.cloneMolecule());
            }
            m.rgroupDefinitions.put(e.getKey(), members);
        }
        m.properties.putAll(properties);
        return m;
    }

    /**
     * Returns the live list: edits made through it do not move the change counter.
     */
    public List<Sgroup> getSgroups() {
        return sgroups;
    }

    /**
     * @return the member structures of the R-group definitions, by R-group number
     */
    public Map<Integer, List<Molecule>> getRgroupDefinitions() {
        // The live map, as for the Sgroups: edits through it do not move the change counter.
        return rgroupDefinitions;
    }

    public boolean isReaction() {
        return false;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Returns the change counter: a number that changes whenever the structure changes
     * and that no other molecule has.
     * @return the change counter
     */
    public long getGrinvCC() {
        return changeCount;
    }

    /**
     * Tells the molecule that it was changed in a way its atoms and bonds do not see, such as
     * contracting a group: its change counter moves on.
     */
    public void changed() {
        // Each call takes a fresh value from the shared counter, so a value once seen never comes
        // back.
        changeCount = CHANGES.incrementAndGet();
    }
}
