/*
 * Swing form for describing a checker or fixer class that lives in a JAR: the user gives an ID, a
 * JAR location and a class, and the values are written into a shared
 * CheckerFixerFactory.ClassDescriptor as they change. A JAR path reaches the descriptor by Enter,
 * by the file chooser, or two seconds after typing stops; each path calls updateClassFields, which
 * scans the JAR through getClassListFromJar and fills the class combo. Picking a class stores its
 * name, may derive the ID from it, and shows text read from the class's annotation through the
 * loader that the scan created. After every change validateContent decides whether Accept is
 * enabled, and Accept or Discard report the outcome as a "result" property change. setValue must
 * be called before the user edits anything, because the listeners call getValue() without a null
 * check.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.StructureChecker;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Base form whose subclasses supply the class filter, the validity rule, the ID caption and the
 * annotation text.
 */
abstract class Editor extends JPanel {

    /**
     * Descriptor being edited; every listener writes into it, so it is the single record of the
     * form's current values.
     */
    protected CheckerFixerFactory.ClassDescriptor value;
    private JPanel editorPanel;
    private JPanel buttonPanel;
    private JButton acceptButton;
    private JButton discardButton;
    private JTextField idField;
    private JTextField jarField;
    private JButton openJarButton;
    private JComboBox classField;
    private JFileChooser fileChooser;
    protected final CellConstraints cc = new CellConstraints();
    public static final String RESULT_PROPERTY = "result";
    protected static Image openImage;
    // see if the ID field's content has been altered by the user
    boolean idEdited = false;
    private JLabel descriptionArea;

    /**
     * Class loader created by the most recent JAR scan; annotation lookups reuse it, so it must
     * refer to the JAR whose classes fill the combo.
     */
    protected ClassLoader loader;
    private JTextPane helpTextPane;
    private JLabel descriptionLabel;
    private JLabel helpTextLabel;
    private static final String DESCRIPTION_LABEL_TEXT = "Description:";
    private static final String HELP_TEXT_LABEL_TEXT = "Help text:";

    /**
     * Kept in a field because the class combo's listener changes its border when help text appears
     * or disappears.
     */
    private final JScrollPane helpTextScrollPane;
    

    static {
        try {
            // When the icon resource cannot be read, the IOException is swallowed and openImage
            // stays null.
            openImage = ImageIO.read(Editor.class.getResourceAsStream("/beldetia/icons/marvin/open16.png"));
        } catch (IOException e) {
            // the open icon stays null if it cannot be read
        }
    }

    abstract protected void validateContent();

    abstract protected void updateClassFields();

    abstract protected String getIDCaption();
    
    abstract protected String getDescription();
    
    abstract protected String getHelpText();

    /**
     * getIDCaption is called here, while the superclass is still being constructed, so an
     * implementation must not read its own instance fields; both subclasses return constants.
     */
    protected Editor() {
        super(new BorderLayout());
        add(getEditorPanel(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);

        // Five columns: label, gap, a field that grows, gap, and a button column used only by the
        // JAR row. Rows 2, 4, 6, 10 and 12 hold content, row 8 stays empty, and the help-text row
        // 12 takes any extra height.
        final FormLayout l = new FormLayout("min, 2dlu, fill:min:grow, 2dlu, pref", "2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, fill:min:grow, 2dlu");
        getEditorPanel().setLayout(l);

        getEditorPanel().add(new JLabel(getIDCaption() + " ID:"), cc.xy(1, 2));
        getEditorPanel().add(getIDField(), cc.xyw(3, 2, 3));
        getEditorPanel().add(new JLabel("Java Archive (JAR):"), cc.xy(1, 4));
        getEditorPanel().add(getJarField(), cc.xy(3, 4));
        getEditorPanel().add(getOpenJarButton(), cc.xy(5, 4));
        getEditorPanel().add(new JLabel("Class:"), cc.xy(1, 6));
        getEditorPanel().add(getClassField(), cc.xyw(3, 6, 3));
        getEditorPanel().add(getDescriptionLabel(), cc.xy(1, 10));
        getEditorPanel().add(getDescriptionArea(), cc.xyw(3, 10, 3));
        getEditorPanel().add(getHelpTextLabel(), cc.xy(1, 12));
        helpTextScrollPane = new JScrollPane(getHelpTextPane() ,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED ,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        helpTextScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Until a class with help text is chosen, the pane is given the panel's background so that
        // it does not show as an empty white box.
        getHelpTextPane().setBackground(getBackground());
        getEditorPanel().add(helpTextScrollPane, cc.xyw(3, 12, 3));

        // Accept stays disabled until validateContent first finds a class name and an ID.
        setValid(false);
    }
    
    
    protected JLabel getDescriptionLabel() {
        if(descriptionLabel==null){
            descriptionLabel = new JLabel();
        }
        return descriptionLabel;
    }
    
    protected JLabel getHelpTextLabel() {
        if(helpTextLabel==null){
            helpTextLabel = new JLabel();
        }
        return helpTextLabel;
    }
    
    protected JLabel getDescriptionArea() {
        if(descriptionArea==null){
            descriptionArea = new JLabel();
            // Plain font so that the description looks different from the bold default of the
            // labels beside it.
            descriptionArea.setFont(descriptionArea.getFont().deriveFont(Font.PLAIN));
        }
        return descriptionArea;
    }
    
    protected JTextPane getHelpTextPane() {
        if(helpTextPane==null){
            helpTextPane = new JTextPane();
            // Help text is rendered as HTML, and setEditable(false) keeps the user from changing
            // it.
            helpTextPane.setContentType("text/html");
            helpTextPane.setEditable(false);
        }
        return helpTextPane;
    }
    

    protected JPanel getEditorPanel() {
        if (editorPanel == null) {
            editorPanel = new JPanel();
        }
        return editorPanel;
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(getAcceptButton());
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(getDiscardButton());
            buttonPanel.add(Box.createHorizontalGlue());
        }
        return buttonPanel;
    }

    private JButton getDiscardButton() {
        if (discardButton == null) {
            discardButton = new JButton("Discard");
            discardButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Resetting idEdited lets the next class selection fill in the ID again.
                    idEdited = false;
                    // The old value is null, so the event fires on every click; listeners receive
                    // false for Discard.
                    firePropertyChange(RESULT_PROPERTY, null, false);
                }
            });
        }
        return discardButton;
    }

    private JButton getAcceptButton() {
        if (acceptButton == null) {
            acceptButton = new JButton("Accept");
            acceptButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    idEdited = false;
                    // Listeners receive true for Accept, with the descriptor already holding the
                    // form's values.
                    firePropertyChange(RESULT_PROPERTY, null, true);
                }
            });
        }
        return acceptButton;
    }

    protected JTextField getIDField() {
        if (idField == null) {
            idField = new JTextField() {

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // A grey placeholder is painted only when the text is blank after trimming and
                    // the field lacks focus. Its baseline sits at fontHeight + (height −
                    // fontHeight)/2 − 3; for a 24-pixel field with a 16-pixel font that is 16 + 4
                    // − 3 = 17.
                    if ((getText() == null || getText().trim().length() < 1) && !idField.hasFocus()) {
                        Graphics2D gg = (Graphics2D) g.create();
                        gg.setColor(Color.GRAY);
                        gg.setFont(getFont());
                        gg.drawString("<Enter " + getIDCaption() + " ID>", 10, gg.getFontMetrics().getHeight() + (getHeight() - gg.getFontMetrics().getHeight()) / 2 - 3);
                        gg.dispose();
                    }
                }

            };
            idField.addFocusListener(new java.awt.event.FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    // Repainting when focus leaves an empty field brings the placeholder back.
                    idField.repaint();
                }
            });
            idField.getDocument().addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                    syncIdFromField();
                }

                public void insertUpdate(DocumentEvent e) {
                    syncIdFromField();
                }

                public void removeUpdate(DocumentEvent e) {
                    syncIdFromField();
                }

                private void syncIdFromField() {

                    // idEdited changes only while the field has focus. Code that sets the text
                    // from elsewhere, such as the class combo filling in the ID, therefore leaves
                    // the flag as it is, and clearing the field by hand resets it so auto-fill
                    // works again.
                    if (idField.hasFocus()) {
                        if (idField.getText() == null || idField.getText().trim().length() < 1) {
                            idEdited = false;
                        } else {
                            idEdited = true;
                        }
                    }
                    // Every keystroke copies the raw, untrimmed text into the descriptor and runs
                    // validation again.
                    getValue().setID(idField.getText());
                    validateContent();
                }

            });
        }
        return idField;
    }
    /**
     * Debounce timer for the JAR field: each edit restarts it, so the path is applied two seconds
     * after the last change rather than on every keystroke.
     */
    private Timer jarTimer = new Timer(2000, new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            // Swing timers repeat by default, so stopping here makes each pause trigger a single
            // JAR scan.
            jarTimer.stop();
            getValue().setJar(jarField.getText());
            updateClassFields();
            validateContent();
        }
    });

    protected JTextField getJarField() {
        if (jarField == null) {
            jarField = new JTextField();
            jarField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent e) {
                    // Enter applies the path at once and cancels the pending timer, so the JAR is
                    // not scanned a second time.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        jarTimer.stop();
                        getValue().setJar(jarField.getText());
                        updateClassFields();
                        validateContent();
                    }
                }
            });

            jarField.getDocument().addDocumentListener(new DocumentListener() {

                public void removeUpdate(DocumentEvent e) {
                    restartJarTimer();
                }

                public void insertUpdate(DocumentEvent e) {
                    restartJarTimer();
                }

                public void changedUpdate(DocumentEvent e) {
                    restartJarTimer();
                }

                private void restartJarTimer() {
                    // restart() pushes the deadline back by a full two seconds; start() is used
                    // when no countdown is running.
                    if (jarTimer.isRunning()) {
                        jarTimer.restart();
                    } else {
                        jarTimer.start();
                    }
                }
            });
        }
        return jarField;
    }

    private JButton getOpenJarButton() {
        if (openJarButton == null) {
            openJarButton = new JButton(new ImageIcon(openImage));
            openJarButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (getFileChooser().showOpenDialog(getEditorPanel()) == JFileChooser.APPROVE_OPTION) {
                        try {
                            // The chosen file is stored as a file: URL string. getClassListFromJar
                            // accepts this form as well as a plain path.
                            getJarField().setText(getFileChooser().getSelectedFile().toURI().toURL().toString());
                            getValue().setJar(jarField.getText());
                            updateClassFields();
                            validateContent();
                        } catch (MalformedURLException ex) {
                        }
                    }
                }
            });
        }
        return openJarButton;
    }

    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

                @Override
                public String getDescription() {
                    return "Java Archive Files (*.jar)";
                }

                @Override
                public boolean accept(File f) {
                    // Directories are accepted so the user can browse into them. The name test is
                    // case-sensitive, so a file named with ".JAR" is not shown.
                    if (f.isDirectory()) {
                        return true;
                    }
                    return f.getName().endsWith(".jar");
                }
            });
        }
        return fileChooser;
    }

    protected JComboBox getClassField() {
        if (classField == null) {
            classField = new JComboBox();
            classField.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // itemStateChanged also fires on deselection, for example when removeAllItems
                    // empties the combo. In that case only the text panels below are cleared.
                    if (classField.getSelectedItem() != null) {
                        getValue().setJar(getJarField().getText());
                        getValue().setClassName((String) classField.getSelectedItem());
                        if (!idEdited && classField.getSelectedItem() != null) {
                            String idVal = classField.getSelectedItem().toString();
                            // The ID becomes the simple class name: "com.example.RingChecker"
                            // gives "RingChecker". A name with no dot, or one ending in a dot, is
                            // used whole.
                            if (idVal.contains(".") && !idVal.endsWith(".")) {
                                idVal = idVal.substring(idVal.lastIndexOf(".") + 1);
                            }
                            getIDField().setText(idVal);
                        }
                    }
                    getDescriptionArea().setText(getDescription());
                    getHelpTextPane().setText(getHelpText());
                    
                    // The labels are blanked when there is no text, so an unannotated class shows
                    // no empty headings.
                    getDescriptionLabel().setText(getDescription().isEmpty()?"":DESCRIPTION_LABEL_TEXT);
                    getHelpTextLabel().setText(getHelpText().isEmpty()?"":HELP_TEXT_LABEL_TEXT);
                    
                    helpTextScrollPane.setBorder(getHelpText().isEmpty()?BorderFactory.createEmptyBorder():BorderFactory.createLineBorder(Color.black));
                    getHelpTextPane().setBackground(getHelpText().isEmpty()?getBackground():Color.WHITE);
                    
                    // Moves the caret to the start so the scroll pane shows the top of the new
                    // help text, not the scroll position left by the previous class.
                    getHelpTextPane().setCaretPosition(0);
                    validateContent();
                }
            });
        }
        return classField;
    }

    protected String getID() {
        return getIDField().getText();
    }

    /**
     * Only the descriptor's null fields are filled from what the form already shows, so values the
     * descriptor already holds win. The form's widgets are not updated from the descriptor.
     */
    protected void setValue(CheckerFixerFactory.ClassDescriptor value) {
        this.value = value;
        if(value.getID()==null && !getIDField().getText().isEmpty()) value.setID(getIDField().getText());
        if(value.getJar()==null && !getJarField().getText().isEmpty()) value.setJar(getJarField().getText());
        if(value.getClassName()==null && getClassField().getSelectedItem() != null) value.setClassName((String) getClassField().getSelectedItem());
    }

    protected CheckerFixerFactory.ClassDescriptor getValue() {
        return value;
    }

    protected void setValid(boolean valid) {
        getAcceptButton().setEnabled(valid);
    }

    /**
     * Loads every class contained in the JAR given by URL or file path.
     * 
     * @return the loaded classes; on a read or load error, the classes loaded so far; classes that
     * cannot be linked or initialised are left out
     */
    protected List getClassListFromJar(String jarUrl) {
        List list = null;
        java.util.jar.JarInputStream jis = null;
        try {
            // The list is created before anything can throw, so callers get a list even when the
            // JAR cannot be read.
            list = new ArrayList();
            URL url = null;
            try {
                url = new URL(jarUrl);
            } catch (MalformedURLException ex) {
                // Text that is not a URL, such as "/opt/lib/rings.jar" with no protocol, is
                // treated as a file path and converted to a file: URL.
                url = new File(jarUrl).toURI().toURL();
            }
            loader = getClass().getClassLoader();
            // Each scan creates a new loader whose parent is this class's loader, so checker and
            // fixer interfaces resolve to the same types the isAssignableFrom tests in the
            // subclasses use.
            loader = new URLClassLoader(new URL[]{url}, loader);

            if ("file".equalsIgnoreCase(url.getProtocol())) {
                // For file: URLs the JAR is opened through the file system via its URI; any other
                // protocol is read from the URL's stream.
                jis = new JarInputStream(new FileInputStream(new File(url.toURI())));
            } else {
                jis = new JarInputStream(url.openStream());
            }

            JarEntry jarEntry = null;

            while ((jarEntry = jis.getNextJarEntry()) != null) {
                if (jarEntry.getName().endsWith(".class")) {
                    // Entry names become binary class names: "a/b/Ring$Part.class" turns into
                    // "a.b.Ring$Part.class", and removing the six characters of ".class" gives
                    // "a.b.Ring$Part".
                    String className = jarEntry.getName().replaceAll("/", "\\.");
                    try {
                        // The flag true runs each class's static initializer during the scan, and
                        // nested classes are loaded as well as top-level ones.
                        list.add(Class.forName(className.substring(0, className.length() - 6), true, loader));
                    } catch (LinkageError ex) {
                        // a class whose dependencies are missing or whose initialisation fails is not listed
                    }
                }
            }
        } catch (IOException ex) {
        } catch (ClassNotFoundException ex) {
        } catch (URISyntaxException ex) {
        }finally{
            if(jis!=null){
                try {
                    jis.close();
                } catch (IOException ex) {
                }
            }
        }
        return list;
    }

    static class Checker extends Editor {

        public Checker() {
            super();
            setValid(false);
        }

        /**
         * Called after each change of JAR. removeAllItems clears the description through the item
         * listener. Adding the first matching name to the empty combo selects it, and the listener
         * then stores the class name and may fill in the ID.
         */
        protected void updateClassFields() {
            getClassField().removeAllItems();
            if (getValue() != null && getValue().getJar() != null) {
                List classList = getClassListFromJar(getValue().getJar());
                if (classList != null) {
                    for (Object cls : classList) {
                        // Only classes assignable to StructureChecker are offered; the loaded
                        // Class objects are dropped after this loop and only their names remain.
                        if (StructureChecker.class.isAssignableFrom((Class) cls)) {
                            getClassField().addItem(((Class) cls).getName());
                        }
                    }
                }
            }
        }

        protected void validateContent() {
            // Accept needs a non-empty class name in the descriptor and a non-empty ID field; the
            // ID is not trimmed, so an ID of spaces passes this test.
            setValid(getValue() != null && getValue().getClassName() != null && !getValue().getClassName().isEmpty() && !getIDField().getText().isEmpty());
        }

        protected String getIDCaption() {
            return "Checker";
        }
        
        /**
         * Reads the description from the selected class's CheckerInfo annotation and returns an
         * empty string when nothing is selected, the annotation is missing or its description is
         * null.
         */
        protected String getDescription(){
            if(getClassField().getSelectedItem() != null){
                String className = (String)getClassField().getSelectedItem();
                CheckerInfo info = loadCheckerInfo(className);
                if(info!=null && info.description()!=null){
                    return info.description();
                }else{
                    return "";
                }
            }else{
                return "";
            }
        }
        /**
         * Returns the annotation's help text under the same conditions getDescription checks,
         * otherwise an empty string.
         */
        protected String getHelpText(){
            if(getClassField().getSelectedItem() != null){
                String className = (String)getClassField().getSelectedItem();
                CheckerInfo info = loadCheckerInfo(className);
                if(info!=null && info.description()!=null){
                    return info.helpText();
                }else{
                    return "";
                }
            }else{
                return "";
            }
        }

        /**
         * loader is the one created by the scan that filled the combo, so loading a name from the
         * combo returns the class already loaded there. An unknown name gives null, which the
         * callers turn into empty text.
         */
        private CheckerInfo loadCheckerInfo(String className){
            try {
                Class checkerClass = loader.loadClass(className);
                CheckerInfo checkerInfo = (CheckerInfo)checkerClass.getAnnotation(CheckerInfo.class);
                return checkerInfo;
            } catch (ClassNotFoundException ex) {
                return null;
            }
        }
    }

    static class Fixer extends Editor {

        public Fixer() {
            super();
            setValid(false);
        }

        /**
         * Same flow as the checker form, except that classes are kept only when they are
         * assignable to StructureFixer.
         */
        protected void updateClassFields() {
            getClassField().removeAllItems();
            if (getValue() != null && getValue().getJar() != null) {
                List classList = getClassListFromJar(getValue().getJar());
                if (classList != null) {
                    for (Object cls : classList) {
                        if (StructureFixer.class.isAssignableFrom((Class) cls)) {
                            getClassField().addItem(((Class) cls).getName());
                        }
                    }
                }
            }
        }

        protected void validateContent() {
            // Uses the same validity rule as the checker form: a non-empty class name plus a
            // non-empty ID field.
            setValid(getValue() != null && getValue().getClassName() != null && !getValue().getClassName().isEmpty() && !getIDField().getText().isEmpty());
        }

        protected String getIDCaption() {
            return "Fixer";
        }
        
        /**
         * Description comes from the FixerInfo annotation, with an empty string when nothing is
         * selected or no description is present.
         */
        protected String getDescription(){
            if(getClassField().getSelectedItem() != null){
                String className = (String)getClassField().getSelectedItem();
                FixerInfo info = loadFixerInfo(className);
                if(info!=null && info.description()!=null){
                    return info.description();
                }else{
                    return "";
                }
            }else{
                return "";
            }
        }
        
        /**
         * Looks the class up in the loader from the last JAR scan; a ClassNotFoundException gives
         * null rather than an error.
         */
        private FixerInfo loadFixerInfo(String className){
            try {
                Class fixerClass = loader.loadClass(className);
                FixerInfo fixerInfo = (FixerInfo)fixerClass.getAnnotation(FixerInfo.class);
                return fixerInfo;
            } catch (ClassNotFoundException ex) {
                return null;
            }
        }
        /**
         * Fixers have no help text here, so the help label stays blank and the pane keeps the
         * panel's background with no border.
         */
        protected String getHelpText(){
            return "";
        }
    }
}
