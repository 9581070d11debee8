/*
 * Opens the Preferences dialog for a SketchPanel on the event thread and finds its controls by
 * type and shown text. It edits fields and presses buttons, then checks what reached the panel and
 * the dotfiles. Tests are skipped without a display. After each one every window is disposed and
 * the settings.properties and checkerconfig.xml dotfiles are deleted, so no dialog or saved
 * setting carries over. show must come first, since it sets the preferences and dialog fields that
 * enter and find use.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.util.DotfileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

/**
 * Drives the preferences dialog; it needs a display.
 */
public class PreferencesTest {

    /**
     * Set by show; enter sends its focus-lost events here.
     */
    private Preferences preferences;
    private JDialog dialog;

    @Before
    public void needsDisplay() {
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @After
    public void cleanUp() throws Exception {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        DotfileUtil.getDotFile("settings.properties").delete();
        DotfileUtil.getDotFile("checkerconfig.xml").delete();
    }

    /**
     * Searches depth-first over all descendants, and a null text matches any component of the
     * type. A non-null text is read from a button, or else the component is cast to JTextField, so
     * text matching only suits those two kinds.
     */
    private static List<Component> all(Container c, Class type, String text) {
        List<Component> found = new ArrayList<Component>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(child instanceof AbstractButton
                    ? ((AbstractButton) child).getText() : ((JTextField) child).getText()))) {
                found.add(child);
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type, text));
            }
        }
        return found;
    }

    private Component find(Class type, String text) {
        // Returns the first match in depth-first order; with no match, get(0) throws.
        return all(dialog.getContentPane(), type, text).get(0);
    }

    private static JDialog waitForDialog(String title) throws Exception {
        // Polls up to 200 times, 50 ms apart, which is about ten seconds, before failing.
        for (int i = 0; i < 200; ++i) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** shows the dialog for the panel without waiting for it to close */
    private void show(final MolPanel panel, final PreferencesDialogProvider.CheckerContainer checkers) throws Exception {
        preferences = new Preferences();
        // Posted with invokeLater so this thread can go on to find the dialog while show runs on
        // the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                preferences.show(panel, null, checkers);
            }
        });
        dialog = waitForDialog("Preferences");
    }

    private void click(final String text) throws Exception {
        // invokeAndWait runs the click on the event thread and waits for it; queued after any
        // earlier enter, it sees that edit applied.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) find(AbstractButton.class, text)).doClick();
            }
        });
    }

    private void enter(final JTextField field, final String text) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                field.setText(text);
                // The focus-lost call makes the dialog check the typed value, which the
                // invalid-number test relies on; it is queued, not waited for.
                preferences.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
        });
    }

    @Test
    public void okAppliesAndSavesTheSettings() throws Exception {
        // This setting is not touched in the dialog, yet after OK it must reach the panel.
        FileWriter w = new FileWriter(DotfileUtil.getDotFile("settings.properties"));
        w.write("sketchLigandOrderVisibility=showOnlyWithDefinition\n");
        w.close();
        SketchPanel sketch = new SketchPanel();
        // A one-element array lets the anonymous container record the call.
        final boolean[] updated = new boolean[1];
        show(sketch, new PreferencesDialogProvider.CheckerContainer() {
            public void updateCheckers() {
                updated[0] = true;
            }
        });
        // The bond spacing field is found by its default text 0.18, and the Always button sets
        // carbon visibility to on.
        enter((JTextField) find(JTextField.class, "0.18"), "0.25");
        click("Always");
        click("OK");
        // Gives the event thread time to apply the settings before they are read.
        Thread.sleep(500);
        assertEquals(0.25, sketch.getUserSettings().getBondSpacing(), 1e-9);
        assertEquals("on", sketch.getCarbonVisibility());
        assertEquals("showOnlyWithDefinition", sketch.getLigandOrderVisibility());
        assertTrue(updated[0]);
        // OK also writes checkerconfig.xml and persists the spacing, which a fresh UserSettings
        // reads back.
        assertTrue(DotfileUtil.getDotFile("checkerconfig.xml").isFile());
        assertEquals(0.25, new UserSettings().getBondSpacing(), 1e-9);
    }

    @Test
    public void cancelAppliesNothing() throws Exception {
        SketchPanel sketch = new SketchPanel();
        show(sketch, null);
        enter((JTextField) find(JTextField.class, "0.18"), "0.25");
        click("Always");
        click("Cancel");
        Thread.sleep(500);
        // Cancel leaves the defaults in place: spacing 0.18 and carbon visibility inChain.
        assertEquals(0.18, sketch.getUserSettings().getBondSpacing(), 1e-9);
        assertEquals("inChain", sketch.getCarbonVisibility());
    }

    @Test
    public void restoreDefaultsAndInvalidNumbers() throws Exception {
        SketchPanel sketch = new SketchPanel();
        sketch.setBondSpacing(0.3);
        show(sketch, null);
        JTextField spacing = (JTextField) find(JTextField.class, "0.3");
        // A negative spacing is refused with an Invalid value message. Once that is dismissed the
        // field shows 0.3 again, and Restore Defaults then resets it to 0.18.
        enter(spacing, "-1");
        JDialog message = waitForDialog("Invalid value");
        ((AbstractButton) all(message.getContentPane(), AbstractButton.class, "OK").get(0)).doClick();
        Thread.sleep(200);
        assertEquals("0.3", spacing.getText());
        click("Restore Defaults");
        assertEquals("0.18", spacing.getText());
    }
}
