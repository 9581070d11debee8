/*
 * Rewrites, in place, the substructure a SubstructureChecker matched, by applying that checker's
 * reaction SMARTS at the matched atoms. It returns false without changing anything when the source
 * is another checker or a result atom is gone, and it returns false when the SMARTS cannot be read
 * or the reaction rejects it.
 */
package beldetia.fixers;

import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.transform.Transformer;

/**
 * Applies the reaction SMARTS of a {@link SubstructureChecker} to the match the checker found.
 */
@FixerInfo(name = "Transform", actionStringToken = "transform",
        description = "Transforms the found substructure by the reaction of the substructure checker")
public class TransformFixer extends StructureFixer<StructureCheckerResult> {

    @Override
    public boolean fix(StructureCheckerResult result) {
        if (!(result.getSource() instanceof SubstructureChecker)) {
            return false;
        }
        Molecule mol = result.getMolecule();
        // The match keeps the order of the result's atoms; an empty atom list gives an empty
        // match.
        int[] match = new int[result.getAtoms().size()];
        for (int i = 0; i < match.length; ++i) {
            match[i] = mol.indexOf(result.getAtoms().get(i));
            // A negative index means the molecule no longer holds that atom, so the fix stops
            // before the transformer runs.
            if (match[i] < 0) {
                return false;
            }
        }
        try {
            Transformer transformer = new Transformer();
            String smarts = ((SubstructureChecker) result.getSource()).getReactionSmarts();
            // The SMARTS is read again on each call.
            transformer.setSchema(RxnMolecule.getReaction(MolImporter.importMol(smarts, "smarts")));
            transformer.performReaction(mol, match);
            return true;
        } catch (MolFormatException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
