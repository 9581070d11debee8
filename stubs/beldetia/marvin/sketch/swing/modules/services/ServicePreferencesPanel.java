/*
 * Stand-in for the services module of the host program, which is not part of this project: the
 * services tab of the preferences dialog edits the configuration file's location and its text. It
 * shows the location of the settings handed to its editor panel as the client property "UserSettings".
 */
package beldetia.marvin.sketch.swing.modules.services;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.services.ServiceDescriptorReader;
import beldetia.marvin.services.ServiceDescriptorWriter;
import beldetia.util.DotfileUtil;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ServicePreferencesPanel extends JPanel {

    private final JTextField urlField = new JTextField();
    private final JTextArea editor = new JTextArea();

    /**
     * @param reader reads the configuration, null if the host has no services
     * @param writer writes the configuration
     * @param config the configuration, may be null
     */
    public ServicePreferencesPanel(ServiceDescriptorReader reader, ServiceDescriptorWriter writer, InputStream config) {
        super(new BorderLayout());
        add(urlField, BorderLayout.NORTH);
        add(new JScrollPane(editor), BorderLayout.CENTER);
        editor.addPropertyChangeListener("UserSettings", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getNewValue() instanceof UserSettings) {
                    String url = ((UserSettings) e.getNewValue()).getServicesConfigURL();
                    urlField.setText(url == null ? "" : url);
                }
            }
        });
        try {
            editor.setText(reader != null && config != null ? reader.read(config) : "");
        } catch (IOException e) {
            editor.setText("");
        }
    }

    public JComponent getEditorPanel() {
        return editor;
    }

    public void setEditable(boolean editable) {
        urlField.setEditable(editable);
        editor.setEditable(editable);
    }

    public String getServiceConfigurationURL() {
        return urlField.getText();
    }

    public void setServiceConfigurationURL(String url) {
        urlField.setText(url);
    }

    public void clear() {
        editor.setText("");
    }

    /**
     * @return the file the configuration is saved to: the one named, else services.xml of the dot-folder
     */
    public File getConfigurationFile() {
        String url = urlField.getText().trim();
        return url.isEmpty() ? DotfileUtil.getDotFile("services.xml") : new File(url);
    }

    public void saveConfiguration(ServiceDescriptorWriter writer, OutputStream out) throws IOException {
        writer.write(editor.getText(), out);
    }
}
