/*
 * Collapses every expanded SUP group of the result's molecule that holds at least one atom of the
 * result, and reports whether any group changed.
 */
package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

/**
 * Contracts the expanded abbreviation groups that hold the atoms of the problem.
 */
@FixerInfo(name = "Contract group", actionStringToken = "contractgroup,contract",
        description = "Contracts the expanded abbreviation groups")
public class ContractGroupFixer extends StructureFixer<StructureCheckerResult> {

    @Override
    public boolean fix(StructureCheckerResult result) {
        boolean fixed = false;
        for (Sgroup sg : result.getMolecule().getSgroups()) {
            for (MolAtom a : result.getAtoms()) {
                // Once a group is collapsed it no longer counts as expanded, so the other result
                // atoms in the same group leave it alone.
                if ("SUP".equals(sg.getType()) && sg.isExpanded() && sg.getAtoms().contains(a)) {
                    sg.setExpanded(false);
                    fixed = true;
                }
            }
        }
        // The molecule is notified once, and only when a group was collapsed.
        if (fixed) {
            result.getMolecule().changed();
        }
        return fixed;
    }
}
