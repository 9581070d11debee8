package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.modules.SubstructureSearch;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the matches of a SMARTS, or of the reactant side of a reaction SMARTS.
 */
public class SubstructureChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private String reactionSmarts;

    /** the searched structure, null while the SMARTS is missing or invalid */
    private Molecule query;

    public SubstructureChecker() {
        super(StructureCheckerErrorType.SUBSTRUCTURE);
    }

    public String getReactionSmarts() {
        return reactionSmarts;
    }

    /**
     * Sets the SMARTS; an invalid one is kept, and leaves the checker invalid.
     * @param reactionSmarts a SMARTS or reaction SMARTS
     * @throws MolFormatException if the SMARTS is invalid
     */
    public void setReactionSmarts(String reactionSmarts) throws MolFormatException {
        boolean wasValid = isValid();
        this.reactionSmarts = reactionSmarts;
        query = null;
        try {
            Molecule m = MolImporter.importMol(reactionSmarts, "smarts");
            RxnMolecule rxn = RxnMolecule.getReaction(m);
            query = rxn == null ? m : rxn.getReactantCount() > 0 ? rxn.getReactant(0) : null;
        } finally {
            firePropertyChange("VALID", wasValid, isValid());
        }
    }

    @Override
    public boolean isValid() {
        return query != null && query.getAtomCount() > 0;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        if (!isValid()) {
            return results;
        }
        SubstructureSearch search = new SubstructureSearch();
        search.setQuery(query);
        search.setTarget(molecule);
        for (boolean found = search.findFirst(); found; found = search.findNext()) {
            int[] match = search.getResult();
            List<MolAtom> atoms = new ArrayList<MolAtom>();
            for (int i : match) {
                atoms.add(molecule.getAtom(i));
            }
            List<MolBond> bonds = new ArrayList<MolBond>();
            for (int i = 0; i < query.getBondCount(); ++i) {
                MolBond b = query.getBond(i);
                bonds.add(atoms.get(query.indexOf(b.getAtom1())).getBondTo(atoms.get(query.indexOf(b.getAtom2()))));
            }
            results.add(createResult(molecule, atoms, bonds));
        }
        return results;
    }
}
