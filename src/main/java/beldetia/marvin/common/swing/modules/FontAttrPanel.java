package beldetia.marvin.common.swing.modules;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/**
 * Chooses a font family and a size in points.
 */
public class FontAttrPanel extends JPanel {

    private final JComboBox familyCombo;
    private final JSpinner sizeSpinner;

    /**
     * @param listener told when the size changes, may be null
     * @param gap the gap between the choosers, in pixels
     * @param fontFamily the chosen family
     * @param style the style the families are shown in
     * @param size the chosen size, in points
     * @param color the colour the families are shown in, null for the default
     * @param minSize the smallest size, 0 for 1 point
     * @param maxSize the largest size, 0 for 72 points
     * @param title the tooltip of the panel, may be null
     */
    public FontAttrPanel(ChangeListener listener, int gap, String fontFamily, int style, double size, Color color,
            int minSize, int maxSize, String title) {
        super(new FlowLayout(FlowLayout.LEFT, gap, 0));
        familyCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        familyCombo.setEditable(true);
        familyCombo.setFont(familyCombo.getFont().deriveFont(style));
        if (color != null) {
            familyCombo.setForeground(color);
        }
        sizeSpinner = new JSpinner(new SpinnerNumberModel(size, minSize > 0 ? minSize : 1, maxSize > 0 ? maxSize : 72, 1));
        if (listener != null) {
            sizeSpinner.addChangeListener(listener);
        }
        setToolTipText(title);
        setSelectedFontFamily(fontFamily);
        add(familyCombo);
        add(sizeSpinner);
    }

    public String getSelectedFontFamily() {
        return (String) familyCombo.getSelectedItem();
    }

    public void setSelectedFontFamily(String family) {
        familyCombo.setSelectedItem(family);
    }

    public double getSelectedSize() {
        return ((Number) sizeSpinner.getValue()).doubleValue();
    }

    public void setSelectedSize(double size) {
        sizeSpinner.setValue(size);
    }
}
