/*
 * Shows structure checker results in a table and passes the user's fix and check requests to a
 * CheckerStatusbarComponent. setCheckerResultList takes a CheckerRunner, adds one
 * CheckerResultWrapper row per result, and shows or hides the invalid-checker warning based on the
 * runner's configuration. A CardLayout switches between the problem table and a message view,
 * which is used while a check runs (showWaitView) or after the structure changes
 * (showInvalidatedView). The Fix Selected and Fix All actions are enabled only when the panel is
 * not dirty and fixers exist; their state is recomputed on every selection change and every
 * setDirty call. Subcomponents are created lazily by their getters, which return the same instance
 * on later calls.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class represents a panel containing a CheckerTable and action buttons
 * for applying fixes.
 */
public class FixerSelectionPanel extends JPanel {

    private static final long serialVersionUID = -5166069706593339180L;

    private static final String NO_PROBLEMS_TEXT = "There are no problems found.";

    private static final String CHECKING_TEXT = "Structure Checker is working, please wait...";

    private static final String INVALIDATED_TEXT = "Structure has been changed since last check." +
            "You can check manually by pressing the button.";

    private static final String AUTO_CHECK_HINT =
            "To automatically recheck molecule on every change, You can enable automatic structure checking.";

    private static final String PROBLEM_LIST_TITLE = "Problem list";

    private static final String NOT_FIXABLE_TOOLTIP =
            "<i>This problem can not be fixed</i>";

    private static final String FIXABLE_TOOLTIP =
            "<i>You can apply a fix for this problem</i>";

    private static final String FIX_ALL_TOOLTIP =
            "Try to fix all problems in the list with the specified options.";

    private static final String FIX_SELECTED_TOOLTIP =
            "Try to fix the selected problem with the specified option.";

    /**
     * The table and the message panel are registered in the card panel under these keys, and
     * showTableView and the other view methods switch cards with the same strings.
     */
    private static final String TABLE_CARD = "table";

    private static final String MESSAGE_CARD = "message";

    /**
     * Loaded once when the class is initialized and shared by every instance.
     */
    private static final ImageIcon WARNING_ICON = new ImageIcon(
            FixerSelectionPanel.class.getResource(
                    "/beldetia/icons/marvin/checker/statusbar-checker-warning.png")); //NOI18N

    private CheckerTable problemTable = null;

    private JButton fixSelectedButton = null;

    private JButton fixAllButton = null;

    private JPanel cardPanel = null;

    private JPanel messagePanel = null;

    private JButton recheckButton = null;

    private JButton enableAutoCheckButton = null;

    private JTextPane messageText = null;

    private JTextPane hintText = null;

    private JPanel invalidConfigPanel = null;

    /**
     * True while the structure has changed since the last check; while it is set,
     * updateActionStates keeps both fix actions disabled even if fixers exist.
     */
    private boolean dirty = false;

    /**
     * Holds the runner from the last setCheckerResultList call; while it is null, no fixers are
     * reported and both fix actions stay disabled.
     */
    private CheckerRunner checkerRunner = null;

    /**
     * Receives all fix and check requests; the panel performs no fixing or checking itself.
     */
    private final CheckerStatusbarComponent statusbar;

    /**
     * The Fix Selected button uses this action, so enabling or disabling the action enables or
     * disables the button. The fix is posted with invokeLater, so it runs after the current event
     * is handled, and the selected row is read at that later time.
     */
    private final Action fixSelectedAction = new AbstractAction() {

        private static final long serialVersionUID = 9067591330161382902L;

        @Override
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    statusbar.performFix(getSelectedResult());
                }
            });
        }
    };

    /**
     * Used by the Fix All button; like the selected-fix action, it defers the call to the
     * statusbar with invokeLater.
     */
    private final Action fixAllAction = new AbstractAction() {

        private static final long serialVersionUID = -244452693956384606L;

        @Override
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    statusbar.performFixAll();
                }
            });
        }
    };

    /**
     * Constructor sets up the layout and initializes components.
     */
    public FixerSelectionPanel(CheckerStatusbarComponent statusbar) {
        super();
        this.statusbar = statusbar;
        buildLayout();
    }

    private void buildLayout() {
        CellConstraints cc = new CellConstraints();
        // Columns 3 and 5 hold the two buttons and column 2 takes the extra width. Rows 2, 4 and 6
        // hold the card panel (which grows vertically), the invalid-checker warning and the button
        // row.
        FormLayout layout = new FormLayout("4dlu, fill:min:grow, min, 2dlu, min, 4dlu", //NOI18N
                "4dlu, fill:pref:grow, 2dlu, pref, 2dlu, pref, 4dlu");//NOI18N
        // Grouping columns 3 and 5 gives them equal width, so Fix All and Fix Selected are the
        // same size.
        layout.setColumnGroups(new int[][]{{3, 5}});
        setLayout(layout);
        // Spanning columns 2 to 5 makes the card panel as wide as the whole button row.
        add(getCardPanel(), cc.xyw(2, 2, 4));
        add(getInvalidConfigPanel(), cc.xyw(2, 4, 4));
        add(getFixAllButton(), cc.xy(3, 6));
        add(getFixSelectedButton(), cc.xy(5, 6));
        // At construction dirty is false and no runner is set, so both actions start disabled.
        updateActionStates();
    }

    /**
     * Retrieves the current fixer objects for the displayed problems.
     *
     * @return the current fixers
     */
    public List getCurrentFixers() {
        // Builds one fixer per row whose wrapper has a chosen option, taken from the runner's
        // fixer list for that row's result. For example, rows with selected indexes 1, -1 and 0
        // give two fixers: the second of the first row and the first of the third.
        List list = new ArrayList();
        for (int i = 0; i < getProblemTable().getRowCount(); i++) {
            CheckerResultWrapper wrapper = getWrapperAt(i);
            // Rows without a wrapper or with no option chosen (-1) are skipped; with no runner,
            // every row is skipped and the list is empty.
            if (wrapper == null
                    || checkerRunner == null
                    || wrapper.getSelectedIndex() == -1) {
                continue;
            }

            // The selected index is used directly as a position in the getFixers list, so it must
            // be smaller than that list's size.
            list.add(checkerRunner.getFixers(wrapper.getResult()).get(wrapper.getSelectedIndex()));
        }
        return list;
    }

    /**
     * Clears the selection.
     */
    public void clearSelection() {
        // Clearing the selection notifies the listener added in getProblemTable, so Fix Selected
        // becomes disabled.
        getProblemTable().getSelectionModel().clearSelection();
    }

    /**
     * Returns the currently selected problem result.
     *
     * @return the selected problem result
     */
    public CheckerResultWrapper getSelectedResult() {
        // Reads column 0 of the selected row; returns null when no row is selected or that cell
        // does not hold a wrapper.
        int activeRow = getProblemTable().getSelectedRow();
        if (activeRow != -1) {
            Object value = getProblemTable().getModel().getValueAt(activeRow, 0);
            if (value instanceof CheckerResultWrapper) {
                return (CheckerResultWrapper) value;
            }
        }
        return null;
    }

    /**
     * Uses the same column-0 lookup as getSelectedResult, but for any row index; -1 gives null.
     */
    private CheckerResultWrapper getWrapperAt(int index) {
        if (index != -1) {
            Object value = getProblemTable().getModel().getValueAt(index, 0);
            if (value instanceof CheckerResultWrapper) {
                return (CheckerResultWrapper) value;
            }
        }
        return null;
    }

    /**
     * A read-only, unfocusable, centered text pane whose text is swapped by showWaitView and
     * showInvalidatedView.
     */
    private JTextPane getMessageText() {
        if (messageText == null) {
            messageText = new JTextPane();
            messageText.setBorder(null);
            messageText.setBackground(Color.WHITE);
            messageText.setForeground(Color.GRAY);
            messageText.setFocusable(false);
            messageText.setEditable(false);

            SimpleAttributeSet attribs = new SimpleAttributeSet();
            StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
            // Passing false merges the center alignment into the existing paragraph attributes
            // instead of replacing them.
            messageText.setParagraphAttributes(attribs, false);
        }
        return messageText;
    }

    private JTextPane getHintText() {
        if (hintText == null) {
            hintText = new JTextPane();
            hintText.setBorder(null);
            hintText.setBackground(Color.WHITE);
            hintText.setForeground(Color.GRAY);
            hintText.setFocusable(false);
            hintText.setEditable(false);

            SimpleAttributeSet attribs = new SimpleAttributeSet();
            StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
            hintText.setParagraphAttributes(attribs, false);

            // The hint text is set only once, here; the view methods only change whether it is
            // visible.
            hintText.setText(AUTO_CHECK_HINT);
        }
        return hintText;
    }

    private JButton getRecheckButton() {
        if (recheckButton == null) {
            recheckButton = new JButton(new AbstractAction() {

                private static final long serialVersionUID = 9067591330161382902L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only asks the statusbar to run a new check; the new results arrive later
                    // through setCheckerResultList.
                    statusbar.performCheck();
                }
            });
            recheckButton.setText("Check structure again");
            recheckButton.setContentAreaFilled(false);
            recheckButton.setIcon(new ImageIcon(
                    getClass().getResource("/beldetia/icons/marvin/checker/recheck.png"))); //NOI18N
        }
        return recheckButton;
    }

    private JButton getEnableAutoCheckButton() {
        if (enableAutoCheckButton == null) {
            enableAutoCheckButton = new JButton(new AbstractAction() {

                private static final long serialVersionUID = -244452693956384606L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Runs a check right away and then turns on automatic checking for later
                    // changes.
                    statusbar.performCheck();
                    statusbar.setAutoCheckEnabled(true);
                }
            });
            enableAutoCheckButton.setText("Enable automatic checking");
            enableAutoCheckButton.setContentAreaFilled(false);
        }
        return enableAutoCheckButton;
    }

    private JPanel getMessagePanel() {
        if (messagePanel == null) {
            messagePanel = new JPanel();
            CellConstraints cc = new CellConstraints();
            // The growing columns 2 and 4 center the buttons in column 3, and the growing rows 2
            // and 10 center the content vertically. The 16dlu row separates the recheck group from
            // the auto-check group.
            messagePanel.setLayout(
                    new FormLayout("4dlu, fill:pref:grow, pref, fill:pref:grow, 4dlu", //NOI18N
                            "4dlu, fill:pref:grow, pref, 2dlu, pref, 16dlu, pref, 2dlu, pref, fill:pref:grow, 4dlu"));//NOI18N
            messagePanel.add(getMessageText(), cc.xyw(2, 3, 3));
            messagePanel.add(getRecheckButton(), cc.xy(3, 5));
            messagePanel.add(getHintText(), cc.xyw(2, 7, 3));
            messagePanel.add(getEnableAutoCheckButton(), cc.xy(3, 9));
            messagePanel.setBackground(Color.WHITE);
            messagePanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        }
        return messagePanel;
    }

    /**
     * Displays the "Structure Checker is working, please wait..." text and
     * disables action buttons.
     */
    public void showWaitView() {
        //disable all buttons 
        fixSelectedAction.setEnabled(false);
        // The actions are disabled directly rather than through dirty, so the next selection
        // change or setDirty call recomputes and may re-enable them.
        fixAllAction.setEnabled(false);

        // The hint and both buttons are hidden during a check; showInvalidatedView makes them
        // visible again.
        getMessageText().setText(CHECKING_TEXT);
        getHintText().setVisible(false);
        getRecheckButton().setVisible(false);
        getEnableAutoCheckButton().setVisible(false);

        // The cast holds because getCardPanel installs a CardLayout when it creates the panel.
        CardLayout cardLayout = (CardLayout) (getCardPanel().getLayout());
        cardLayout.show(getCardPanel(), MESSAGE_CARD);
    }

    private void showTableView() {
        CardLayout cardLayout = (CardLayout) (getCardPanel().getLayout());
        cardLayout.show(getCardPanel(), TABLE_CARD);
    }

    /**
     * Displays the "Structure has been changed since last check..." text
     * together with the recheck and automatic checking options.
     */
    public void showInvalidatedView() {
        // Action states are not changed here; they follow the dirty flag, which callers set
        // through setDirty.
        getMessageText().setText(INVALIDATED_TEXT);
        getHintText().setVisible(true);
        getRecheckButton().setVisible(true);
        getEnableAutoCheckButton().setVisible(true);

        CardLayout cardLayout = (CardLayout) (getCardPanel().getLayout());
        cardLayout.show(getCardPanel(), MESSAGE_CARD);
    }

    private JPanel getCardPanel() {
        if (cardPanel == null) {
            cardPanel = new JPanel();
            cardPanel.setLayout(new CardLayout());
            // The table is added first, so CardLayout shows it until another card is chosen.
            cardPanel.add(getProblemTable(), TABLE_CARD);
            cardPanel.add(getMessagePanel(), MESSAGE_CARD);
        }

        return cardPanel;
    }

    private JPanel getInvalidConfigPanel() {
        if (invalidConfigPanel == null) {
            invalidConfigPanel = new JPanel();
            // The glue on both sides of the warning keeps it centered across the panel's width.
            invalidConfigPanel.setLayout(new BoxLayout(invalidConfigPanel, BoxLayout.LINE_AXIS));

            JPanel warningPanel = new JPanel(new BorderLayout());
            warningPanel.add(new JLabel(WARNING_ICON), BorderLayout.WEST);
            JLabel warningLabel = new JLabel();
            warningLabel.setAlignmentX(Box.CENTER_ALIGNMENT);
            warningLabel.setText("Configuration contains invalid checkers!");

            warningPanel.add(warningLabel, BorderLayout.CENTER);

            invalidConfigPanel.add(Box.createHorizontalGlue());
            invalidConfigPanel.add(warningPanel);
            invalidConfigPanel.add(Box.createHorizontalGlue());
        }

        return invalidConfigPanel;
    }

    private CheckerTable getProblemTable() {
        if (problemTable == null) {
            problemTable = new CheckerTable(PROBLEM_LIST_TITLE, NO_PROBLEMS_TEXT);

            problemTable.setTooltipExtraForEditorSupport(FIXABLE_TOOLTIP);
            problemTable.setTooltipExtraForNoEditorSupport(NOT_FIXABLE_TOOLTIP);
            problemTable.setPreferredSize(new Dimension(200, 200));

            // Recomputes both actions on each selection change, so Fix Selected follows the
            // selected row's fixers.
            problemTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {

                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            updateActionStates();
                        }
                    });
        }
        return problemTable;
    }

    private JButton getFixSelectedButton() {
        if (fixSelectedButton == null) {
            fixSelectedButton = new JButton(fixSelectedAction);
            fixSelectedButton.setText("Fix Selected");
            fixSelectedButton.setToolTipText(FIX_SELECTED_TOOLTIP);
            fixSelectedButton.setIcon(new ImageIcon(
                    getClass().getResource("/beldetia/icons/marvin/checker/fix.png"))); //NOI18N
        }

        return fixSelectedButton;
    }

    private JButton getFixAllButton() {
        if (fixAllButton == null) {
            fixAllButton = new JButton(fixAllAction);
            fixAllButton.setText("Fix All");
            fixAllButton.setToolTipText(FIX_ALL_TOOLTIP);
            fixAllButton.setIcon(new ImageIcon(
                    getClass().getResource("/beldetia/icons/marvin/checker/fixall.png"))); //NOI18N
        }
        return fixAllButton;
    }

    /**
     * Sets the checker runner whose results are displayed.
     *
     * @param runner the checker runner
     */
    public void setCheckerResultList(CheckerRunner runner) {
        // Clears the table first so no rows from a previous runner remain; each new wrapper holds
        // both the runner and its result.
        getProblemTable().clear();
        checkerRunner = runner;

        if (checkerRunner != null) {
            if (checkerRunner.getResultList() != null) {
                for (StructureCheckerResult result : checkerRunner.getResultList()) {

                    getProblemTable().getModel().addRow(
                            new Object[]{new CheckerResultWrapper(runner, result)});
                }
            }

            // The warning's visibility is updated only when a runner is given; passing null leaves
            // it as it was.
            if (hasInvalidChecker()) {
                getInvalidConfigPanel().setVisible(true);
            } else {
                getInvalidConfigPanel().setVisible(false);
            }
        }

        // Resets dirty, which also recomputes the actions from the new rows, then shows the table
        // even if the message card was showing.
        setDirty(false);
        showTableView();
        getProblemTable().repaint();
    }

    private boolean hasInvalidChecker() {
        // Needs a non-null runner; setCheckerResultList calls it only after checking for null.
        for (StructureChecker checker : checkerRunner.getCheckerConfiguration()) {
            if (checker instanceof InvalidChecker) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSelectedFixer() {
        CheckerResultWrapper wrapper = getSelectedResult();
        if (wrapper == null || checkerRunner == null) {
            return false;
        }
        // True only when a row is selected, a runner is set, and the runner returns a non-empty
        // fixer list for that row's wrapper.
        return !checkerRunner.getFixers(wrapper).isEmpty();
    }

    private boolean hasAnyFixer() {
        boolean hasDocumentFixers = false;
        // The loop condition stops the scan at the first row whose wrapper has fixers.
        for (int i = 0; i < getProblemTable().getModel().getRowCount()
                && !hasDocumentFixers; ++i) {
            Object value = getProblemTable().getModel().getValueAt(i, 0);
            if (checkerRunner != null && value instanceof CheckerResultWrapper) {
                CheckerResultWrapper wrapper = (CheckerResultWrapper) value;
                hasDocumentFixers |= !checkerRunner.getFixers(wrapper).isEmpty();
            }
        }
        return hasDocumentFixers;
    }

    private void updateActionStates() {
        // Both actions need a clean (not dirty) state; Fix Selected also needs fixers for the
        // selected row, and Fix All needs fixers for any row.
        fixSelectedAction.setEnabled(!dirty && hasSelectedFixer());
        fixAllAction.setEnabled(!dirty && hasAnyFixer());
    }

    /**
     * Sets the dirty state of the panel. The dirty state means that the
     * structure is changed since last check.
     *
     * @param enabled if <code>true</code>, the structure is changed, if
     *                <code>false</code> the structure is not changed
     */
    public void setDirty(boolean enabled) {
        // Going through updateActionStates means that setting dirty to true disables both actions
        // immediately.
        dirty = enabled;
        updateActionStates();
    }

    /**
     * Update highlight state.
     *
     * @param object the object under the pointer
     */
    public void updateObjectAtPointer(Object object) {
        // Clears each row's highlight, then sets it again if the pointed atom appears in the
        // result's atoms, or the pointed bond in its bonds. Any other object, or null, clears all
        // highlights.
        for (int i = 0; i < getProblemTable().getRowCount(); ++i) {
            Object value = getProblemTable().getModel().getValueAt(i, 0);
            if (value instanceof CheckerResultWrapper) {
                CheckerResultWrapper wrapper = (CheckerResultWrapper) value;
                wrapper.setHighlighted(false);
                if (object != null && (object instanceof MolAtom || object instanceof MolBond)) {
                    List list = object instanceof MolAtom
                                ? wrapper.getResult().getAtoms()
                                : wrapper.getResult().getBonds();
                    for (int j = 0; j < list.size() && !wrapper.isHighlighted(); ++j) {
                        // Matches by identity (==), not equals, so only the same atom or bond
                        // instance counts; the loop ends at the first match.
                        if (list.get(j) == object) {
                            wrapper.setHighlighted(true);
                        }
                    }
                }
            }
        }
        // Repaints so the changed highlight flags become visible.
        getProblemTable().repaint();
    }

    /**
     * Add listselection listener to problemlist.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        // Outside listeners are added to the same selection model that drives the action states,
        // so they are notified of the same selection changes.
        getProblemTable().getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Removes listselection listener to problemlist.
     */
    public void removeListSelectionListener(ListSelectionListener listener) {
        getProblemTable().getSelectionModel().removeListSelectionListener(listener);
    }

}
