/*
 * Stand-in for the molecule panel of the sketcher and viewer host programs, which are not part of
 * this project: it holds the user's settings.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.common.UserSettings;

import javax.swing.JPanel;

/**
 * A panel showing molecules, with the user's settings.
 */
public abstract class MolPanel extends JPanel {

    private final UserSettings userSettings = new UserSettings();

    public UserSettings getUserSettings() {
        return userSettings;
    }
}
