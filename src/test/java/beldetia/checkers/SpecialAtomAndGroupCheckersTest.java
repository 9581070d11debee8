/*
 * Exercises the checkers for explicit hydrogens, R atoms, R-group references, abbreviated groups
 * and atom query properties on small SMILES, SMARTS, molfiles and RGfiles. Most assertions go
 * through the shared found helper. Its expected strings list the flagged atom indices,
 * comma-separated and closed by a slash and a line break, and are empty when nothing is flagged.
 * Options follow the checker name as colon-separated key=value pairs. The R-group and abbreviation
 * tests run a SketchCheckerRunner directly, either to inspect the flagged atoms or to apply the
 * offered fixer.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.SketchCheckerRunner;
import beldetia.checkers.runner.SketchCheckerRunnerTest;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.fixers.ContractGroupFixer;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.Test;

import java.util.List;

import static beldetia.checkers.BondAndValenceCheckersTest.found;
import static beldetia.checkers.BondAndValenceCheckersTest.molfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpecialAtomAndGroupCheckersTest {

    @Test
    public void explicitHydrogens() throws Exception {
        // Atoms are numbered from 0 in SMILES order, so the two bracketed hydrogens are 0 and 2
        // and the carbons are 1 and 3.
        assertEquals("0,2/\n", found("explicith", "[H]C([H])C"));
        assertEquals("", found("explicith", "[2H]C"));
        assertEquals("0/\n", found("explicith:searchIsotopic=true", "[2H]C"));
        assertEquals("0,1/\n", found("explicith:searchHConnected=true", "[H][H]"));
        // With five neighbours the carbon is over its valence; only the valence-error option, not
        // the charged one, makes that hydrogen count.
        assertEquals("", found("explicith:searchCharged=true", "[H]C(C)(C)(C)C"));
        assertEquals("0/\n", found("explicith:searchValenceError=true", "[H]C(C)(C)(C)C"));
        // Each atom row gives a symbol and coordinates. The fourth field of the first bond wedges
        // the hydrogen at index 1, which only searchWedged reports.
        String wedged = molfile(new String[] {"C 0 0", "H 1 0", "C -1 0"}, new String[] {"1 2 1 1", "1 3 1"});
        assertEquals("", found("explicith", wedged));
        assertEquals("1/\n", found("explicith:searchWedged=true", wedged));
    }

    /** R1 between two carbons, and a generic R alone */
    private static final String RATOMS = molfile(new String[] {"R# 0 0", "C 1 0", "C -1 0", "R 3 3"},
            new String[] {"1 2 1", "1 3 1"}, "M  RGP  1   1   1");

    @Test
    public void rAtoms() throws Exception {
        // Index 0 is the R1 atom joined to two carbons and index 3 is the lone generic R; each
        // narrowing option below picks just one of them.
        assertEquals("0,3/\n", found("ratom", RATOMS));
        assertEquals("0/\n", found("ratom:searchAll=false:searchLinker=true", RATOMS));
        assertEquals("3/\n", found("ratom:searchAll=false:searchDisconnected=true", RATOMS));
        assertEquals("3/\n", found("ratom:searchAll=false:searchGeneric=true", RATOMS));
        assertEquals("", found("ratom", "CCO"));
    }

    /** a connection table of unbonded atoms, the first one an R atom of the group if it is R# */
    private static String ctab(int group, String... atoms) {
        // The RGP line is added only when the first atom is R#. The cut drops the header: the
        // result starts two characters past the first line break after the text "test", which the
        // code relies on finding there.
        String mol = molfile(atoms, new String[0], atoms[0].startsWith("R#") ? new String[] {"M  RGP  1   1   " + group} : new String[0]);
        return mol.substring(mol.indexOf('\n', mol.indexOf("test") + 5) + 2);
    }

    /** an RGfile with a root with an R1 atom and the definition of the group with one member */
    private static String rgfile(int group, String[] member) {
        // The member is always built with group 1, so an R# in it points back at R1, while group
        // sets which R-group number the definition block declares.
        return "$MDL  REV  1\n$MOL\n$HDR\n\n\n\n$END HDR\n$CTAB\n" + ctab(1, "R# 0 0", "C 1 0") + "$END CTAB\n$RGP\n  " + group
                + "\n$CTAB\n" + ctab(1, member) + "$END CTAB\n$END RGP\n$END MOL\n";
    }

    @Test
    public void rGroupReferences() throws Exception {
        // R1 is used in RATOMS but never defined, which is reported on atom 0 unless
        // searchMissingRgroup is off.
        assertEquals("0/\n", found("rgroupreference", RATOMS));
        assertEquals("", found("rgroupreference:searchMissingRgroup=false", RATOMS));
        // The root uses R1 while only R2 is defined, so nothing refers to the definition; the
        // result holds two atoms, the second being the R2 member's oxygen, atomic number 8.
        Molecule missingRatom = MolImporter.importMol(rgfile(2, new String[] {"O 0 0"}));
        assertEquals(1, missingRatom.getRgroupDefinitions().get(2).size());
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("rgroupreference"));
        List<StructureCheckerResult> results = SketchCheckerRunnerTest.check(runner, missingRatom);
        assertEquals(2, results.get(0).getAtoms().size());
        assertEquals(8, results.get(0).getAtoms().get(1).getAtno());
        // R1's own member contains an R1 atom; with the other searches off, the single flagged
        // atom is the first atom of that member, the self-referencing R#.
        Molecule self = MolImporter.importMol(rgfile(1, new String[] {"R# 0 0", "O 1 0"}));
        runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader(
                "rgroupreference:searchMissingRgroup=false:searchMissingRatom=false"));
        results = SketchCheckerRunnerTest.check(runner, self);
        assertEquals(1, results.get(0).getAtoms().size());
        assertTrue(self.getRgroupDefinitions().get(1).get(0).indexOf(results.get(0).getAtoms().get(0)) == 0);
    }

    private static String abbreviation(boolean expanded) {
        // Atoms 2 and 3 form a superatom group labelled CO; the last property line either marks it
        // expanded with SDS EXP or repeats the label.
        return molfile(new String[] {"C 0 0", "C 1 0", "O 2 0"}, new String[] {"1 2 1", "2 3 1"},
                "M  STY  1   1 SUP", "M  SAL   1  2   2   3", "M  SMT   1 CO", expanded ? "M  SDS EXP  1   1" : "M  SMT   1 CO");
    }

    @Test
    public void abbreviatedGroupsAndTheirContraction() throws Exception {
        // A contracted group is not reported by default, only with searchContracted, which flags
        // atoms 1 and 2, the 0-based indices of the group's atoms.
        assertEquals("", found("abbrevgroup", abbreviation(false)));
        assertEquals("1,2/\n", found("abbrevgroup:searchContracted=true:searchExpanded=false", abbreviation(false)));
        assertEquals("", found("abbrevgroup:searchExpanded=false", abbreviation(true)));

        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("abbrevgroup"));
        Molecule m = MolImporter.importMol(abbreviation(true));
        List<StructureCheckerResult> results = SketchCheckerRunnerTest.check(runner, m);
        assertEquals(1, results.size());
        List<StructureFixer<?>> fixers = runner.getFixers(results.get(0));
        assertTrue(fixers.get(0) instanceof ContractGroupFixer);
        // The graph-invariant checksum differs after the fix, showing the structure changed; the
        // recheck then finds nothing.
        long before = m.getGrinvCC();
        assertTrue(fixers.get(0).fix(results.get(0)));
        assertTrue(m.getGrinvCC() != before);
        assertTrue(SketchCheckerRunnerTest.check(runner, m).isEmpty());
    }

    @Test
    public void atomQueryProperties() throws Exception {
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("atomqueryproperty"));
        // The explicit H2 count on atom 0 is reported, the [c,n] list on atom 2 is not.
        assertEquals("0/\n", BondAndValenceCheckersTest.found(runner, MolImporter.importMol("[C;H2]C[c,n]", "smarts")));
        runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("atomqueryproperty:hydrogenCountChecking=false"));
        assertEquals("", BondAndValenceCheckersTest.found(runner, MolImporter.importMol("[C;H2]C", "smarts")));

        String query = molfile(new String[] {"C 0 0", "C 1 0", "C 2 0"}, new String[] {"1 2 1", "2 3 1"}, "M  SUB  1   3   2");
        assertEquals("2/\n", found("atomqueryproperty", query));
        assertEquals("", found("atomqueryproperty:substitutionCountChecking=false", query));
        // a value of 0 is off
        assertEquals("", found("atomqueryproperty", molfile(new String[] {"C 0 0", "C 1 0"}, new String[] {"1 2 1"},
                "M  SUB  1   2   0", "M  UNS  1   2   0", "M  RBC  1   2   0")));
        // and so is a blank hydrogen count field
        assertEquals("", found("atomqueryproperty", molfile(new String[] {"C 0 0", "C 1 0"}, new String[] {"1 2 1"})
                .replaceAll("(?m)^(.{42})  0", "$1   ")));
    }
}
