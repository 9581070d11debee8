package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A reaction: its reactants and products.
 */
public class RxnMolecule extends Molecule {

    private List<Molecule> reactants = new ArrayList<Molecule>();
    private List<Molecule> products = new ArrayList<Molecule>();

    /**
     * @param m a molecule that was read from a reaction
     * @return the reaction, null if m is not one
     */
    public static RxnMolecule getReaction(Molecule m) {
        return m instanceof RxnMolecule ? (RxnMolecule) m : null;
    }

    public int getReactantCount() {
        return reactants.size();
    }

    public Molecule getReactant(int i) {
        return reactants.get(i);
    }

    /**
     * The molecule is stored as given, not copied.
     */
    public void addReactant(Molecule m) {
        reactants.add(m);
    }

    public int getProductCount() {
        return products.size();
    }

    public Molecule getProduct(int i) {
        return products.get(i);
    }

    public void addProduct(Molecule m) {
        products.add(m);
    }

    /**
     * @return a deep copy with copies of the reactants and products
     */
    @Override
    public Molecule cloneMolecule() {
        // The superclass copy is a RxnMolecule because isReaction is true, but it copies only the
        // reaction's own atoms, so the reactants and products are copied here.
        RxnMolecule copy = (RxnMolecule) super.cloneMolecule();
        for (Molecule m : reactants) {
            copy.addReactant(m.cloneMolecule());
        }
        for (Molecule m : products) {
            copy.addProduct(m.cloneMolecule());
        }
        return copy;
    }

    @Override
    public boolean isReaction() {
        return true;
    }
}
