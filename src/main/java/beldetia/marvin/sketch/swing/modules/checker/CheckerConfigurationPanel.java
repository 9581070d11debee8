/*
 * Provides a Swing panel for editing an ordered list of structure checkers, held in a
 * CheckerTable, through a vertical toolbar. The toolbar can reorder, add checkers from a
 * searchable popup list, remove, load from a file or URL, save to a file, and edit the external
 * checker/fixer dotfiles. The field configUrl records where the current list came from. It decides
 * whether the list may be changed, since only file URLs, plain names or no URL allow edits, and it
 * decides what the status line shows. updateStatusLabel always finishes with updateActionStates,
 * so every load, save or enable change also refreshes which buttons work. Any row or validity
 * change re-evaluates the externally supplied accept action, and UserSettings supplies and
 * receives the configuration URL through loadCheckerConfiguration and saveCheckerConfiguration.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.ConfigurationWriter;
import beldetia.fixers.StructureFixerFactory;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.modules.checker.factory.CheckerFixerFactoryPanel;
import beldetia.marvin.util.codeassist.toolbar.AbstractFilterListModel;
import beldetia.util.DotfileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The rest of the panel is built lazily by the private getters, so members are always reached
 * through them rather than through the fields directly.
 */
@SuppressWarnings("unchecked")
public class CheckerConfigurationPanel extends JPanel {

    /**
     * Public key for callers to use when storing or listening for the panel's enabled state;
     * nothing in this class reads it.
     */
    public static final String PROPERTY_KEY_PANEL_ENABLED = "CheckerConfigurationPanelEnabled";
    private static final long serialVersionUID = -7527646282392152372L;

    /**
     * The newline splits the message shown by the table when it has no rows onto two lines.
     */
    private static final String emptyTableMessage = "There are no active checkers.\nYou can add checkers by pressing the 'Add' button on the right";
    private static final String searchHint = "Type keywords to narrow your search";
    private static final String tableTitle = "List of active checkers";

    private JToolBar toolBar = null;
    private JButton moveUpButton = null;
    private JButton moveDownButton = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JButton openButton = null;
    private JButton saveButton = null;
    private JButton configureButton = null;
    private JButton urlButton = null;

    private CheckerTable checkerTable = null;
    private JFileChooser fileChooser = null;
    /**
     * The deprecated reader and writer are only touched by their accessors and by the no-argument
     * readCheckers, which needs setReader to have been called first.
     */
    @Deprecated
    private ConfigurationReader reader = null;
    @Deprecated
    private ConfigurationWriter writer = null;
    /**
     * Source of the checkers offered in the add popup; populateCheckerList asks it again after the
     * external factories are reloaded.
     */
    private final StructureCheckerFactory checkerFactory;

    private JPopupMenu popupMenu = null;
    private JList checkerList = null;
    private JTextField searchField = null;
    private JLabel statusLabel = null;

    /**
     * False puts the whole panel in read-only mode; see setPanelEnabled and updateActionStates.
     */
    private boolean panelEnabled = true;
    /**
     * URL string of the current configuration. Null or empty means the default dotfile, and a
     * value with a non-file protocol makes the table read-only through isLocalConfiguration.
     */
    private String configUrl = null;

    /**
     * Supplied by the enclosing dialog; updateAcceptEnabled turns it off while any checker row
     * reports itself invalid.
     */
    private Action acceptAction = null;

    private final Action moveUpAction = new AbstractAction() {

        private static final long serialVersionUID = 4471725996048235621L;

        public void actionPerformed(ActionEvent e) {
            int row = getCheckerTable().getSelectedRow();
            if (row>0) {
                // Commits an open cell edit before the rows shift, or throws it away if the editor
                // rejects its value, so the editor never stays bound to a row index that is about
                // to change.
                CellEditor ce = getCheckerTable().getCellEditor();
                if (ce!=null && !ce.stopCellEditing()) {
                    ce.cancelCellEditing();
                }
                // Swaps the selected row with the one above it and moves the selection along, so
                // that repeated presses keep moving the same checker.
                getCheckerTable().getModel().moveRow(row, row, row-1);
                getCheckerTable().getSelectionModel().setSelectionInterval(row-1, row-1);
            }
        }

    };

    private final Action moveDownAction = new AbstractAction() {

        private static final long serialVersionUID = -3286209517143411953L;

        public void actionPerformed(ActionEvent e) {
            int row = getCheckerTable().getSelectedRow();
            // Disabled on the last row: with 3 rows, row 2 fails 2 < 2, while rows 0 and 1 may
            // move down.
            if (row>-1 && row<getCheckerTable().getRowCount()-1) {
                CellEditor ce = getCheckerTable().getCellEditor();
                if (ce!=null && !ce.stopCellEditing()) {
                    ce.cancelCellEditing();
                }
                getCheckerTable().getModel().moveRow(row, row, row+1);
                getCheckerTable().getSelectionModel().setSelectionInterval(row+1, row+1);
            }
        }

    };

    private final Action addAction = new AbstractAction() {

        private static final long serialVersionUID = -222467631748756920L;

        public void actionPerformed(ActionEvent e) {
            // Opens the checker popup at the Add button's origin. Focus is requested on a later
            // event-queue pass so that the list is already showing when it takes keyboard input.
            getPopupMenu().show(getAddButton(), 0, 0);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getCheckerList().requestFocus();
                }
            });
        }

    };

    private final Action removeAction = new AbstractAction() {

        private static final long serialVersionUID = -1223035953425425571L;

        public void actionPerformed(ActionEvent e) {
            int row = getCheckerTable().getSelectedRow();
            if (row>-1 && row<getCheckerTable().getRowCount()) {
                CellEditor ce = getCheckerTable().getCellEditor();
                if (ce!=null && !ce.stopCellEditing()) {
                    ce.cancelCellEditing();
                }
                // After the removal, the row now at the same index is selected, or the one before
                // it when the last row went. With 3 rows, removing row 2 leaves 2 rows, so row 1
                // is selected. Removing row 0 selects the former row 1, which is now row 0.
                getCheckerTable().getModel().removeRow(row);

                if (getCheckerTable().getModel().getRowCount()>row) {
                    getCheckerTable().setSelectedRow(row);
                } else if (getCheckerTable().getModel().getRowCount()>0) {
                    getCheckerTable().setSelectedRow(row-1);
                }
                getCheckerTable().getViewport().repaint();
            }
        }

    };

    private final Action openAction = new AbstractAction() {

        private static final long serialVersionUID = -397678241016423265L;

        public void actionPerformed(ActionEvent e) {
            // getFileChooser returns null if the chooser could not be created, in which case the
            // button does nothing.
            if (getFileChooser() != null) {
                if (getFileChooser().showOpenDialog(CheckerConfigurationPanel.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        InputStream in = new FileInputStream(getFileChooser().getSelectedFile());
                        readCheckers(in);
                        in.close();
                        // configUrl changes only after readCheckers has returned. The finally
                        // block refreshes the status line either way, and through it the action
                        // states.
                        configUrl = getFileChooser().getSelectedFile().toURI().toURL().toString();
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, ex.getMessage(), "Failed to open Checker Configuration file", JOptionPane.ERROR_MESSAGE);
                    } finally {
                        updateStatusLabel();
                    }
                }
            }
        }

    };

    private final Action saveAction = new AbstractAction() {

        private static final long serialVersionUID = 4408445169452416111L;

        public void actionPerformed(ActionEvent e) {
            if (getFileChooser() != null) {
                if (getFileChooser().showSaveDialog(CheckerConfigurationPanel.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        File file = getFileChooser().getSelectedFile();
                        // Takes the first extension of the chooser's active filter. With the XML
                        // filter, a name typed as "rules" is saved as "rules.xml", while
                        // "Rules.XML" passes the lower-case check unchanged.
                        String selectedExt = "." + ((FileNameExtensionFilter) getFileChooser().getFileFilter()).getExtensions()[0];

                        // if user forgot to type extension, add selected as default
                        if(!file.getAbsolutePath().toLowerCase().endsWith(selectedExt)) {
                            file = new File(file.getAbsolutePath()+ selectedExt);
                        }
                        OutputStream out = new FileOutputStream(file);
                        writeCheckers(out);
                        out.close();
                        // The saved file becomes the current configuration, so the status line now
                        // names it and the table stays editable because it is a file URL.
                        configUrl = file.toURI().toURL().toString();
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, ex.getMessage(), "Failed to save Checker Configuration file", JOptionPane.ERROR_MESSAGE);
                    } finally {
                        updateStatusLabel();
                    }
                }
            }
        }

    };

    private final Action urlAction = new AbstractAction("", new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/url.png"))) {

        private static final long serialVersionUID = 3808147257157705324L;

        public void actionPerformed(ActionEvent e) {
            String oldConfigURL = null;
            try {
                // With configUrl null or not a URL, the constructor throws and the input dialog
                // opens with no initial text.
                oldConfigURL = new URL(configUrl).toString();
            } catch (MalformedURLException ex) {
                // ignore...
            }

            String remoteUrlString = JOptionPane.showInputDialog(CheckerConfigurationPanel.this, "Specifiy URL for Checker Configuration", oldConfigURL);
            if (remoteUrlString != null) {
                InputStream remoteIs = null;
                try {
                    URL remoteURL = new URL(remoteUrlString);
                    // A file URL is turned into a File through its URI, and any other protocol is
                    // opened as a stream. In both cases configUrl takes the entered string before
                    // anything is parsed, so a failing read still leaves the new location recorded
                    // for the status line.
                    if ("file".equalsIgnoreCase(remoteURL.getProtocol())) {
                        File file = new File(remoteURL.toURI());
                        remoteIs = new FileInputStream(file);
                        configUrl = remoteUrlString;
                    } else {
                        remoteIs = remoteURL.openStream();
                        configUrl = remoteUrlString;
                    }
                    // The wait cursor covers only the parse; the finally block restores the
                    // default cursor on success and on every caught error.
                    CheckerConfigurationPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    readCheckers(remoteIs);
                    remoteIs.close();
                } catch (MalformedURLException | URISyntaxException ex) {
                    JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, remoteUrlString+"\nis not a valid URL.",
                            "Invalid URL specified", JOptionPane.ERROR_MESSAGE);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, "Failed to download configuration from\n"+remoteUrlString,
                            "Could not access remote configuration", JOptionPane.ERROR_MESSAGE);

                } finally {
                    CheckerConfigurationPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    updateStatusLabel();
                }
            }
        }

    };

    private final Action configureAction = new AbstractAction() {

        private static final long serialVersionUID = -3922209343340583504L;

        public void actionPerformed(ActionEvent e) {
            // The three dotfiles written when the factory dialog is accepted.
            final File externalFile = DotfileUtil.getDotFile("externalcheckersfixers.xml");
            final File userFile = DotfileUtil.getDotFile("userdefinedcheckers.xml");
            final File fixerFile = DotfileUtil.getDotFile("fixerfactoryconfig.xml");

            final CheckerFixerFactoryPanel factoryPanel = new CheckerFixerFactoryPanel();

            factoryPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));

            final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(CheckerConfigurationPanel.this));
            dialog.setTitle("External Structure Checkers and Fixers");
            // Being modal, the dialog blocks this action until the listener below hides it.
            dialog.setModal(true);
            dialog.setResizable(false);

            factoryPanel.addPropertyChangeListener("resultCreated", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // The panel reports a Boolean as the new value of "resultCreated"; false means
                    // the dialog was cancelled and only hides the dialog.
                    boolean accept = (Boolean)evt.getNewValue();
                    if (accept) {
                        OutputStream outStream = null;
                        OutputStream userOutStream = null;
                        OutputStream fixerOutStream = null;
                        try {
                            outStream = new FileOutputStream(externalFile);
                            userOutStream = new FileOutputStream(userFile);
                            fixerOutStream = new FileOutputStream(fixerFile);

                            // saveConfiguration is called once per stream, so each of the three
                            // files receives what the panel writes.
                            factoryPanel.saveConfiguration(outStream);
                            factoryPanel.saveConfiguration(userOutStream);
                            factoryPanel.saveConfiguration(fixerOutStream);
                        } catch (IOException exc) {
                            JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, "Sketch checker configuration could not be saved!",
                                "Write error!", JOptionPane.ERROR_MESSAGE);
                        } finally {
                            try {
                                if (outStream != null) outStream.close();
                                if (userOutStream != null) userOutStream.close();
                                if (fixerOutStream != null) fixerOutStream.close();
                            } catch (IOException e) {
                            }
                        }

                        // Runs after the streams are closed, so the factories reload from the
                        // files just written. The editor cache is cleared and the add popup
                        // rebuilt so that the new external checkers appear.
                        StructureCheckerFactory.reloadDefaultMap();
                        StructureFixerFactory.reloadDefaults();

                        CheckerEditorInstanceProvider.clearCache();
                        populateCheckerList();
                    }

                    dialog.setVisible(false);
                }

            });
            dialog.setContentPane(factoryPanel);
            dialog.pack();
            dialog.setLocationRelativeTo(CheckerConfigurationPanel.this);
            dialog.setVisible(true);
        }
    };

    /**
     * Fills the add popup's model with every checker the factory offers, sorted by descriptor name
     * with String.compareTo, so the order is case-sensitive.
     */
    private void populateCheckerList() {
        getCheckerList().clearSelection();
        AbstractFilterListModel model = (AbstractFilterListModel)getCheckerList().getModel();
        List<StructureChecker> checkerList = checkerFactory.getAvailableCheckers();
        // The model is emptied first, so repeated calls, such as after the configure dialog,
        // replace the entries rather than appending duplicates.
        model.removeAllElements();
        Collections.sort(checkerList, new Comparator<StructureChecker>() {

            @Override
            public int compare(StructureChecker checker1, StructureChecker checker2) {
                return checker1.getDescriptor().getName().compareTo(checker2.getDescriptor().getName());
            }

        });

        for (StructureChecker checker : checkerList) {
            model.addElement(checker);
        }
    }

    /**
     * Package-private; the factory must be set before layoutComponents, because building the add
     * popup later calls populateCheckerList, which uses it.
     */
    CheckerConfigurationPanel(StructureCheckerFactory checkerFactory) {

        this.checkerFactory = checkerFactory;
        layoutComponents();
    }

    /**
     * Puts the table with the status line below it in the centre and the toolbar on the right. The
     * closing updateStatusLabel also sets the first enabled state of every action.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JPanel checkAreaPanel = new JPanel(new BorderLayout());
        checkAreaPanel.add(getCheckerTable(), BorderLayout.CENTER);
        checkAreaPanel.add(getStatusLabel(), BorderLayout.SOUTH);

        add(getToolBar(), BorderLayout.EAST);
        add(checkAreaPanel, BorderLayout.CENTER);

        updateStatusLabel();
    }
    
    @Deprecated
    public ConfigurationReader getReader() {
        return reader;
    }
    
    @Deprecated
    public void setReader(ConfigurationReader reader) {
        this.reader = reader;
    }
    
    @Deprecated    
    public ConfigurationWriter getWriter() {
        return writer;
    }

    @Deprecated
    public void setWriter(ConfigurationWriter writer) {
        this.writer = writer;
    }
    
    /**
     * If a reader was specified earlier via setReader(), then this method replaces the Checkers
     * in the checker table with the ones read by that reader.
     */    
    public void readCheckers() {
        // Needs setReader beforehand. The table is cleared and refilled in reader order, with no
        // check for invalid checkers, unlike the stream version below.
        CellEditor ce = getCheckerTable().getCellEditor();
        if (ce!=null && !ce.stopCellEditing()) {
            ce.cancelCellEditing();
        }
        List<StructureChecker> checkers = reader.getCheckerList();
        getCheckerTable().clear();
        for (StructureChecker sc : checkers) {
            getCheckerTable().getModel().addRow(new Object[] {sc});
        }
        
        updateStatusLabel();
    }

    /**
     * Reads checkerconfig.xml from the specified stream.
     * 
     * Clears the current checker table and adds the read checkers to it.
     * @param xmlInputStream
     */
    public void readCheckers(InputStream xmlInputStream) {
        // Commits or discards any open cell edit so that clearing the table does not leave an
        // editor on a removed row.
        CellEditor ce = getCheckerTable().getCellEditor();
        if (ce!=null && !ce.stopCellEditing()) {
            ce.cancelCellEditing();
        }

        XMLBasedConfigurationReader xmlReader = new XMLBasedConfigurationReader(xmlInputStream);

        List<StructureChecker> checkers = xmlReader.getCheckerList();

        getCheckerTable().clear();

        StringBuilder errorMessages = null;

        // Invalid checkers are still added to the table so the user can see and remove them. Their
        // messages are gathered into a single HTML list shown once after every row is loaded.
        for (StructureChecker sc : checkers) {
            getCheckerTable().getModel().addRow(new Object[] {sc});

            if (sc instanceof InvalidChecker) {
                if (errorMessages == null) {
                    errorMessages = new StringBuilder("<html>The provided checker configutarion contains the following errors:<ul>");
                }

                errorMessages.append("<li>").append(((InvalidChecker)sc).getErrorMessage()).append("</li>");
            }
        }

        if (errorMessages != null) {
            errorMessages.append("</ul>Invalid checkers will not be executed!</html>");
            JOptionPane.showMessageDialog(this, errorMessages.toString(), "Configuration error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes checkerconfig.xml to the specified stream.
     * 
     * @param xmlOutputStream stream to write checkerconfig.xml to
     */
    public void writeCheckers(OutputStream xmlOutputStream) {
        // Only cells in column 0 that hold a StructureChecker are written, in table order; any
        // other cell value is skipped.
        List<StructureChecker> checkers = new ArrayList<StructureChecker>();
        
        for (int i = 0; i < getCheckerTable().getModel().getRowCount(); i++) {
            Object o = getCheckerTable().getModel().getValueAt(i, 0);
            if (o instanceof StructureChecker) {
                checkers.add((StructureChecker)o);
            }
        }

        CheckerConfigurationUtils.writeConfiguration(xmlOutputStream, checkers);
    }

    /**
     * Enables or disables the panel. When disabled, the configuration cannot be modified.
     * 
     * @param flag
     * @see #isPanelEnabled()
     */
    public void setPanelEnabled(boolean flag) {
        panelEnabled = flag;
        // The table's own editable flag is combined with isLocalConfiguration in its isEditable
        // override, so disabling here wins even for local files.
        getCheckerTable().setEditable(flag);
        updateActionStates();
        updateStatusLabel();
    }

    /**
     * Returns true if the configuration is modifiable.
     * 
     * @return true if the configuration is modifiable
     * @see #setPanelEnabled(boolean)
     */
    public boolean isPanelEnabled() {
        return panelEnabled;
    }

    public void setAcceptAction(Action acceptAction) {
        this.acceptAction = acceptAction;
    }

    public Action getAcceptAction() {
        return acceptAction;
    }

    private CheckerTable getCheckerTable() {
        if (checkerTable == null) {
            // Editing cells is allowed only when the base table permits it and the configuration
            // comes from a local source.
            checkerTable = new CheckerTable(tableTitle, emptyTableMessage) {

                private static final long serialVersionUID = 1127727423642164030L;

                @Override
                public boolean isEditable() {
                    return super.isEditable() && isLocalConfiguration();
                }

            };
            // The selection listener keeps the row actions in step with the selected row. The
            // "VALID" property and the row listener both re-check the accept action, so adding,
            // editing or removing a checker can enable or disable it.
            checkerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    updateActionStates();
                }

            });
            checkerTable.getPropertyChangeSupport().addPropertyChangeListener("VALID", new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    updateAcceptEnabled();
                }

            });

            checkerTable.getModel().addTableModelListener(new TableModelListener() {

                public void tableChanged(TableModelEvent e) {
                    // Other event types, such as structure changes, do not trigger a validity
                    // check.
                    if (e.getType()==TableModelEvent.INSERT || e.getType()==TableModelEvent.UPDATE || e.getType()==TableModelEvent.DELETE) {
                        updateAcceptEnabled();
                    }
                }

            });
            // Called once the field is assigned, so the getCheckerTable calls inside
            // updateActionStates return this table instead of building another.
            updateActionStates();
        }

        return checkerTable;
    }

    /**
     * Scans the rows until the first one whose checker reports itself invalid. An empty table, or
     * one with no checker rows, leaves the accept action enabled, and with no accept action set
     * nothing happens.
     */
    private void updateAcceptEnabled() {
        if (acceptAction!=null) {
            boolean enabled = true;
            for (int i=0 ; i<getCheckerTable().getModel().getRowCount() && enabled ; i++) {
                Object key = getCheckerTable().getModel().getValueAt(i,0);
                if (key instanceof StructureChecker) {
                    StructureChecker sc = (StructureChecker)key;
                    enabled = sc.isValid();
                }
            }
           acceptAction.setEnabled(enabled);
        }

    }

    /**
     * The search field sits above the scrolling checker list in a popup of fixed size, 350 by 450
     * pixels, with horizontal scrolling turned off.
     */
    private JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            JScrollPane scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportView(getCheckerList());
            popupMenu.add(getSearchField());
            popupMenu.add(scrollPane);
            popupMenu.setPopupSize(350, 450);
        }
        return popupMenu;
    }

    /**
     * Any exception while building the chooser is swallowed and leaves the field null, so the next
     * call tries again and the open and save actions skip their work.
     */
    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            try {
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new FileNameExtensionFilter("Structure Checker Configuration (*.xml)", "xml"));
            } catch (Exception ex) {
                // ignored
            }
        }
        return fileChooser;
    }
    
    private JTextField getSearchField() {
        if (searchField == null) {
            searchField = new JTextField() {
                
                private static final long serialVersionUID = -517441470284843554L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The grey hint appears only while the field is empty. It is centred across
                    // the width, and half the font size is added to the middle of the height for
                    // the baseline.
                    if(("").equalsIgnoreCase(getText())) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.LIGHT_GRAY);
                        int searchMessageWidth = SwingUtilities.computeStringWidth(getFontMetrics(getFont()) , searchHint);
                        g2.drawString(searchHint, (getWidth()-searchMessageWidth)/2, (getHeight()+getFont().getSize())/2);
                        g2.dispose();
                    }
                }
                
            };
            searchField.getDocument().addDocumentListener(new DocumentListener() {
                
                // Any insert, removal or attribute change in the search text re-runs the model's
                // filter, so the popup list narrows as the user types.
                private void filterUpdate(DocumentEvent e) {
                    ListModel lm = getCheckerList().getModel();
                    if (lm instanceof AbstractFilterListModel) {
                        ((AbstractFilterListModel) lm).filter();
                    }
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    filterUpdate(e);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    filterUpdate(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    filterUpdate(e);
                }

            });
        }
        return searchField;
    }

    private JList getCheckerList() {
        if (checkerList == null) {
            AbstractFilterListModel model = new AbstractFilterListModel() {

                private static final long serialVersionUID = -3032268995697117796L;

                // An element is kept if any space-separated keyword occurs in its lower-cased name
                // and description. Searching "ring bond" keeps a checker whose text contains
                // "ring" even without "bond". Empty text splits into one empty keyword, which
                // every string contains, so everything shows.
                protected boolean filter(Object element) {
                    if (element instanceof StructureChecker) {
                        String elementValue = ((StructureChecker) element).getDescriptor().getName().toLowerCase() + " " + ((StructureChecker) element).getDescriptor().getDescription().toLowerCase();
                        String filterText = getSearchField().getText().trim().toLowerCase();
                        String keywords[] = filterText.split(" ");
                        for (int i = 0; i < keywords.length; i++) {
                            if( elementValue.contains(keywords[i])) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

            };
            // The field is assigned and given its model before populateCheckerList runs, because
            // that method calls getCheckerList again and casts its model. Any other order would
            // build a second list or fail the cast.
            checkerList = new JList();
            checkerList.setModel(model);
            populateCheckerList();
            checkerList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            checkerList.addMouseMotionListener(new MouseMotionAdapter() { // selected item follows mouse, no mouse pressure needed
                @Override
                public void mouseMoved(MouseEvent me) {
                    // Hovering moves the selection, so a single click adds the checker under the
                    // pointer.
                    int index = checkerList.locationToIndex(me.getPoint());
                    if (checkerList.getSelectedIndex() != index) {
                        checkerList.setSelectedIndex(index);
                    }
                }
            });
            checkerList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (checkerList.getSelectedIndex() != -1) {
                        // The table receives the result of cloneItem rather than the list entry
                        // itself. The new last row is then scrolled to and selected, and the popup
                        // closes.
                        getCheckerTable().getModel().addRow(new Object[]{((StructureChecker)checkerList.getSelectedValue()).cloneItem()});
                        getCheckerTable().scrollToRow(getCheckerTable().getRowCount() - 1);
                        getCheckerTable().setSelectedRow(getCheckerTable().getRowCount() - 1);
                        checkerList.getSelectionModel().clearSelection();
                        getPopupMenu().setVisible(false);
                    }
                }

            });
            checkerList.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent evt) {
                    // Enter or Space adds the selected checker, if there is one, and always closes
                    // the popup. Unlike a click, this does not scroll to or select the new row,
                    // and Escape closes without adding.
                    if ((evt.getKeyCode() == KeyEvent.VK_ENTER) || (evt.getKeyCode() == KeyEvent.VK_SPACE)) {
                        if (checkerList.getSelectedIndex() != -1) {
                            getCheckerTable().getModel().addRow(new Object[]{((StructureChecker)checkerList.getSelectedValue()).cloneItem()});
                        }
                        checkerList.getSelectionModel().clearSelection();
                        getPopupMenu().setVisible(false);
                        getCheckerTable().getViewport().repaint();
                    } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        checkerList.getSelectionModel().clearSelection();
                        getPopupMenu().setVisible(false);
                    }
                }
            });
            // The renderer is created with false here; the table presumably renders its checkers
            // with its own settings.
            checkerList.setCellRenderer(new CheckerCellRenderer(false));
        }
        return checkerList;
    }

    private JToolBar getToolBar() {
        if (toolBar == null) {
            // Buttons appear top to bottom in this order. The toolbar cannot be dragged off, and
            // it has a five-pixel gap on its left next to the table.
            toolBar = new JToolBar(JToolBar.VERTICAL);
            toolBar.add(getMoveUpButton());
            toolBar.add(getMoveDownButton());
            toolBar.add(getAddButton());
            toolBar.add(getRemoveButton());
            toolBar.add(getUrlButton());
            toolBar.add(getOpenButton());
            toolBar.add(getSaveButton());
            toolBar.add(getConfigureButton());
            toolBar.setFloatable(false);
            toolBar.setRollover(true);
            toolBar.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        }
        return toolBar;
    }
    
    /**
     * Null or empty means the default local file. A well-formed URL counts as local only with the
     * file protocol, compared case-sensitively here. A string that is not a URL, such as
     * "checkerconfig.xml", also counts as local.
     */
    private boolean isLocalConfiguration() {
        if (configUrl == null || "".equals(configUrl)) {
            return true;
        }
        
        try {
            URL scUrl = new URL(configUrl);
            if (!"file".equals(scUrl.getProtocol())) {
                return false;
            }
        } catch (MalformedURLException ex) {
            // ignore...
        }
        
        return true;
    }

    private void updateActionStates() {
        int row = getCheckerTable().getSelectedRow();
        // Actions that change the list need both an enabled panel and a local configuration.
        // Opening, saving, loading from a URL and configuring need only an enabled panel, so a
        // user viewing a remote list can still switch to a local one.
        addAction.setEnabled(isLocalConfiguration() && isPanelEnabled());
        removeAction.setEnabled(isLocalConfiguration() && isPanelEnabled() && row != -1);
        moveUpAction.setEnabled(isLocalConfiguration() && isPanelEnabled() && row>0);
        // Row bounds match the guards inside the move actions: up needs a row above, and down
        // needs a row below.
        moveDownAction.setEnabled(isLocalConfiguration() && isPanelEnabled() && row>-1 && row<getCheckerTable().getRowCount()-1);
        openAction.setEnabled(isPanelEnabled());
        saveAction.setEnabled(isPanelEnabled());
        urlAction.setEnabled(isPanelEnabled());
        configureAction.setEnabled(isPanelEnabled());
    }

    private JButton getMoveUpButton() {
        if (moveUpButton == null) {
            moveUpButton = new JButton(moveUpAction);
            moveUpButton.setToolTipText("Move selected Checker upwards in list");
            // Icons are loaded from the classpath on first use of each button; the URL button gets
            // its icon from its action instead.
            moveUpButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/up.png")));
        }
        return moveUpButton;
    }

    private JButton getMoveDownButton() {
        if (moveDownButton == null) {
            moveDownButton = new JButton(moveDownAction);
            moveDownButton.setToolTipText("Move selected Checker downwards in list");
            moveDownButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/down.png")));
        }
        return moveDownButton;
    }

    private JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton(addAction);
            addButton.setToolTipText("Add new Checker...");
            addButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/add.png")));
        }
        return addButton;
    }

    private JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton(removeAction);
            removeButton.setToolTipText("Remove selected Checker");
            removeButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/remove.png")));
        }
        return removeButton;
    }

    private JButton getOpenButton() {
        if (openButton == null) {
            openButton = new JButton(openAction);
            openButton.setToolTipText("Load Checker Configuration from file");
            openButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/open.png")));
        }
        return openButton;
    }

    private JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton(saveAction);
            saveButton.setToolTipText("Save Checker Configuration to file");
            saveButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/save.png")));
        }
        return saveButton;
    }

    private JButton getUrlButton() {
        if (urlButton == null) {
            urlButton = new JButton(urlAction);
            urlButton.setToolTipText("Open Checker Configuration from URL");
        }
        return urlButton;
    }

    private JButton getConfigureButton() {
        if (configureButton == null) {
            configureButton = new JButton(configureAction);
            configureButton.setToolTipText("Configure external checkers/fixers");
            configureButton.setIcon(new ImageIcon(getClass().getResource("/beldetia/icons/marvin/checker/configure.png")));
        }
        return configureButton;
    }

    private JLabel getStatusLabel() {
        if (statusLabel == null) {
            statusLabel = new JLabel();
            statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }

        return statusLabel;
    }

    private void updateStatusLabel() {
        if (isPanelEnabled()) {
            // Null, blank, or the bare name "checkerconfig.xml" all count as the default
            // configuration without any parsing.
            if (configUrl == null || configUrl.trim().isEmpty() || "checkerconfig.xml".equals(configUrl)) {
                getStatusLabel().setForeground(Color.BLACK);
                getStatusLabel().setText("Using default configuration file.");

            } else {
                try {
                    // A URI equal to the default dotfile's URI is also reported as the default. A
                    // file URI is shown as an absolute path, so "file:/tmp/rules.xml" appears as
                    // "/tmp/rules.xml", and any other URI is shown as its URL string.
                    URI cfgURI = CheckerConfigurationUtils.toConfigurationURI(configUrl);

                    if (cfgURI != null) {
                        try {
                            getStatusLabel().setForeground(Color.BLACK);
                            if (cfgURI.equals(DotfileUtil.getDotFile("checkerconfig.xml").toURI())) {
                                getStatusLabel().setText("Using default configuration file.");
                            } else {
                                String pathString = cfgURI.toURL().toString();
                                if ("file".equals(cfgURI.toURL().getProtocol())) {
                                    File cfgFile = new File(cfgURI);
                                    pathString = cfgFile.getAbsolutePath();
                                }
                                getStatusLabel().setText("Configuration file: " + pathString);
                            }
                        } catch (MalformedURLException m) {
                            // Turns a URI that cannot become a URL into an IOException, so it
                            // lands in the same red-text branch as any other IOException from
                            // reading the location.
                            throw new IOException("Can not read configuration: "+configUrl);
                        }
                    } else {
                        getStatusLabel().setForeground(Color.BLACK);
                        getStatusLabel().setText("Using default configuration file.");
                    }
                } catch (IOException ex) {
                    getStatusLabel().setForeground(Color.RED);
                    getStatusLabel().setText(ex.getMessage());
                }
            }
        } else {
            getStatusLabel().setForeground(Color.BLACK);
            getStatusLabel().setText("Configuration is Read-only.");

        }
        // Runs on every branch, so a change of configUrl always updates whether the list-changing
        // actions are available.
        updateActionStates();
    }

    /**
     * configUrl is taken from the settings before reading, so the status line names the requested
     * location even when reading it fails.
     */
    public void loadCheckerConfiguration(UserSettings settings) {
        getCheckerTable().clear();

        StringBuilder errorMessages = null;
        configUrl = settings.getCheckerConfigURL();
        try {
            List<StructureChecker> checkers = CheckerConfigurationUtils.readConfiguration(settings);
            for (StructureChecker sc : checkers) {
                getCheckerTable().getModel().addRow(new Object[] {sc});
                // Invalid checkers are kept as rows and reported together in one dialog, the same
                // way the stream-based readCheckers handles them.
                if (sc instanceof InvalidChecker) {
                    if (errorMessages == null) {
                        errorMessages = new StringBuilder("<html>The provided checker configutarion contains the following errors:<ul>");
                    }

                    errorMessages.append("<li>").append(((InvalidChecker) sc).getErrorMessage()).append("</li>");
                }
            }

            // The status label is updated before the error dialog, so it is already correct while
            // the modal message is open.
            updateStatusLabel();
            if (errorMessages != null) {
                errorMessages.append("</ul>Invalid checkers will not be executed!</html>");
                JOptionPane.showMessageDialog(this, errorMessages.toString(), "Configuration error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException ex) {
            updateStatusLabel();
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Checker Configuration Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Writes the table's checkers to the file that configUrl points to and returns whether the
     * write succeeded. The settings receive the final URL in every path, including the early
     * return for a remote location.
     */
    public boolean saveCheckerConfiguration(UserSettings settings) {
        FileOutputStream outStream = null;
        boolean success;
        URL scURL = null;

        // With no location yet, the default dotfile's file URL is adopted, so a first save goes
        // there.
        if (configUrl == null || "".equals(configUrl)) {
            try {
                configUrl = DotfileUtil.getDotFile("checkerconfig.xml").toURI().toURL().toString();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }

        File scFile = null;
        try {
            scURL = new URL(configUrl);
            // A remote URL cannot be written to. The URL is still stored in the settings, and
            // false is returned without touching the table.
            if (!"file".equalsIgnoreCase(scURL.getProtocol())) { // cannot save
                settings.setCheckerConfigURL(configUrl);
                return false;
            }
            scFile = new File(scURL.toURI());
        } catch (URISyntaxException ex) {
            // A string that does not parse as a URL, such as "checkerconfig.xml", or whose URL has
            // no valid URI form, is resolved as a dotfile name instead.
            scFile = DotfileUtil.getDotFile(configUrl);
        } catch (MalformedURLException ex) {
            scFile = DotfileUtil.getDotFile(configUrl);
        }
        
        // If dotfile resolution yields null, the default file and its plain name are used, and
        // that name later counts as the default in updateStatusLabel.
        if (scFile == null) {
            scFile = DotfileUtil.getDotFile("checkerconfig.xml");
            configUrl = "checkerconfig.xml";
        }
        
        try {
            success = true;

            // The file is opened before the rows are collected, so a failure to open skips the
            // write and reports the message in a dialog.
            outStream = new FileOutputStream(scFile);
            List<StructureChecker> checkers = new ArrayList<StructureChecker>();

            for (int i = 0; i < getCheckerTable().getModel().getRowCount(); i++) {
                Object o = getCheckerTable().getModel().getValueAt(i, 0);
                if (o instanceof StructureChecker) {
                    checkers.add((StructureChecker) o);
                }
            }

            CheckerConfigurationUtils.writeConfiguration(outStream, checkers);

        } catch (IOException ex) {
            success = false;
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Failed to save Checker Configuration file", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                    // ignore...
                }
            }
            // Because this sits in the finally block, the settings point at configUrl even after a
            // failed write, and the same location is tried on the next load.
            settings.setCheckerConfigURL(configUrl);
        }

        return success;
    }

    public String getCheckerConfigurationURL() {
        return configUrl;
    }
    
    /**
     * Only stores the string; the status line and action states change on the next call that
     * reaches updateStatusLabel.
     */
    public void setCheckerConfigurationURL(String url) {
        configUrl = url;
    }
    
}
