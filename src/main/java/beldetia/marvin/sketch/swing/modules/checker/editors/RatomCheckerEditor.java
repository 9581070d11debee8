/*
 * Lets a user view and change the five search flags of a RatomChecker through a panel of check
 * boxes. getEditorComponent binds a checker and copies its flags into the boxes, and each box's
 * action then writes its new state back to that bound checker. The boxes are created lazily and
 * reused, so the panel and getConfigurationInfo share the same instances and labels.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.RatomChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RatomCheckerEditor extends DefaultCheckerEditor {

	/**
	 * The checker that every box action writes to; only getEditorComponent sets it, so the boxes
	 * must not be clicked before a RatomChecker has been bound.
	 */
	private RatomChecker checker = null;
	private JPanel panel = null;
	private JCheckBox allBox = null;
	private JCheckBox disconnectedBox = null;
	private JCheckBox genericBox = null;
	private JCheckBox linkerBox = null;
	private JCheckBox nestedBox = null;
	
	/**
	 * Creates the box on first call and returns that same instance afterwards; the non-opaque
	 * setting lets the panel's white background show through.
	 */
	private JCheckBox getAllBox() {
		if(allBox == null) {
			allBox = new JCheckBox(new AbstractAction("All") {
				private static final long serialVersionUID = 4817030532065635436L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchAll(getAllBox().isSelected());
				}
			});
			allBox.setOpaque(false);
		}
		return allBox;
	}
	
	/**
	 * The local variable hides the field, so this describes the checker passed in, not the bound
	 * one; any other checker type, or one with no flags set, yields "No options selected."
	 */
	public String getConfigurationInfo(StructureChecker inChecker) {
		
		RatomChecker checker = null;
		if(inChecker instanceof RatomChecker) checker = (RatomChecker)inChecker;

		List optionStrings = new ArrayList();
		if(checker != null) {
			if(checker.isSearchAll()) optionStrings.add(getAllBox().getText());
			if(checker.isSearchDisconnected()) optionStrings.add(getDisconnectedBox().getText());
			if(checker.isSearchGeneric()) optionStrings.add(getGenericBox().getText());
			if(checker.isSearchLinker()) optionStrings.add(getLinkerBox().getText());
			if(checker.isSearchNested()) optionStrings.add(getNestedBox().getText());
		}
		if(optionStrings.isEmpty()) return "No options selected.";
		
		StringBuilder ret = new StringBuilder();
		// Every label but the last two is followed by a comma, and the second-to-last by " and ",
		// e.g. with three labels: i=0 gives ", ", i=1 gives " and ", i=2 nothing, giving "All,
		// Generic and Nested".
		for(int i=0; i<optionStrings.size(); i++) {
			ret.append((String)optionStrings.get(i));
			if(i < optionStrings.size()-2) {
				ret.append(", ");
			} else if(i < optionStrings.size()-1) {
				ret.append(" and ");
			}
		}
		return ret.toString();
	}
	
	/**
	 * Built only once; the 4dlu margins and 2dlu gaps put the boxes in columns 2, 4 and 6 of rows
	 * 2 and 4: All, Disconnected and Generic on top, Linker and Nested below.
	 */
	protected Component getCustomComponent() {
		if(panel == null) {
			panel = new JPanel();
			panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			panel.setBackground(Color.WHITE);
			
			panel.setLayout(new FormLayout(
					"4dlu, min, 2dlu, min, 2dlu, min, 4dlu", 
					"4dlu, min, 2dlu, min, 4dlu"));
			
			panel.add(getAllBox(), CC.xy(2, 2));
			panel.add(getDisconnectedBox(), CC.xy(4, 2));
			panel.add(getGenericBox(), CC.xy(6, 2));
			panel.add(getLinkerBox(), CC.xy(2, 4));
			panel.add(getNestedBox(), CC.xy(4, 4));
		}
		return panel;
	}
	/**
	 * Same lazy pattern as getAllBox; its action updates only the disconnected flag.
	 */
	private JCheckBox getDisconnectedBox() {
		if(disconnectedBox == null) {
			disconnectedBox = new JCheckBox(new AbstractAction("Disconnected") {
				private static final long serialVersionUID = 7588029683068321843L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchDisconnected(getDisconnectedBox().isSelected());
				}
			});
			disconnectedBox.setOpaque(false);
		}
		return disconnectedBox;
	}
	/**
	 * setSelected does not fire the boxes' actions, so syncing here does not write back to the
	 * checker. Other checker types leave the field and boxes unchanged but are still passed on.
	 */
	public JComponent getEditorComponent(StructureChecker inChecker) {
		if(inChecker instanceof RatomChecker) {
			checker = (RatomChecker)inChecker;
			getAllBox().setSelected(checker.isSearchAll());
			getDisconnectedBox().setSelected(checker.isSearchDisconnected());
			getGenericBox().setSelected(checker.isSearchGeneric());
			getLinkerBox().setSelected(checker.isSearchLinker());
			getNestedBox().setSelected(checker.isSearchNested());
		}
		return super.getEditorComponent(inChecker);
	}
	
	/**
	 * Lazily built; toggling it sets only the generic flag.
	 */
	private JCheckBox getGenericBox() {
		if(genericBox == null) {
			genericBox = new JCheckBox(new AbstractAction("Generic") {
				private static final long serialVersionUID = -6970080807389729820L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchGeneric(getGenericBox().isSelected());
				}
			});
			genericBox.setOpaque(false);
		}
		return genericBox;
	}
	
	/**
	 * Lazily built; toggling it sets only the linker flag.
	 */
	private JCheckBox getLinkerBox() {
		if(linkerBox == null) {
			linkerBox = new JCheckBox(new AbstractAction("Linker") {
				private static final long serialVersionUID = 1023344719484104484L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchLinker(getLinkerBox().isSelected());
				}
			});
			linkerBox.setOpaque(false);
		}
		return linkerBox;
	}
	
	/**
	 * Lazily built; toggling it sets only the nested flag.
	 */
	private JCheckBox getNestedBox() {
		if(nestedBox == null) {
			nestedBox = new JCheckBox(new AbstractAction("Nested") {
				private static final long serialVersionUID = -160085376126299678L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchNested(getNestedBox().isSelected());
				}
			});
			nestedBox.setOpaque(false);
		}
		return nestedBox;
	}
	
}
