package beldetia.marvin.common;

import beldetia.util.DotfileUtil;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings: properties kept in the file {@code settings.properties} of the dot-folder,
 * over built-in defaults.
 */
public class UserSettings {

    private static final String FILE_NAME = "settings.properties";

    /** the built-in defaults */
    private static final Properties DEFAULTS = new Properties();

    static {
        String[] defaults = {"checkerConfigFileName", "checkerconfig.xml", "atomFont", "SansSerif", "atomSize", "0.4",
            "circledChargeFont", "SansSerif", "circledChargeSize", "0.4", "viewLayout", "0", "fogFactor", "0",
            "bondSpacing", "0.18", "wireThickness", "0.064", "stickThickness", "0.1", "ballRadius", "0.5",
            "bondDraggedAlong", "true", "lonePairsAsLine", "false", "chargeWithCircle", "false",
            "loadSaveLocation", "saveLastLocation", "defaultSaveFormat", "mol", "saveGUIPropertiesInMRV", "false",
            "saveLoadZoomFactorToMRV", "false", "viewRecentFileListSize", "15", "sketchRecentFileListSize", "15",
            "terminalBondDeletionStyle", "withAtom", "downWedge", "mdl", "sketchAnyBond", "auto", "viewAnyBond", "auto",
            "coordinateBondStyle", "arrow", "coordinateBondStyleAtMulticenter", "hashed", "valenceErrorVisible", "true",
            "valenceErrorVisibleInView", "false", "lonePairsAutoCalc", "false", "validateSgroupsAtCreation", "true",
            "sketchCarbonVisibility", "inChain", "viewCarbonVisibility", "inChain",
            "sketchLigandOrderVisibility", "showOnlyWithDefinition", "viewLigandOrderVisibility", "showOnlyWithDefinition"};
        for (int i = 0; i < defaults.length; i += 2) {
            DEFAULTS.setProperty(defaults[i], defaults[i + 1]);
        }
    }

    private final Properties properties = new Properties(DEFAULTS);

    /**
     * Reads the user's settings file, if there is one.
     */
    public UserSettings() {
        File file = DotfileUtil.getDotFile(FILE_NAME);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // the defaults stay in force
            }
        }
    }

    /**
     * Writes the settings to the dot-folder.
     * @param header the comment at the top of the file
     * @throws IOException if the file cannot be written
     */
    public void save(String header) throws IOException {
        try (OutputStream out = new FileOutputStream(DotfileUtil.getDotFile(FILE_NAME))) {
            properties.store(out, header);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * @param key a setting
     * @return its built-in default, null if it has none
     */
    public String getDefaultProperty(String key) {
        return DEFAULTS.getProperty(key);
    }

    private boolean is(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    private double getDouble(String key) {
        return Double.parseDouble(getProperty(key));
    }

    private int getInt(String key) {
        return Integer.parseInt(getProperty(key));
    }

    public Font getAtomFont() {
        return new Font(getProperty("atomFont"), Font.PLAIN, 12);
    }

    /**
     * @return the size of the atom labels, 0.4 for 12 points
     */
    public double getAtomSize() {
        return getDouble("atomSize");
    }

    public Font getCircledChargeFont() {
        return new Font(getProperty("circledChargeFont"), Font.PLAIN, 12);
    }

    public double getCircledChargeSize() {
        return getDouble("circledChargeSize");
    }

    /**
     * @return the layout of the viewer: 0 automatic, 1 molecule matrix, 2 spreadsheet
     */
    public int getViewLayout() {
        return getInt("viewLayout");
    }

    public void setViewLayout(int layout) {
        setProperty("viewLayout", String.valueOf(layout));
    }

    public int getFogFactor() {
        return getInt("fogFactor");
    }

    public double getBondSpacing() {
        return getDouble("bondSpacing");
    }

    public double getWireThickness() {
        return getDouble("wireThickness");
    }

    public double getStickThickness() {
        return getDouble("stickThickness");
    }

    public double getBallRadius() {
        return getDouble("ballRadius");
    }

    public boolean isBondDraggedAlong() {
        return is("bondDraggedAlong");
    }

    public boolean isDisplayLonePairsAsLine() {
        return is("lonePairsAsLine");
    }

    public boolean isDisplayChargeWithCircle() {
        return is("chargeWithCircle");
    }

    /**
     * @return the directory of loading and saving, null if none is set
     */
    public File getLoadWorkingDir() {
        String dir = getProperty("loadWorkingDir");
        return dir == null || dir.isEmpty() ? null : new File(dir);
    }

    /**
     * @param dir the directory of loading and saving, "" for none
     */
    public void setLoadWorkingDir(String dir) {
        setProperty("loadWorkingDir", dir);
    }

    /**
     * @return "saveStartupLocation", "saveLastLocation" or "saveCustomLocation"
     */
    public String getLoadSaveLocation() {
        return getProperty("loadSaveLocation");
    }

    public void setLoadSaveLocation(String location) {
        setProperty("loadSaveLocation", location);
    }

    public String getDefaultSaveFormat() {
        return getProperty("defaultSaveFormat");
    }

    public void setDefaultSaveFormat(String format) {
        setProperty("defaultSaveFormat", format);
    }

    public boolean getSaveGUIPropertiesInMRV() {
        return is("saveGUIPropertiesInMRV");
    }

    public boolean getSaveLoadZoomFactorToMRV() {
        return is("saveLoadZoomFactorToMRV");
    }

    public void setSaveLoadZoomFactorToMRV(boolean save) {
        setProperty("saveLoadZoomFactorToMRV", String.valueOf(save));
    }

    public int getViewRecentFileListSize() {
        return getInt("viewRecentFileListSize");
    }

    public void setViewRecentFileListSize(int size) {
        setProperty("viewRecentFileListSize", String.valueOf(size));
    }

    public int getSketchRecentFileListSize() {
        return getInt("sketchRecentFileListSize");
    }

    public void setSketchRecentFileListSize(int size) {
        setProperty("sketchRecentFileListSize", String.valueOf(size));
    }

    public String getImageImportServiceURL() {
        return getProperty("imageImportServiceURL");
    }

    public void setImageImportServiceURL(String url) {
        setProperty("imageImportServiceURL", url);
    }

    public String getNameIOServiceURL() {
        return getProperty("nameIOServiceURL");
    }

    public void setNameIOServiceURL(String url) {
        setProperty("nameIOServiceURL", url);
    }

    /**
     * @return "withAtom" or "withoutAtom"
     */
    public String getTerminalBondDeletionStyle() {
        return getProperty("terminalBondDeletionStyle");
    }

    public void setTerminalBondDeletionStyle(String style) {
        setProperty("terminalBondDeletionStyle", style);
    }

    /**
     * @return "mdl" or "daylight"
     */
    public String getDownWedge() {
        return getProperty("downWedge");
    }

    public String getSketchAnyBond() {
        return getProperty("sketchAnyBond");
    }

    public String getViewAnyBond() {
        return getProperty("viewAnyBond");
    }

    /**
     * @return "arrow" or "solid"
     */
    public String getCoordinateBondStyle() {
        return getProperty("coordinateBondStyle");
    }

    /**
     * @return "hashed" or "solid"
     */
    public String getCoordinateBondStyleAtMulticenter() {
        return getProperty("coordinateBondStyleAtMulticenter");
    }

    public boolean isValenceErrorVisible() {
        return is("valenceErrorVisible");
    }

    public boolean isValenceErrorVisibleInView() {
        return is("valenceErrorVisibleInView");
    }

    public boolean isLonePairAutoCalc() {
        return is("lonePairsAutoCalc");
    }

    public boolean isvalidateSgroupsAtCreation() {
        return is("validateSgroupsAtCreation");
    }

    public void setvalidateSgroupsAtCreation(boolean validate) {
        setProperty("validateSgroupsAtCreation", String.valueOf(validate));
    }

    /**
     * @return the URL or file of the services configuration, null if none is set
     */
    public String getServicesConfigURL() {
        return getProperty("servicesConfigURL");
    }

    public void setServicesConfigURL(String url) {
        setProperty("servicesConfigURL", url);
    }

    /**
     * @return the URL, file or dot-folder file name of the user's checker configuration, null for the default
     */
    public String getCheckerConfigURL() {
        return getProperty("checkerConfigURL");
    }

    public void setCheckerConfigURL(String url) {
        setProperty("checkerConfigURL", url);
    }

    /**
     * @return the name of the checker configuration file in the dot-folder
     */
    public String getCheckerConfigFileName() {
        return getProperty("checkerConfigFileName");
    }

    /**
     * @return the URL or file name of the external checker and fixer configuration, null if none is set
     */
    public String getExternalCheckerConfigURL() {
        return getProperty("externalCheckerConfigURL");
    }
}
