/*
 * Runs structure checkers, chosen by action strings such as "valence" or
 * "ringstrain:detectTripleBonds=false", through a SketchCheckerRunner over SMILES or molfile text.
 * Each test compares what the checker reports with an expected string. The found helpers parse the
 * structure, run the check and write, for each result, the indices of its atoms and bonds in the
 * checked molecule as one "atoms/bonds" line. The molfile helper builds V2000 text so that a test
 * can set coordinates, valences and property lines that SMILES cannot carry.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.SketchCheckerRunner;
import beldetia.checkers.runner.SketchCheckerRunnerTest;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class BondAndValenceCheckersTest {

    /**
     * Checks the structure with the configuration through the runner.
     * @return the atom and bond indices each result reports, as "atoms/bonds" lines
     */
    static String found(String config, String structure) throws Exception {
        // The part before a colon names the checker; each name=value after it sets one of that
        // checker's options.
        return found(new SketchCheckerRunner(new ActionStringBasedConfigurationReader(config)), structure);
    }

    static String found(CheckerRunner runner, String structure) throws Exception {
        // The same importer takes both the SMILES strings and the molfile text that molfile
        // builds.
        return found(runner, MolImporter.importMol(structure));
    }

    /**
     * The indices come from m itself, so a reported atom or bond that is not in m would appear as
     * -1. No results give "", and a result with atoms 6 to 10 and no bonds gives "6,7,8,9,10/\n".
     */
    static String found(CheckerRunner runner, Molecule m) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (StructureCheckerResult r : SketchCheckerRunnerTest.check(runner, m)) {
            for (int i = 0; i < r.getAtoms().size(); ++i) {
                sb.append(i == 0 ? "" : ",").append(m.indexOf(r.getAtoms().get(i)));
            }
            sb.append('/');
            for (int i = 0; i < r.getBonds().size(); ++i) {
                sb.append(i == 0 ? "" : ",").append(m.indexOf(r.getBonds().get(i)));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * @param atoms "symbol x y valence" for each atom
     * @param bonds "atom1 atom2 type [stereo]" for each bond, 1-based
     * @param properties further property lines
     */
    static String molfile(String[] atoms, String[] bonds, String... properties) {
        StringBuilder sb = new StringBuilder("\n  test\n\n");
        // The three-line header comes first, then the counts line: two atoms and one bond give "
        // 2  1" before the fixed zeros and "999 V2000".
        sb.append(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000%n", atoms.length, bonds.length));
        for (String a : atoms) {
            String[] f = a.split(" ");
            // Writes x, y and a zero z, then the symbol left-aligned in three columns and zeros
            // for the mass, charge and other fields. The optional fourth field goes into the
            // valence column: "N 0 0 5" writes 5 there, and a missing field writes 0.
            sb.append(String.format("%10.4f%10.4f%10.4f %-3s%2d%3d%3d%3d%3d%3d  0  0  0  0  0  0%n", Double.parseDouble(f[1]),
                    Double.parseDouble(f[2]), 0.0, f[0], 0, 0, 0, 0, 0, f.length > 3 ? Integer.parseInt(f[3]) : 0));
        }
        for (String b : bonds) {
            String[] f = b.split(" ");
            // Bond atoms are 1-based atom numbers, and a missing stereo field is written as 0.
            sb.append(String.format("%3d%3d%3d%3d  0  0  0%n", Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                    Integer.parseInt(f[2]), f.length > 3 ? Integer.parseInt(f[3]) : 0));
        }
        for (String p : properties) {
            // Property lines such as "M  RAD" must come before "M  END", so they are appended
            // first.
            sb.append(p).append('\n');
        }
        return sb.append("M  END\n").toString();
    }

    @Test
    public void valenceErrors() throws Exception {
        // The nitro group is written with two double bonds on nitrogen, which is atom 1. Only that
        // atom is flagged unless allowTraditionalNitrogen is set.
        assertEquals("1/\n", found("valence", "O=N(=O)c1ccccc1"));
        assertEquals("", found("valence:allowTraditionalNitrogen=true", "O=N(=O)c1ccccc1"));
        assertEquals("0/\n", found("valence:allowTraditionalNitrogen=true", "C(C)(C)(C)(C)C"));
        assertEquals("", found("valence", "[O-][N+](=O)c1ccc[nH]1"));
        // the option is about nitrogen itself
        assertEquals("1/\n", found("valence:allowTraditionalNitrogen=true", "C[C-](C)(C)(C)C"));
        // a radical electron takes a valence; chlorine has valences 3, 5 and 7 too
        assertEquals("", found("valence", molfile(new String[] {"C 0 0", "C 1 0"}, new String[] {"1 2 1"}, "M  RAD  1   2   2")));
        assertEquals("", found("valence", "[Na+].[O-]Cl(=O)(=O)=O"));
        // a part with a Kekule form gets it
        assertEquals("6,7,8,9,10/\n", found("valence", "c1ccccc1.c1cccc1"));
    }

    @Test
    public void aromaticityErrors() throws Exception {
        assertEquals("/0,1,2,3,4\n", found("aromaticity", "c1cccc1"));
        assertEquals("", found("aromaticity", "c1ccccc1"));
        assertEquals("/6,7,8,9,10\n", found("aromaticity", "c1ccccc1.c1cccc1"));
        // basic: Hueckel's rule with the lone pairs of the ring atoms, but no exocyclic double bond
        assertEquals("", found("aromaticity:type=1", "o1cccc1.[nH]1cccc1.s1cccc1"));
        assertEquals("/1,2,3,4,5,6,7\n", found("aromaticity:type=1", "O=c1cccccc1"));
        assertEquals("", found("aromaticity:type=2", "O=c1cccccc1"));
        assertEquals("", found("aromaticity:type=2", "o1cccc1"));
        assertEquals("", found("aromaticity:type=3", "o1cccc1"));
        assertEquals("/0,1,2,3,4\n", found("aromaticity:type=3", "c1cccc1"));
    }

    /** a six-membered ring whose double bond 1=2 has its ring neighbours on the given sides */
    static String ring(double side3, double side6) {
        // Atoms 3 and 6 are the ring neighbours of the double bond between atoms 1 and 2, which
        // lies on y = 0. Sides -1 and 1 put them on opposite sides of that bond, and 1 and 1 put
        // them on the same side.
        return molfile(new String[] {"C 0 0", "C 1 0", "C 1.5 " + side3, "C 1 2", "C 0 2", "C -0.5 " + side6},
                new String[] {"1 2 2", "2 3 1", "3 4 1", "4 5 1", "5 6 1", "6 1 1"});
    }

    @Test
    public void ringStrainErrors() throws Exception {
        assertEquals("/3\n", found("ringstrain", "C1CCC#CC1"));
        assertEquals("", found("ringstrain:detectTripleBonds=false", "C1CCC#CC1"));
        assertEquals("", found("ringstrain", "C1CCCCCCC#C1"));
        assertEquals("/2,3\n", found("ringstrain", "C1CC=C=CC1"));
        assertEquals("", found("ringstrain:detectCumulatedDoubleBonds=false", "C1CC=C=CC1"));
        assertEquals("/0\n", found("ringstrain", ring(-1, 1)));
        assertEquals("", found("ringstrain:detectTransDoubleBonds=false", ring(-1, 1)));
        assertEquals("", found("ringstrain", ring(1, 1)));
    }

    @Test
    public void bondLengths() throws Exception {
        // The bond lengths are 1.5, 1.5, 4.5 and 0.3. Bond 2 is the long one and bond 3 the short
        // one, so each option that turns off a detection removes one of them from the result.
        String chain = molfile(new String[] {"C 0 0", "C 1.5 0", "C 3 0", "C 7.5 0", "C 7.8 0"},
                new String[] {"1 2 1", "2 3 1", "3 4 1", "4 5 1"});
        assertEquals("/2,3\n", found("bondlength", chain));
        assertEquals("/2\n", found("bondlength:detectTooShortBonds=false", chain));
        assertEquals("/3\n", found("bondlength:detectTooLongBonds=false", chain));
        assertEquals("", found("bondlength", "CCCC"));
    }

    @Test
    public void atomTypesAsTheEditorGivesThem() throws Exception {
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("atomtype"));
        ((AtomTypeChecker) runner.getCheckerConfiguration().get(0)).setTypes(Arrays.asList("Li", " Na"));
        assertEquals("0,1/\n", found(runner, "[Li+].[Na+].[K+].C"));
        assertEquals("", found(runner, "CCO"));
    }

    @Test
    public void valenceProperties() throws Exception {
        // The valence column gives N the value 5 and C the value 4, while O has none. Switching
        // off searchDefaultValence leaves atom 0, and switching off searchNonDefaultValence leaves
        // atom 1.
        String mol = molfile(new String[] {"N 0 0 5", "C 1.5 0 4", "O 3 0"}, new String[] {"1 2 1", "2 3 1"});
        assertEquals("0,1/\n", found("valenceproperty", mol));
        assertEquals("0/\n", found("valenceproperty:searchDefaultValence=false", mol));
        assertEquals("1/\n", found("valenceproperty:searchNonDefaultValence=false", mol));
        assertEquals("", found("valenceproperty", "NCO"));
    }
}
