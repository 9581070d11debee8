/*
 * Tests the asynchronous SketchCheckerRunner. Because check can return while the run is still
 * going, callers set the molecule, call check, poll isChecking and only then read getResultList,
 * as the shared check helper does for the other tests. The tests cover results that point at the
 * checked molecule's own atoms, fixers that change it in place, invalid checkers kept in the
 * configuration but skipped, and cancelling a run.
 */
package beldetia.checkers.runner;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.TransformFixer;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;
import beldetia.struc.Molecule;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SketchCheckerRunnerTest {

    static final String NITRO_FIX = "substructure:[O-:2][N+:1]=O>>[O:2]=[N:1]=O";
    static final String DINITRO = "[O-][N+](=O)c1ccc(cc1)[N+]([O-])=O";

    /** checks the molecule and waits for the results */
    public static List<StructureCheckerResult> check(CheckerRunner runner, Molecule m) throws InterruptedException {
        runner.setMolecule(m);
        runner.check();
        while (runner.isChecking()) {
            Thread.sleep(5);
        }
        // The list is read only once isChecking reports false, since the cancel test shows check
        // returning with the run still going.
        return runner.getResultList();
    }

    @Test
    public void checksAndFixesInPlace() throws Exception {
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader(NITRO_FIX));
        Molecule m = MolImporter.importMol(DINITRO);
        List<StructureCheckerResult> results = check(runner, m);
        // There is one result per nitro group, each holding the three nitro atoms and two bonds
        // taken from m itself.
        assertEquals(2, results.size());
        for (StructureCheckerResult r : results) {
            assertEquals(3, r.getAtoms().size());
            assertTrue(m.indexOf(r.getAtoms().get(0)) >= 0);
            assertEquals(2, r.getBonds().size());
            List<StructureFixer<?>> fixers = runner.getFixers(r);
            assertEquals(1, fixers.size());
            assertTrue(fixers.get(0) instanceof TransformFixer);
            // Wrapping the result in a CheckerResultWrapper yields an equal fixer list.
            assertEquals(fixers, runner.getFixers(new CheckerResultWrapper(runner, r)));
            assertTrue(fixers.get(0).fix(r));
        }
        // Both groups are converted, each keeping the atom map numbers from the reaction's product
        // side.
        assertEquals("[O:2]=[N:1](=[O:3])c1ccc(cc1)[N:1](=[O:2])=[O:3]", MolExporter.exportToFormat(m, "smiles"));
        assertTrue(check(runner, m).isEmpty());

        runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("substructure:[Cl]"));
        assertTrue(check(runner, MolImporter.importMol(DINITRO)).isEmpty());
    }

    @Test
    public void invalidCheckersAreListedButNotRun() throws Exception {
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("nosuchchecker..substructure:[O-]"));
        assertTrue(runner.getCheckerConfiguration().get(0) instanceof InvalidChecker);
        // The invalid entry stays first in the configuration, yet both [O-] atoms are found and
        // the progress length counts only the one valid checker.
        assertEquals(2, check(runner, MolImporter.importMol(DINITRO)).size());
        assertEquals(1, runner.getProgessLength());
    }

    @Test
    public void cancelEndsTheRun() throws Exception {
        StringBuilder sdf = new StringBuilder();
        // Two hundred dot-joined fragments and four checkers make the run last long enough to
        // still be going when cancel is called.
        for (int i = 0; i < 200; ++i) {
            sdf.append(i == 0 ? "" : ".").append("c1ccccc1CC(=O)O");
        }
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader(
                "substructure:c1ccccc1..substructure:CC(=O)O..substructure:C=O..substructure:[OH]"));
        runner.setMolecule(MolImporter.importMol(sdf.toString()));
        runner.check();
        assertTrue(runner.isChecking());
        runner.cancel();
        // Cancel ends the run at once, and no result list appears even half a second later.
        assertFalse(runner.isChecking());
        Thread.sleep(500);
        assertNull(runner.getResultList());
    }
}
