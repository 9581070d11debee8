package beldetia.transform;

import beldetia.marvin.modules.AutoMapper;
import beldetia.marvin.modules.AutoMapperException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Performs a reaction of its reactants according to a reaction schema.
 */
public class ReactionPerformer {

    private RxnMolecule schema;
    private Map atomToMap = new HashMap();
    private Map mapToAtom = new HashMap();
    private List mapNumbers = new ArrayList();
    private AutoMapper autoMapper = new AutoMapper();
    private Molecule reactant;

    public ReactionPerformer() {

    }

    public void setSchema(RxnMolecule schema) throws IllegalArgumentException {
        if (schema == null || schema.getReactantCount() < 1) {
            throw new IllegalArgumentException("Invalid reaction schema!");
        }
        this.schema = schema;
        mapSchema();
    }

    /**
     * Only the first reactant and the first product of the schema are used. Product atoms with map
     * number 0 are kept out of all three lookups.
     */
    private void mapSchema() {
        autoMapper.setMappingStyle(AutoMapper.COMPLETE);
        try {
            autoMapper.map(schema);
        } catch (AutoMapperException e) {
            throw new IllegalArgumentException(e);
        }
        reactant = schema.getReactant(0);
        atomToMap.clear();
        mapToAtom.clear();
        mapNumbers.clear();
        Molecule product = schema.getProduct(0);
        for (int i = 0; i < product.getAtomCount(); ++i) {
            int m = product.getAtom(i).getAtomMap();
            if (m != 0) {
                atomToMap.put(product.getAtom(i), m);
                mapToAtom.put(m, product.getAtom(i));
                mapNumbers.add(m);
            }
        }
    }

    protected Molecule getReactant() {
        return reactant;
    }

    /**
     * result[i] is the index in product of the atom matched to reactant atom i. The product is
     * edited in place. Removals wait until the end, so the indices in result and in the bond loop
     * stay valid while it runs.
     */
    public void performReaction(Molecule product, int[] result) {
        List newAtoms = new ArrayList();
        newAtoms.addAll(mapNumbers); //atom mapping numbers of new atoms
        List remAtoms = new ArrayList(); //atoms to remove from product
        List remBonds = new ArrayList(); //bonds to remove from product
        /*
         * map of atom map number => actual target atom (in target)
         */
        Map m2a = new HashMap();
        //based on map numbers of the reactant atoms
        //fill Sets of new and removed atoms and map number => product atom map.
        for (int i = 0; i < result.length; ++i) {
            int m = reactant.getAtom(i).getAtomMap();
            MolAtom reactionAtom = (MolAtom) mapToAtom.get(m);
            MolAtom targetAtom = product.getAtom(result[i]);
            // Map numbers met in the match are taken out of newAtoms. Those left over are product
            // atoms with no reactant counterpart, and they must be created.
            if (newAtoms.contains(m)) {
                // The cast makes this a removal by value, not by index.
                newAtoms.remove((Object) m);
                m2a.put(m, targetAtom);
                //update the map number of the product accordingly
                targetAtom.setAtomMap(m);

                //modify properties of the product

                //if target atom is of the same type as in the schema,
                //the target atom is unaltered,
                //else it will be replaced by an atom of the schema atom type.
                targetAtom.setAtno(reactionAtom.getAtno());
                targetAtom.setCharge(reactionAtom.getCharge());
            } else {
                // A reactant atom whose map number has no product atom is dropped from the
                // molecule.
                remAtoms.add(targetAtom);
            }
        }

        //iterate over target atoms and check if bond is removed
        for (int i = 0; i < product.getBondCount(); ++i) {
            // Only bonds with both ends matched in this call are changed. Bonds elsewhere in the
            // molecule keep their type.
            MolBond targetBond = product.getBond(i);
            //the connected atoms in the reaction schema
            MolAtom reactionAtom1 = (MolAtom) mapToAtom.get(targetBond.getAtom1().getAtomMap());
            MolAtom reactionAtom2 = (MolAtom) mapToAtom.get(targetBond.getAtom2().getAtomMap());
            //target bond has two mapped atoms of this match as its connected atoms
            if (reactionAtom1 != null && reactionAtom2 != null && m2a.containsValue(targetBond.getAtom1()) && m2a.containsValue(targetBond.getAtom2())) {
                //get bond connecting the two atoms in the reaction schema
                MolBond reactionBond = reactionAtom1.getBondTo(reactionAtom2);
                //if bond does not exist, we should remove the target bond.
                if (reactionBond == null) {
                    remBonds.add(targetBond);
                    //else we should set the bond type to the same type as in the schema.
                } else {
                    targetBond.setType(reactionBond.getType());
                }
            }
        }

        // All new atoms are added before any new bond, so a bond between two new atoms finds both
        // of its ends in m2a.
        for (Iterator iter = newAtoms.iterator(); iter.hasNext();) {
            int m = ((Integer) iter.next()).intValue(); //map number of the new atom
            MolAtom ra = (MolAtom) mapToAtom.get(m);    //the new atom in the reaction schema
            MolAtom newAtom = new MolAtom(ra.getAtno());
            //set atom mapping number and put to map
            newAtom.setAtomMap(ra.getAtomMap());
            m2a.put(newAtom.getAtomMap(), newAtom);
            product.add(newAtom);
        }

        for (Iterator iter = newAtoms.iterator(); iter.hasNext();) {
            int m = ((Integer) iter.next()).intValue(); //map number of the new atom
            MolAtom ra = (MolAtom) mapToAtom.get(m);    //the new atom in the reaction schema
            //add bonds connecting new atoms to target atoms
            for (int j = 0; j < ra.getBondCount(); ++j) {
                MolBond rb = ra.getBond(j); //bond in the reaction schema
                MolAtom a1;
                if (rb.getAtom1() == ra) {
                    a1 = rb.getAtom2();
                } else {
                    a1 = rb.getAtom1();
                }
                //matching atom in target
                int om = ((Integer) atomToMap.get(a1)).intValue();
                // Schema neighbours are looked up by map number, so they resolve to either a
                // matched atom or a newly added one.
                if (((MolAtom) m2a.get(m)).getBondTo((MolAtom) m2a.get(om)) != null) {
                    continue; //a bond between two new atoms is added from the first of them
                }
                MolBond nb = new MolBond((MolAtom) m2a.get(m), (MolAtom) m2a.get(om));
                nb.setType(rb.getType());
                product.add(nb);
            }
        }

        //remove bonds
        for (Iterator iter = remBonds.iterator(); iter.hasNext();) {
            MolBond rb = (MolBond) iter.next();
            product.removeBond(rb);
        }
        //remove atoms
        for (Iterator iter = remAtoms.iterator(); iter.hasNext();) {
            MolAtom ra = (MolAtom) iter.next();
            product.removeAtom(ra);
        }
    }

}
