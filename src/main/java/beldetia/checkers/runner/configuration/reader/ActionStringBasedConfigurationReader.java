package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configuration reader implementation that parses an ATS(action string) formatted
 * configuration string.
 */
public class ActionStringBasedConfigurationReader implements ConfigurationReader {
    /**
     * Map of checker action string tokens and the simple class names of their checkers.
     */
    private static Map actionStringCheckerNameMap = new HashMap();
    /**
     * Map of fixer action string tokens and the canonical class names of their fixers.
     */
    private static Map actionStringFixerNameMap = new HashMap();
    /**
     * Action string based config string to be parsed by the reader.
     */
    private final String configString;
    /**
     * Holds the default fixers of checker error types.
     */
    private final Map errorTypeDefaultFixerMap = new HashMap();

    /**
     * Separator for a fixer if any, in fixer-checker pairs.
     */
    private static final String FIXER_SEPARATOR = "->";

    /**
     * Separator delimiting fixer-checker pairs.
     */
    private static final String ENTRY_SEPARATOR = "\\.\\.";
    private StructureCheckerFactory checkerFactory;

    /**
     * A checker action string consists of parameters separated by this character.
     */
    private static final String PARAM_SEPARATOR = ":";

    /**
     * Constructs a reader with the provided ATS configuration.
     */
    public ActionStringBasedConfigurationReader(String configString) {
        this(configString, StructureCheckerFactory.getInstance(), new StructureFixerFactory());
    }

    /**
     * Constructs a reader with the provided factories referred to in the class name fields
     * and the ATS configuration.
     */
    public ActionStringBasedConfigurationReader(String configString, StructureCheckerFactory checkerFactory, StructureFixerFactory fixerFactory) {
        this.checkerFactory = checkerFactory;
        this.configString = configString;

        // The token maps are static, so every reader constructed adds to the same maps. A token
        // that appears again later overwrites the earlier class name.
        Collection checkers = checkerFactory.getAvailableCheckers();
        for (Iterator ci = checkers.iterator(); ci.hasNext();) {
            StructureChecker checker = (StructureChecker) ci.next();
            StructureCheckerDescriptor descriptor = checker.getDescriptor();
            for (String action : descriptor.getActionStringTokens()) {
                if (action != null && action.length() > 0) {
                    // Checkers are stored by simple class name. createChecker passes this name to
                    // factory.getChecker.
                    actionStringCheckerNameMap.put(action, toSimpleName(checker.getClass()));
                }
            }
        }

        Collection fixers = fixerFactory.getFixers();
        for (Iterator fi = fixers.iterator(); fi.hasNext();) {
            StructureFixer fixer = (StructureFixer) fi.next();
            for (String action : fixer.getDescriptor().getActionStringTokens()) {
                if (action != null && action.length() > 0) {
                    // Fixers are stored by canonical class name. That value is written as-is into
                    // the descriptor's fixer class name.
                    actionStringFixerNameMap.put(action, fixer.getClass().getCanonicalName());
                }
            }
        }

        // Default fixers are looked up by simple name, so the map value is whatever getFixer
        // returns for that name.
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ABBREVIATED_GROUP, fixerFactory.getFixer("ContractGroupFixer"));
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ALIAS, fixerFactory.getFixer("ConvertAliasToGroupFixer"));
    }

    private String toSimpleName(Class checkerClass) {
        String clsName = checkerClass.getName();
        // lastIndexOf gives -1 when there is no dot, so dotPos is 0 and the name stays whole. For
        // example, "a.b.FooChecker" becomes "FooChecker".
        int dotPos = clsName.lastIndexOf('.') + 1;
        if (dotPos > 0) {
            clsName = clsName.substring(dotPos);
        }

        return clsName;
    }

    /**
     * Reads the configuration parses through the ATS configured checker and their parameters, and returns them in a list.
     * Possible fixers may be assigned to checkers.
     *
     * @return
     *      the list of StructureCheckers created based on the configuration string
     */
    @Override
    public List getCheckerList() {
        List checkerList = new ArrayList();
        // A null or empty configuration yields an empty list. Otherwise every call parses again
        // and returns new checker objects.
        if (configString == null || configString.length() == 0)
            return checkerList;

        if (checkerFactory == null)
            checkerFactory = StructureCheckerFactory.getInstance();

        // ENTRY_SEPARATOR is a regex for a literal "..". For example, "abc:x=1->f..def" splits
        // into "abc:x=1->f" and "def". Empty entries produce no checker, because a blank token is
        // never a key in the checker map.
        String[] checkerStrings = configString.split(ENTRY_SEPARATOR);
        for (int sti = 0; sti < checkerStrings.length; sti++) {
            String full = checkerStrings[sti];
            String fixerName = null;

            // Only the first "->" splits the entry. Everything after it, including any further
            // "->", becomes the fixer token.
            int fixerSeparatorPos = full.indexOf(FIXER_SEPARATOR);
            String checker = null;
            if (fixerSeparatorPos == -1) {
                checker = full;
            } else {
                checker = full.substring(0, fixerSeparatorPos);
                fixerName = full.substring(fixerSeparatorPos + FIXER_SEPARATOR.length());
            }
            int separatorPos = checker.indexOf(PARAM_SEPARATOR);
            StructureChecker struCheck = null;
            String checkerName;
            // Any entry starting with "substructure" that has a ':' after position 0 goes here. If
            // the name is not exactly "substructure", null comes back and nothing is added for the
            // entry.
            if (separatorPos > 0 && checker.startsWith("substructure")) {
                struCheck = parseSubstructureChecker(checkerFactory, checker, fixerName);
                if (struCheck != null) {
                    checkerList.add(struCheck);
                }
            } else {
                checkerName = checker; // if there's no params
                Map params = new HashMap();
                // A ':' at position 0 leaves an empty checker name, which then resolves to an
                // InvalidChecker.
                if (separatorPos >= 0) {
                    checkerName = checker.substring(0, separatorPos);
                    String paramString = checker.substring(separatorPos + 1);
                    // split drops trailing empty strings, so "abc:x=1:" gives one parameter.
                    // "abc:" gives a single empty parameter, which has no '=' and is rejected.
                    String[] paramStringArray = paramString.split(PARAM_SEPARATOR);
                    for (int spi = 0; paramStringArray != null && spi < paramStringArray.length; spi++) {
                        final String param = paramStringArray[spi];
                        // Only the first '=' separates name from value, so "a=b=c" stores a as
                        // "b=c". A repeated name keeps its last value.
                        int equalsPos = param.indexOf("=");
                        if (equalsPos < 0) {
                            struCheck = new InvalidChecker("Invalid checker parameter found: " + param);
                            // The first malformed parameter stops parsing. The InvalidChecker
                            // still goes through the fixer step and is added to the list.
                            break;
                        }
                        String pname = param.substring(0, equalsPos);
                        String pvalue = param.substring(equalsPos + 1);
                        params.put(pname, pvalue);
                    }
                }

                if (struCheck == null) {
                    struCheck = createChecker(checkerFactory, checkerName, params);
                }
                if (struCheck != null) {
                    try {
                        // An unknown fixer token replaces the checker with an InvalidChecker. Each
                        // entry therefore adds at most one element to the list.
                        applyFixer(struCheck, fixerName);
                    } catch (IllegalArgumentException e) {
                        struCheck = new InvalidChecker(e.getMessage());
                    }
                    checkerList.add(struCheck);
                }
            }

        }
        return checkerList;
    }

    /**
     * Parses a configured ats checker string containing a substructure checker
     *
     * @param factory
     *      the factory used to create the checker
     * @param checker
     *      Action string representing possible a match with the substructure name
     * @param fixerName
     *      the fixer given after the fixer separator, or {@code null}; a reaction is fixed by a transform without one
     * @return
     *      Substructure Checker found in the checker string
     */
    private StructureChecker parseSubstructureChecker(StructureCheckerFactory factory, String checker, String fixerName) {

        StructureChecker struCheck = null;
        int separatorPos = checker.indexOf(PARAM_SEPARATOR);
        String checkerName = checker.substring(0, separatorPos);
        // This key is used when no parameter name is given. The whole text after the first ':' is
        // then taken as the SMARTS.
        String paramName = "reactionsmarts"; // when no structure name given
        Map params = new HashMap();
        String paramValue;
        boolean doTransform = false;

        if ("substructure".equals(checkerName)) {
            paramValue = checker.substring(separatorPos + 1);
            boolean isValidSMARTS = false;

            if (paramValue.length() > 0) {
                String errorString = validateSmarts(paramValue);
                isValidSMARTS = (errorString == null);
                // A reaction SMARTS turns on the "transform" fixer below unless an explicit fixer
                // was given.
                doTransform = isReactionSmarts(paramValue);
            }

            // The "name=..." and "key=value" forms are tried only when the raw text after ':' does
            // not import as SMARTS.
            if (!isValidSMARTS && checker.indexOf('=') > 0) { // if smarts does not parse then maybe it got wrong
                int equalPos = checker.indexOf('=');
                // checker string has a name ? Get it
                paramName = checker.substring(separatorPos + 1, equalPos).toLowerCase();
                    if ("name".equalsIgnoreCase(paramName)) {
                        int secondSeparatorPos = checker.indexOf(":",separatorPos+1);
                        // The name lies between the first '=' and the second ':'. For example,
                        // "substructure:name=X:reactionsmarts=C" gives name "X".
                        if (secondSeparatorPos > 0 && secondSeparatorPos > equalPos) {
                                String strucName = checker.substring(equalPos+1, secondSeparatorPos);
                                params.put("name", strucName);
                            }
                        // The value's '=' is searched only after the name's '='. Without a second
                        // ':' or '=', the entry cannot be read.
                        equalPos = checker.indexOf('=',equalPos+1);
                        if (secondSeparatorPos < 0 || equalPos < 0) {
                            return new InvalidChecker("Substructure checker error. Could not read structure string: " + paramValue);
                        }
                        paramName = checker.substring(secondSeparatorPos+1, equalPos).toLowerCase();
                }

                if ("reactionsmarts".equalsIgnoreCase(paramName) && equalPos > 0 ) {
                    // One leading and one trailing single quote are removed, so "'CC'" becomes
                    // "CC".
                    paramValue = checker.substring(equalPos + 1).replaceAll("^'|'$", "");
                    String errorString = validateSmarts(paramValue);
                    if (errorString != null) {
                        struCheck = new InvalidChecker("Substructure checker error. Could not read structure string: " + paramValue);
                    }
                    doTransform = isReactionSmarts(paramValue);
                }
            }

            // For any other key, the value is still the whole text after the first ':'.
            params.put(paramName, paramValue);
            struCheck = createChecker(factory, checkerName, params);

            if (struCheck != null && (doTransform || fixerName != null)) {
                try {
                    // An explicit fixer token takes precedence over the default "transform".
                    applyFixer(struCheck, fixerName != null ? fixerName : "transform");
                } catch (IllegalArgumentException e) {
                    struCheck = new InvalidChecker(e.getMessage());
                }
            }

        } 

        return struCheck;
    }

    /**
     * Returns the error in the structure string given after importing it with the
     * smarts filter format.
     *
     * @param smarts
     *      the String to be imported in SMARTS format
     * @return
     *      error message if any occurred
     */
    private String validateSmarts(String smarts) {
        String errorString = null;

        try {
            MolImporter.importMol(smarts, "smarts");
        } catch (MolFormatException e) {
            errorString = e.getMessage();
        }
        return errorString;
    }

    /**
     * Try to import the given structure and tells whether it is a reaction.
     * @param structure
     *  Structure representing a query
     * @return
     *  {@code true} if the structure could be imported as a reaction
     */
    private boolean isReactionSmarts(String structure) {
        boolean isReaction = false;
        try {
            // A string that does not import as SMARTS counts as not a reaction.
            if (MolImporter.importMol(structure, "smarts").isReaction()) {
                isReaction = true;
            }
        } catch (MolFormatException e) {
        }
        return isReaction;
    }

    /**
     * Creates and returns checker based on the provided checker identifier which is an ATS other than a fixer.
     *
     * @param factory
     *      the StructureCheckerFactory that containes bootstrapped checker objects
     * @param checkerToken
     *      the identifier of the checker to create
     * @param params
     *      the parameters of the given checker
     * @return
     *      the created checker
     */
    private StructureChecker createChecker(StructureCheckerFactory factory, String checkerToken, Map params) {
        StructureChecker checker = null;
        // The lookup uses the lower-cased token, so input is matched case-insensitively. Only map
        // keys in lower case can be found.
        String token = checkerToken.toLowerCase();
        if (actionStringCheckerNameMap.containsKey(token)) {
            checker = factory.getChecker((String) actionStringCheckerNameMap.get(token), params);
            String customName = extractCustomName(params);
            // A factory result of null is returned as null, and getCheckerList then adds nothing
            // for the entry.
            if (customName != null && checker != null)
                checker.getDescriptor().setCustomName(customName);
        } else {
            checker = new InvalidChecker("Invalid checker identifier found: " + checkerToken);
        }
        return checker;
    }

    /**
     * Extracts name of checker that could be a customizable name.
     * @param params
     *      the parameters of the checker
     * @return
     *      the name without surrounding quotes, or {@code null} if there is none
     */
    private String extractCustomName(Map params) {
        if(params == null){
            return null;
        }
        for (Iterator it = params.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            // The key is matched case-insensitively. The first matching key found in HashMap order
            // wins.
            if ("name".equalsIgnoreCase(key)) {
                String value = (String) params.get(key);
                // Each end is stripped independently, so mismatched quotes are removed too: "\"x'"
                // becomes "x".
                if (value.startsWith("\"") || value.startsWith("'"))
                    value = value.substring(1);
                if (value.endsWith("\"") || value.endsWith("'"))
                    value = value.substring(0, value.length() - 1);
                return value;
            }
        }
        return null;
    }

    /**
     * Sets the fixer up for the given checker.
     *
     * @param checker
     *            the checker to fix
     * @param fixerToken
     *            the identifier of the fixer
     * @throws IllegalArgumentException
     *             if the identifier does not identify a fixer
     */
    private void applyFixer(StructureChecker checker, String fixerToken)
            throws IllegalArgumentException {
        // A null or empty token leaves the descriptor's fix mode and fixer class unchanged.
        if (fixerToken != null && !fixerToken.isEmpty()) {
            // The fix mode is set before the token is checked. On an unknown token the caller
            // discards this checker.
            checker.getDescriptor().setFixMode(FixMode.FIX);
            if (actionStringFixerNameMap.get(fixerToken.toLowerCase()) == null) {
                throw new IllegalArgumentException(
                        "Invalid fixer identifier found: " + fixerToken);
            }
            checker.getDescriptor().setFixerClassName((String) actionStringFixerNameMap.get(fixerToken.toLowerCase()));
        }
    }

    /**
     * Returns the map of checker error types and their default fixers.
     *
     * @return
     *      the map of checker error types and their default fixers
     */
    @Override
    public Map getErrorTypeDefaultFixerMap() {
        // The live map is returned, so caller changes affect this reader.
        return errorTypeDefaultFixerMap;
    }
}
