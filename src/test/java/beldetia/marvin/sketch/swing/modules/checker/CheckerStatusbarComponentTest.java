/*
 * Tests the status bar checker component of a sketch. Most tests write a configuration to
 * checkerconfig.xml in the dot-file folder, which the @After method deletes, then show a molecule
 * and switch on automatic checking through autoCheck. autoCheck waits until the document has
 * checker marks. The tests then inspect the runner's results, the document's marks and the fixer
 * menu of an atom. Two tests use large molecules to exercise cancelling and the progress dialog,
 * and the second of those needs a display.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.util.DotfileUtil;

import org.junit.After;
import org.junit.Test;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

public class CheckerStatusbarComponentTest {

    /**
     * A substructure checker whose reaction SMARTS turns a charged nitro group into the neutral
     * form, with a fixer class that applies that transform, followed by a valence checker.
     * &gt;&gt; is the XML form of the >> that separates reactant from product.
     */
    private static final String CONFIG = "<checkers><SubstructureChecker reactionSmarts=\"[O-:2][N+:1]=O&gt;&gt;[O:2]=[N:1]=O\""
            + " fixMode=\"FIX\" fixerClassName=\"beldetia.fixers.TransformFixer\"/><ValenceErrorChecker/></checkers>";

    /**
     * Overwrites checkerconfig.xml each time, so each test sees only its own configuration.
     */
    private static void configure(String config) throws Exception {
        FileWriter w = new FileWriter(DotfileUtil.getDotFile("checkerconfig.xml"));
        w.write(config);
        w.close();
    }

    /**
     * Runs after every test, so a configuration never carries over into the next test.
     */
    @After
    public void removeConfiguration() {
        DotfileUtil.getDotFile("checkerconfig.xml").delete();
    }

    /** shows the molecule in a sketch and checks it automatically, waiting for the marks */
    private static CheckerStatusbarComponent autoCheck(final SketchPanel sketch, String smiles) throws Exception {
        sketch.setMol(MolImporter.importMol(smiles));
        // A one-element array lets the anonymous Runnable hand back the component it creates on
        // the event thread.
        final CheckerStatusbarComponent[] component = new CheckerStatusbarComponent[1];
        // invokeAndWait makes sure the component exists and automatic checking is on before
        // polling starts.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                component[0] = CheckerStatusbarComponent.getInstance(sketch);
                component[0].setAutoCheckEnabled(true);
            }
        });
        // Polls up to 200 times, 50 ms apart, for about 10 seconds. It returns even if no marks
        // ever appear, so for benzene in soundMoleculesHaveNoFixes it waits the whole time.
        for (int i = 0; i < 200 && sketch.getDocument(0).getCheckerMarks().isEmpty(); ++i) {
            Thread.sleep(50);
        }
        return component[0];
    }

    @Test
    public void checksMarksAndFixesFromTheAtomMenu() throws Exception {
        configure(CONFIG);
        SketchPanel sketch = new SketchPanel();
        CheckerStatusbarComponent component = autoCheck(sketch, "[O-][N+](=O)c1ccc(cc1)[N+]([O-])=O");
        assertTrue(component.isConfigured());
        assertEquals(2, component.getRunner().getResultList().size());
        MDocument.CheckerMark all = sketch.getDocument(0).getCheckerMarks().get(0);
        assertEquals(6, all.getAtoms().length);

        // Atom 0 is the [O-] of the first nitro group, so the menu offers fixes for that group.
        // The expected SMILES shows only that group converted.
        final JMenu menu = CheckerStatusbarComponent.getFixerMenu(sketch.getMol().getAtom(0), sketch);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Clicked on the event thread, as Swing requires.
                menu.getItem(0).doClick();
            }
        });
        assertEquals("[O:2]=[N:1](=[O:3])c1ccc(cc1)[N+]([O-])=O", MolExporter.exportToFormat(sketch.getMol(), "smiles"));
        // the edit is checked again: the other group and the pentavalent nitrogen are marked
        List<MDocument.CheckerMark> marks = sketch.getDocument(0).getCheckerMarks();
        for (int i = 0; i < 200 && (marks.isEmpty() || marks.get(0).getAtoms().length == 6); ++i) {
            Thread.sleep(50);
        }
        // 4 atoms are the 3 of the remaining charged group plus the one nitrogen that is now
        // pentavalent.
        assertEquals(4, marks.get(0).getAtoms().length);
    }

    /**
     * The user settings name other.xml, and the component checks with it rather than
     * checkerconfig.xml. In CCO the atoms are C at 0, C at 1 and O at 2, so types="O" reports atom
     * 2.
     */
    @Test
    public void checksTheConfigurationTheSettingsName() throws Exception {
        File other = new File(DotfileUtil.getDotFile(""), "other.xml");
        FileWriter w = new FileWriter(other);
        w.write("<checkers><AtomTypeChecker types=\"O\"/></checkers>");
        w.close();
        SketchPanel sketch = new SketchPanel();
        // The settings take a file URI string here, not a URL as in the panel test; both forms
        // name the same file.
        sketch.getUserSettings().setCheckerConfigURL(other.toURI().toString());
        CheckerStatusbarComponent component = autoCheck(sketch, "CCO");
        assertTrue(component.isConfigured());
        assertEquals(2, sketch.getMol().indexOf(component.getRunner().getResultList().get(0).getAtoms().get(0)));
        w = new FileWriter(other);
        // An unclosed element, so the file no longer parses. The test expects isConfigured to see
        // this without any other call in between.
        w.write("<checkers><AtomTypeChecker>");
        w.close();
        assertFalse(component.isConfigured());
        // other.xml is outside checkerconfig.xml, so the @After method doesn't remove it and the
        // test deletes it itself.
        other.delete();
    }

    @Test
    public void soundMoleculesHaveNoFixes() throws Exception {
        configure(CONFIG);
        SketchPanel sketch = new SketchPanel();
        // Benzene matches neither checker, so there are no results and the fixer menu of atom 0
        // has no items.
        CheckerStatusbarComponent component = autoCheck(sketch, "c1ccccc1");
        assertTrue(component.getRunner().getResultList().isEmpty());
        assertEquals(0, CheckerStatusbarComponent.getFixerMenu(sketch.getMol().getAtom(0), sketch).getItemCount());
    }

    @Test
    public void unreadableConfigurationIsNotConfigured() throws Exception {
        configure("<checkers><ValenceErrorChecker>");
        // An unclosed element makes the configuration unreadable; the component reports this even
        // for an empty sketch.
        assertFalse(CheckerStatusbarComponent.getInstance(new SketchPanel()).isConfigured());
    }

    /** a molecule of so many nitrobenzenes, whose check takes a while */
    private static String big(int nitrobenzenes) {
        // Dots separate disconnected fragments in SMILES. big(2) is
        // "C.[O-][N+](=O)c1ccccc1.[O-][N+](=O)c1ccccc1". Each nitrobenzene has 9 heavy atoms, so
        // big(300) has 300 × 9 + 1 = 2701.
        StringBuilder big = new StringBuilder("C");
        for (int i = 0; i < nitrobenzenes; ++i) {
            big.append(".[O-][N+](=O)c1ccccc1");
        }
        return big.toString();
    }

    @Test
    public void disablingAutoCheckCancelsTheCheck() throws Exception {
        configure(CONFIG);
        final SketchPanel sketch = new SketchPanel();
        sketch.setMol(MolImporter.importMol(big(300)));
        final CheckerStatusbarComponent component = CheckerStatusbarComponent.getInstance(sketch);
        // Enabling and disabling run in one event-thread task, so the check of 300 nitrobenzenes
        // is still running when it is turned off. Afterwards the runner must have stopped, and the
        // sketch's own auto-check flag must be off too.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                component.setAutoCheckEnabled(true);
                assertTrue(component.getRunner().isChecking());
                component.setAutoCheckEnabled(false);
            }
        });
        assertFalse(component.getRunner().isChecking());
        assertFalse(sketch.isAutoCheckStructure());
    }

    @Test
    public void aCheckThatShowedItsProgressIsNotCanceled() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        configure(CONFIG);
        SketchPanel sketch = new SketchPanel();
        sketch.setMol(MolImporter.importMol(big(1000)));
        // The display is driven directly, with 1000 nitrobenzenes so the check runs long enough
        // for its progress dialog to appear.
        final CheckerRunnerDisplay display = new CheckerRunnerDisplay(sketch);
        // as the status bar does: the progress dialog shows until the results are there
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                display.start();
            }
        });
        // Half a second for the dialog to appear before the windows are scanned.
        Thread.sleep(500);
        boolean shown = false;
        for (Window w : Window.getWindows()) {
            // |= keeps the flag true once any window matches. The dialog is recognised by the
            // display's own title.
            shown |= w instanceof JDialog && display.getDialogTitle().equals(((JDialog) w).getTitle());
        }
        assertTrue(shown);
        assertFalse(display.isCanceled());
        // Every nitro group matches the substructure checker, so a completed check has results.
        assertFalse(display.getResult().isEmpty());
    }
}
