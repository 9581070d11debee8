/*
 * Builds and runs a modal preferences dialog for a MolPanel, with tabs for display, bonds,
 * structure, checkers, services, saving and, on Windows with a usable OLE document, OLE server
 * options. show records the panel and its containers, buildDialog creates every tab with controls
 * pre-filled from the panel's UserSettings, and applySettings opens the dialog, blocks until it is
 * hidden, then copies the controls back into the panel, the settings, the service configuration
 * and the Windows registry, but only if OK closed it. The object listens to its own actions and
 * controls: actionPerformed handles OK, Cancel, per-tab Restore Defaults and the controls that act
 * at once, while focusLost checks the four numeric text fields into double fields that
 * applySettings reads.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.modules.win.Jacob;
import beldetia.marvin.modules.win.registry.RegistryUtil;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.marvin.services.ServiceDescriptorWriter;
import beldetia.marvin.sketch.swing.modules.checker.CheckerConfigurationPanel;
import beldetia.marvin.sketch.swing.modules.checker.CheckerConfigurationPanelFactory;
import beldetia.marvin.sketch.swing.modules.services.ServicePreferencesPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.marvin.util.Environment;
import beldetia.marvin.view.swing.ViewPanel;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The preferences dialog.
 */
public class Preferences extends PreferencesDialogProvider implements
        DispOptConsts, ActionListener, FocusListener {
    private static final boolean enableLayoutFlag = true;
    private static final boolean enableColorFlag  = true;
    private static final boolean showExtraFlag    = false;

    /**
     * Labels of the dialog itself, looked up once for the class; stays null when the lookup throws
     * MissingResourceException, while every builder method calls getString on it.
     */
    private static final ResourceBundle resourceBundle;

    /**
     * Panel whose settings are shown and changed; set by show or setPreferencesFor and read by
     * every builder and by applySettings, so show must set it before any tab is built.
     */
    private MolPanel molPanel;
    /**
     * A new JDialog is created on each show call; the escape action, Cancel and an accepted OK
     * only hide it, and hiding is what lets the modal setVisible(true) in applySettings return.
     */
    private JDialog dialog = null;
    private JTabbedPane tabbedPane;
    /**
     * Set true by applySettings before the dialog opens and set false only by an accepted OK, so
     * Escape, Cancel and closing the window all leave it true and nothing from the tabs is
     * applied.
     */
    private boolean cancelled;
    /**
     * True after focusLost rejected a numeric field; while it is true OK neither writes the save
     * format nor hides the dialog. focusLost clears it at its start and every control action
     * clears it at its end.
     */
    private boolean invalidValue = false;

    private JRadioButton carbonAlwaysButton;
    private JRadioButton carbonNeverButton;
    private JRadioButton carbonVisibleButton;
    
    private JRadioButton ligandOrderAlwaysButton;
    private JRadioButton ligandOrderNeverButton;
    private JRadioButton ligandOrderDefinitionButton;
                
    private JRadioButton downWedgeMdlButton;
    private JRadioButton downWedgeDaylightButton;
    /**
     * One button per entry of ANYBOND_STYLES at the same index, so applySettings turns the index
     * of a selected button straight into the style string to store.
     */
    private JRadioButton[] viewAnyBondButtons;
    private JRadioButton[] sketchAnyBondButtons;
    
    private JRadioButton withAtomButton;
    private JRadioButton withoutAtomButton;
    
    private JRadioButton coordinateMulticenterSolidButton;
    private JRadioButton coordinateMulticenterHashedButton;
    private JRadioButton coordinateBondSolidButton;
    private JRadioButton coordinateBondArrowButton;
    
    /**
     * Font pickers for atom symbols and circled charges; only family and size are read back, and
     * the style is always plain when applied.
     */
    private FontAttrPanel atomFontPanel;
    private FontAttrPanel chargeFontPanel;

    /**
     * Last accepted positive values of the four numeric fields, seeded in addDrawSettings and
     * changed by focusLost and Restore Defaults; applySettings passes these doubles, not the field
     * text, to the panel.
     */
    private double bondSpacing;
    private JTextField bondSpacingField;
    private JSlider fogSlider;
    private JComponent fogLabel;
    private double wireThickness;
    private JTextField wireThicknessField;
    private double stickThickness;
    private JTextField stickThicknessField;
    private double ballRadius;
    private JTextField ballRadiusField;

    /**
     * Check boxes are built with their stored state and read back only in applySettings, except
     * those whose actions write at once in actionPerformed.
     */
    private JCheckBox valenceErrorsCheck;
    private JCheckBox valenceErrorsViewCheck;
    private JCheckBox bondDraggedAlongCheck;
    private JCheckBox lonePairsAsLineCheck;
    private JCheckBox chargeWithCircleCheck;
    private JCheckBox lonePairAutoCalcCheck;
    private JCheckBox validateSgroupsCheck;
    
    private Action okAction;
    private Action cancelAction;
    private Action restoreDefaultsAction;
    private  Action helpAction;
    
    /**
     * The checker and service panels are created lazily and kept for the life of this object, so
     * later show calls reuse them in the new dialog; the two containers are notified after OK and
     * may be null.
     */
    private CheckerConfigurationPanel checkerPanel = null;
    private ServicePreferencesPanel servicePanel = null;
    private ServiceContainer serviceContainer = null;
    private CheckerContainer checkerContainer = null;
    
    /**
     * Created only together with the OLE tab, so any code reading them must first pass the same
     * Windows, Jacob support and usable OLE document tests.
     */
    private JCheckBox oleConfirmationCheck;
    private JCheckBox oleStandaloneCheck;
    private JCheckBox oleMaximizedCheck;
       
    private JComboBox lookAndFeelCombo;
    private JComboBox marvinViewLayoutCombo;
    
    private JTextField saveDirField;
    private ButtonGroup saveLocationGroup;
    private JButton saveBrowseButton;
    private JComboBox saveFormatCombo;
    private JSpinner recentFileListSpinner;
    private JTextField imageImportUrlField;
    private JTextField nameIoUrlField;
    private JCheckBox saveGuiSettingsCheck;
    private JCheckBox saveZoomFactorCheck;
    /**
     * Parallel to the items of saveFormatCombo: combo index i shows the description of
     * saveFileFilters[i], which is how OK and Restore Defaults map an index back to a format.
     */
    private MolFileFilter[] saveFileFilters = null;

    /**
     * Installed look-and-feel display names in UIManager order, and a map from display name to
     * class name; when two installed entries share a name the later class wins in the map.
     */
    private static String[] lookAndFeelNames = null;
    private static Hashtable lookAndFeelClasses = null;
    /**
     * Captured when the class is first initialized, so Restore Defaults on the display tab goes
     * back to the look and feel active at that moment, not to whichever one is active later.
     */
    public static final LookAndFeel DEFAULT_LOOKANDFEEL = UIManager.getLookAndFeel();

    static {
        // A missing bundle is only reported on standard error here, so class initialization still
        // goes on and the look-and-feel tables below are still filled.
        ResourceBundle bundle = null;
        try {
            bundle = MolPanel.getResourceBundle(Preferences.class.getName());
        } catch (MissingResourceException e) {
            System.err.println("Preferences.properties not found");
        }
        resourceBundle = bundle;

        // With skins disabled both tables are empty but non-null, so the selector can still be
        // built (empty and disabled) and map lookups simply return null.
        if (Environment.isSkinEnabled()) {
            loadLookAndFeels();
        } else {
            lookAndFeelNames = new String[0];
            lookAndFeelClasses = new Hashtable();
        }
    }

    private static void loadLookAndFeels() {
        // Names are copied in the order UIManager reports the installed entries, which is the
        // order they appear in the combo.
        UIManager.LookAndFeelInfo[] lafInfos = UIManager.getInstalledLookAndFeels();
        lookAndFeelNames = new String[lafInfos.length];
        lookAndFeelClasses = new Hashtable();
        for (int i = 0; i < lafInfos.length; i++) {
            lookAndFeelNames[i] = lafInfos[i].getName();
            lookAndFeelClasses.put(lafInfos[i].getName(),
                                   lafInfos[i].getClassName());
        }
    }
    
    /**
     * Creates an empty, invisible preferences dialog.
     */
    public Preferences() {
    	// Only the four button actions are made here; the dialog and its tabs are built on each
    	// show call, so the constructor needs no MolPanel.
    	okAction = createAction("ok");
    	cancelAction = createAction("cancel");
    	restoreDefaultsAction = createAction("restoreDefaults");
    	helpAction = createAction("help");
    }

	private Action createAction(String type) {
		// The type string serves both as the action command compared in actionPerformed and as the
		// key for the button text in MolPanel.GRESOURCES; actionPerformed has branches for ok,
		// cancel and restoreDefaults, and none for help.
		DelegatingAction action =  new DelegatingAction(type, MolPanel.GRESOURCES.getString(type));
		action.addActionListener(this);
		return action;
	}

    /**
     * Sets the three references before buildDialog, which reads molPanel throughout; applySettings
     * then blocks in the modal dialog, so show returns only after the dialog is hidden and any
     * accepted changes are applied.
     */
    public void show(MolPanel molPanel, ServiceContainer serviceContainer, CheckerContainer checkerContainer) {
        this.molPanel = molPanel;
        this.serviceContainer = serviceContainer;
        this.checkerContainer = checkerContainer;
        buildDialog();
        applySettings();
    }

    /**
     * Only replaces the panel reference; nothing is rebuilt, and the next show call overwrites it
     * with its own argument.
     */
    public void setPreferencesFor(MolPanel molPanel) {
    	this.molPanel = molPanel;
    }
    
    private void buildDialog() {      
     
    	Window parentDialog = null;
		// The modal dialog is owned by the panel's parent dialog when it has one and otherwise by
		// its parent frame, and is later centered on that same window.
		if (molPanel.isParentWindowDialog()) {
            dialog = new JDialog(molPanel.getParentDialog(), true);
			parentDialog = molPanel.getParentDialog();
		} else {
			dialog = new JDialog(molPanel.getParentFrame(), true);
			parentDialog = molPanel.getParentFrame();
		}

        // Escape is bound on the new dialog before any tab is added; its action only hides the
        // dialog, leaving cancelled as it is.
        installEscapeKey();        
        ResourceBundle bundle = resourceBundle;
        
        dialog.setTitle(bundle.getString("Preferences"));
        dialog.getContentPane().setLayout(new BorderLayout());
        
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout());
        dialogPanel.setBorder(Borders.TABBED_DIALOG_BORDER);
                        
        CellConstraints cc = new CellConstraints();
        JPanel contentsPanel = new JPanel(); 
        contentsPanel.setLayout(new BorderLayout());
                                
        tabbedPane = new JTabbedPane();
        // Each tab component's name (display, bonds, structure, checkers, services, save,
        // oleserver) is what Restore Defaults switches on, so renaming a panel stops its reset
        // from running.
        tabbedPane.add(bundle.getString("Display"), createDisplayPanel());
        tabbedPane.add(bundle.getString("Bonds"), createBondsPanel());
        tabbedPane.add(bundle.getString("Structure"), createStructurePanel());
        tabbedPane.add(bundle.getString("Checkers"), getCheckerPanel());
        tabbedPane.add(bundle.getString("Services"), getServicePanel());
        tabbedPane.add(bundle.getString("Save"), createSavePanel());
        JPanel olePanel = null;
        // The OLE tab is added only when all three tests pass; applySettings repeats the same
        // tests before reading the OLE check boxes, which exist only after createOlePanel has run.
        if (Environment.MSWINDOWS) {
            if (Jacob.getInstance().isSupported() && Jacob.getInstance().getOLEDocument().isUsable()) {
                olePanel = createOlePanel();
                tabbedPane.add(bundle.getString("OLEServer"), olePanel);
            }
        }
        contentsPanel.add(tabbedPane, BorderLayout.NORTH);

        dialogPanel.add(contentsPanel, BorderLayout.CENTER);
        dialogPanel.add(createButtonBar(cc), BorderLayout.SOUTH);
        
        dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
        // The dialog is sized once from its contents and is not resizable; applyLookAndFeelChange
        // repacks it whenever the look-and-feel combo fires.
        dialog.setResizable(false);       
        dialog.pack();
        dialog.setLocationRelativeTo(parentDialog);
    }

    private void installEscapeKey() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work from any focused control inside the
        // dialog; because the action only hides the dialog, Escape behaves like Cancel.
        JRootPane rootPane = dialog.getRootPane();
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        rootPane.getActionMap().put("escape", new AbstractAction() {
            private static final long serialVersionUID = -1008562546846185747L;

            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }});
    }

    private JPanel createButtonBar(CellConstraints cc){
    	JPanel buttonBar = new JPanel();
        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        // A glue column takes the spare width and pushes the four buttons to the right; they go in
        // columns 2, 4, 6 and 8 with related gaps between them.
        buttonBar.setLayout(new FormLayout(
                new ColumnSpec[] {
                    FormFactory.GLUE_COLSPEC,
                    FormFactory.BUTTON_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.BUTTON_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.BUTTON_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.BUTTON_COLSPEC
                },
                RowSpec.decodeSpecs("pref")));

        JButton helpButton = new JButton(helpAction);
        buttonBar.add(helpButton, cc.xy(2, 1));
        buttonBar.add(new JButton(restoreDefaultsAction), cc.xy(4, 1));
        buttonBar.add(new JButton(okAction), cc.xy(6, 1));
        buttonBar.add(new JButton(cancelAction), cc.xy(8, 1));
        
        // Any exception while wiring help to the button is ignored, so the dialog still opens and
        // the Help button keeps only its action.
        try {
            molPanel.enableHelpOnButton(helpButton, "Gui.Dialogs.Preferences");
        } catch(Exception ex) {
            // do nothing
        }
        return buttonBar;
    }
        

    private JPanel createDisplayPanel() {
        JPanel panel = new JPanel();
        panel.setName("display");
        panel.setBorder(Borders.TABBED_DIALOG_BORDER);

        // Seven columns and 23 rows; odd rows hold components and even rows are gaps, and row 21
        // is the only growing row, aligned to the top. The helpers place their controls by these
        // indices: the left block in columns 1 to 5, the right block in columns 5 to 7.
        panel.setLayout(new FormLayout(
                new ColumnSpec[] {
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    FormFactory.PREF_COLSPEC,
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1.0),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                },
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.UNRELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC, 
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    new RowSpec(RowSpec.TOP, Sizes.PREFERRED, 1.0),
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                }));
        CellConstraints cc = new CellConstraints();

        // atom font   
        UserSettings settings = molPanel.getUserSettings();
        String fontFamily = settings.getAtomFont().getFamily();
        // The stored atom size maps linearly to a point size with 0.4 equal to 12 points: an atom
        // size of 0.5 shows as 12 * 0.5 / 0.4 = 15, and applySettings turns 15 back into 0.4 * 15
        // / 12 = 0.5.
        double fontSize = 12.0 * (settings.getAtomSize() / 0.4);
        atomFontPanel = new FontAttrPanel(null, 5, fontFamily, Font.PLAIN, fontSize, null, 0, 0, null);
        panel.add(DefaultComponentFactory.getInstance().createTitle(resourceBundle.getString("Display.AtomSymbols")), cc.xywh(1, 1, 5, 1));
        panel.add(atomFontPanel, cc.xywh(1, 3, 5, 1));

        // Each helper writes to fixed cells, so their order does not change placement; the charge
        // block shares rows 15 and 17 with the look-and-feel selector, in column 5 instead of
        // column 1.
        addDrawSettings(panel, cc);
        addObjectSettings(panel, cc);        
        addLookAndFeelSelector(panel, cc, Environment.isSkinEnabled());
        addViewLayoutCombo(panel, cc);
        addFogSlider(panel, cc);
        addChargeLabelAndFont(panel, cc);

        return panel;
    }

    // circled charge
    private void addChargeLabelAndFont(JPanel panel, CellConstraints cc) {     
        // Title and picker fill columns 5 to 7 of rows 15 and 17, beside the look-and-feel
        // selector in the left columns.
        panel.add(DefaultComponentFactory.getInstance().createTitle(resourceBundle.getString("Display.ChargeLabel")),
            cc.xywh(5, 15, 3, 1));
        UserSettings settings = molPanel.getUserSettings();
        String fontFamily = settings.getCircledChargeFont().getFamily();
        // Same 0.4-to-12 mapping as the atom font, but the result is cast to int: a stored size of
        // 0.45 gives 13.5 and shows as 13, which applySettings writes back as 0.4 * 13 / 12, about
        // 0.433.
        double fontSize = 12.0 * (settings.getCircledChargeSize() / 0.4);
        chargeFontPanel = new FontAttrPanel(null, 5, fontFamily, Font.PLAIN, (int)fontSize, null, 0, 0, null);
        panel.add(chargeFontPanel, cc.xywh(5, 17, 3, 1));
    }
    
    private void addViewLayoutCombo(JPanel panel, CellConstraints cc) {
        panel.add(DefaultComponentFactory.getInstance().createTitle(
                resourceBundle.getString("Display.MarvinViewLayout")), cc.xywh(1, 19, 3, 1));

        // The item positions are the stored numbers: index 0, 1 and 2 go to setViewLayout and, for
        // a ViewPanel, to setViewHandlerType on OK, so reordering the items changes which number
        // each label means.
        marvinViewLayoutCombo = new JComboBox();
        marvinViewLayoutCombo.insertItemAt("Automatic", 0);
        marvinViewLayoutCombo.insertItemAt("Molecule matrix", 1);
        marvinViewLayoutCombo.insertItemAt("Spreadsheet", 2);

        panel.add(marvinViewLayoutCombo, cc.xywh(1, 21, 3, 1));
        marvinViewLayoutCombo.setActionCommand("marvinViewLayout");
        marvinViewLayoutCombo.addActionListener(this);
        // Selecting after the listener is attached fires an action event, so actionPerformed
        // writes the same index back at build time; JComboBox throws IllegalArgumentException for
        // a stored value below -1 or above 2.
        marvinViewLayoutCombo.setSelectedIndex(molPanel.getUserSettings().getViewLayout());
     }
   
    // fog
    private void addFogSlider(JPanel panel, CellConstraints cc) {
        fogLabel = DefaultComponentFactory.getInstance().createTitle(resourceBundle.getString("Display.FogSlider") + ": ");
        panel.add(fogLabel, cc.xy(5, 19));
        fogLabel.setEnabled(true);
        // The slider runs from 0 to 100 with ticks every 10, and its value goes straight to
        // setFogFactor on OK; the JSlider constructor throws IllegalArgumentException if the
        // stored fog factor lies outside that range.
        fogSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, molPanel.getUserSettings().getFogFactor());
        panel.add(fogSlider, cc.xy(5, 21));
        fogSlider.setMajorTickSpacing(10);
        fogSlider.setPaintTicks(true);
        
        //Create the label table
        Hashtable labelTable = new Hashtable();
        // Labels are attached only at 0, 33, 66 and 100; any value in between is allowed, it
        // simply has no label.
        labelTable.put( new Integer( 0 ), new JLabel(resourceBundle.getString("Display.FogNoFog")) );
        labelTable.put( new Integer( 33 ), new JLabel(resourceBundle.getString("Display.FogWeak")) );
        labelTable.put( new Integer( 66 ), new JLabel(resourceBundle.getString("Display.FogMedium")) );
        labelTable.put( new Integer( 100 ), new JLabel(resourceBundle.getString("Display.FogStrong")) );        
        fogSlider.setLabelTable(labelTable);
        
        fogSlider.setPaintLabels(true);
    }
    
    // carbon
    private void addCarbonOptions(JPanel panel, CellConstraints cc) {
        panel.add(DefaultComponentFactory.getInstance().createTitle(resourceBundle.getString("carbonLabel")), cc.xy(1, 9));

        //Create the radio buttons.
        carbonAlwaysButton = new JRadioButton(resourceBundle.getString("carbonAlways"));
        panel.add(carbonAlwaysButton, cc.xy(3, 9));
        carbonNeverButton = new JRadioButton(resourceBundle.getString("carbonNever"));
        panel.add(carbonNeverButton, cc.xy(3, 11));
        carbonVisibleButton = new JRadioButton(resourceBundle.getString("carbonVisible"));
        panel.add(carbonVisibleButton, cc.xy(3, 13));
        
        // on selects always, off selects never, and every other value selects the visible-only
        // button, so one button of this group is always selected; applySettings maps that last
        // button back to inChain.
        String carbonVis = molPanel.getCarbonVisibility();
        
        if (carbonVis.equals("on")) {
            carbonAlwaysButton.setSelected(true);
        } else if (carbonVis.equals("off")) {
            carbonNeverButton.setSelected(true);
        } else {
            carbonVisibleButton.setSelected(true);
        }

        // Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(carbonAlwaysButton);
        group.add(carbonNeverButton);
        group.add(carbonVisibleButton);
    }
    
    // ligand
    private void addLigandOrderOptions(JPanel panel, CellConstraints cc) {
        panel.add(DefaultComponentFactory.getInstance().createTitle(resourceBundle.getString("ligandOrderLabel")), cc.xy(1, 15));

        //Create the radio buttons.
        ligandOrderAlwaysButton = new JRadioButton(resourceBundle.getString("ligandOrderAlways"));
        panel.add(ligandOrderAlwaysButton, cc.xy(3, 15));
        ligandOrderNeverButton = new JRadioButton(resourceBundle.getString("ligandOrderNever"));
        panel.add(ligandOrderNeverButton, cc.xy(3, 17));
        ligandOrderDefinitionButton = new JRadioButton(resourceBundle.getString("ligandOrderWithDefinition"));
        panel.add(ligandOrderDefinitionButton, cc.xy(3, 19));
        
        // Unlike the carbon group, a value other than the three known ones selects no button, and
        // applySettings then keeps its fallback of off; putting the constant first also tolerates
        // a null value.
        String ligandOrderVis = molPanel.getLigandOrderVisibility();
        
        if ("on".equals(ligandOrderVis)) {
            ligandOrderAlwaysButton.setSelected(true);
        } else if ("off".equals(ligandOrderVis)) {
            ligandOrderNeverButton.setSelected(true);
        } else if ("showOnlyWithDefinition".equals(ligandOrderVis)) {
            ligandOrderDefinitionButton.setSelected(true);
        }

        // Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(ligandOrderAlwaysButton);
        group.add(ligandOrderNeverButton);
        group.add(ligandOrderDefinitionButton);
    }
    
    // thickness
    private void addDrawSettings(JPanel panel, CellConstraints cc) {
        // Each field shows its value through String.valueOf and is checked in focusLost when it
        // loses focus; the double fields seeded here are the values OK applies until focusLost
        // accepts new text.
        UserSettings settings = molPanel.getUserSettings();
        ResourceBundle bundle = resourceBundle;
        panel.add(DefaultComponentFactory.getInstance().createTitle(bundle.getString("Display.DrawSettings")), cc.xywh(1, 5, 5, 1));

        // Labels and fields
        bondSpacing = settings.getBondSpacing();
        wireThickness = settings.getWireThickness();

        panel.add(new JLabel(bundle.getString("Display.bondSpacing") + ":"), cc.xy(1, 7));
        bondSpacingField = new JTextField(5);
        bondSpacingField.setText(String.valueOf(bondSpacing));
        bondSpacingField.addFocusListener(this);
        panel.add(bondSpacingField, cc.xy(3, 7));
        
        panel.add(new JLabel(bundle.getString("Display.wireThickness") + ":"), cc.xy(1, 9));
        wireThicknessField = new JTextField(5);
        wireThicknessField.setText(String.valueOf(wireThickness));
        wireThicknessField.addFocusListener(this);
        panel.add(wireThicknessField, cc.xy(3, 9));

        stickThickness = settings.getStickThickness();
        ballRadius = settings.getBallRadius();
        panel.add(new JLabel(bundle.getString("Display.stickDiameter") + ":"), cc.xy(1, 11));
        stickThicknessField = new JTextField(5);
        stickThicknessField.setText(String.valueOf(stickThickness));
        stickThicknessField.addFocusListener(this);
        panel.add(stickThicknessField, cc.xy(3, 11));

        panel.add(new JLabel(bundle.getString("Display.ballRadius") + ":"), cc.xy(1, 13));
        ballRadiusField = new JTextField(5);
        ballRadiusField.setText(String.valueOf(ballRadius));
        ballRadiusField.addFocusListener(this);
        panel.add(ballRadiusField, cc.xy(3, 13));
    }

    private void addObjectSettings(JPanel panel, CellConstraints cc) {
        ResourceBundle bundle = resourceBundle;
        panel.add(DefaultComponentFactory.getInstance().createTitle(
                bundle.getString("Display.ObjectSettings")), cc.xywh(5, 5, 3, 1));


        // setBondDraggedAlong and the two setters below only set the box;
        // AbstractButton.setSelected fires no action event, so building the tab does not run
        // actionPerformed for these boxes.
        bondDraggedAlongCheck = new JCheckBox(bundle.getString("Display.BondInHand"));
        bondDraggedAlongCheck.setActionCommand("sketchBondDraggedAlong");
        bondDraggedAlongCheck.addActionListener(this);
        setBondDraggedAlong(molPanel.getUserSettings().isBondDraggedAlong());
        panel.add(bondDraggedAlongCheck, cc.xywh(5, 7, 3, 1));        
        
        lonePairsAsLineCheck = new JCheckBox(bundle.getString("Display.LonePairsAsLine"));
        lonePairsAsLineCheck.setActionCommand("lonePairsAsLine");
        lonePairsAsLineCheck.addActionListener(this);
        setLonePairsAsLine(molPanel.getUserSettings().isDisplayLonePairsAsLine());
        panel.add(lonePairsAsLineCheck, cc.xywh(5, 9, 3, 1));

        chargeWithCircleCheck = new JCheckBox(bundle.getString("Display.ChargeWithCircle"));
        chargeWithCircleCheck.setActionCommand("chargeWithCircle");
        chargeWithCircleCheck.addActionListener(this);
        setChargeWithCircle(molPanel.getUserSettings().isDisplayChargeWithCircle());
        panel.add(chargeWithCircleCheck, cc.xywh(5, 11, 3, 1));
    }

    private void addLookAndFeelSelector(JPanel panel, CellConstraints cc, boolean skin) {
        ResourceBundle bundle = resourceBundle;
        panel.add(DefaultComponentFactory.getInstance().createTitle(bundle.getString("Display.LookAndFeel")),
                  cc.xywh(1, 15, 3, 1));

        // The listener is attached before the active look and feel is selected, so the
        // setSelectedItem call below fires appearanceSkin and repacks the dialog, which
        // buildDialog has already created.
        lookAndFeelCombo = new JComboBox(lookAndFeelNames);
        panel.add(lookAndFeelCombo, cc.xywh(1, 17, 3, 1));
        lookAndFeelCombo.setActionCommand("appearanceSkin");
        lookAndFeelCombo.addActionListener(this);

        // Finds the display name whose class matches the active look and feel; if several names
        // share that class the last one iterated wins, and if none matches the combo keeps its
        // first item.
        Set keySet = lookAndFeelClasses.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext()) {
            String name = (String)iter.next();
            if (UIManager.getLookAndFeel().getClass().getName().equals(lookAndFeelClasses.get(name))) {
                lookAndFeelCombo.setSelectedItem(name);
            }
        }
        // With skins disabled the combo is also empty, so it is both blank and locked.
        lookAndFeelCombo.setEnabled(skin);
    }

    private JPanel createSavePanel() {
        DefaultComponentFactory factory = DefaultComponentFactory.getInstance(); 
        CellConstraints cc = new CellConstraints();
        UserSettings settings = molPanel.getUserSettings();
        JPanel panel = new JPanel();
        panel.setName("save");
        panel.setBorder(Borders.TABBED_DIALOG_BORDER);
        
        // Five columns and 19 rows: the location radios sit in rows 1, 3 and 5 of column 3, the
        // directory field and Browse button in row 7, then the format, the two MRV boxes, the
        // recent count and the two service URLs in rows 9 to 19.
        panel.setLayout(new FormLayout(
                new ColumnSpec[] {
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC,
                },
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC, 
                    FormFactory.UNRELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.UNRELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC, // gap
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC, // gap
                    FormFactory.DEFAULT_ROWSPEC,
                }));
       /* Save dir */
       panel.add(factory.createTitle(resourceBundle.getString("Save.defaultLocation")), cc.xy(1, 1));
       saveDirField = new JTextField();
       // Filled from the stored working directory first; the location radios below may then empty
       // and lock it again.
       if (settings.getLoadWorkingDir() != null) {
       	saveDirField.setText(settings.getLoadWorkingDir().getAbsolutePath());
       } else {
       	saveDirField.setText("");
       }
       panel.add(saveDirField, cc.xy(3, 7));
       
       saveBrowseButton = new JButton(resourceBundle.getString("Save.browseButton"));
       saveBrowseButton.setName("saveBrowseButton");
       saveBrowseButton.setActionCommand("saveBrowseButton");
       saveBrowseButton.addActionListener(this);
       panel.add(saveBrowseButton, cc.xy(5, 7));
       
       JRadioButton startButton = new JRadioButton();
       startButton.setText(resourceBundle.getString("Save.startup"));
       startButton.setActionCommand("saveStartupLocation");
       // The stored location string is compared with the three action commands, which double as
       // the values stored on OK; startup and last location empty and lock the directory field and
       // Browse button, custom unlocks and refills them, and a value matching none leaves all
       // three radios clear.
       if ("saveStartupLocation".equals(settings.getLoadSaveLocation())) {
       	startButton.setSelected(true);
       	saveDirField.setEnabled(false);
       	saveDirField.setEditable(false);
       	saveBrowseButton.setEnabled(false);
       	saveDirField.setText("");
       }
       startButton.addActionListener(this);
       panel.add(startButton, cc.xy(3, 1));

       
       JRadioButton lastButton = new JRadioButton();
       lastButton.setText(resourceBundle.getString("Save.lastLocation"));
       lastButton.setActionCommand("saveLastLocation");
       if ("saveLastLocation".equals(settings.getLoadSaveLocation())) {
       	lastButton.setSelected(true);
       	saveDirField.setEnabled(false);
       	saveDirField.setEditable(false);
           saveDirField.setText("");
           saveBrowseButton.setEnabled(false);
       }
       lastButton.addActionListener(this);
       panel.add(lastButton, cc.xy(3, 3));
       
       JRadioButton customButton = new JRadioButton();
       customButton.setText(resourceBundle.getString("Save.customDir"));
       customButton.setActionCommand("saveCustomLocation");
       if ("saveCustomLocation".equals(settings.getLoadSaveLocation())) {
       	customButton.setSelected(true);
       	saveDirField.setEnabled(true);
        saveDirField.setEditable(true);
       	saveBrowseButton.setEnabled(true);
       	if (settings.getLoadWorkingDir() != null) {
           	saveDirField.setText(settings.getLoadWorkingDir().getAbsolutePath());
       	} else {
           	saveDirField.setText("");
       	}
       }
       customButton.addActionListener(this);
       panel.add(customButton, cc.xy(3, 5));
       
       // Group the radio buttons.
       saveLocationGroup = new ButtonGroup();
       saveLocationGroup.add(startButton);
       saveLocationGroup.add(lastButton);
       saveLocationGroup.add(customButton);
       
       /* Default save format */       
       long flags = MFileFormat.F_EXPORT;
       // Lists formats carrying the export flag through MFileFormatUtil.findFormats; each gets a
       // MolFileFilter whose description becomes the combo item at the same index.
       MFileFormat[] formats = MFileFormatUtil.findFormats(null, flags, flags | MFileFormat.F_QUERY | 0x100L);        
       saveFileFilters = new MolFileFilter[formats.length];
       String[] fileFormatDescriptions = new String[formats.length];
       String defaultFormat = settings.getDefaultSaveFormat();
       int defaultIdx = 0;
       for (int i = 0; i < formats.length; i++) {
           saveFileFilters[i] = new MolFileFilter(formats[i]);
           fileFormatDescriptions[i] = saveFileFilters[i].getDescription();
           // defaultIdx stays 0 when the stored default matches no listed format, so the first
           // format is then preselected; if several filters match, the last one wins.
           if(defaultFormat.equals(saveFileFilters[i].getFormat())) {
       		defaultIdx = i;
           }
       }
       panel.add(factory.createTitle(resourceBundle.getString("Save.defaultSaveFormat_Label")), cc.xy(1, 9));
       saveFormatCombo = new JComboBox(fileFormatDescriptions);
       saveFormatCombo.setSelectedIndex(defaultIdx);
       panel.add(saveFormatCombo, cc.xywh(3, 9, 3, 1));
       
       /* Save my settings into MRV */
       panel.add(factory.createTitle(resourceBundle.getString("Save.saveSettingsIntoMRV")), cc.xy(1, 11));
       // The box shows the stored flag; its action passes each change to
       // molPanel.setSaveGlobalGUIProperties at once instead of waiting for OK.
       boolean saveSettings = settings.getSaveGUIPropertiesInMRV();
       saveGuiSettingsCheck = new JCheckBox(resourceBundle.getString("Save.saveLoadGUISettings_CB"), saveSettings);
       saveGuiSettingsCheck.setEnabled(true);
       saveGuiSettingsCheck.setActionCommand("saveLoadGUISettings");
       saveGuiSettingsCheck.addActionListener(this);
       panel.add(saveGuiSettingsCheck, cc.xy(3, 11));
       
       // The box shows the stored flag; its action writes each change into UserSettings at once,
       // so Cancel does not undo it.
       saveSettings = settings.getSaveLoadZoomFactorToMRV();
       saveZoomFactorCheck = new JCheckBox(resourceBundle.getString("Save.saveLoadZoomFactor_CB"), saveSettings);
       saveZoomFactorCheck.setEnabled(true);
       panel.add(saveZoomFactorCheck, cc.xy(3, 13));
       saveZoomFactorCheck.setActionCommand("saveLoadZoomFactor");
       saveZoomFactorCheck.addActionListener(this);
       
       /* Number of recent file entries */
       panel.add(factory.createTitle(resourceBundle.getString("Save.recentEntries_Label")), cc.xy(1, 15));
       recentFileListSpinner = new JSpinner();
       // View panels and sketch panels keep separate recent-list sizes; the model allows 1 to 50
       // in steps of 1, and SpinnerNumberModel throws IllegalArgumentException if the stored size
       // lies outside that range.
       if((molPanel instanceof ViewPanel)) {
           recentFileListSpinner.setModel(new SpinnerNumberModel(
                   settings.getViewRecentFileListSize(), 1, 50, 1));
       }
       else {
           recentFileListSpinner.setModel(new SpinnerNumberModel(
                   settings.getSketchRecentFileListSize(), 1, 50, 1));
       }
       panel.add(recentFileListSpinner, cc.xy(5, 15));
       
      /* Image import service URL */
      panel.add(factory.createTitle(resourceBundle.getString("Save.imageImportServiceURL")), cc.xy(1, 17));
      imageImportUrlField = new JTextField();
      if (settings.getImageImportServiceURL() == null ||
              settings.getImageImportServiceURL().isEmpty()) { 
          imageImportUrlField.setText("http://");
      } else {
          imageImportUrlField.setText(settings.getImageImportServiceURL());
      }
      panel.add(imageImportUrlField, cc.xy(3, 17));
       
      /* Name I/O service URL */
      panel.add(factory.createTitle(resourceBundle.getString("Save.nameIOServiceURL")), cc.xy(1, 19));
      nameIoUrlField = new JTextField();
      if (settings.getNameIOServiceURL() == null ||
              settings.getNameIOServiceURL().isEmpty()) {
          nameIoUrlField.setText("http://");
      } else {
          nameIoUrlField.setText(settings.getNameIOServiceURL());
      }
      panel.add(nameIoUrlField, cc.xy(3, 19));      
       
       return panel;
    }

    
    private JPanel createBondsPanel() {
        JPanel panel = new JPanel();
        panel.setName("bonds");
        panel.setBorder(Borders.TABBED_DIALOG_BORDER);
        
        JPanel leftPanel = new JPanel();
        // Left column: the down-wedge block in rows 1 to 7 and the bond deletion block in rows 11
        // to 17, with glue rows taking the spare height between and after them.
        leftPanel.setLayout(new FormLayout(
                new ColumnSpec[] {
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                },
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.GLUE_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC, 
                    FormFactory.UNRELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.NARROW_LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.GLUE_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                }));
        
        JPanel rightPanel = new JPanel();
        // Right column: the any-bond block from row 1, with style buttons at rows 7, 9 and 11,
        // then the coordinate bond block in rows 13 to 21.
        rightPanel.setLayout(new FormLayout(
            new ColumnSpec[] {
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.UNRELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.UNRELATED_GAP_COLSPEC,
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
            },
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.NARROW_LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, 
                FormFactory.GLUE_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.GLUE_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.UNRELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.NARROW_LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.GLUE_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
            }));
        
        CellConstraints cc = new CellConstraints();
        CellConstraints cc2 = new CellConstraints();
        // Each helper addresses fixed rows of its own sub-panel, so the order of these four calls
        // does not change the layout.
        addDownWedgeOptions(leftPanel, cc);
        addAnyBondOptions(rightPanel, cc2);
        addBondDeletionStyle(leftPanel, cc);
        addCoordinateBondOptions(rightPanel, cc2);


        // Two columns with an unrelated gap and no grow weight, in one growing row aligned to the
        // top, so both sub-panels start at the same height.
        panel.setLayout(new FormLayout(new ColumnSpec[] {
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 0.0),
                FormFactory.UNRELATED_GAP_COLSPEC,
                new ColumnSpec(ColumnSpec.DEFAULT, Sizes.DEFAULT, 0.0),},
            new RowSpec[] {
                new RowSpec(RowSpec.TOP, Sizes.DEFAULT, 1.0),
            }));
        
        CellConstraints cc3 = new CellConstraints();
        
        panel.add(leftPanel, cc3.xy(1, 1));
        panel.add(rightPanel, cc3.xy(3, 1));        
        return panel;
 }

    private void addBondDeletionStyle(JPanel panel, CellConstraints cc) {
        panel.add(DefaultComponentFactory.getInstance().createTitle(
                resourceBundle.getString("bondDeletionStyleTitle")), cc.xy(1, 11));
        
        String desc = resourceBundle.getString("bondDeletionStyleDesc");
        // A read-only text area in a small font, coloured with the look-and-feel title colour on
        // the panel background so it reads like a label while still wrapping on line breaks in the
        // text.
        JTextArea description = new JTextArea(desc);
        description.setEditable(false);
        description.setFont(new Font("Tahoma", Font.PLAIN, 9));
        description.setForeground(UIManager.getColor("TitledBorder.titleColor"));
        description.setBackground(UIManager.getColor("Panel.background"));
        panel.add(description, cc.xy(1, 13));
        
        // Each button is preselected only on an exact match with withAtom or withoutAtom; any
        // other value leaves both clear, and applySettings then stores withoutAtom because it
        // tests only the first button.
        String terminalBondDeletionStyle = molPanel.getUserSettings().getTerminalBondDeletionStyle();

        withAtomButton = new JRadioButton(resourceBundle.getString("withAtomTerminalBondDeletionStyle"), terminalBondDeletionStyle.equals("withAtom"));
        panel.add(withAtomButton, cc.xy(1, 15));

        withoutAtomButton = new JRadioButton(resourceBundle.getString("withoutAtomTerminalBondDeletionStyle"), 
                terminalBondDeletionStyle.equals("withoutAtom"));
        panel.add(withoutAtomButton, cc.xy(1, 17));

        // Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(withAtomButton);
        group.add(withoutAtomButton);        
    }

	private void addDownWedgeOptions(JPanel panel, CellConstraints cc) {
        UserSettings settings = molPanel.getUserSettings();
        
        panel.add(DefaultComponentFactory.getInstance().createTitle(
                resourceBundle.getString("downWedgeTitle")), cc.xy(1, 1));
        
        String desc = resourceBundle.getString("downWedgeDesc");
        JTextArea description = new JTextArea(desc);
        description.setEditable(false);
        description.setFont(new Font("Tahoma", Font.PLAIN, 9));
        description.setForeground(UIManager.getColor("TitledBorder.titleColor"));
        description.setBackground(UIManager.getColor("Panel.background"));
        panel.add(description, cc.xy(1, 3));
        
        // mdl or daylight preselects its button; any other value selects neither, and
        // applySettings then stores daylight because it tests only the MDL button.
        String downWedge = settings.getDownWedge();
        
        downWedgeMdlButton = new JRadioButton(resourceBundle.getString("downWedgeMDL"), downWedge.equals("mdl"));
        panel.add(downWedgeMdlButton, cc.xy(1, 5));

        downWedgeDaylightButton = new JRadioButton(resourceBundle.getString("downWedgeDaylight"), downWedge.equals("daylight"));
        panel.add(downWedgeDaylightButton, cc.xy(1, 7));

        // Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(downWedgeMdlButton);
        group.add(downWedgeDaylightButton);
    }

    private JPanel addAnyBondOptions(JPanel panel, CellConstraints cc) {
        ResourceBundle bundle = resourceBundle;
        UserSettings settings = molPanel.getUserSettings();

        panel.add(DefaultComponentFactory.getInstance().createTitle(
                resourceBundle.getString("anyBondTitle")), cc.xywh(1, 1, 3, 1));
        
        String desc = bundle.getString("anyBondDesc");
        JTextArea description = new JTextArea(desc);
        description.setEditable(false);
        description.setFont(new Font("Tahoma", Font.PLAIN, 9));
        description.setForeground(UIManager.getColor("TitledBorder.titleColor"));
        description.setBackground(UIManager.getColor("Panel.background"));
        panel.add(description, cc.xywh(1, 3, 5, 1));
        
        panel.add(DefaultComponentFactory.getInstance().createTitle(
                bundle.getString("InSketcher")), cc.xy(1, 5));
        // Sketcher buttons go in column 1 and viewer buttons in column 3, each set in its own
        // ButtonGroup so the two choices are independent.
        sketchAnyBondButtons = new JRadioButton[ANYBOND_STYLES.length];
        
        String sketchAnyBond = settings.getSketchAnyBond();
        
        ButtonGroup group1 = new ButtonGroup();

        // The button for ANYBOND_STYLES[i] is labelled with anyBondDescriptions[i] and placed at
        // row 7 + 2 * i (7, 9, 11), so the style table and these three labels must share order and
        // length.
        String[] anyBondDescriptions = {
                bundle.getString("anyBondAuto"), bundle.getString("anyBondDashed"), bundle.getString("anyBondSolid")
            };
        for (int i = 0; i < ANYBOND_STYLES.length; i++) {
            // A button starts selected only when the stored style equals its entry exactly; an
            // unknown value leaves the group empty.
            sketchAnyBondButtons[i] = new JRadioButton(anyBondDescriptions[i], sketchAnyBond.equals(ANYBOND_STYLES[i]));
            group1.add(sketchAnyBondButtons[i]);
            panel.add(sketchAnyBondButtons[i], cc.xy(1, 7+i*2));
        }
        
        panel.add(DefaultComponentFactory.getInstance().createTitle(
                bundle.getString("InViewer")), cc.xy(3, 5));
        
        String viewAnyBond = settings.getViewAnyBond();

        viewAnyBondButtons = new JRadioButton[ANYBOND_STYLES.length];
        ButtonGroup group2 = new ButtonGroup();
        for (int i = 0; i < ANYBOND_STYLES.length; i++) {
            viewAnyBondButtons[i] = new JRadioButton(anyBondDescriptions[i], viewAnyBond.equals(ANYBOND_STYLES[i]));
            group2.add(viewAnyBondButtons[i]);
            panel.add(viewAnyBondButtons[i], cc.xy(3, 7+i*2));
        }
        return panel;
    }
    
    private void addCoordinateBondOptions(JPanel panel, CellConstraints cc) {
        UserSettings settings = molPanel.getUserSettings();

        panel.add(DefaultComponentFactory.getInstance().createTitle(
                resourceBundle.getString("coordinateBondStyleTitle")), cc.xywh(1, 13, 3, 1));
        
        String desc = resourceBundle.getString("coordinateBondStyleDesc");
        JTextArea description = new JTextArea(desc);
        description.setEditable(false);
        description.setFont(new Font("Tahoma", Font.PLAIN, 9));
        description.setForeground(UIManager.getColor("TitledBorder.titleColor"));
        description.setBackground(UIManager.getColor("Panel.background"));
        panel.add(description, cc.xywh(1, 15, 5, 1));

        panel.add(DefaultComponentFactory.getInstance().createTitle(
                resourceBundle.getString("coordinateBondSingleTitle")), cc.xy(1, 17));
        
        // On apply only solid is tested, and arrow is the fallback, so a stored value other than
        // arrow or solid leaves both buttons clear and is then saved as arrow.
        String coordinateBondStyle = settings.getCoordinateBondStyle();
                
        coordinateBondArrowButton = new JRadioButton(resourceBundle.getString("coordinateBondStyleArrow"), 
                coordinateBondStyle.equals("arrow"));
        panel.add(coordinateBondArrowButton, cc.xy(1, 19));

        coordinateBondSolidButton = new JRadioButton(resourceBundle.getString("coordinateBondStyleSolid"), 
                coordinateBondStyle.equals("solid"));
        panel.add(coordinateBondSolidButton, cc.xy(1, 21));

        // Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(coordinateBondArrowButton);
        group.add(coordinateBondSolidButton);
        
        panel.add(DefaultComponentFactory.getInstance().createTitle(
                resourceBundle.getString("coordinateBondMulticenterTitle")), cc.xy(3, 17));
        
        // The multicenter pair works the same way with hashed as the fallback: only a selected
        // solid button stores solid.
        String coordinateBondStyleAtMulticenter = settings.getCoordinateBondStyleAtMulticenter();
        

        coordinateMulticenterHashedButton = new JRadioButton(resourceBundle.getString("coordinateBondStyleHashed"), 
                coordinateBondStyleAtMulticenter.equals("hashed"));
        panel.add(coordinateMulticenterHashedButton, cc.xy(3, 19));

        coordinateMulticenterSolidButton = new JRadioButton(resourceBundle.getString("coordinateBondStyleSolid"), 
                coordinateBondStyleAtMulticenter.equals("solid"));
        panel.add(coordinateMulticenterSolidButton, cc.xy(3, 21));

        // Group the radio buttons.
        ButtonGroup group1 = new ButtonGroup();
        group1.add(coordinateMulticenterHashedButton);
        group1.add(coordinateMulticenterSolidButton);
    }

    private JPanel createStructurePanel() {
        DefaultComponentFactory factory = DefaultComponentFactory.getInstance();        
        CellConstraints cc = new CellConstraints();
        JPanel panel = new JPanel();
        panel.setName("structure");
        panel.setBorder(Borders.TABBED_DIALOG_BORDER);
        
        // Two columns: section titles in column 1 and controls in column 3. MarvinSketch options
        // use rows 1 to 5, MarvinView row 7, the carbon group rows 9 to 13 and the ligand order
        // group rows 15 to 19 through the helpers below.
        panel.setLayout(new FormLayout(
                new ColumnSpec[] {
                    new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 0.0),
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                },
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC, 
                    FormFactory.UNRELATED_GAP_ROWSPEC, 
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.UNRELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.UNRELATED_GAP_ROWSPEC, //gap
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC
                }));
        
        UserSettings settings = molPanel.getUserSettings();
        
        panel.add(factory.createTitle(resourceBundle.getString("MarvinSketch")), cc.xy(1, 1));
        
        valenceErrorsCheck = new JCheckBox(resourceBundle.getString("ValenceErrors"), settings.isValenceErrorVisible());
        panel.add(valenceErrorsCheck, cc.xy(3, 1));
                
        lonePairAutoCalcCheck = new JCheckBox(resourceBundle.getString("LonePairsAutoCalc"), settings.isLonePairAutoCalc());
        panel.add(lonePairAutoCalcCheck, cc.xy(3, 3));
        
        validateSgroupsCheck = new JCheckBox(resourceBundle.getString("validateSgroupsAtCreation"), settings.isvalidateSgroupsAtCreation());
        panel.add(validateSgroupsCheck, cc.xy(3, 5));

        panel.add(factory.createTitle(resourceBundle.getString("MarvinView")), cc.xy(1, 7));

        valenceErrorsViewCheck = new JCheckBox(resourceBundle.getString("ValenceErrorsView"), settings.isValenceErrorVisibleInView());
        panel.add(valenceErrorsViewCheck, cc.xy(3, 7));

        // The carbon and ligand order groups are placed here, on the structure tab, and reset by
        // its Restore Defaults branch.
        addCarbonOptions(panel, cc);
        addLigandOrderOptions(panel, cc);
        
        return panel;
    }

    private CheckerConfigurationPanel getCheckerPanel() {
        // Built once from the default factory with the stored checker configuration loaded, and
        // given okAction as its accept action; the small preferred size keeps this tab from
        // enlarging the packed tabbed pane.
        if(checkerPanel == null){
            checkerPanel = CheckerConfigurationPanelFactory.createDefaultCheckerConfigPanel(null);
            checkerPanel.loadCheckerConfiguration(molPanel.getUserSettings());
            checkerPanel.setName("checkers");
            checkerPanel.setPreferredSize(new Dimension(100, 100));
            checkerPanel.setAcceptAction(okAction);
        }
        // Refreshed on every call: only the literal false, in any case, disables the panel, and a
        // missing property leaves it enabled; the same test guards its reset and its save.
        checkerPanel.setPanelEnabled( !"false".equalsIgnoreCase(molPanel.getUserSettings().getProperty("CheckerConfigurationPanelEnabled")));        
        return checkerPanel;
    }

    private ServicePreferencesPanel getServicePanel() {
        if (servicePanel == null) {
            // Built once from the panel's descriptor reader and writer and the stored
            // configuration stream; the UserSettings client property put on its editor is removed
            // again when OK saves the services.
            servicePanel = new ServicePreferencesPanel(molPanel.getServiceDescriptorReader(), molPanel.getServiceDescriptorWriter(), ServiceDescriptorTools.getServiceDescriptorConfigurationAsStream(molPanel.getUserSettings()));
            servicePanel.getEditorPanel().putClientProperty("UserSettings", molPanel.getUserSettings());
            servicePanel.setName("services");
            servicePanel.setPreferredSize(new Dimension(100, 100));
        }
        // A configuration path given as a system property makes the panel read-only, and
        // applySettings then skips saving services altogether.
        if (System.getProperty("beldetia.marvin.services.ServiceConfigurationPath") != null) {
            servicePanel.setEditable(false);
        } else {
            servicePanel.setEditable(true);
        }
        return servicePanel;
    }

    private JPanel createOlePanel() {
        ResourceBundle bundle = resourceBundle;        
        CellConstraints cc = new CellConstraints();
        JPanel panel = new JPanel();
        panel.setName("oleserver");
        panel.setBorder(Borders.TABBED_DIALOG_BORDER);
        
        panel.setLayout(new FormLayout(
                new ColumnSpec[] {
                    new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC,
                },
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                }));

        // Each of the three flags opens the settings key under the root that applySettings labels
        // as the current user, reads one long value, treats any non-zero value as checked and
        // closes the key; a missing key leaves the box unchecked.
        oleConfirmationCheck = new JCheckBox(bundle.getString("OLEEditNeedConfirmation"));
        oleConfirmationCheck.setToolTipText(bundle.getString("OLEEditNeedConfirmationHelp"));
        RegistryUtil jniRegistry = Jacob.getInstance().getRegistryUtil();
        boolean isEditNeedConf = false;
        if (jniRegistry.isExistingKey(-2147483647, oleSettingsKey)) {
            jniRegistry.open(-2147483647, oleSettingsKey, false);
            long value = jniRegistry.getLongValue(oleConfirmationValue);
            if (value != 0) {
                isEditNeedConf = true;
            }
            jniRegistry.close();
        }
        // Editable unless Environment.UNTRUSTED is set; the standalone box below is editable only
        // when isHKCRAccessible is true, the same test applySettings uses before writing that
        // value.
        oleConfirmationCheck.setEnabled(!Environment.UNTRUSTED);
        oleConfirmationCheck.setSelected(isEditNeedConf);
        
        oleStandaloneCheck = new JCheckBox(bundle.getString("OLEStandaloneMode"));
        oleStandaloneCheck.setToolTipText(bundle.getString("OLEStandaloneModeHelp"));
        boolean isStandaloneMode = false;
        if (jniRegistry.isExistingKey(-2147483647, oleSettingsKey)) {
            jniRegistry.open(-2147483647, oleSettingsKey, false);
            long value = jniRegistry.getLongValue(oleStandaloneValue);
            if (value != 0) {
                isStandaloneMode = true;
            }
            jniRegistry.close();
        }
        oleStandaloneCheck.setEnabled(jniRegistry.isHKCRAccessible());
        oleStandaloneCheck.setSelected(isStandaloneMode);
        
        oleMaximizedCheck = new JCheckBox(bundle.getString("OLEIsMaximized"));
        boolean isMaximized = false;
        if (jniRegistry.isExistingKey(-2147483647, oleSettingsKey)) {
            jniRegistry.open(-2147483647, oleSettingsKey, false);
            long value = jniRegistry.getLongValue(oleMaximizedValue);
            if (value != 0) {
                isMaximized = true;
            }
            jniRegistry.close();
        }
        oleMaximizedCheck.setSelected(isMaximized);
        
        // Rows 1 and 3 stay empty, so the three boxes sit in rows 5, 7 and 9 of the first column.
        panel.add(oleConfirmationCheck, cc.xy(1, 5));
        panel.add(oleStandaloneCheck, cc.xy(1, 7));
        panel.add(oleMaximizedCheck, cc.xy(1, 9));
        return panel;
    }

    /**
     * Dispatches on the action command. An event whose source is an Action is treated as one of
     * the dialog's buttons; every other event comes from a control registered in the builders, and
     * those effects happen at once, so Cancel does not undo them.
     */
    public void actionPerformed(ActionEvent ae) {
    	Object source = ae.getSource();    	    	
    	    	
    	if(source instanceof Action){ // okAction CancellAction
    		String command = ae.getActionCommand();
    		if (command.equals("ok")) {
                // A rejected numeric field blocks OK entirely. Otherwise only the default save
                // format is written here, immediately; the remaining controls are applied by
                // applySettings once hiding the dialog releases its modal call, and cancelled set
                // to false is what lets it do so.
                if (!invalidValue) {
                    if (saveFileFilters != null) {
                    	int idx = saveFormatCombo.getSelectedIndex();
                        String format = saveFileFilters[idx].getFormat();
                        if (!format.equals(molPanel.getUserSettings().getDefaultSaveFormat())) {
                            molPanel.getUserSettings().setDefaultSaveFormat(format);
                        }
                    }
                    dialog.setVisible(false);
                    cancelled = false;
                }
            } else if (command.equals("cancel")) {
                dialog.setVisible(false);
            } else if (command.equals("restoreDefaults")) {
                
                // Only the visible tab is reset, picked by its component name; an unnamed
                // component or a tab without a branch here, such as oleserver, is left as it is.
                // The branches change controls only, and nothing reaches the settings until OK.
                Component comp = tabbedPane.getSelectedComponent();
                String tabSelected = "";
                if (comp != null) {
                    tabSelected = comp.getName();
                }
                if (tabSelected == null) {
                    tabSelected = "";
                }
                if (tabSelected.equals("bonds")) {
                    // Resets to the MDL down wedge, the first any-bond style in both sketcher and
                    // viewer, deleting terminal bonds with their atom, arrow single coordinate
                    // bonds and hashed multicenter ones.
                    downWedgeMdlButton.setSelected(true);
                    downWedgeDaylightButton.setSelected(false);
                    sketchAnyBondButtons[0].setSelected(true);
                    viewAnyBondButtons[0].setSelected(true);
                    withAtomButton.setSelected(true);
                    withoutAtomButton.setSelected(false);
                    coordinateMulticenterHashedButton.setSelected(true);
                    coordinateMulticenterSolidButton.setSelected(false);
                    coordinateBondArrowButton.setSelected(true);
                    coordinateBondSolidButton.setSelected(false);
                } else if (tabSelected.equals("display")) {
                    if (Environment.isSkinEnabled()) {
                        // The look and feel is reset only with skins enabled;
                        // applyLookAndFeelChange then repacks the dialog for the new selection.
                        lookAndFeelCombo.setSelectedItem(DEFAULT_LOOKANDFEEL.getName());
                        applyLookAndFeelChange();
                    }

                    // Numeric defaults are written to both the double fields and the texts,
                    // because applySettings reads the doubles; a font size of 12 maps back to an
                    // atom size of 0.4 on OK.
                    atomFontPanel.setSelectedFontFamily(MolPainterCommon.DEFAULT_BASE_FONT.getFamily());
                    atomFontPanel.setSelectedSize(12.0);
                    bondSpacing = 0.18;
                    bondSpacingField.setText(String.valueOf(bondSpacing));
                    wireThickness = 0.064;
                    wireThicknessField.setText(String.valueOf(wireThickness));
                    stickThickness = 0.1;
                    stickThicknessField.setText(String.valueOf(stickThickness));
                    ballRadius = 0.5;
                    ballRadiusField.setText(String.valueOf(ballRadius));
                    // Boolean and fog defaults come from getDefaultProperty; Boolean.parseBoolean
                    // treats a missing value as false, while the fog string must parse as an int
                    // or Integer.parseInt throws NumberFormatException.
                    bondDraggedAlongCheck.setSelected(Boolean.parseBoolean(
                        molPanel.getUserSettings().getDefaultProperty("bondDraggedAlong")));
                    lonePairsAsLineCheck.setSelected(Boolean.parseBoolean(
                    	molPanel.getUserSettings().getDefaultProperty("lonePairsAsLine")));
                    chargeWithCircleCheck.setSelected(Boolean.parseBoolean(
                            molPanel.getUserSettings().getDefaultProperty("chargeWithCircle")));
                    chargeFontPanel.setSelectedFontFamily(MolPainterCommon.DEFAULT_BASE_FONT.getFamily());
                    chargeFontPanel.setSelectedSize(12.0);
                    
                    fogSlider.setValue(Integer.parseInt(molPanel.getUserSettings().getDefaultProperty("fogFactor")));
                } else if (tabSelected.equals("save")) {
                	
                	// set save format
                	String defaultFormat = molPanel.getUserSettings().getDefaultSaveFormat();
                	for (int i=0; i < saveFileFilters.length; i++) {
                		if (saveFileFilters[i].getFormat().equals(defaultFormat)) {
                			saveFormatCombo.setSelectedIndex(i);
                			break;
                		}
                	}
                	
                	// The recent-file count goes to 15, which lies inside the spinner's range of 1
                	// to 50, and both URL fields are emptied.
                	recentFileListSpinner.setValue(15);
                	imageImportUrlField.setText("");
                	nameIoUrlField.setText("");
                	// set save location
                	Enumeration en = saveLocationGroup.getElements();
                	en.nextElement();
                	AbstractButton button = (AbstractButton)en.nextElement();
                	button.setSelected(true);
                    saveGuiSettingsCheck.setSelected(false);
                    saveZoomFactorCheck.setSelected(false);
                } else if (tabSelected.equals("structure")) {
                    // Sketcher valence errors on, viewer valence errors off, S-group validation
                    // on; the lone pair default comes from the stored default properties.
                    valenceErrorsCheck.setSelected(true);
                    valenceErrorsViewCheck.setSelected(false);
                    validateSgroupsCheck.setSelected(true);
                    lonePairAutoCalcCheck.setSelected(Boolean.parseBoolean(
                        molPanel.getUserSettings().getDefaultProperty("lonePairsAutoCalc")));
                    
                    String carbon;
                    // Carbon and ligand order defaults are read under view or sketch keys
                    // depending on whether the panel is a ViewPanel; unlike the builder, an
                    // unrecognised ligand order value here selects the definition button.
                    if (molPanel instanceof ViewPanel) {
                        carbon = molPanel.getUserSettings().getDefaultProperty("viewCarbonVisibility");
                    } else {
                        carbon = molPanel.getUserSettings().getDefaultProperty("sketchCarbonVisibility");
                    }
                    if (carbon.equals("on")) {
                        carbonAlwaysButton.setSelected(true);
                    } else if (carbon.equals("off")) {
                        carbonNeverButton.setSelected(true);
                    } else {
                        carbonVisibleButton.setSelected(true);
                    }
                    
                    String ligandOrder;
                    if (molPanel instanceof ViewPanel) {
                    	ligandOrder = molPanel.getUserSettings().getDefaultProperty("viewLigandOrderVisibility");
                    } else {
                    	ligandOrder = molPanel.getUserSettings().getDefaultProperty("sketchLigandOrderVisibility");
                    }
                    if (ligandOrder.equals("on")) {
                    	ligandOrderAlwaysButton.setSelected(true);
                    } else if (ligandOrder.equals("off")) {
                    	ligandOrderNeverButton.setSelected(true);
                    } else {
                    	ligandOrderDefinitionButton.setSelected(true);
                    }
                    
                    

                } else if (tabSelected.equals(("checkers"))) {
                       // Only an enabled checker panel is reset. In an applet with a non-empty
                       // checkerConfigURL parameter the configuration is read from that URL; an
                       // IOException there, and every other case, loads the bundled default.xml
                       // with an empty configuration URL.
                       if(!"false".equalsIgnoreCase(molPanel.getUserSettings().getProperty("CheckerConfigurationPanelEnabled"))){
                           if (Environment.APPLET  &&  molPanel.getParameter("checkerConfigURL") != null &&  !"".equals(molPanel.getParameter("checkerConfigURL")))
                           {
                               InputStream is = null;
                               try{
                                   is = new URL(molPanel.getParameter("checkerConfigURL")).openStream();
                                   getCheckerPanel().setCheckerConfigurationURL(molPanel.getParameter("checkerConfigURL"));
                                   getCheckerPanel().readCheckers(is);
                               }  catch (IOException e) {
                                   getCheckerPanel().setCheckerConfigurationURL("");
                                   getCheckerPanel().readCheckers(getClass().getResourceAsStream("/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml"));
                               }finally{//close the stream
                                   // The URL stream is closed whether reading succeeded or not,
                                   // and a failure while closing is ignored.
                                   try{
                                       if(is != null){
                                           is.close();
                                       }
                                   }catch(IOException e){}
                               }
                           }else{
                               getCheckerPanel().setCheckerConfigurationURL("");
                               getCheckerPanel().readCheckers(getClass().getResourceAsStream("/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml"));
                           }
                       }
                   } else if (tabSelected.equals("services")) {
                       // With a descriptor reader, the configuration URL is set to the system
                       // property path or to empty; without one, the service panel is cleared.
                       if (molPanel.getServiceDescriptorReader() != null) {
                           if (System.getProperty("beldetia.marvin.services.ServiceConfigurationPath") != null) {
                               getServicePanel().setServiceConfigurationURL(System.getProperty("beldetia.marvin.services.ServiceConfigurationPath"));
                           } else {
                               getServicePanel().setServiceConfigurationURL("");
                           }
                       } else {
                           getServicePanel().clear();
                       }
                   }
            }
    		
    	}else{	//source is JComponent
    		
    		String command = ae.getActionCommand();
    		// appearanceSkin fires both on user selection and on the builder's first
    		// setSelectedItem; applyLookAndFeelChange only repacks the dialog, and the switch
    		// itself happens in applySettings.
    		if (command.equals("appearanceSkin")) {
    			if (Environment.isSkinEnabled()) {
    				applyLookAndFeelChange();
    			}
            } else  if (command.equals("sketchBondDraggedAlong")) {
            	setBondDraggedAlong(((JCheckBox)source).isSelected());                      
            } else  if (command.equals("saveLoadGUISettings")) {
            	molPanel.setSaveGlobalGUIProperties(((JCheckBox)source).isSelected());                        
            } else  if (command.equals("saveLoadZoomFactor")) {
            	UserSettings uSettings = molPanel.getUserSettings();
                if (uSettings != null) uSettings.setSaveLoadZoomFactorToMRV(((JCheckBox)source).isSelected());
            } else if (command.equals("copyHelp")) {
            	molPanel.showPage("help/datatransfer.html");
            } else if (command.equals("saveStartupLocation") || command.equals("saveLastLocation")) {
            	saveDirField.setEditable(false);
            	saveDirField.setEnabled(false);
            	saveDirField.setText("");
            	saveBrowseButton.setEnabled(false);
            } else if (command.equals("saveCustomLocation")) {
            	UserSettings settings = molPanel.getUserSettings();            	
            	saveDirField.setEditable(true);
            	saveDirField.setEnabled(true);
            	// save dir
        		if (settings != null && settings.getLoadWorkingDir() != null) {
        			saveDirField.setText(settings.getLoadWorkingDir().getAbsolutePath());
        		} else {
        			saveDirField.setText("");
        		}
            	saveBrowseButton.setEnabled(true);
            } else if (command.equals("saveBrowseButton")) {
            	UserSettings settings = molPanel.getUserSettings();
            	if (settings != null) {
            		// JFileChooser starts in the user's default directory when the stored working
            		// directory is null; an approved choice is both shown and written to the
            		// settings immediately.
            		JFileChooser chooser = new JFileChooser();
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    chooser.setCurrentDirectory(settings.getLoadWorkingDir());
                    if (chooser.showDialog(dialog, resourceBundle.getString("Save.fileChooserOkButtonText")) == JFileChooser.APPROVE_OPTION) {
                    	saveDirField.setText(chooser.getSelectedFile().getAbsolutePath());
                    	settings.setLoadWorkingDir(chooser.getSelectedFile().getAbsolutePath());
                    }
            	}
            } else if ( command.equals("marvinViewLayout") ) {
                molPanel.getUserSettings().setViewLayout(
                        ((JComboBox)source).getSelectedIndex());
            }
            // Any control action clears a pending numeric rejection, so after such an action OK is
            // accepted again even if focusLost rejected a field earlier.
            invalidValue = false;
    	}
    	
    }
   
    /**
     * Runs the dialog and applies its result in one call: the modal setVisible blocks until OK,
     * Cancel or Escape hides the dialog, then the controls are read.
     */
    private void applySettings() {
        
        // Starts pessimistic, so only an accepted OK can clear it while the dialog is open.
        cancelled = true;
        String oldLookAndFeelName = null;
        String oldLookAndFeelClass = null;
        if (Environment.isSkinEnabled()) {
            // The active look and feel is noted before the dialog runs, while the combo may still
            // change during the session.
            oldLookAndFeelName = UIManager.getLookAndFeel().getName();
            oldLookAndFeelClass = (String)lookAndFeelClasses.get(oldLookAndFeelName);
        }
        dialog.setVisible(true); // run modal dialog!
        
        String newLookAndFeelName = null;
        String newLookAndFeelClass = null;
        if (Environment.isSkinEnabled()) {
            newLookAndFeelName = (String)lookAndFeelCombo.getSelectedItem();
            newLookAndFeelClass = (String)lookAndFeelClasses.get(oldLookAndFeelName);
            if (newLookAndFeelClass != null) {
                setLookAndFeel(newLookAndFeelClass);
            }
        }
        // Everything below runs only after an accepted OK; a cancelled dialog leaves only the
        // effects of the immediate control actions already taken.
        if (!cancelled) {
            if (Environment.isSkinEnabled()) {
                newLookAndFeelClass = (String)lookAndFeelClasses.get(newLookAndFeelName);
                // setSkin is called only when the chosen class differs from the look and feel
                // active at this point.
                if (newLookAndFeelClass != null &&
                    !newLookAndFeelClass.equals(UIManager.getLookAndFeel().getClass().getName())) {
                    molPanel.setSkin(newLookAndFeelClass);
                }
            }
			
            molPanel.setDownWedge(downWedgeMdlButton.isSelected() ? "mdl" : "daylight");
            
            // The first selected button decides; with none selected the stored style is left
            // unchanged.
            for(int i = 0; i < sketchAnyBondButtons.length; i++) {
                if (sketchAnyBondButtons[i].isSelected()) {
                    molPanel.setSketchAnyBond(ANYBOND_STYLES[i]);
                    break;
                }
            }
                       
           for (int i = 0; i < viewAnyBondButtons.length; i++) {
               if (viewAnyBondButtons[i].isSelected()) {
                   molPanel.setViewAnyBond(ANYBOND_STYLES[i]);
                   break;
               }
           }
           // After both defaults are set, the panel's current any-bond style is set to what
           // getDefaultAnyBond returns.
           molPanel.setAnyBond(molPanel.getDefaultAnyBond());
           
           if (withAtomButton.isSelected()) {
               molPanel.getUserSettings().setTerminalBondDeletionStyle("withAtom");
           } else {
               molPanel.getUserSettings().setTerminalBondDeletionStyle("withoutAtom");
           }
           
           molPanel.setCoordinateBondStyle(coordinateBondSolidButton.isSelected() ? "solid" : "arrow");
           molPanel.setCoordinateBondStyleAtMulticenter(coordinateMulticenterSolidButton.isSelected() ? "solid" : "hashed");
           
           // Fonts are always stored at 12 points plain; the size travels separately as 0.4 times
           // the point size over 12, so 18 points becomes 0.6.
           molPanel.setAtomFont(new Font(atomFontPanel.getSelectedFontFamily(), Font.PLAIN, 12));
           molPanel.setAtomsize(0.4 * atomFontPanel.getSelectedSize() / 12.0);
           
           // With no recognised selection carbon falls back to inChain and ligand order to off.
           String carbonVis = "inChain";
           if (carbonAlwaysButton.isSelected()) {
               carbonVis = "on";
           } else if (carbonNeverButton.isSelected()) {
               carbonVis = "off";
           } else {
               carbonVis = "inChain";
           }
          
           String ligandOrderVis = "off";
           if (ligandOrderAlwaysButton.isSelected()) {
        	   ligandOrderVis = "on";
           } else if (ligandOrderNeverButton.isSelected()) {
        	   ligandOrderVis = "off";
           } else if (ligandOrderDefinitionButton.isSelected()) {
        	   ligandOrderVis = "showOnlyWithDefinition";
           }
           
           // Global settings
           
           UserSettings uSettings = molPanel.getUserSettings();
           
           molPanel.setLigandOrderVisibility(ligandOrderVis);
           molPanel.setCarbonVisibility(carbonVis);           
           // These are the last values focusLost or Restore Defaults accepted, not the current
           // text of the fields.
           molPanel.setBondSpacing(bondSpacing);
           molPanel.setWireThickness(wireThickness);
           molPanel.setStickThickness(stickThickness);
           molPanel.setBallRadius(ballRadius);
           
           molPanel.setValenceErrorVisible(valenceErrorsCheck.isSelected());
           
           uSettings.setvalidateSgroupsAtCreation(validateSgroupsCheck.isSelected());
           
           molPanel.setValenceErrorVisibleInView(valenceErrorsViewCheck.isSelected());
           molPanel.setLonePairsAutoCalc(lonePairAutoCalcCheck.isSelected());
           molPanel.setBondDraggedAlong(bondDraggedAlongCheck.isSelected());
           molPanel.setDisplayLonePairsAsLine(lonePairsAsLineCheck.isSelected());
           molPanel.setDisplayChargeWithCircle(chargeWithCircleCheck.isSelected());
           
           molPanel.setCircledChargeFont(new Font(chargeFontPanel.getSelectedFontFamily(), Font.PLAIN, 12));           
           molPanel.setCircledChargeSize(0.4 * chargeFontPanel.getSelectedSize() / 12.0);
           
           molPanel.setFogFactor(fogSlider.getValue());

           // save dir, format, number of recent files and other settings
           uSettings.setLoadSaveLocation(saveLocationGroup.getSelection().getActionCommand());
           
           // Only the custom location keeps the directory text; startup and last location store an
           // empty working directory.
           if ("saveCustomLocation".equals(saveLocationGroup.getSelection().getActionCommand())) {
        	   uSettings.setLoadWorkingDir(saveDirField.getText());           	   
           } else {
        	   uSettings.setLoadWorkingDir("");
           }
           
           // View panels also refresh their recent-file menu and switch the table handler to the
           // layout combo index, whose items are 0, 1 and 2.
           if (molPanel instanceof ViewPanel) {
               uSettings.setViewRecentFileListSize(Integer.parseInt(
                       recentFileListSpinner.getValue().toString()));
               ((ViewPanel)molPanel).updateRecentFileListMenu();
               // apply MarvinView layout
               ((ViewPanel)molPanel).getTableSupport().getTableOptions().
                    setViewHandlerType(marvinViewLayoutCombo.getSelectedIndex());
               // The table update is queued on the event thread, so it runs after this method
               // returns and after the new view handler type is in place.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      ((ViewPanel)molPanel).getTableSupport().enqueueUpdate();
                  }
               });
           }
           else {
               uSettings.setSketchRecentFileListSize(Integer.parseInt(
                       recentFileListSpinner.getValue().toString()));
           }
           
           if (!imageImportUrlField.getText().trim().equals("http://")) {
               uSettings.setImageImportServiceURL(
                       imageImportUrlField.getText().trim());
           }
           else {
               uSettings.setImageImportServiceURL("");
           }
           
           if (!nameIoUrlField.getText().trim().equals("http://")) {
               uSettings.setNameIOServiceURL(
                       nameIoUrlField.getText().trim());
           }
           else {
               uSettings.setNameIOServiceURL("");
           }
           // Same enablement test as getCheckerPanel: unless the property is false the checker
           // configuration is saved into the settings and the checker container, when present,
           // reloads it.
           if(!"false".equalsIgnoreCase(molPanel.getUserSettings().getProperty("CheckerConfigurationPanelEnabled"))){
               getCheckerPanel().saveCheckerConfiguration(molPanel.getUserSettings());
               if (checkerContainer != null) {
                   checkerContainer.updateCheckers();
               }
           }
           // Skipped when a system property fixes the configuration path. Otherwise the editor's
           // UserSettings client property is removed and, with a descriptor writer, the URL (null
           // stored as empty) is kept, the settings are saved outside applets and the
           // configuration file is written.
           if (System.getProperty("beldetia.marvin.services.ServiceConfigurationPath") == null) {
               getServicePanel().getEditorPanel().putClientProperty("UserSettings", null);
               ServiceDescriptorWriter sdw = molPanel.getServiceDescriptorWriter();
               if (sdw != null) {
                   String url = getServicePanel().getServiceConfigurationURL();
                   if (url == null) {
                       url = "";
                   }
                   molPanel.getUserSettings().setServicesConfigURL(url);
                   if (molPanel.getApplet() == null) {
                       try {
                           // A failed settings save is only logged, and the remaining steps still
                           // run.
                           molPanel.getUserSettings().save("Marvin parameters");
                       } catch (IOException ex) {
                           System.err.println("Failed to save UserSettings.");
                           ex.printStackTrace();
                       }
                   }
                   File f = getServicePanel().getConfigurationFile();
                   if (f != null) {
                       try {
                           if (f.getParentFile() != null) {
                               // Parent directories are created first so that the FileOutputStream
                               // can open a file in a directory that does not exist yet.
                               f.getParentFile().mkdirs();
                           }
                           getServicePanel().saveConfiguration(sdw, new FileOutputStream(f));
                       } catch (IOException ex) {
                           // A failed configuration write is shown to the user but does not stop
                           // the container update or the registry step.
                           JOptionPane.showMessageDialog(molPanel, ex.getMessage(), "Failed to save Service Configuration file", JOptionPane.ERROR_MESSAGE);
                       }
                   }
                   if (serviceContainer != null) {
                       serviceContainer.updateServices();
                   }
               }
           }
           
           // Same three tests as the OLE tab, so the OLE check boxes exist here. Confirmation and
           // maximized are always written; standalone mode and the verb keys under the classes
           // root only when isHKCRAccessible is true, and a key that cannot be opened for writing
           // is skipped silently.
           if (Environment.MSWINDOWS) {
               if (Jacob.getInstance().isSupported()) {
                   if (Jacob.getInstance().getOLEDocument().isUsable()) {                      
                       RegistryUtil jniRegistry = Jacob.getInstance().getRegistryUtil();
                       // -2147483647: HKEY_CURRENT_USER, Integer.MIN_VALUE: HKEY_CLASSES_ROOT
                       if (jniRegistry.open(-2147483647, oleSettingsKey, true)) {
                           jniRegistry.putLongValue(oleConfirmationValue, oleConfirmationCheck.isSelected() ? 1 : 0); 
                           jniRegistry.close();
                       }
                       if (jniRegistry.open(-2147483647, oleSettingsKey, true)) {
                           jniRegistry.putLongValue(oleMaximizedValue, oleMaximizedCheck.isSelected() ? 1 : 0);
                           jniRegistry.close();
                       }
                       if (jniRegistry.isHKCRAccessible()) {
                           if (jniRegistry.open(-2147483647, oleSettingsKey, true)) {
                               jniRegistry.putLongValue(oleStandaloneValue, oleStandaloneCheck.isSelected() ? 1 : 0);
                               jniRegistry.close();
                           }
                           // Standalone mode writes the edit verb string as the default value of
                           // the -3 verb key and deletes the 0 key; the other mode does the
                           // reverse. The -1 verb key is removed in either case.
                           if (oleStandaloneCheck.isSelected()) {
                               if (jniRegistry.open(Integer.MIN_VALUE, oleVerb3Key, true)) {
                                   jniRegistry.putStringValue("", oleEditVerbValue);
                                   jniRegistry.close();
                               }
                               if (jniRegistry.isExistingKey(Integer.MIN_VALUE, oleVerb0Key)) {
                                   jniRegistry.deleteKey(Integer.MIN_VALUE, oleVerb0Key);
                               }
                           } else {
                               if (jniRegistry.open(Integer.MIN_VALUE, oleVerb0Key, true)) {
                                   jniRegistry.putStringValue("", oleEditVerbValue);
                                   jniRegistry.close();
                               }
                               if (jniRegistry.isExistingKey(Integer.MIN_VALUE, oleVerb3Key)) {
                                   jniRegistry.deleteKey(Integer.MIN_VALUE, oleVerb3Key);
                               }
                           }
                           if (jniRegistry.isExistingKey(Integer.MIN_VALUE, oleVerbMinus1Key)) {
                                    jniRegistry.deleteKey(Integer.MIN_VALUE, oleVerbMinus1Key);
                           }
                       }
                   }
               }
           }
       }
    }
    
    /**
     * Registry key and value names shared by createOlePanel, which reads the settings values, and
     * applySettings, which writes them; the three verb keys differ only in their last segment.
     */
    private final static String oleSettingsKey = "Software\\BeldeTia\\MarvinOLE\\Settings";
    private final static String oleConfirmationValue = "ConfirmationDialog";
    private final static String oleStandaloneValue = "StandaloneMode";
    private final static String oleEditVerbValue = "&Edit,0,2";
    private final static String oleVerb3Key = "CLSID\\{E9C44309-37DA-4892-8D55-349568E1208A}\\Verb\\-3";
    private final static String oleVerb0Key = "CLSID\\{E9C44309-37DA-4892-8D55-349568E1208A}\\Verb\\0";
    private final static String oleVerbMinus1Key = "CLSID\\{E9C44309-37DA-4892-8D55-349568E1208A}\\Verb\\-1";
    private final static String oleMaximizedValue = "Maximized";
           
    /**
     * Does nothing for null or for the active class; each failure from UIManager.setLookAndFeel is
     * reported on standard error and the previous look and feel stays installed.
     */
    private static void setLookAndFeel(String className) {
        if (className == null || className.equals(UIManager.getLookAndFeel()
                                                  .getClass().getName())) {
            return;
        }

        try {
            UIManager.setLookAndFeel(className);
        } catch (ClassNotFoundException ex) {
            System.err.println(
                    "The LookAndFeel class could not be found: " + className);
        } catch (InstantiationException ex) {
            System.err.println("A new instance of the class couldn't be " +
                               "created: " + className);
        } catch (IllegalAccessException ex) {
            System.err.println(
                    "The class or initializer isn't accessible: " + className);
        } catch (UnsupportedLookAndFeelException ex) {
            System.err.println("The Look & Feel depends on special resources" +
                               " or legal agreements that aren't defined" +
                               " for the current platform: " + className);
        }
    }
    
    /**
     * These three setters only change the check box, without firing an action event, so they never
     * reach actionPerformed.
     */
    private void setBondDraggedAlong(boolean isDraggedAlong) {
        bondDraggedAlongCheck.setSelected(isDraggedAlong);        
    }
    
    private void setLonePairsAsLine(boolean isDrawnAsLine) {
        lonePairsAsLineCheck.setSelected(isDrawnAsLine);        
    }

    private void setChargeWithCircle (boolean isDrawnWithCircle) {
        chargeWithCircleCheck.setSelected(isDrawnWithCircle);
    }
    
    private void applyLookAndFeelChange() {
        // Looks up the class for the chosen name and repacks the dialog, since components may need
        // a new size after the combo changes.
        String selectedLaf = (String)lookAndFeelCombo.getSelectedItem();
        String newClass = (String)lookAndFeelClasses.get(selectedLaf);

        if (newClass != null) {
        }
        
        dialog.pack();
    }
    
    
    /**
     * Required by FocusListener; entering a field needs no check.
     */
    public void focusGained(FocusEvent e) {
    	// do nothing    	
    }
        
    /**
     * Checks whichever of the four numeric fields just lost focus; other text fields have no focus
     * listener.
     */
    public void focusLost(FocusEvent e) {
    	Object source = e.getSource();
    	// Cleared first so that only the field just left decides whether OK is blocked.
    	invalidValue = false;        	   

        if (source instanceof JTextField) {
            JTextField tf = (JTextField)source;
            
            // Stays -1 when parsing fails, so text such as abc takes the same rejection path as 0
            // or -2.
            double newvalue = -1;
    		try {
    			newvalue = Double.parseDouble(tf.getText());
    		} catch (NumberFormatException ex) {
    			// do nothing
    		}
    		if (tf == bondSpacingField || tf == wireThicknessField || tf == stickThicknessField || tf == ballRadiusField) {
    			 // Accepted values must be strictly positive: 0.25 is stored and shown again
    			 // through String.valueOf, so an entry of 1e-1 is rewritten as 0.1.
    			 if (newvalue > 0) {           
    				 if (tf == bondSpacingField) {
    					 bondSpacing = newvalue;
    					 bondSpacingField.setText(String.valueOf(newvalue));
    				 } else if (tf == wireThicknessField) {
    					 wireThickness = newvalue;
    					 wireThicknessField.setText(String.valueOf(newvalue));
    				 } else if (tf == stickThicknessField) {
    					 stickThickness = newvalue;
    					 stickThicknessField.setText(String.valueOf(newvalue));
    				 } else if (tf == ballRadiusField) {
    					 ballRadius = newvalue;
    					 ballRadiusField.setText(String.valueOf(newvalue));
    				 }
    			 } else {
        	            // Rejected: the field goes back to its last accepted value, OK stays
        	            // blocked until the next focus loss or control action clears the flag, and
        	            // an error dialog opens on top of the preferences dialog.
        	            double old;
        	            if (tf == bondSpacingField) {
        	                old = bondSpacing;
        	                bondSpacingField.setText(String.valueOf(old));
        	            } else if (tf == wireThicknessField) {        	            	
        	                old = wireThickness;
        	                wireThicknessField.setText(String.valueOf(old));
        	            } else if (tf == stickThicknessField) {
        	                old = stickThickness;
        	                stickThicknessField.setText(String.valueOf(old));
        	            } else if (tf == ballRadiusField) {
        	                old = ballRadius;
        	                ballRadiusField.setText(String.valueOf(old));
        	            }

                    invalidValue = true;
                    JOptionPane.showMessageDialog(dialog, 
                        "Positive number expected.", 
                        "Invalid value", JOptionPane.ERROR_MESSAGE);
    			 }
    		}
    	}     
    }
}
