package beldetia.checkers;

/**
 * Tells whether the problems a checker finds are fixed by its configured fixer.
 */
public enum FixMode {
    FIX, DO_NOT_FIX
}
