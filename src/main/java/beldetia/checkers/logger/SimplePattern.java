package beldetia.checkers.logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class that represents a simple log-pattern that can be
 * used by instances of this class.
 */
public class SimplePattern {

    /**
     * Always has one more element than escapeCharacters. Part 0 is the text before the first
     * escape, and part i is the text after escape i-1. getValue relies on this.
     */
    private final List parts;
    private final List escapeCharacters;
    private final String representation;

    /**
     * Constructor. Parses the input string.
     * @param representation the input string
     */
    public SimplePattern(String representation) {
        this.representation = representation;
        this.parts = new ArrayList();
        this.escapeCharacters = new ArrayList();
        // Splitting "%i. %R" gives "", "i. ", "R", so parts become "", ". ", "" and escapes become
        // 'i', 'R'. Split drops trailing empty strings, so a trailing lone % vanishes. Two
        // adjacent % make an empty chunk whose charAt(0) throws StringIndexOutOfBoundsException.
        String[] s = representation.split("%");
        if (parts != null) {
            // Needed because split returns an empty array for a representation made only of '%'
            // characters, where s[0] would throw.
            if (representation.startsWith("%")) {
                this.parts.add("");
            } else {
                this.parts.add(s[0]);
            }
            for (int i = 1; i < s.length; ++i) {
                this.parts.add(s[i].substring(1));
                this.escapeCharacters.add(Character.valueOf(s[i].charAt(0)));
            }
        }
    }

    /**
     * Returns the parts of the parsed simple pattern.
     * @return the parts of the pattern
     */
    public List getParts() {
        return parts;
    }

    /**
     * Returns the escape characters in the pattern.
     * @return list of the escape characters
     */
    public List getEscapeCharacters() {
        return escapeCharacters;
    }

    /**
     * Returns the representation of this pattern.
     * @return the input string
     */
    public String getRepresentation() {
        return representation;
    }

    /**
     * Returns the value which the given pattern represents
     * @param p the pattern
     * @param processedValue the values
     * @return the value represented by the pattern and the values
     */
    public static String getValue(SimplePattern p, Map processedValue) {
        StringBuffer buff = new StringBuffer();
        buff.append((String)p.getParts().get(0));
        for (int i = 1; i < p.getParts().size(); ++i) {
            // Values are looked up by Character and must be Strings. A missing value writes the
            // escape back unchanged, e.g. "%x".
            char c = ((Character)p.getEscapeCharacters().get(i - 1)).charValue();
            String value = (String)processedValue.get(Character.valueOf(c));
            buff.append(value == null ? "%" + c : value);
            // Text following %C, %F or %R is dropped: "%i. %C" with i=3 and C=X gives "3. X".
            if (!CheckerLogPattern.getListEscapeSequences().contains(p.getEscapeCharacters().get(i - 1))) {
                buff.append((String)p.getParts().get(i));
            }
        }
        return buff.toString();
    }
}
