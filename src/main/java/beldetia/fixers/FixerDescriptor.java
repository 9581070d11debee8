/*
 * Holds a fixer's name, description and action-string tokens, all set once in the constructor.
 */
package beldetia.fixers;

/**
 * What a fixer shows of itself: its name, description and action-string tokens.
 */
public class FixerDescriptor {

    private final String name;
    private final String description;
    /**
     * The array is kept as passed and returned as is, so a caller's changes to it show here.
     */
    private final String[] actionStringTokens;

    public FixerDescriptor(String name, String description, String[] actionStringTokens) {
        this.name = name;
        this.description = description;
        this.actionStringTokens = actionStringTokens;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getActionStringTokens() {
        return actionStringTokens;
    }
}
