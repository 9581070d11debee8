/*
 * Tests the checker configuration panel. Each test builds a panel from an in-memory XML
 * configuration, then checks the XML the panel writes, its private table, list and search field
 * (reached by reflection), and the editors that CheckerEditorInstanceProvider hands out. Some
 * tests write files into the dot-file folder or a temporary folder. The reload test changes the
 * factory's global checker map and restores it in its finally block. The test that drives the URL
 * dialog needs a display and is skipped when headless.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

public class CheckerConfigurationPanelTest {

    /**
     * The two checkers have no attributes, so the panel writes their default options.
     * BondLengthChecker comes second, which is why later code reads it at index 1 of the reader's
     * list.
     */
    private static final String XML = "<checkers><ValenceErrorChecker/><BondLengthChecker/></checkers>";

    /**
     * The accept action is set before readCheckers. invalidCheckersDisableAccepting expects
     * reading alone to leave that action disabled or enabled. Tests that don't look at the action
     * pass null.
     */
    private static CheckerConfigurationPanel panel(XMLBasedConfigurationReader reader, Action accept) {
        CheckerConfigurationPanel panel = CheckerConfigurationPanelFactory.createDefaultCheckerConfigPanel(reader);
        panel.setAcceptAction(accept);
        panel.readCheckers();
        return panel;
    }

    /**
     * getBytes uses the platform charset, which is enough for the plain ASCII configurations used
     * here.
     */
    private static XMLBasedConfigurationReader reader(String xml) {
        return new XMLBasedConfigurationReader(new ByteArrayInputStream(xml.getBytes()));
    }

    /**
     * Every run of whitespace becomes one space, so the contains checks and the round-trip
     * comparison ignore indentation and line breaks. For example "<a>\n  <b/>" becomes "<a> <b/>".
     */
    private static String written(CheckerConfigurationPanel panel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        panel.writeCheckers(out);
        return out.toString().replaceAll("\\s+", " ");
    }

    /**
     * Calls a declared no-argument method by name. setAccessible lets it reach private getters,
     * and a wrong name throws NoSuchMethodException, which fails the test.
     */
    private static Object call(CheckerConfigurationPanel panel, String getter) throws Exception {
        Method m = CheckerConfigurationPanel.class.getDeclaredMethod(getter);
        m.setAccessible(true);
        return m.invoke(panel);
    }

    /**
     * The editor changes the same checker object the panel writes, so one click on its toggle
     * shows up in the next write without any save step. After clicking "Detect long bonds" the
     * test expects detectTooShortBonds="false".
     */
    @Test
    public void optionsChangedInTheEditorsAreSaved() throws Exception {
        XMLBasedConfigurationReader reader = reader(XML);
        CheckerConfigurationPanel panel = panel(reader, null);
        assertTrue(written(panel).contains("<BondLengthChecker detectTooLongBonds=\"true\" detectTooShortBonds=\"true\""));
        // Index 1 is the BondLengthChecker, matching its place in XML.
        StructureChecker bondLength = (StructureChecker) reader.getCheckerList().get(1);
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(bondLength);
        ((JToggleButton) first(editor.getEditorComponent(bondLength), JToggleButton.class, "Detect long bonds")).doClick();
        assertTrue(written(panel).contains("<BondLengthChecker detectTooLongBonds=\"true\" detectTooShortBonds=\"false\""));

        // the editor shows the option of each checker it is given
        List<StructureChecker> valences = reader("<checkers><ValenceErrorChecker allowTraditionalNitrogen=\"true\"/>"
                + "<ValenceErrorChecker/></checkers>").getCheckerList();
        // The first checker has allowTraditionalNitrogen="true" and is shown first. The second,
        // which uses the default, must then show an unselected toggle, so the component follows
        // the checker passed in rather than the previous one.
        editor = CheckerEditorInstanceProvider.getEditor(valences.get(0));
        editor.getEditorComponent(valences.get(0));
        assertFalse(((JToggleButton) first(editor.getEditorComponent(valences.get(1)), JToggleButton.class,
                "Allow traditional N representation")).isSelected());

        // Every checker the factory offers must get a non-null editor component. The class name is
        // the failure message, so a failure names the checker.
        for (StructureChecker c : StructureCheckerFactory.getInstance().getAvailableCheckers()) {
            assertNotNull(c.getClass().getName(), CheckerEditorInstanceProvider.getEditor(c).getEditorComponent(c));
        }
    }

    /**
     * The configuration is saved to saved.xml in the dot-file folder, named by URL in the
     * settings. It is then loaded into a panel that started with no checkers, and both panels must
     * write the same XML.
     */
    @Test
    public void configurationRoundTripsThroughUserSettings() throws Exception {
        File file = new File(DotfileUtil.getDotFile(""), "saved.xml");
        UserSettings settings = new UserSettings();
        settings.setCheckerConfigURL(file.toURI().toURL().toString());
        CheckerConfigurationPanel panel = panel(reader(XML), null);
        assertTrue(panel.saveCheckerConfiguration(settings));
        CheckerConfigurationPanel loaded = panel(reader("<checkers/>"), null);
        loaded.loadCheckerConfiguration(settings);
        assertEquals(written(panel), written(loaded));
    }

    @Test
    public void invalidCheckersDisableAccepting() throws Exception {
        // A no-op action is enough here, since only its enabled flag is checked.
        Action accept = new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            }
        };
        CheckerConfigurationPanel invalid = panel(reader("<checkers><NoSuchChecker/><ValenceErrorChecker/></checkers>"), accept);
        // NoSuchChecker is unknown, so its row is invalid and the action is turned off. Removing
        // row 0, the invalid row, turns it back on. A new panel with only valid checkers leaves
        // the shared action enabled.
        assertFalse(accept.isEnabled());
        ((CheckerTable) call(invalid, "getCheckerTable")).getModel().removeRow(0);
        assertTrue(accept.isEnabled());
        panel(reader(XML), accept);
        assertTrue(accept.isEnabled());
    }

    /**
     * urlAction is private, so it is read by reflection. It is run with invokeLater so that this
     * thread can go on to look for the dialog it shows; invokeAndWait would not return until the
     * action had finished.
     */
    @Test
    public void configurationIsReadFromTheFileUrlTyped() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The folder name has a space, so the typed file URI contains %20 and the panel has to
        // read from such a URL.
        File file = new File(Files.createTempDirectory("checker config").toFile(), "config.xml");
        FileWriter w = new FileWriter(file);
        w.write(XML);
        w.close();
        final CheckerConfigurationPanel panel = panel(reader("<checkers/>"), null);
        Field url = CheckerConfigurationPanel.class.getDeclaredField("urlAction");
        url.setAccessible(true);
        final Action action = (Action) url.get(panel);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
        JDialog input = null;
        // Polls up to 100 times, 50 ms apart, for about 5 seconds. The sleep sits in the update
        // part, so it runs after each pass. The inner loop keeps the last showing JDialog. If none
        // appears, dialog stays null and the lookup below fails.
        for (int i = 0; i < 100 && input == null; ++i, Thread.sleep(50)) {
            for (Window window : Window.getWindows()) {
                input = window instanceof JDialog && window.isShowing() ? (JDialog) window : input;
            }
        }
        final JDialog dialog = input;
        // Runs on the event thread, as Swing components require. It types the URI into the first
        // text field and clicks the first button found depth-first.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) first(dialog, JTextField.class, null)).setText(file.toURI().toString());
                ((JButton) first(dialog, JButton.class, null)).doClick();
            }
        });
        // A fixed wait gives the panel time to read the file. 2 rows are the two checkers in XML.
        Thread.sleep(500);
        assertEquals(2, ((CheckerTable) call(panel, "getCheckerTable")).getModel().getRowCount());
    }

    /** the first component of the type in the container; a button also has the text, unless it is null */
    private static Component first(Container c, Class type, String text) {
        // The search is depth-first over the children. When text is given, the match is cast to
        // AbstractButton, so type must then be a button class.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return child;
            } else if (child instanceof Container && first((Container) child, type, text) != null) {
                return first((Container) child, type, text);
            }
        }
        // Null when neither this container nor any descendant matches.
        return null;
    }

    @Test
    public void searchNarrowsTheCheckerList() throws Exception {
        CheckerConfigurationPanel panel = panel(reader(XML), null);
        JList list = (JList) call(panel, "getCheckerList");
        // The list holds all 12 checkers the factory offers, which the reload test also asserts,
        // not just the two in XML.
        assertEquals(12, list.getModel().getSize());
        ((JTextField) call(panel, "getSearchField")).setText("ring");
        // Setting the field's text narrows the list model right away; "ring" leaves 2 entries.
        assertEquals(2, list.getModel().getSize());
    }

    /** an external checker */
    @CheckerInfo(description = "Finds nothing")
    public static class NothingChecker extends StructureChecker<StructureCheckerResult> {
        /**
         * The error type is only what the superclass constructor needs. The checker's visible text
         * comes from the CheckerInfo description, which the reload test reads.
         */
        public NothingChecker() {
            super(StructureCheckerErrorType.ATOM_TYPE);
        }

        /**
         * Always an empty list, so this checker reports nothing for any molecule.
         */
        public List<StructureCheckerResult> check(Molecule molecule) {
            return new ArrayList<StructureCheckerResult>();
        }
    }

    /**
     * userdefinedcheckers.xml registers NothingChecker as an external checker. The factory picks
     * it up only after reloadDefaultMap, and then adds it after the 12 built-in checkers at index
     * 12.
     */
    @Test
    public void reloadReadsExternalCheckersAndClearsEditors() throws Exception {
        File user = DotfileUtil.getDotFile("userdefinedcheckers.xml");
        // This editor is fetched before the reload so it can be compared with the one created
        // after clearCache.
        StructureChecker valence = StructureCheckerFactory.getInstance().getAvailableCheckers().get(0);
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(valence);
        try {
            FileWriter w = new FileWriter(user);
            w.write("<checkersandfixers><checker id=\"Nothing\" class=\"" + NothingChecker.class.getName() + "\"/></checkersandfixers>");
            w.close();
            // Writing the file alone doesn't change the factory's list; it still has 12 entries.
            assertEquals(12, StructureCheckerFactory.getInstance().getAvailableCheckers().size());
            StructureCheckerFactory.reloadDefaultMap();
            CheckerEditorInstanceProvider.clearCache();
            List<StructureChecker> checkers = StructureCheckerFactory.getInstance().getAvailableCheckers();
            assertEquals("Finds nothing", checkers.get(12).getDescriptor().getDescription());
            // The table cell editor must build a component for the external checker. The arguments
            // are no table, the checker as value, selected, row 12 and column 0.
            assertNotNull(new CheckerEditorWrapper().getTableCellEditorComponent(null, checkers.get(12), true, 12, 0));
            assertNotSame(editor, CheckerEditorInstanceProvider.getEditor(valence));
            // After clearing, the provider again returns one cached editor for a checker on
            // repeated calls.
            assertSame(CheckerEditorInstanceProvider.getEditor(valence), CheckerEditorInstanceProvider.getEditor(valence));
        } finally {
            // Deleting the file and reloading brings the factory back to its 12 built-in checkers
            // for the tests that follow.
            user.delete();
            StructureCheckerFactory.reloadDefaultMap();
        }
    }
}
