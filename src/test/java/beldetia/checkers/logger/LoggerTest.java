/*
 * Drives logger implementations through the callback order that run follows for each structure.
 * First comes onFirstCheck with the first results, then one onFix per result with the structure
 * before and after, then onLastCheck with a fresh check. The assertions compare what each logger
 * yields after close: text, CSV and pattern reports written to byte streams, properties set on the
 * molecules, and SummarizerLogger counters. Some pattern tests call setEntryInfo to tie the
 * checked structures to SD files or text entries, which drives the per-file columns and totals.
 */
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.SketchCheckerRunner;
import beldetia.checkers.runner.SketchCheckerRunnerTest;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoggerTest {

    /**
     * Checks, fixes and checks again two structures: the first has a nitro group that the
     * transform fixer fixes and a chlorine removed by hand; the second has no problem.
     */
    static Molecule[] run(StructureCheckerLogger logger) throws Exception {
        return run(logger, false, "[O-][N+](=O)c1ccc(Cl)cc1", "CCO");
    }

    /**
     * Checks, fixes and checks again the structures: nitro groups by the transform fixer, chlorine
     * atoms by hand, but for the last structure if it is to be left as it is.
     */
    static Molecule[] run(StructureCheckerLogger logger, boolean leaveLast, String... smiles) throws Exception {
        // Two checkers are joined by "..". The nitro reaction gets a transform fixer; the Chlorine
        // substructure has none, so its results take the removal branch below.
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader(
                "substructure:[O-:2][N+:1]=O>>[O:2]=[N:1]=O..substructure:name=Chlorine:reactionsmarts=[Cl]"));
        Molecule[] mols = new Molecule[smiles.length];
        for (int i = 0; i < smiles.length; ++i) {
            Molecule m = mols[i] = MolImporter.importMol(smiles[i]);
            List<StructureCheckerResult> results = SketchCheckerRunnerTest.check(runner, m);
            logger.onFirstCheck(m, results);
            // When leaveLast is set, the last structure iterates an empty list, so it is checked
            // and logged but never fixed.
            for (StructureCheckerResult r : leaveLast && i == smiles.length - 1 ? new ArrayList<StructureCheckerResult>() : results) {
                List<StructureFixer<?>> fixers = runner.getFixers(r);
                // The clone keeps the state before this fix for the logger, since m itself is
                // about to change.
                Molecule before = m.cloneMolecule();
                if (fixers.isEmpty()) {
                    // A manual fix: the first flagged atom is removed and logged as a success with
                    // no fixer.
                    m.removeAtom(r.getAtoms().get(0));
                    logger.onFix(before, m, r, null, true);
                } else {
                    // Arguments are evaluated left to right, so fix has already changed m and
                    // returned its outcome before onFix is called.
                    logger.onFix(before, m, r, fixers.get(0), fixers.get(0).fix(r));
                }
            }
            logger.onLastCheck(m, SketchCheckerRunnerTest.check(runner, m));
        }
        return mols;
    }

    @Test
    public void loggersRecordChecksAndFixes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        TemplateBasedLogger template = new TemplateBasedLogger(CheckerLogPattern.CSV_SMILES, csv);
        PropertyCheckerLogger properties = new PropertyCheckerLogger();
        // The group receives each callback and passes it to all three loggers, whose outputs are
        // all checked below.
        CheckerLoggerGroup group = new CheckerLoggerGroup(new DefaultCheckerLogger(out), template, properties);
        Molecule[] mols = run(group);
        group.close();
        assertEquals("Structure 1\nIssues detected by following checkers:\nSubstructure\nChlorine\n\n\n"
                + "Fixes applied: Transform (suceed)\nManual (suceed)\n\n"
                + "Remaining issues detected by following checkers:\n\n"
                + "Structure 2\nIssues detected by following checkers:\n\n\n"
                + "Fixes applied: \nRemaining issues detected by following checkers:\n\n", out.toString());
        // Each row's Input is the structure before that fix, while both Output cells show the
        // final structure with the chlorine gone; the manual fix appears with the fixer text Fixed
        // already.
        assertEquals("Structure Checker Report\n\"Index\";\"Checker\";\"Fixer\";\"Input\";\"Output\"\n"
                + "1;\"Substructure\";\"Transform\";\"[O-][N+](=O)c1ccc(Cl)cc1\";\"[O:2]=[N:1](=[O:3])c1ccccc1\"\n"
                + "1;\"Chlorine\";\"Fixed already\";\"[O:2]=[N:1](=[O:3])c1ccc(Cl)cc1\";\"[O:2]=[N:1](=[O:3])c1ccccc1\"\n\n",
                csv.toString());
        // The property names the checkers that found problems, joined by a comma and a space; with
        // nothing remaining, or nothing found, it is absent.
        assertEquals("Substructure, Chlorine", mols[0].getProperty("Problems Found"));
        assertNull(mols[0].getProperty("Problems Remaining"));
        assertNull(mols[1].getProperty("Problems Found"));

        assertEquals(CheckerLogPattern.SUMMARY_FULL, CheckerLogPattern.parse("errors").getSummary());
        ByteArrayOutputStream summary = new ByteArrayOutputStream();
        // %i gives the structure index and %R the checker->fixer pairs. Close appends the summary,
        // which counts zero files because no entry info was set and counts the one fixed structure
        // as manual.
        TemplateBasedLogger own = new TemplateBasedLogger(CheckerLogPattern.parse("%i: %R"), summary);
        run(own);
        own.close();
        assertEquals("1: Substructure->Transform,Chlorine->Fixed already\n2: \n\n"
                + "Analyzed structures: 2, in 0 files.\nErrors found: 2, in 1 structures, in 1 files.\n"
                + "Fixed errors: 2, in 1 structures (0 automatically, 1 manually) , in 1 files. \n"
                + "Error count after fixes: 0, in 0 structures, in 0 files.\n", summary.toString());
    }

    private static File sdFile(String... smiles) throws Exception {
        File sdf = File.createTempFile("structures", ".sdf");
        // Each structure is written as a molfile followed by the $$$$ record separator; the file
        // is removed when the JVM exits.
        sdf.deleteOnExit();
        FileWriter w = new FileWriter(sdf);
        for (String s : smiles) {
            w.write(MolExporter.exportToFormat(MolImporter.importMol(s), "mol") + "$$$$\n");
        }
        w.close();
        return sdf;
    }

    @Test
    public void structuresOfSdFilesAreCounted() throws Exception {
        File one = sdFile("CC");
        File two = sdFile("CCO", "c1ccccc1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TemplateBasedLogger logger = new TemplateBasedLogger(new CheckerLogPattern("%p;%l;%C", "%s in %i"), out);
        // The files only supply counts, and run still checks its own two structures. Because the
        // first file holds a single record, the second structure is the first of the second file,
        // so both lines show 1 after the file name.
        logger.setEntryInfo(Arrays.asList(one.getPath(), two.getPath()));
        run(logger);
        logger.close();
        assertEquals(one.getName() + ";1;Substructure,Chlorine\n" + two.getName() + ";1;\n\n2 in 2", out.toString());
    }

    @Test
    public void filesWithErrorsAndModifiedStructuresAreSummedUp() throws Exception {
        File sdf = sdFile("CCO", "[O-][N+](=O)c1ccccc1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TemplateBasedLogger logger = new TemplateBasedLogger(new CheckerLogPattern("", "%d %e %m"), out);
        // The first entry holds the first two structures, and the nitro one is fixed. The
        // three-line text entry stands for the three chlorides, the last left unfixed. That gives
        // two entries with errors, three modified structures and one entry still holding an error,
        // the counts carried by the expected 2 1 3.
        logger.setEntryInfo(Arrays.asList(sdf.getPath(), "CCCl\nCCCl\nCCCl"));
        run(logger, true, "CCO", "[O-][N+](=O)c1ccccc1", "CCCl", "CCCl", "CCCl");
        logger.close();
        assertEquals("2 1 3", out.toString().trim());
    }

    @Test
    public void unknownEscapesAndFailedManualFixes() throws Exception {
        SummarizerLogger summarizer = new SummarizerLogger();
        Molecule m = MolImporter.importMol("CCCl");
        CheckerRunner runner = new SketchCheckerRunner(new ActionStringBasedConfigurationReader("substructure:[Cl]"));
        List<StructureCheckerResult> results = SketchCheckerRunnerTest.check(runner, m);
        summarizer.onFirstCheck(m, results);
        // A failed manual fix, given the same molecule as before and after with no fixer, must not
        // count the structure as fixed, and neither must the clean molecule.
        summarizer.onFix(m, m, results.get(0), null, false);
        summarizer.onLastCheck(m, SketchCheckerRunnerTest.check(runner, m));
        Molecule clean = MolImporter.importMol("CC");
        summarizer.onFirstCheck(clean, SketchCheckerRunnerTest.check(runner, clean));
        summarizer.onLastCheck(clean, SketchCheckerRunnerTest.check(runner, clean));
        assertEquals(0, summarizer.getManualFixedStructureCount());
        assertEquals(0, summarizer.getAutomaticalFixedStructureCount());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // %q is no known escape: in the entry pattern it yields nothing, leaving two spaces, while
        // in the summary it is printed as it stands.
        TemplateBasedLogger logger = new TemplateBasedLogger(new CheckerLogPattern("%i %q %C", "%s %q"), out);
        run(logger);
        logger.close();
        assertEquals("1  Substructure,Chlorine\n2  \n\n2 %q", out.toString());
    }
}
