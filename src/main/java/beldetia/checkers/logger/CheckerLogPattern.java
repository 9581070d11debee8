/*
 * Holds a log-line pattern for structure checker reports together with the layout around it:
 * entry, fixer and line separators, an optional title and header, a summary pattern and a molecule
 * format name. SimplePattern parses the representation into literal parts and escape letters. The
 * constructor then records whether any of %c, %f or %r occurs, and allowsMultipleRows reports that
 * flag. isValid checks how checker and fixer escapes may be combined, and parse maps a built-in
 * name to one of the shared static instances or else compiles the input as a new pattern. The
 * static list of C, F and R is read by SimplePattern.getValue, which drops the literal text that
 * follows those escapes.
 */
package beldetia.checkers.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that contains log-patterns.
 */
public class CheckerLogPattern extends SimplePattern {

    /**
     * Only stored and returned by setFormat and getFormat; nothing else in this class reads it.
     */
    private String moleculeFormat = "smiles";
    /**
     * Escape letters after which SimplePattern.getValue omits the pattern's following literal
     * part; the static block below fills it once, and every pattern shares it.
     */
    private static List listEscapeSequences = new ArrayList();
    static {
        listEscapeSequences.add(Character.valueOf('C'));
        listEscapeSequences.add(Character.valueOf('F'));
        listEscapeSequences.add(Character.valueOf('R'));
    }
    /**
     * Defaults used by the one- to three-argument constructors; the six-argument constructor
     * overwrites entrySeparator and lineSeparator but keeps fixerSeparator.
     */
    private String entrySeparator = ",";
    private String fixerSeparator = "->";
    private String lineSeparator = "\n";
    /**
     * Fixed at construction from the representation, so no later setter changes it.
     */
    private final boolean allowsMultiline;
    /**
     * title and header stay null unless the six-argument constructor or a setter assigns them;
     * summary can be set to null the same way, as CSV and CSV_SMILES do.
     */
    private String title;
    private String header;
    private SimplePattern summary;

    // the summary of the patterns built without one; assigned before them
    public static final SimplePattern SUMMARY_FULL = new SimplePattern("Analyzed structures: %s, in %i files.\nErrors found: %c, in %a structures, in %d files.\nFixed errors: %f, in %b structures (%h automatically, %j manually) , in %g files. \nError count after fixes: %n, in %x structures, in %y files.\n");
    public static final SimplePattern DEFAULT_SUMMARY = new SimplePattern("Summary:\n\nStructures checked: %s\nStructures with problems: %a\nStructures fixed automatically: %b");
    /**
     * Tab-separated columns matching the header string; its summary is DEFAULT_SUMMARY, which must
     * be assigned on the line above for this reference to be non-null.
     */
    public static final CheckerLogPattern DEFAULT_OLD = new CheckerLogPattern("%i\t%c\t%f\t%x",
            ",", "\n", "Structure Checker Report", "Structure\tProblem\tApplied fix\tFixed", DEFAULT_SUMMARY);
    /**
     * With i mapped to 3 and R to X, SimplePattern.getValue gives "3. X": the parts are "", ". "
     * and "", and the empty part after R is skipped because R is in listEscapeSequences.
     * allowsMultipleRows is false here and for ERRORS and FIXES, since the checks for %c, %f and
     * %r are case-sensitive.
     */
    public static final CheckerLogPattern DEFAULT = new CheckerLogPattern("%i. %R");
    public static final CheckerLogPattern ERRORS = new CheckerLogPattern("%i. %C");
    public static final CheckerLogPattern FIXES = new CheckerLogPattern("%i. %F");
    /**
     * Lowercase variants of the three above; %r, %c and %f make allowsMultipleRows true.
     */
    public static final CheckerLogPattern DEFAULT_MULTILINED = new CheckerLogPattern("%i. %r");
    public static final CheckerLogPattern ERRORS_MULTILINED = new CheckerLogPattern("%i. %c");
    public static final CheckerLogPattern FIXES_MULTILINED = new CheckerLogPattern("%i. %f");
    /**
     * Semicolon-separated summary for CSV_FULL; any letter missing from the value map passed to
     * SimplePattern.getValue is written back as the literal escape, such as %s.
     */
    public static final SimplePattern CSV_SUMMARY_FULL = new SimplePattern("\n\"Summary\"\n;\"Error\";\"Structure\";\"File\"\n\"Analized\";;%s;%i\n\"Found\";%c;%a;%d\n\"Fixed\";%f;%b(%h automatically, %j manually);%e\n\"Not fixed\";%n;%x;%y");
    /**
     * Neither CSV nor CSV_SMILES has a summary, so getSummary returns null for them and callers
     * must handle that case.
     */
    public static final CheckerLogPattern CSV = new CheckerLogPattern("%i;\"%c\";\"%f\"", ",", "\n", "Structure checker report", "\"Index\";\"Checker\";\"Fixer\"", null);
    public static final CheckerLogPattern CSV_SMILES= new CheckerLogPattern("%i;\"%c\";\"%f\";\"%s\";\"%o\"", ",", "\n", "Structure Checker Report", "\"Index\";\"Checker\";\"Fixer\";\"Input\";\"Output\"", null);
    public static final CheckerLogPattern CSV_FULL = new CheckerLogPattern("\"%p\";%l;\"%c\";\"%f\";\"%s\";\"%o\"", ",", "\n", "Structure Checker Report", "\"File\";\"Index\";\"Checker\";\"Fixer\";\"Input\";\"Output\"", CSV_SUMMARY_FULL);
    /**
     * Closes the entry table, adds a summary table and ends the body and html elements, matching
     * the page and table that HTML_FULL's header opens.
     */
    public static final SimplePattern HTML_SUMMARY_FULL = new SimplePattern("</table><h3>Summary</h3><table border=\"0\" cellspacing=\"0\" cellpadding=\"5\"><tr>"
            + "<th></th><th>Error</th><th>Structure</th><th>File</th><tr>"
            + "<th>Analized</th><td></td><td>%s</td><td>%i</td></tr><tr>"
            + "<th>Found</th><td>%c</td><td>%a</td><td>%d</td></tr><tr>"
            + "<th>Fixed</th><td>%f</td><td>%b(%h automatically, %j manually)</td><td>%e</td></tr><tr>"
            + "<th>Not fixed</th><td>%n</td><td>%x</td><td>%y</td></table></body></html>");
    /**
     * Each entry is a table row, so the entry separator, line separator and title are empty
     * strings rather than the defaults. The header carries the whole document start with its style
     * sheet and the column row.
     */
    public static final CheckerLogPattern HTML_FULL = new CheckerLogPattern("<tr><td>%p</td><td>%l</td><td>%c</td><td>%f</td><td>%s</td><td>%o</td></tr>",
            "", "", "", "<html><head><title>Structure Checker report page</title>"
            + "<style type=\"text/css\">"
            + " body {font-family: Verdana, Arial, Helvetica, sans-serif;font-size: small;color: #333333;line-height: 150%;background-color: #ffffff;}"
            + " h3 {color: #077179;font-size: medium;font-weight: bold;}"
            + " table {font-size: small;border-width: 0px 0px 1px 1px;border-style: solid;border-color: #077179;}"
            + " td, th {border-width: 1px 1px 0px 0px;border-style: solid;border-color: #077179;}"
            + " td:hover {background-color: #E4F1F1;}"
            + " th {font-weight: bold;background-color: #e4f1f1;}"
            + "</style>"
            + "</head><body bgColor=\"#FFFFFF\">"
            + "<h3>Structure Checker report</h3>"
            	+ "<table border=\"0\" cellspacing=\"0\" cellpadding=\"5\">"
           	     + "<tr><th>File</th><th>Index</th><th>Checker</th><th>Fixer</th><th>Input</th><th>Output</th></tr>", HTML_SUMMARY_FULL);
    public static final SimplePattern CHECK_MODE_SUMMARY = new SimplePattern("Analyzed structures: %s, in %i files.\nErrors found: %c, in %a structures, in %d files.\n");
    /**
     * Both have an empty representation and only a summary, with null title and header; isValid
     * returns false for them because no checker or fixer escape occurs.
     */
    public static final CheckerLogPattern CHECK_MODE_PATTERN = new CheckerLogPattern("", "", "", null, null, CHECK_MODE_SUMMARY);
    public static final CheckerLogPattern FIX_MODE_PATTERN = new CheckerLogPattern("", "", "", null, null, SUMMARY_FULL);

    /**
     * Constructor. Represents a simple log pattern.
     * @param representation the simple pattern representation
     */
    public CheckerLogPattern(String representation) {
        // SimplePattern splits the representation on % before the flag below is computed.
        super(representation);
        // contains is case-sensitive, so only lowercase %c, %f and %r count: "%i. %c" sets
        // allowsMultiline, "%i. %C" does not.
        boolean hasChecker = getRepresentation().contains("%c");
        boolean hasFixer = getRepresentation().contains("%f");
        boolean hasRepeated = getRepresentation().contains("%r");
        allowsMultiline = hasChecker || hasFixer || hasRepeated;
        // SUMMARY_FULL is already assigned whenever this runs, because it is declared before every
        // static instance; the other constructors may replace it.
        summary = SUMMARY_FULL;
    }

    public CheckerLogPattern(String representation, String summaryRepresentation) {
        this(representation);
        // Parses the summary text into a new SimplePattern, replacing the SUMMARY_FULL set by the
        // chained constructor.
        this.summary = new SimplePattern(summaryRepresentation);
    }

    /**
     * Constructor. Represents a simple log pattern with the given summary.
     * @param representation the simple pattern representation
     * @param summary summary pattern
     */
    public CheckerLogPattern(String representation, SimplePattern summary) {
        this(representation);
        this.summary = summary;
    }

    /**
     * Constructor. Represents a log pattern.
     * @param representation the log pattern
     * @param entrySeparator the entry separator
     * @param lineSeparator the line separator
     * @param title (aggregated) title
     * @param header header entry
     * @param summary summary pattern
     */
    public CheckerLogPattern(String representation, String entrySeparator, String lineSeparator, String title, String header, SimplePattern summary) {
        // Chaining first sets allowsMultiline and the SUMMARY_FULL summary; the assignments below
        // then override separators, title, header and summary, and a null summary is stored as
        // given.
        this(representation);
        this.entrySeparator = entrySeparator;
        this.lineSeparator = lineSeparator;
        this.title = title;
        this.header = header;
        this.summary = summary;
    }

    public void setFormat(String moleculeFormat) {
        this.moleculeFormat = moleculeFormat;
    }

    public String getFormat() {
        return moleculeFormat;
    }

    public String getEntrySeparator() {
        return entrySeparator;
    }

    public void setEntrySeparator(String entrySeparator) {
        this.entrySeparator = entrySeparator;
    }

    public String getFixerSeparator() {
        return fixerSeparator;
    }

    public void setFixerSeparator(String fixerSeparator) {
        this.fixerSeparator = fixerSeparator;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    /**
     * Returns true, if this pattern is a valid log-pattern.
     * @return true if valid
     */
    public boolean isValid() {
        // Each check below can only clear the flag, and all of them run, so the result is true
        // only when every rule holds.
        boolean valid = true;

        // An empty or absent parts list makes the pattern invalid, whatever escapes it holds.
        if ((getParts() == null) || (getParts().isEmpty())) {
            valid = false;
        }

        // The six flags fall into a lowercase group (%c, %f, %r) and an uppercase group (%C, %F,
        // %R).
        final boolean allowsAnyChecker = getRepresentation().contains("%c");
        final boolean allowsAnyFixer = getRepresentation().contains("%f");
        //Need repeat if there are more than one problem:
        final boolean mayNeedRepeat = getRepresentation().contains("%r");
        final boolean allowsFixerCode = getRepresentation().contains("%F");
        final boolean allowsCheckerCode = getRepresentation().contains("%C");
        final boolean allowsAnyCheckersCodes = getRepresentation().contains("%R");

        // At least one escape from either group must appear, and the groups must not be mixed:
        // "%i;%c;%f" passes, "%i %c %R" fails, and the empty representation of CHECK_MODE_PATTERN
        // fails.
        if (!allowsAnyChecker && !allowsAnyFixer && !mayNeedRepeat && !allowsCheckerCode && !allowsFixerCode && !allowsAnyCheckersCodes) {
            //None of them occur:
            valid = false;
        } else if ((allowsCheckerCode || allowsFixerCode || allowsAnyCheckersCodes)
                && (allowsAnyChecker || allowsAnyFixer || mayNeedRepeat)) {
            //If one of the codes occurs, others cannot.
            valid = false;
        }

        // The three pairwise tests allow at most one kind of uppercase escape, while any mix of
        // lowercase ones is accepted: "%C %F" fails, "%i. %F" passes.
        if ((allowsCheckerCode && allowsAnyCheckersCodes)
                || (allowsFixerCode && allowsAnyCheckersCodes)
                || (allowsCheckerCode && allowsFixerCode)) {
            //Only one of them can occur:
            valid = false;
        }

        return valid;
    }

    /**
     * Returns true, if this pattern allows using several
     * checker / fixer results into one line.
     * @return true, if this pattern allows using several
     * checker / fixer results into one line
     */
    public boolean allowsMultipleRows() {
        // Reflects the representation given at construction, as tested in the first constructor.
        return allowsMultiline;
    }

    /**
     * Returns the shared static list itself, so anything added or removed through it changes what
     * SimplePattern.getValue drops for every pattern.
     */
    public static List getListEscapeSequences() {
        return listEscapeSequences;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public SimplePattern getSummary() {
        return summary;
    }

    public void setSummary(SimplePattern summary) {
        this.summary = summary;
    }

    /**
     * Parses the input string, and creates a log pattern from it,
     * which can be used for logging.
     * @param input the input string, which should be the name of the built-in
     * patterns, or a simple log pattern.
     * @return the corresponding log pattern instance
     */
    public static CheckerLogPattern parse(String input) {
        CheckerLogPattern result = null;
        // toLowerCase uses the default locale, and a null input throws NullPointerException here
        // before any comparison.
        String lowercasePatternName = input.toLowerCase();

        if ("csv".equals(lowercasePatternName)) {
            // Built-in names return the shared static instances, not copies, so setters such as
            // setTitle or setFormat called on the result change that pattern for every later
            // caller of parse and every user of the constant.
            result = CSV;
        } else if ("csv_full".equalsIgnoreCase(lowercasePatternName)) {
            result = CSV_FULL;
        } else if ("default".equalsIgnoreCase(lowercasePatternName)) {
            result = DEFAULT;
        } else if ("errors".equalsIgnoreCase(lowercasePatternName)) {
            result = ERRORS;
        } else if ("fixes".equalsIgnoreCase(lowercasePatternName)) {
            result = FIXES;
        } else if ("default_multi".equalsIgnoreCase(lowercasePatternName)) {
            result = DEFAULT_MULTILINED;
        } else if ("errors_multi".equalsIgnoreCase(lowercasePatternName)) {
            result = ERRORS_MULTILINED;
        } else if ("fixes_multi".equalsIgnoreCase(lowercasePatternName)) {
            result = FIXES_MULTILINED;
        } else if ("old".equalsIgnoreCase(lowercasePatternName)) {
            result = DEFAULT_OLD;
        } else if ("html".equalsIgnoreCase(lowercasePatternName)) {
            result = HTML_FULL;
        } else if ("checkmode".equalsIgnoreCase(lowercasePatternName)) {
            result = CHECK_MODE_PATTERN;
        } else if ("fixmode".equalsIgnoreCase(lowercasePatternName)) {
            result = FIX_MODE_PATTERN;
        } else {
            // Any other input, for example "%i: %c", becomes a new pattern with default
            // separators, no title or header and SUMMARY_FULL; it is not passed through isValid
            // here.
            result = new CheckerLogPattern(input);
        }

        return result;
    }
}
