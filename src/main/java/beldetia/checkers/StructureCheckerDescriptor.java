package beldetia.checkers;

import javax.swing.Icon;

/**
 * What a checker shows of itself: its name, description, help, editor, action-string tokens and severity,
 * and its configured custom name and fixer.
 */
public class StructureCheckerDescriptor implements Cloneable {

    @Persistent(alias = "name")
    private String customName;
    @Persistent
    private FixMode fixMode = FixMode.DO_NOT_FIX;
    @Persistent
    private String fixerClassName;

    private String name;
    private String description;
    private String helpText;
    private String editorClassName;
    private String[] actionStringTokens;
    private CheckerSeverity severity;

    /**
     * @param name the name of the checker
     * @param description its description
     * @param helpText its help text, may be null
     * @param editorClassName the class name of its editor, null if it has none
     * @param actionStringTokens its lower-case action-string tokens, the first one written out
     * @param severity the severity of the problems it finds
     */
    public StructureCheckerDescriptor(String name, String description, String helpText, String editorClassName,
            String[] actionStringTokens, CheckerSeverity severity) {
        this.name = name;
        this.description = description;
        this.helpText = helpText;
        this.editorClassName = editorClassName;
        this.actionStringTokens = actionStringTokens;
        this.severity = severity;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name the user gave, null if there is none
     */
    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getDescription() {
        return description;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getEditorClassName() {
        return editorClassName;
    }

    /**
     * @return the icon of the checker: the checkers have none of their own
     */
    public Icon getIcon() {
        return null;
    }

    public String[] getActionStringTokens() {
        return actionStringTokens;
    }

    public CheckerSeverity getSeverity() {
        return severity;
    }

    public FixMode getFixMode() {
        return fixMode;
    }

    public void setFixMode(FixMode fixMode) {
        this.fixMode = fixMode;
    }

    /**
     * @return the canonical class name of the fixer used in {@link FixMode#FIX} mode
     */
    public String getFixerClassName() {
        return fixerClassName;
    }

    public void setFixerClassName(String fixerClassName) {
        this.fixerClassName = fixerClassName;
    }

    @Override
    protected StructureCheckerDescriptor clone() {
        try {
            return (StructureCheckerDescriptor) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
