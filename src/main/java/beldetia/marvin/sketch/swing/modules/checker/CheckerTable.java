/*
 * Shows structure checkers and checker results in a one-column table with no header, inside a
 * scroll pane whose viewport paints a grey, centred message whenever the model has no rows.
 * Checker and result cells get their own renderers and share one CheckerEditorWrapper editor. A
 * selection listener shrinks the previously selected row back to its default height, starts
 * editing the newly selected row and sets that row's height from the editor. It also attaches a
 * listener to the edited checker so the checker's property changes are refired through this
 * panel's PropertyChangeSupport. The table, scroll pane and model are created lazily by their
 * getters.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerResultEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table specialized for showing {@link StructureChecker} items and 
 * result report items ({@link StructureCheckerResult}). 
 * <br>
 * Supports showing editable components directly in table rows. 
 * 
 * @see CheckerEditorWrapper
 * @see CheckerCellRenderer
 * @see ResultCellRenderer
 */
public class CheckerTable extends JPanel {    
    private static final long serialVersionUID = -9205064658562395057L;

    /**
     * Default extra tooltip texts are HTML fragments; they are passed to the checker renderer,
     * which picks one per item.
     */
    private static final String defaultEditorTooltip = "<i>Click to configure this item.</i>";
    private static final String defaultNoEditorTooltip = "<i>This checker does not have any special configuration.</i>";
    
    /**
     * Height given to a selected row whose editor offers no preferred height of its own.
     */
    public static final int DEFAULT_EDITOR_ROW_HEIGHT = 120;
    static final int selectionMode = ListSelectionModel.SINGLE_SELECTION;
    
    /**
     * Height of every unselected row; the selection listener restores it on the row that loses
     * selection.
     */
    static final int DEFAULT_ROW_HEIGHT = 55;
    
    // the table component itself
    private JTable table = null;
    // holds the table
    private JScrollPane scrollPane = null;
    // model holding the table items
    private DefaultTableModel model = null;
    
    // last selected row in table
    private int lastSelectedRow = -1;
    // when set to false, disallows modification of the content items
    private boolean editable = true;
    
    private final String columnName; // column title
    /**
     * May contain "\n"; each part is drawn as its own centred line in the empty viewport.
     */
    private final String emptyMessage; // message to show overlayed when table is empty
    
    private String editorTooltipExtra = defaultEditorTooltip;
    private String noEditorTooltipExtra = defaultNoEditorTooltip;
    
    /**
     * External listeners subscribe through getPropertyChangeSupport; the original event object is
     * refired, so its source stays the checker, not this panel.
     */
    private final PropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this);
    /**
     * Attached only to the checker currently being edited, and detached again when editing stops.
     */
    private final PropertyChangeListener itemPropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            changeSupport.firePropertyChange(evt);
        }
    };
    
    /**
     * Both fields must be set before buildLayout, because building the model reads columnName and
     * painting the viewport reads emptyMessage.
     */
    public CheckerTable(String columnName, String emptyText) {
        this.columnName = columnName;
        emptyMessage = emptyText;
        buildLayout();
    }
    
    private void buildLayout() {
        setLayout(new BorderLayout());
        add(getScrollPane(), BorderLayout.CENTER);
    }
    
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            JViewport viewport = new JViewport() {
                private static final long serialVersionUID = 511201830030055204L;
    
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    
                    // The message is drawn only while the model has no rows; the model listener
                    // repaints the viewport on every change, so it appears and disappears with the
                    // rows.
                    if (getModel().getRowCount() == 0) {
                        
                        String[] lines = emptyMessage.split("\n");
                        Graphics2D g2d = (Graphics2D) g.create();
                        g2d.setColor(Color.LIGHT_GRAY);
                    
                        // Line height is measured on the whole message plus 5 px of spacing, and
                        // the block is centred vertically: with a 200 px viewport and 2 lines of
                        // 20 px, main_y = (200 - 40) / 2 = 80, the first baseline.
                        float mainHeight = getFontMetrics(getFont()).getLineMetrics(emptyMessage, g2d).getHeight() + 5;
                        float main_y = (getHeight() - lines.length * mainHeight) / 2;

                        for (int i = 0; i < lines.length; i++) {
                            // Each line is centred on its own; the subtraction is integer
                            // division, so width 300 and string width 101 give 99.
                            float main_x = (getWidth() - getFontMetrics(getFont()).stringWidth(lines[i])) / 2;
                            g2d.drawString(lines[i], main_x, main_y + i * mainHeight);
                        }
                        // Painting used a copy from g.create(), so the colour change does not leak
                        // into later painting.
                        g2d.dispose();
                    }
                }
            };
            viewport.setBackground(Color.WHITE);

            scrollPane.setViewport(viewport);
            // The custom viewport must be installed before the table is set as its view; otherwise
            // the table would go into the scroll pane's default viewport, which does not paint the
            // empty message.
            scrollPane.setViewportView(getTable());
        }
        return scrollPane;
    }
    
    private JTable getTable() {
            
        if (table == null) {
            table = new JTable(getModel()) {
                private static final long serialVersionUID = 5925279038908969609L;

                // suitable for the individual editable components
                private final TableCellEditor cellEditor = new CheckerEditorWrapper();
                private final TableCellRenderer itemRenderer = new CheckerCellRenderer() {
                    private static final long serialVersionUID = 8802905545457122885L;

                    @Override
                    protected String getToolTipForItem(StructureChecker item) {
                        // A descriptor without an editor class name gets the "no special
                        // configuration" text; any other descriptor gets the "click to configure"
                        // text.
                        return getToolTip(item, item.getDescriptor().getEditorClassName() == null ?
                                        getTooltipExtraForNoEditorSupport() :
                                        getTooltipExtraForEditorSupport());
                    }
                    
                };
                private final TableCellRenderer resultRenderer = new ResultCellRenderer();
                
                // An unavailable checker gets no editor, so its row cannot be edited; a result
                // always gets the shared editor; any other value gets none.
                @Override
                public TableCellEditor getCellEditor(int row, int column) {
                    if (getValueAt(row, column) instanceof StructureChecker) {
                        return ((StructureChecker) getValueAt(row, column)).isAvailable() ? cellEditor : null;
                    } else if (getValueAt(row, column) instanceof StructureCheckerResult) {
                        return cellEditor;
                    }
                    return null;
                }
                                
                @Override
                public TableCellRenderer getCellRenderer(int row, int column) {
                    if (getValueAt(row, column) instanceof StructureChecker) {
                        return itemRenderer;
                    } else if (getValueAt(row, column) instanceof StructureCheckerResult) {
                        return resultRenderer;
                    }
                    return super.getCellRenderer(row, column);
                }
                
                // When the panel is not editable, every cell is read-only, whatever the value
                // type.
                @Override
                public boolean isCellEditable(int row, int column) {
                    if (isEditable()) {
                        return super.isCellEditable(row, column);
                    }
                    return false;
                };
            };
            table.setRowHeight(DEFAULT_ROW_HEIGHT);
            table.setRowMargin(5);
                        
            table.getSelectionModel().setSelectionMode(selectionMode);
            // Runs on each selection change, including a selection being cleared, when
            // getSelectedRow returns -1.
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if (lastSelectedRow != -1) {
                        table.setRowHeight(lastSelectedRow, DEFAULT_ROW_HEIGHT);
                    }
                    lastSelectedRow = table.getSelectedRow();
                    
                    // Only column 0 exists, so the editor for the selected row is looked up there.
                    TableCellEditor currEdit = (lastSelectedRow == -1 ? null : table.getCellEditor(lastSelectedRow, 0));
                    
                    // This asks the model, not the table's override, so the panel's editable flag
                    // does not decide this branch; that flag only makes editCellAt below refuse.
                    if (lastSelectedRow != -1 && getModel().isCellEditable(lastSelectedRow, 0)) {                                                    
                        if (currEdit != null) {
                            // When editCellAt refuses, for example because the panel is not
                            // editable, the editor is still prepared with this row's value, so its
                            // value and preferred height match the row.
                            if (!table.editCellAt(lastSelectedRow, 0)) {
                                currEdit.getTableCellEditorComponent(table, table.getValueAt(lastSelectedRow, 0), true, lastSelectedRow, 0);
                            }
                            // Removing before adding keeps a single registration when the same
                            // checker is selected again.
                            if (isEditable() && currEdit.getCellEditorValue() instanceof StructureChecker) {
                                ((StructureChecker) currEdit.getCellEditorValue()).removePropertyChangeListener(itemPropertyListener);
                                ((StructureChecker) currEdit.getCellEditorValue()).addPropertyChangeListener(itemPropertyListener);
                            }
                            // The row grows to the editor's preferred height; any other editor
                            // gets the fixed DEFAULT_EDITOR_ROW_HEIGHT.
                            if (currEdit instanceof CheckerEditorWrapper) {
                                table.setRowHeight(lastSelectedRow, ((CheckerEditorWrapper) currEdit).getPreferredHeight());
                            } else if (table.getCellEditor() instanceof DefaultCheckerResultEditor) {
                                table.setRowHeight(lastSelectedRow, ((DefaultCheckerResultEditor) currEdit).getPreferredHeight());
                            } else {
                                table.setRowHeight(lastSelectedRow, DEFAULT_EDITOR_ROW_HEIGHT);
                            }
                        } else {
                            table.setRowHeight(lastSelectedRow, DEFAULT_EDITOR_ROW_HEIGHT);
                        }
                    } else {
                        // On deselection or a non-editable row, the checker stops forwarding its
                        // changes and any editing is ended.
                        if (currEdit != null) {
                            if (currEdit.getCellEditorValue() instanceof StructureChecker) {
                                ((StructureChecker) currEdit.getCellEditorValue()).removePropertyChangeListener(itemPropertyListener);
                            }
                            currEdit.stopCellEditing();
                        }
                    }
                }
            });
                        
            table.getTableHeader().setReorderingAllowed(false);
            // The header is removed entirely, so the column name lives only in the model.
            table.setTableHeader(null);
        }
        return table;
    }
    
    /**
     * Rows are added and removed directly through this model by callers; each change repaints the
     * viewport so the empty message stays current.
     */
    public DefaultTableModel getModel() {
        
        if (model == null) {
            model = new DefaultTableModel(new String[] {columnName}, 0);
            model.addTableModelListener(new TableModelListener() {     
                @Override
                public void tableChanged(TableModelEvent e) {
                    getScrollPane().getViewport().repaint();
                }
            });
        }
        return model;
    }
    
    public TableCellEditor getCellEditor() {
        return getTable().getCellEditor();
    }
    
    public TableCellEditor getCellEditor(int row, int col) {
        return getTable().getCellEditor(row, col);
    }
    
    public int getSelectedRow() {
        return getTable().getSelectedRow();
    }
    
    /**
     * Selection goes through the selection model, so the listener in getTable resizes the row and
     * starts its editor exactly as a mouse selection would.
     */
    public void setSelectedRow(int row) {
        getTable().getSelectionModel().setValueIsAdjusting(true);
        getTable().getSelectionModel().setSelectionInterval(row, row);
        getTable().getSelectionModel().setValueIsAdjusting(false);
    }
    
    public void scrollToRow(int row) {
        // The rectangle includes cell spacing, so the whole row is scrolled into view.
        getTable().scrollRectToVisible(getTable().getCellRect(row, 0, true));
    }
    
    public ListSelectionModel getSelectionModel() {
        return getTable().getSelectionModel();
    }

    public int getRowCount() {
        return getTable().getRowCount();
    }
    
    public JViewport getViewport() {
        return getScrollPane().getViewport();
    }

    /**
     * Editing is ended before the rows are removed, so the editor is not left holding a deleted
     * row; if stopping is refused, the edit is cancelled and its value dropped.
     */
    public void clear() {
        // attempt to stop editing
        if (getTable().getCellEditor() != null) {
            if (!getTable().getCellEditor().stopCellEditing()) {
                getTable().getCellEditor().cancelCellEditing();
            }
        }        
        getModel().setRowCount(0);
    }
    
    public PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }
    
    public void setTooltipExtraForEditorSupport(String extraTooltip) {
        this.editorTooltipExtra = extraTooltip;
    }

    public void setTooltipExtraForNoEditorSupport(String extraTooltip) {
        this.noEditorTooltipExtra = extraTooltip;
    }
    
    public String getTooltipExtraForEditorSupport() {
        return editorTooltipExtra;
    }
    
    public String getTooltipExtraForNoEditorSupport() {
        return noEditorTooltipExtra;
    }
    
    /**
     * Only sets the flag; an edit already in progress is not stopped.
     */
    public void setEditable(boolean edit) {
        editable = edit;
    }
    
    public boolean isEditable() {
        return editable;
    }    
}
