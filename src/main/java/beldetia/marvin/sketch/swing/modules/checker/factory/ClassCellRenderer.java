/*
 * Renders each ClassDescriptor in a list as a two-line cell, with the bold ID above the plain
 * class name and a tooltip of details. One panel and its two labels are created lazily and reused
 * for every cell, refilled on each call. Selection is shown by background colour only, and focus
 * is ignored.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class ClassCellRenderer implements ListCellRenderer{

    private JPanel contentPanel = null;
    
    protected JLabel classNameLabel = null;
    
    protected JLabel idLabel = null;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        JPanel panel = getContentPanel();
        if(value instanceof ClassDescriptor){
            ClassDescriptor cd = (ClassDescriptor)value;
            getIdLabel().setText(cd.getID());
            getClassNameLabel().setText(cd.getClassName());
            // Light grey marks a selected row and white an unselected one.
            getContentPanel().setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
            
            getContentPanel().setToolTipText(buildTooltip(cd));
           
        } else {
            new JLabel(value.toString());
        }
        return panel;
        
    }
    
    /**
     * Builds HTML that starts with the bold ID followed by one 200px-wide div per detail, for
     * example "Jar path: lib/a.jar". A null value prints as empty text after the label.
     */
    private String buildTooltip(ClassDescriptor desc){
        StringBuffer sb = new StringBuffer(255);
        sb.append("<html><body><b>");
        sb.append(desc.getID());
        sb.append("</b>");
        Map attributes = buildDetails(desc);
        for(String attr : (Set<String>)attributes.keySet()){
            sb.append("<div style=\"width: 200px;\"><b>");
            sb.append(attr);
            sb.append(":</b> ");
            sb.append(attributes.get(attr) == null ? "" : attributes.get(attr));
            sb.append("</div>");
        }

        sb.append("</body></html>");
        return sb.toString();
    }
    
    private Map buildDetails(ClassDescriptor desc){
        // A LinkedHashMap keeps insertion order, so the tooltip lists jar path, then class name,
        // then the editor class name, which is added only for checker descriptors.
        Map details = new LinkedHashMap();
        details.put("Jar path", desc.getJar());
        details.put("Classname", desc.getClassName());
        
        if(desc instanceof CheckerClassDescriptor){
            details.put("Editor Classname", ((CheckerClassDescriptor)desc).getEditorClassName());
        }
        
        return details;
    }

    protected JPanel getContentPanel()
    {
        if(contentPanel == null){
            contentPanel = new JPanel();
            CellConstraints cc = new CellConstraints();
            contentPanel.setBackground(Color.LIGHT_GRAY);
            // The ID label goes in column 2, row 2 and the class name in column 2, row 4; the 4dlu
            // and 2dlu rows and columns are padding.
            contentPanel.setLayout(new FormLayout("4dlu, fill:min:grow, 4dlu", "4dlu, min, 2dlu, min, 4dlu"));
            contentPanel.add(getIdLabel(), cc.xy(2, 2));
            contentPanel.add(getClassNameLabel(), cc.xy(2, 4));
        }
        return contentPanel;
    }

    protected JLabel getIdLabel()
    {
        if(idLabel == null){
            idLabel = new JLabel();
            idLabel.setBorder(null);
            idLabel.setFont(idLabel.getFont().deriveFont(Font.BOLD));
            // Left non-opaque so the panel's selection background shows through behind the text.
            idLabel.setOpaque(false);
        }
        return idLabel;
    }
    
    protected JLabel getClassNameLabel()
    {
        if(classNameLabel == null){
            classNameLabel = new JLabel();
            classNameLabel.setOpaque(false);
            classNameLabel.setFont(idLabel.getFont().deriveFont(Font.PLAIN));
        }
        return classNameLabel;
    }
}
