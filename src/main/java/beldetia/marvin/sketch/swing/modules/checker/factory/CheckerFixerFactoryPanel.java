/*
 * Hosts the list editor and two single-descriptor editors as cards of a CardLayout, showing one at
 * a time. A panel-change event from the list editor loads the new descriptor into the matching
 * editor and flips to that editor's card. When that editor fires "result" with true, its
 * descriptor is added to the list with an override prompt for duplicate IDs, and in either case
 * the list card is shown again. The list editor's own Ok and Cancel results are re-fired from this
 * panel under resultCreated.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JPanel;

public class CheckerFixerFactoryPanel extends JPanel
{
    public static final String PROPERTY_KEY_RESULT = "resultCreated";

    private static final String CARD_CHECKER = "checker";
    private static final String CARD_FIXER = "fixer";
    private static final String CARD_FACTORY = "factory";

    /**
     * The factory card is added first, so it is the one shown initially.
     */
    public CheckerFixerFactoryPanel(){
        super();
        setLayout(new CardLayout());
        add(getEditor(), CARD_FACTORY);
        add(getCheckerEditor(), CARD_CHECKER);
        add(getFixerEditor(), CARD_FIXER);
        setPreferredSize(new Dimension(500, 250));
    }
    
    private CheckerFixerFactoryEditor editor;
    
    private CheckerFixerFactoryEditor getEditor(){
        if(editor == null){
            editor = new CheckerFixerFactoryEditor();
            editor.addPropertyChangeListener(new PropertyChangeListener(){

                public void propertyChange(PropertyChangeEvent evt)
                {
                    if(CheckerFixerFactoryEditor.PROPERTY_KEY_RESULT.equals(evt.getPropertyName())){
                        firePropertyChange(PROPERTY_KEY_RESULT, evt.getOldValue(), evt.getNewValue());
                    }
                    // Any new value that is not a checker descriptor is treated as a fixer
                    // descriptor.
                    if(CheckerFixerFactoryEditor.PROPERTY_KEY_PANEL_CHANGE.equals(evt.getPropertyName())){

                        CardLayout cl = (CardLayout)getLayout();
                        if(evt.getNewValue() instanceof CheckerClassDescriptor){
                            getCheckerEditor().setValue((CheckerClassDescriptor)evt.getNewValue());

                            cl.show(CheckerFixerFactoryPanel.this, CARD_CHECKER);
                        } else {
                            //instance of FixerClassDescriptor:
                            getFixerEditor().setValue((FixerClassDescriptor)evt.getNewValue());
                            
                            cl.show(CheckerFixerFactoryPanel.this, CARD_FIXER);
                        }
                    }
                }
            });
        }
        return editor;
    }
    
    private Editor.Checker checkerEditor;
    
    private Editor.Checker getCheckerEditor(){
        if(checkerEditor== null){
            checkerEditor= new Editor.Checker();
            checkerEditor.addPropertyChangeListener(new PropertyChangeListener(){

                public void propertyChange(PropertyChangeEvent evt)
                {
                    // Listens for the literal "result" key fired by the checker editor. A true new
                    // value means the edit was confirmed; anything else just returns to the list
                    // card.
                    if("result".equals(evt.getPropertyName())){
                        if((Boolean)evt.getNewValue()){
                            // Passes checkReplace true, so an existing ID prompts the user before
                            // being overridden.
                            getEditor().addCheckerDescriptor((CheckerClassDescriptor)checkerEditor.getValue(), true);
                        }
                        
                        CardLayout cl = (CardLayout)getLayout();
                        cl.show(CheckerFixerFactoryPanel.this, CARD_FACTORY);
                    }
                }
                
            });
        }
        return checkerEditor;
    }
    
    private Editor.Fixer fixerEditor;
    

    private Editor.Fixer getFixerEditor(){
        if(fixerEditor== null){
            fixerEditor= new Editor.Fixer();
            fixerEditor.addPropertyChangeListener(new PropertyChangeListener(){

                public void propertyChange(PropertyChangeEvent evt)
                {
                    // Same handling as the checker editor: a true result adds the fixer descriptor
                    // with an override prompt, and the list card is shown either way.
                    if("result".equals(evt.getPropertyName())){
                        if((Boolean)evt.getNewValue()){
                            getEditor().addFixerDescriptor((FixerClassDescriptor)fixerEditor.getValue(), true);
                        }
                        
                        CardLayout cl = (CardLayout)getLayout();
                        cl.show(CheckerFixerFactoryPanel.this, CARD_FACTORY);
                    }
                }
                
            });
        }
        return fixerEditor;
    }
    
    /**
     * Adds the stream's descriptors to those already listed. No override prompts are shown: an ID
     * already listed keeps its existing entry.
     */
    public void loadConfiguration(InputStream is) throws IOException{
        getEditor().readConfiguration(is);
    }
    
    public void saveConfiguration(OutputStream os) throws IOException{
        getEditor().writeConfiguration(os);
    }
}
