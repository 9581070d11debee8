package beldetia.checkers;

/**
 * The severity of the problems a checker finds.
 */
public enum CheckerSeverity {
    ERROR, WARNING
}
