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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CheckerConfigurationPanelTest {

    private static final String XML = "<checkers><ValenceErrorChecker/><BondLengthChecker/></checkers>";

    private static CheckerConfigurationPanel panel(XMLBasedConfigurationReader reader, Action accept) {
        CheckerConfigurationPanel panel = CheckerConfigurationPanelFactory.createDefaultCheckerConfigPanel(reader);
        panel.setAcceptAction(accept);
        panel.readCheckers();
        return panel;
    }

    private static XMLBasedConfigurationReader reader(String xml) {
        return new XMLBasedConfigurationReader(new ByteArrayInputStream(xml.getBytes()));
    }

    private static String written(CheckerConfigurationPanel panel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        panel.writeCheckers(out);
        return out.toString().replaceAll("\\s+", " ");
    }

    private static Object call(CheckerConfigurationPanel panel, String getter) throws Exception {
        Method m = CheckerConfigurationPanel.class.getDeclaredMethod(getter);
        m.setAccessible(true);
        return m.invoke(panel);
    }

    private static JRadioButton radio(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JRadioButton && text.equals(((JRadioButton) child).getText())) {
                return (JRadioButton) child;
            } else if (child instanceof Container && radio((Container) child, text) != null) {
                return radio((Container) child, text);
            }
        }
        return null;
    }

    @Test
    public void optionsChangedInTheEditorsAreSaved() throws Exception {
        XMLBasedConfigurationReader reader = reader(XML);
        CheckerConfigurationPanel panel = panel(reader, null);
        assertTrue(written(panel).contains("<BondLengthChecker detectTooLongBonds=\"true\" detectTooShortBonds=\"true\""));
        StructureChecker bondLength = (StructureChecker) reader.getCheckerList().get(1);
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(bondLength);
        radio(editor.getEditorComponent(bondLength), "Detect long bonds").doClick();
        assertTrue(written(panel).contains("<BondLengthChecker detectTooLongBonds=\"true\" detectTooShortBonds=\"false\""));

        for (StructureChecker c : StructureCheckerFactory.getInstance().getAvailableCheckers()) {
            assertNotNull(c.getClass().getName(), CheckerEditorInstanceProvider.getEditor(c).getEditorComponent(c));
        }
    }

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
    public void invalidCheckersDisableAccepting() {
        Action accept = new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            }
        };
        panel(reader("<checkers><NoSuchChecker/><ValenceErrorChecker/></checkers>"), accept);
        assertFalse(accept.isEnabled());
        panel(reader(XML), accept);
        assertTrue(accept.isEnabled());
    }

    @Test
    public void searchNarrowsTheCheckerList() throws Exception {
        CheckerConfigurationPanel panel = panel(reader(XML), null);
        JList list = (JList) call(panel, "getCheckerList2");
        assertEquals(12, list.getModel().getSize());
        ((JTextField) call(panel, "getSearchField")).setText("ring");
        assertEquals(2, list.getModel().getSize());
    }

    /** an external checker */
    @CheckerInfo(description = "Finds nothing")
    public static class NothingChecker extends StructureChecker<StructureCheckerResult> {
        public NothingChecker() {
            super(StructureCheckerErrorType.ATOM_TYPE);
        }

        public List<StructureCheckerResult> check(Molecule molecule) {
            return new ArrayList<StructureCheckerResult>();
        }
    }

    @Test
    public void reloadReadsExternalCheckersAndClearsEditors() throws Exception {
        File user = DotfileUtil.getDotFile("userdefinedcheckers.xml");
        StructureChecker valence = StructureCheckerFactory.getInstance().getAvailableCheckers().get(0);
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(valence);
        try {
            FileWriter w = new FileWriter(user);
            w.write("<checkersandfixers><checker id=\"Nothing\" class=\"" + NothingChecker.class.getName() + "\"/></checkersandfixers>");
            w.close();
            assertEquals(12, StructureCheckerFactory.getInstance().getAvailableCheckers().size());
            StructureCheckerFactory.reloadDefaultMap();
            CheckerEditorInstanceProvider.clearCache();
            List<StructureChecker> checkers = StructureCheckerFactory.getInstance().getAvailableCheckers();
            assertEquals("Finds nothing", checkers.get(12).getDescriptor().getDescription());
            assertNotNull(new CheckerEditorWrapper().getTableCellEditorComponent(null, checkers.get(12), true, 12, 0));
            assertNotSame(editor, CheckerEditorInstanceProvider.getEditor(valence));
            assertSame(CheckerEditorInstanceProvider.getEditor(valence), CheckerEditorInstanceProvider.getEditor(valence));
        } finally {
            user.delete();
            StructureCheckerFactory.reloadDefaultMap();
        }
    }
}
