/*
 * Applies the reaction schema in place to one molecule, rewriting match after match until the
 * search finds none, and returns that same molecule.
 */
package beldetia.transform;

import beldetia.formats.MolImporter;
import beldetia.marvin.modules.SubstructureSearch;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.ByteArrayInputStream;

/**
 * Performs a reaction of an input Molecule according to a reaction schema.
 */
public class Transformer extends ReactionPerformer {


    public Molecule transform(Molecule mol) throws Exception {
        SubstructureSearch search = new SubstructureSearch();
        search.setQuery(getReactant());
        search.setTarget(mol);
        for (boolean reactable = search.findFirst(); reactable; reactable = search.findNext()) {
            performReaction(mol, search.getResult());
            // Re-setting the target makes the search see the edited structure. In main, the
            // charged nitro group [O-][N+]=O becomes neutral O=N=O, which then no longer matches
            // the query, so the loop ends.
            search.setTarget(mol);
        }

        return mol;
    }

    public static void main(String[] args) throws Exception {
        Transformer tr = new Transformer();
        ByteArrayInputStream is = new ByteArrayInputStream("[O-:2][N+:1]=O>>[O:2]=[N:1]=O".getBytes());
        MolImporter mi = new MolImporter(is);
        mi.setQueryMode(true);
        tr.setSchema(RxnMolecule.getReaction(mi.read()));
        // The timing covers 50000 imports and transforms of nitrobenzene and prints the elapsed
        // milliseconds.
        long t = System.currentTimeMillis();
        for (int i = 0; i < 50000; ++i) {
            Molecule m = MolImporter.importMol("[O-][N+](=O)c1ccccc1");
            tr.transform(m);
        }
        System.out.println(System.currentTimeMillis() - t);
    }

}
