/*
 * Edits two lists of class descriptors, one for checkers and one for fixers, which are read from
 * and written to XML configuration. On construction it reads the user's dotfile configuration: the
 * combined file if present, otherwise two separate files. A descriptor is added only if its class
 * can be loaded from its jar, and the names of classes that fail to load are collected and shown
 * in one error dialog. Import and Export share one file chooser. Ok, Cancel and each list's add
 * button are reported to listeners only as property change events, so the enclosing panel decides
 * what to show next.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;
import beldetia.structurechecker.factory.XMLReader;
import beldetia.structurechecker.factory.XMLWriter;
import beldetia.util.DotfileUtil;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Results leave this panel only through property changes: PROPERTY_KEY_RESULT carries true for Ok
 * and false for Cancel, and PROPERTY_KEY_PANEL_CHANGE carries a new blank descriptor when a list's
 * add button is pressed.
 */
class CheckerFixerFactoryEditor extends JPanel
{

    /**
     * Fired with old value null and a fresh descriptor as the new value. The nested list panels
     * fire under the same key, so their events are forwarded unchanged.
     */
    public static final String PROPERTY_KEY_PANEL_CHANGE = "panelChange";

    /**
     * Fired as a boolean change from false to true on Ok and from true to false on Cancel. The old
     * and new values therefore always differ, and the event is never suppressed as a no-op.
     */
    public static final String PROPERTY_KEY_RESULT = "result";

    protected CheckerFixerFactoryEditor()
    {
        super();

        setLayout(new BorderLayout());

        // The tabs are built through the lazy getters, so both list panels exist before any
        // configuration is read into them.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Checkers", getCheckerPanel());
        tabbedPane.addTab("Fixers", getFixerPanel());
        add(tabbedPane, BorderLayout.CENTER);

        add(createButtonBar(), BorderLayout.SOUTH);

        // The combined file takes precedence. The two separate files are read only when it is
        // absent, and then both are read and merged into the lists.
        File dotFile = DotfileUtil.getDotFile("externalcheckersfixers.xml");

        // An IOException while opening a dotfile leaves the lists as they are, and no dialog is
        // shown.
        try {
            if (dotFile.exists()) {
                readConfiguration(DotfileUtil.open("externalcheckersfixers.xml"));
            } else {
                dotFile = DotfileUtil.getDotFile("userdefinedcheckers.xml");
                if (dotFile.exists()) {
                    readConfiguration(DotfileUtil.open("userdefinedcheckers.xml"));
                }
                dotFile = DotfileUtil.getDotFile("fixerfactoryconfig.xml");
                if (dotFile.exists()) {
                    readConfiguration(DotfileUtil.open("fixerfactoryconfig.xml"));
                }
            }
        } catch (IOException ex) {
            // do nothing...
        }

    }

    /**
     * Built once and cached. Glue column 1 pushes the buttons to the right, the buttons sit in
     * columns 2, 4, 6 and 8, and the related-gap columns 3, 5 and 7 separate them.
     */
    private JPanel createButtonBar()
    {
        if (buttonBar == null) {
            buttonBar = new JPanel();
            CellConstraints cc = new CellConstraints();
            buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);

            buttonBar.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.GLUE_COLSPEC, // GLUE-COLSPEC adds horizontal space
                    FormFactory.BUTTON_COLSPEC, // BUTTON-COLSPEC adds a button column
                    FormFactory.RELATED_GAP_COLSPEC, // RELATED_GAP-COLSPEC adds a small distance
                    FormFactory.BUTTON_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.BUTTON_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.BUTTON_COLSPEC },
                    RowSpec.decodeSpecs("pref")));

            JButton importButton = new JButton(createImportAction());
            buttonBar.add(importButton, cc.xy(2, 1));
            JButton exportButton = new JButton(createExportAction());
            buttonBar.add(exportButton, cc.xy(4, 1));
            JButton okButton = new JButton(createOkAction());
            buttonBar.add(okButton, cc.xy(6, 1));
            JButton cancelButton = new JButton(createCancelAction());
            buttonBar.add(cancelButton, cc.xy(8, 1));
        }
        return buttonBar;
    }

    private Action createCancelAction()
    {
        if (cancelAction == null) {
            cancelAction = new AbstractAction("Cancel") {

                public void actionPerformed(ActionEvent e)
                {
                    // Listeners read the new value false as cancelled.
                    CheckerFixerFactoryEditor.this.firePropertyChange(PROPERTY_KEY_RESULT, true, false);
                }
            };
        }
        return cancelAction;
    }

    private Action createOkAction()
    {
        if (okAction == null) {
            okAction = new AbstractAction("Ok") {

                public void actionPerformed(ActionEvent e)
                {
                    // The new value true tells the enclosing panel that the user confirmed.
                    CheckerFixerFactoryEditor.this.firePropertyChange(PROPERTY_KEY_RESULT, false, true);
                }
            };
        }
        return okAction;
    }

    /**
     * Import replaces both lists with the contents of the chosen file. The lists are cleared
     * before the file is opened, so if opening fails the editor is left empty and an error dialog
     * is shown.
     */
    private Action createImportAction()
    {
        if (importAction == null) {
            importAction = new AbstractAction("Import") {
                public void actionPerformed(ActionEvent e)
                {
                    getFileChooser().setDialogTitle("Import configuration");
                    int res = getFileChooser().showOpenDialog(CheckerFixerFactoryEditor.this);
                    if (res == JFileChooser.APPROVE_OPTION) {
                        try {
                            clearLists();
                            // Reads without replace prompts. Because the lists were just cleared,
                            // duplicate IDs can only come from within the file itself, and the
                            // first one read is kept.
                            readConfiguration(new FileInputStream(getFileChooser().getSelectedFile()));
                        } catch (FileNotFoundException e1) {
                            JOptionPane.showMessageDialog(CheckerFixerFactoryEditor.this, "File can not be opened", "IO Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            };
            importAction.putValue(Action.SHORT_DESCRIPTION, "Imports the external configuration from the selected location.");
        }
        return importAction;
    }

    private Action createExportAction()
    {
        if (exportAction == null) {
            exportAction = new AbstractAction("Export") {
                public void actionPerformed(ActionEvent e)
                {
                    getFileChooser().setDialogTitle("Export configuration");
                    int res = getFileChooser().showSaveDialog(CheckerFixerFactoryEditor.this);
                    if (res == JFileChooser.APPROVE_OPTION) {
                        try {
                            File selected = getFileChooser().getSelectedFile();
                            // Appends the extension when it is missing, for example "rules"
                            // becomes "rules.xml", so the exported file passes the chooser's
                            // filter on a later import.
                            if (!selected.getAbsolutePath().endsWith(".xml")) {
                                selected = new File(selected.getAbsolutePath() + ".xml");
                            }
                            if (!selected.exists()) {
                                selected.createNewFile();
                            }

                            // Writes both lists as they currently stand, in their sorted-by-ID
                            // order.
                            writeConfiguration(new FileOutputStream(selected));
                        } catch (FileNotFoundException e1) {
                            JOptionPane.showMessageDialog(CheckerFixerFactoryEditor.this, "File does not exist.", "IO Error", JOptionPane.ERROR_MESSAGE);
                        } catch (IOException e2) {
                            JOptionPane.showMessageDialog(CheckerFixerFactoryEditor.this, "File can not be saved.", "IO Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            };
            exportAction.putValue(Action.SHORT_DESCRIPTION, "Exports the external configuration to the selected location.");
        }
        return exportAction;
    }

    /**
     * Reads without override prompts: when an ID is already listed, the existing entry stays and
     * the incoming one is dropped.
     */
    protected void readConfiguration(InputStream is)
    {
        readConfiguration(is, false);
    }

    /**
     * Parses both descriptor lists from the stream, then adds every checker followed by every
     * fixer through the matching list panel. Any class name that addDescriptor returns is
     * collected as a load failure. With checkReplace true, each duplicate ID asks the user whether
     * to override the existing entry. The Properties object passed to the reader is not kept.
     */
    protected void readConfiguration(InputStream is, boolean checkReplace)
    {
        XMLReader reader = new XMLReader();
        List checkerDescs = new ArrayList();
        List fixerDescs = new ArrayList();

        // The reader fills raw lists, and the loops below cast their elements to the descriptor
        // types.
        reader.read(is, checkerDescs, fixerDescs, new Properties());

        List<String> errors = new ArrayList<String>();

        for (CheckerClassDescriptor desc : (List<CheckerClassDescriptor>)checkerDescs) {
            String classname = addCheckerDescriptor(desc, checkReplace);
            if (classname != null) {
                errors.add(classname);
            }
        }
        for (FixerClassDescriptor desc : (List<FixerClassDescriptor>)fixerDescs) {
            String classname = addFixerDescriptor(desc, checkReplace);
            if (classname != null) {
                errors.add(classname);
            }
        }

        // Nothing is shown when every class loaded. Otherwise one dialog lists every failed class
        // name as an HTML bullet, so two failures give two <li> entries.
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder("<html>The following classes can not be loaded:<ul>");
            for (String classname : errors) {
                sb.append("<li>");
                sb.append(classname);
                sb.append("</li>");
            }
            sb.append("</ul></html>");
            JOptionPane.showMessageDialog(this, sb.toString(), "Class load error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Used by import so that the imported file replaces the lists rather than merging into them.
     */
    private void clearLists()
    {
        getCheckerPanel().clearItems();
        getFixerPanel().clearItems();
    }

    /**
     * The list panels return copies, so the writer works on snapshots of both lists.
     */
    protected void writeConfiguration(OutputStream os)
    {
        new XMLWriter().write(getCheckerPanel().getValues(), getFixerPanel().getValues(), os);
    }

    private ListPanel checkerPanel;

    /**
     * Lazily created. Its panel-change events are re-fired from this editor under the same key, so
     * the outer panel needs only one listener on this editor.
     */
    private ListPanel getCheckerPanel()
    {
        if (checkerPanel == null) {
            checkerPanel = new ListPanel.Checker();
            checkerPanel.addPropertyChangeListener(PROPERTY_KEY_PANEL_CHANGE, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    firePropertyChange(PROPERTY_KEY_PANEL_CHANGE, evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return checkerPanel;
    }

    private ListPanel fixerPanel;

    /**
     * Same lazy creation and event forwarding as the checker panel, using a fixer list panel.
     */
    private ListPanel getFixerPanel()
    {
        if (fixerPanel == null) {
            fixerPanel = new ListPanel.Fixer();
            fixerPanel.addPropertyChangeListener(PROPERTY_KEY_PANEL_CHANGE, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    firePropertyChange(PROPERTY_KEY_PANEL_CHANGE, evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return fixerPanel;
    }

    private final JTabbedPane tabbedPane;

    private JFileChooser fileChooser;

    /**
     * One chooser is shared by import and export, so the last visited directory carries over
     * between them. Its filter shows directories and any file whose name ends in .xml.
     */
    private JFileChooser getFileChooser()
    {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                public String getDescription()
                {
                    return "Factory configuration files (*.xml)";
                }

                public boolean accept(File f)
                {
                    if (f.isDirectory()) {
                        return true;
                    }
                    return f.getName().endsWith(".xml");
                }
            });
        }
        return fileChooser;
    }

    private JPanel buttonBar;

    private Action cancelAction;

    private Action okAction;

    private Action exportAction;

    private Action importAction;

    /**
     * Returns the class name when the class cannot be loaded, and null otherwise, including when a
     * duplicate is kept instead of added.
     */
    protected String addCheckerDescriptor(CheckerClassDescriptor desc, boolean checkReplace)
    {
        return getCheckerPanel().addDescriptor(desc, checkReplace);
    }

    protected String addFixerDescriptor(FixerClassDescriptor desc, boolean checkReplace)
    {
        return getFixerPanel().addDescriptor(desc, checkReplace);
    }

    /**
     * Shared list UI for one kind of descriptor. It holds the descriptors, rebuilds the JList
     * model from them sorted by ID, and offers add and remove buttons. Subclasses only supply the
     * blank descriptor that the add button publishes.
     */
    private abstract static class ListPanel extends JPanel
    {
        /**
         * Source of truth for this list. The JList model is a fresh copy that refreshList rebuilds
         * after every change.
         */
        private final List descriptors = new ArrayList();

        private JButton addButton;

        private JButton removeButton;

        private JPanel buttonPanel;

        private JList list;

        private static Image addIcon;

        private static Image removeIcon;

        static {
            try {
                addIcon = ImageIO.read(ListPanel.class.getResourceAsStream("/beldetia/icons/marvin/checker/add16.png"));
                removeIcon = ImageIO.read(ListPanel.class.getResourceAsStream("/beldetia/icons/marvin/checker/remove16.png"));
            } catch (IOException e) {
                // do nothing
            }
        }

        protected abstract ClassDescriptor createNew();

        protected ListPanel()
        {
            super();
            setLayout(new BorderLayout());
            // The vertical scrollbar is always shown and the horizontal one never, so the list
            // does not scroll sideways.
            final JScrollPane scroll = new JScrollPane(getList(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            add(scroll, BorderLayout.CENTER);
            add(createButtonPanel(), BorderLayout.EAST);

            // Gives the JList its initial, empty model.
            refreshList();
        }

        /**
         * Sorts descriptors in place by ID and then installs a new model. Setting a new model
         * clears the JList selection, which in turn disables the remove button.
         */
        private void refreshList()
        {
            DefaultListModel model = new DefaultListModel();
            Collections.sort(descriptors, new Comparator() {
                public int compareDescriptors(ClassDescriptor d1, ClassDescriptor d2)
                {
                    return d1.getID().compareTo(d2.getID());
                }

                public int compare(Object o1, Object o2)
                {
                    return compareDescriptors((ClassDescriptor)o1, (ClassDescriptor)o2);
                }
            });
            for (Object desc : descriptors) {
                model.addElement(desc);
            }
            getList().setModel(model);
            getList().repaint();
        }

        /**
         * The selection listener enables the remove button only while something is selected.
         */
        private JList getList()
        {
            if (list == null) {
                list = new JList();
                list.setCellRenderer(new ClassCellRenderer());
                list.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e)
                    {
                        boolean enabled = list.getSelectedValue() != null;
                        createRemoveButton().setEnabled(enabled);
                    }
                });
            }
            return list;
        }

        private JPanel createButtonPanel()
        {
            if (buttonPanel == null) {
                buttonPanel = new JPanel();
                buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
                buttonPanel.add(createAddButton());
                buttonPanel.add(Box.createVerticalStrut(4));
                buttonPanel.add(createRemoveButton());
            }
            return buttonPanel;
        }

        /**
         * Built as a square button by setting its width to its preferred height. Pressing it adds
         * nothing to the list: it fires a panel-change event carrying a blank descriptor from
         * createNew. The descriptor reaches the list later, only through addDescriptor.
         */
        private JButton createAddButton()
        {
            if (addButton == null) {
                addButton = new JButton(new ImageIcon(addIcon));
                addButton.setPreferredSize(new Dimension((int)addButton.getPreferredSize().getHeight(), (int)addButton.getPreferredSize().getHeight()));
                addButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        firePropertyChange(PROPERTY_KEY_PANEL_CHANGE, null, createNew());
                    }

                });
            }
            return addButton;
        }

        private JButton createRemoveButton()
        {
            if (removeButton == null) {
                removeButton = new JButton(new ImageIcon(removeIcon));
                removeButton.setPreferredSize(new Dimension((int)removeButton.getPreferredSize().getHeight(), (int)removeButton.getPreferredSize().getHeight()));
                removeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Each selected descriptor is removed in turn, and every removal rebuilds
                        // the model.
                        if (getList().getSelectedValues() != null) {
                            for (Object desc : getList().getSelectedValues()) {
                                removeDescriptor((ClassDescriptor)desc);
                            }
                        } else {
                            removeDescriptor((ClassDescriptor)getList().getSelectedValue());
                        }
                    }
                });
                // Starts disabled and waits for the list's first selection.
                removeButton.setEnabled(false);
            }
            return removeButton;
        }

        private void removeDescriptor(ClassDescriptor desc)
        {
            descriptors.remove(desc);
            refreshList();
        }

        public void clearItems()
        {
            descriptors.clear();
            refreshList();
        }

        /**
         * A descriptor whose class cannot be loaded is not added, and its class name is returned.
         * Otherwise the list is searched for an entry with the same ID. With checkReplace the user
         * may replace that entry; without it, the existing entry stays. New IDs are appended, and
         * null is returned in every non-failure case.
         */
        private String addDescriptor(ClassDescriptor desc, boolean checkReplace)
        {
            if (!exists(desc)) {
                return desc.getClassName();
            }
            ClassDescriptor alreadyExists = null;
            for (ClassDescriptor d : (List<ClassDescriptor>)descriptors) {
                if (d.getID().equals(desc.getID())) {
                    alreadyExists = d;
                    break;
                }
            }
            if (alreadyExists != null) {
                if (checkReplace) {
                    if (JOptionPane.showConfirmDialog(this, "Descriptor with the provided ID alredy exists! Do you want to override?", "Descriptor already exists",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                        descriptors.remove(alreadyExists);
                        descriptors.add(desc);
                    }
                }
            } else {
                descriptors.add(desc);
            }

            refreshList();
            return null;
        }

        /**
         * Builds a class loader over the descriptor's jar, with this class's loader as parent, and
         * tries to load and initialise the named class; any Exception yields false. The jar is
         * first parsed as a URL, and if that fails it is treated as a file path, so a plain value
         * like lib/x.jar becomes a file URL. A class visible through the parent loader also counts
         * as existing.
         */
        protected boolean exists(ClassDescriptor desc)
        {
            try {
                URL url = null;
                try {
                    url = new URL(desc.getJar());
                } catch (MalformedURLException e) {
                    url = new File(desc.getJar()).toURI().toURL();
                }
                final ClassLoader parent = getClass().getClassLoader();
                final ClassLoader loader = new URLClassLoader(new URL[] { url }, parent);

                Class.forName(desc.getClassName(), true, loader);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Its add button publishes a blank fixer descriptor.
         */
        protected static class Fixer extends ListPanel
        {
            protected FixerClassDescriptor createNew()
            {
                return new FixerClassDescriptor();
            }
        };

        /**
         * Its add button publishes a blank checker descriptor.
         */
        protected static class Checker extends ListPanel
        {
            protected CheckerClassDescriptor createNew()
            {
                return new CheckerClassDescriptor();
            }
        };

        /**
         * Returns a copy, so callers cannot change this panel's list through it.
         */
        protected List getValues()
        {
            return new ArrayList(descriptors);
        }
    }

}
