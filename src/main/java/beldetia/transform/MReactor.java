/*
 * Yields one product per match of the schema's first reactant in a target molecule: each call to
 * react applies the reaction to a fresh copy at the next match and returns it, or null once
 * matches run out. setSchema must come before react because it sets the search query, and
 * setReactant restarts matching from the first hit.
 */
package beldetia.transform;

import beldetia.marvin.modules.SubstructureSearch;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

/**
 * Performs a reaction of its reactants according to a reaction schema.
 */
public class MReactor extends ReactionPerformer {

    private final SubstructureSearch search = new SubstructureSearch();
    private boolean freshSearch = true;
    private Molecule target;

    public MReactor() {

    }

    @Override
    public void setSchema(RxnMolecule rxn) throws IllegalArgumentException {
        super.setSchema(rxn);
        search.setQuery(getReactant());
    }

    public void setReactant(Molecule reactant) {
        this.target = reactant;
        freshSearch = true;
        search.setTarget(reactant);
    }

    public Molecule react() {
        if (freshSearch ? search.findFirst() : search.findNext()) {
            freshSearch = false;
            // Working on a copy leaves the target unaltered, so the ongoing search can keep
            // stepping through its matches.
            Molecule product = target.cloneMolecule();
            performReaction(product, search.getResult());
            return product;
        }
        return null;
    }

}
