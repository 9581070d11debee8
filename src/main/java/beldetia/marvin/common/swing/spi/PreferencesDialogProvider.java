package beldetia.marvin.common.swing.spi;

import beldetia.marvin.common.swing.MolPanel;

/**
 * Provides the preferences dialog of a molecule panel.
 */
public abstract class PreferencesDialogProvider {

    /**
     * Shows the dialog for the panel and applies what the user accepts.
     * @param molPanel the panel
     * @param serviceContainer told when the services were saved, may be null
     * @param checkerContainer told when the checkers were saved, may be null
     */
    public abstract void show(MolPanel molPanel, ServiceContainer serviceContainer, CheckerContainer checkerContainer);

    public abstract void setPreferencesFor(MolPanel molPanel);

    /**
     * Reloads the services of the host after their configuration was saved.
     */
    public interface ServiceContainer {
        void updateServices();
    }

    /**
     * Reloads the checkers of the host after their configuration was saved.
     */
    public interface CheckerContainer {
        void updateCheckers();
    }
}
