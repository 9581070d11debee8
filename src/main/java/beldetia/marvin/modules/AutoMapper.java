package beldetia.marvin.modules;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

/**
 * Maps the atoms of a reaction: the maps it has are kept, and corresponding atoms of the reactant
 * and the product get equal new maps. Atoms next to mapped partners are paired first.
 */
public class AutoMapper {

    /** mapping style that also gives each atom left without a partner a map of its own */
    public static final int COMPLETE = 2;

    private int mappingStyle;

    public AutoMapper() {

    }

    public void setMappingStyle(int mappingStyle) {
        this.mappingStyle = mappingStyle;
    }

    /**
     * Maps the first reactant and the first product of the reaction.
     * @param rxn the reaction
     * @throws AutoMapperException if the reaction has no reactant or no product
     */
    public void map(RxnMolecule rxn) throws AutoMapperException {
        if (rxn.getReactantCount() < 1 || rxn.getProductCount() < 1) {
            throw new AutoMapperException("The reaction needs a reactant and a product to be mapped");
        }
        Molecule reactant = rxn.getReactant(0);
        Molecule product = rxn.getProduct(0);
        int next = Math.max(maxMap(reactant), maxMap(product)) + 1;
        while (pairNeighbours(reactant, product, next) || pairAny(reactant, product, next)) {
            next++;
        }
        if (mappingStyle == COMPLETE) {
            next = mapRest(reactant, next);
            mapRest(product, next);
        }
    }

    private static int maxMap(Molecule m) {
        int max = 0;
        for (int i = 0; i < m.getAtomCount(); ++i) {
            max = Math.max(max, m.getAtom(i).getAtomMap());
        }
        return max;
    }

    /**
     * Pairs an unmapped reactant atom with an unmapped product atom of the same element that is
     * bonded to the product partner of one of its mapped neighbours.
     */
    private static boolean pairNeighbours(Molecule reactant, Molecule product, int map) {
        for (int i = 0; i < reactant.getAtomCount(); ++i) {
            MolAtom ra = reactant.getAtom(i);
            for (int j = 0; ra.getAtomMap() == 0 && j < ra.getBondCount(); ++j) {
                MolAtom partner = findMapped(product, ra.getBond(j).getOtherAtom(ra).getAtomMap());
                for (int k = 0; partner != null && k < partner.getBondCount(); ++k) {
                    if (pair(ra, partner.getBond(k).getOtherAtom(partner), map)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean pairAny(Molecule reactant, Molecule product, int map) {
        for (int i = 0; i < reactant.getAtomCount(); ++i) {
            for (int j = 0; j < product.getAtomCount(); ++j) {
                if (pair(reactant.getAtom(i), product.getAtom(j), map)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean pair(MolAtom ra, MolAtom pa, int map) {
        if (ra.getAtomMap() == 0 && pa.getAtomMap() == 0 && ra.getAtno() == pa.getAtno()) {
            ra.setAtomMap(map);
            pa.setAtomMap(map);
            return true;
        }
        return false;
    }

    private static MolAtom findMapped(Molecule m, int map) {
        for (int i = 0; map != 0 && i < m.getAtomCount(); ++i) {
            if (m.getAtom(i).getAtomMap() == map) {
                return m.getAtom(i);
            }
        }
        return null;
    }

    private static int mapRest(Molecule m, int next) {
        for (int i = 0; i < m.getAtomCount(); ++i) {
            if (m.getAtom(i).getAtomMap() == 0) {
                m.getAtom(i).setAtomMap(next++);
            }
        }
        return next;
    }
}
