/*
 * Stand-in for the molecule panel of the sketcher and viewer host programs, which are not part of
 * this project. It holds the user's settings: its display setters keep what they are given in the
 * settings, which the host's painter would read. Its service descriptor reader and writer are those
 * of the services stand-in; it has no help, no applet and no parent dialog.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.services.ServiceDescriptorReader;
import beldetia.marvin.services.ServiceDescriptorWriter;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel showing molecules, with the user's settings.
 */
public abstract class MolPanel extends JPanel {

    /** the labels shared by the dialogs */
    public static final ResourceBundle GRESOURCES = new ListResourceBundle() {
        @Override
        protected Object[][] getContents() {
            return new Object[][] {{"ok", "OK"}, {"cancel", "Cancel"}, {"restoreDefaults", "Restore Defaults"}, {"help", "Help"}};
        }
    };

    private final UserSettings userSettings = new UserSettings();

    public static ResourceBundle getResourceBundle(String baseName) {
        return ResourceBundle.getBundle(baseName);
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * @return "sketch" or "view", the prefix of the settings that differ between sketcher and viewer
     */
    protected abstract String getSettingsPrefix();

    private void set(String key, Object value) {
        userSettings.setProperty(key, String.valueOf(value));
    }

    public boolean isParentWindowDialog() {
        return false;
    }

    public Dialog getParentDialog() {
        return null;
    }

    public Frame getParentFrame() {
        return JOptionPane.getFrameForComponent(this);
    }

    public void enableHelpOnButton(AbstractButton button, String helpId) {
        button.setEnabled(false);
    }

    public void showPage(String page) {
    }

    public ServiceDescriptorReader getServiceDescriptorReader() {
        return new ServiceDescriptorReader();
    }

    public ServiceDescriptorWriter getServiceDescriptorWriter() {
        return new ServiceDescriptorWriter();
    }

    public String getParameter(String name) {
        return null;
    }

    public Object getApplet() {
        return null;
    }

    public String getCarbonVisibility() {
        return userSettings.getProperty(getSettingsPrefix() + "CarbonVisibility");
    }

    public void setCarbonVisibility(String visibility) {
        set(getSettingsPrefix() + "CarbonVisibility", visibility);
    }

    public String getLigandOrderVisibility() {
        return userSettings.getProperty(getSettingsPrefix() + "LigandOrderVisibility");
    }

    public void setLigandOrderVisibility(String visibility) {
        set(getSettingsPrefix() + "LigandOrderVisibility", visibility);
    }

    public void setSaveGlobalGUIProperties(boolean save) {
        set("saveGUIPropertiesInMRV", save);
    }

    public void setSkin(String lookAndFeelClassName) {
        try {
            UIManager.setLookAndFeel(lookAndFeelClassName);
        } catch (Exception e) {
            // the look and feel stays
        }
    }

    public void setDownWedge(String wedge) {
        set("downWedge", wedge);
    }

    public void setSketchAnyBond(String style) {
        set("sketchAnyBond", style);
    }

    public void setViewAnyBond(String style) {
        set("viewAnyBond", style);
    }

    public String getDefaultAnyBond() {
        return userSettings.getProperty(getSettingsPrefix() + "AnyBond");
    }

    public void setAnyBond(String style) {
        set(getSettingsPrefix() + "AnyBond", style);
    }

    public void setCoordinateBondStyle(String style) {
        set("coordinateBondStyle", style);
    }

    public void setCoordinateBondStyleAtMulticenter(String style) {
        set("coordinateBondStyleAtMulticenter", style);
    }

    public void setAtomFont(Font font) {
        set("atomFont", font.getFamily());
    }

    public void setAtomsize(double size) {
        set("atomSize", size);
    }

    public void setCircledChargeFont(Font font) {
        set("circledChargeFont", font.getFamily());
    }

    public void setCircledChargeSize(double size) {
        set("circledChargeSize", size);
    }

    public void setBondSpacing(double spacing) {
        set("bondSpacing", spacing);
    }

    public void setWireThickness(double thickness) {
        set("wireThickness", thickness);
    }

    public void setStickThickness(double thickness) {
        set("stickThickness", thickness);
    }

    public void setBallRadius(double radius) {
        set("ballRadius", radius);
    }

    public void setValenceErrorVisible(boolean visible) {
        set("valenceErrorVisible", visible);
    }

    public void setValenceErrorVisibleInView(boolean visible) {
        set("valenceErrorVisibleInView", visible);
    }

    public void setLonePairsAutoCalc(boolean calculate) {
        set("lonePairsAutoCalc", calculate);
    }

    public void setBondDraggedAlong(boolean dragged) {
        set("bondDraggedAlong", dragged);
    }

    public void setDisplayLonePairsAsLine(boolean asLine) {
        set("lonePairsAsLine", asLine);
    }

    public void setDisplayChargeWithCircle(boolean withCircle) {
        set("chargeWithCircle", withCircle);
    }

    public void setFogFactor(int fog) {
        set("fogFactor", fog);
    }
}
