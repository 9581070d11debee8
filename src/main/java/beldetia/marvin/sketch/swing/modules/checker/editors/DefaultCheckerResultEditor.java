/*
 * Shows one checker result with its source checker's icon and name, the result's description, and
 * a column of radio buttons offering the available fixers. A single instance serves successive
 * results: getEditorComponent stores the result, resizes a pool of fixer buttons to match the
 * fixer list, relabels them and restores the chosen fixer. Clicking a button reports its position
 * in the pool back to the result when it is a CheckerResultWrapper. The panel paints a translucent
 * tint while that wrapper is highlighted.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.sketch.swing.checker.editor.CheckerResultEditor;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Implementation of CheckerResultEditor, the result editor of the StructureCheckerProfile.
 */
public class DefaultCheckerResultEditor extends BasicCheckerEditor implements CheckerResultEditor {

    /**
     * Default hightlight color for checker result panels - with opacity to see
     * selection states.
     */
    private static final Color highlightColor = new Color(255, 200, 0, 50);

    /**
     * Highlight color used when the panel's background is light gray.
     */
    private static final Color lightGrayHighlightColor = new Color(205, 150, 50, 100);

    /**
     * Read by both the fixer action and the painting code; while it is null or not a
     * CheckerResultWrapper, painting uses the normal background and clicks change nothing.
     */
    private StructureCheckerResult result = null;

    private JPanel fixerPanel = null;

    private final ButtonGroup fixerGroup = new ButtonGroup();

    /**
     * Pool of fixer buttons kept in fixer order, so a button's index in this list is the fixer
     * index handed to the wrapper.
     */
    private final java.util.List fixerButtons = new ArrayList();

    private final AbstractAction fixerAction = new AbstractAction() {

        private static final long serialVersionUID = -4493123073215656664L;

        public void actionPerformed(ActionEvent e) {
            // The position equals the fixer index because getEditorComponent pairs buttons and
            // fixers by index.
            int index = fixerButtons.indexOf(e.getSource());
            if (result instanceof CheckerResultWrapper) {
                ((CheckerResultWrapper)result).setSelectedIndex(index);
            }
        }
    };

    public DefaultCheckerResultEditor() {
        super(false);
    }

    protected JPanel getComponent() {
        if (component == null) {
            component = new JPanel() {

                private static final long serialVersionUID = -326069507445534456L;

                protected void paintComponent(Graphics g) {
                    if (result instanceof CheckerResultWrapper && ((CheckerResultWrapper)result).isHighlighted()) {
                        // Draws on a copy of the Graphics so the colour change does not carry over
                        // to later painting, and disposes the copy afterwards.
                        Graphics2D g2d = (Graphics2D)g.create();
                        // a special pale hightlight color is selected based on the inherited color
                        g2d.setColor(getBackground().equals(Color.LIGHT_GRAY) ? lightGrayHighlightColor : highlightColor);
                        g2d.setBackground(Color.WHITE);
                        // Clearing to white first makes the translucent fill show as a pale tint
                        // over white instead of blending with the gray background;
                        // super.paintComponent is skipped in this branch.
                        g2d.clearRect(0, 0, getWidth(), getHeight());
                        g2d.fillRect(0, 0, getWidth(), getHeight());
                        g2d.dispose();
                    } else {
                        super.paintComponent(g);
                    }
                }
            };
            // Because the background starts light gray, the highlight branch picks
            // lightGrayHighlightColor unless the background is changed later.
            component.setBackground(Color.LIGHT_GRAY);
            // Five columns with the fourth growing, and seven rows ending in a pref-height row
            // followed by an 8dlu bottom margin.
            component.setLayout(new FormLayout("4dlu, min, 2dlu, fill:min:grow, 4dlu",
                                               "4dlu, min, 2dlu, min, 2dlu, pref, 8dlu"));
            component.add(getCaptionLabel(), CC.xy(2, 2));
            component.add(getNameText(), CC.xy(4, 2));
            component.add(getDescriptionLabel(), CC.xyw(2, 4, 3));
            component.add(getCustomComponent(), CC.xyw(2, 6, 3));
        }
        return component;
    }

    public JComponent getEditorComponent(StructureCheckerResult result) {
        this.result = result;
        getCaptionLabel().setIcon(result.getSource().getDescriptor().getIcon());
        if (result.getSource().getDescriptor().getCustomName() != null) {
            getNameText().setText(result.getSource().getDescriptor().getCustomName());
        } else {
            getNameText().setText(result.getSource().getDescriptor().getName());
        }
        getDescriptionLabel().setText(result.getDescription());
        // A result that is not a CheckerResultWrapper gets no fixers, which removes every pooled
        // button and hides the panel below.
        java.util.List fixers = Collections.emptyList();
        if (result instanceof CheckerResultWrapper) {
            fixers = ((CheckerResultWrapper)result).getRunner().getFixers(((CheckerResultWrapper)result).getResult());
        }
        // Grows the pool by appending new buttons wired to the shared action, the group and the
        // panel.
        while (fixers.size() > fixerButtons.size()) {
            JRadioButton button = new JRadioButton();
            button.setOpaque(false);
            button.addActionListener(fixerAction);
            fixerButtons.add(button);
            fixerGroup.add(button);
            getFixerPanel().add(button);
        }
        // Shrinks from the end, unhooking each removed button from the group, the panel and the
        // action. Example: going from three fixers to one removes the buttons at indexes 2 and 1,
        // and index 0 is relabelled below.
        while (fixers.size() < fixerButtons.size()) {
            JRadioButton rb = (JRadioButton)fixerButtons.remove(fixerButtons.size() - 1);
            fixerGroup.remove(rb);
            getFixerPanel().remove(rb);
            rb.removeActionListener(fixerAction);
        }
        for (int i = 0; i < fixers.size(); ++i) {
            ((JRadioButton)fixerButtons.get(i)).setText(((StructureFixer)fixers.get(i)).getDescriptor().getName());
            ((JRadioButton)fixerButtons.get(i)).setToolTipText(((StructureFixer)fixers.get(i)).getDescriptor().getDescription());
        }
        // The stored choice is selected only when 0 <= index < pool size; otherwise the group
        // keeps its current selection.
        if (result instanceof CheckerResultWrapper && ((CheckerResultWrapper)result).getSelectedIndex() > -1 &&
            ((CheckerResultWrapper)result).getSelectedIndex() < fixerButtons.size()) {
            ((JRadioButton)fixerButtons.get(((CheckerResultWrapper)result).getSelectedIndex())).setSelected(true);
        }
        // Hidden whenever the pool is empty, so no empty bordered box appears.
        getFixerPanel().setVisible(!fixerButtons.isEmpty());
        return getComponent();
    }

    protected Component getCustomComponent() {
        return getFixerPanel();
    }

    private JPanel getFixerPanel() {
        if (fixerPanel == null) {
            fixerPanel = new JPanel();
            fixerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                                                                    BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            fixerPanel.setBackground(Color.WHITE);
            fixerPanel.setLayout(new BoxLayout(fixerPanel, BoxLayout.Y_AXIS));
            fixerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        return fixerPanel;
    }

    public StructureCheckerResult getResult() {
        return result;
    }

    public int getPreferredHeight() {
        // Falls back to 120 until getComponent has built the panel.
        return (component != null && component.getPreferredSize() != null) ? (int)component.getPreferredSize().getHeight() : 120;
    }
}
