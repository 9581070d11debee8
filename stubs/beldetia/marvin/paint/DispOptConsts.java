/*
 * Stand-in for the display options of the host program's renderer, which is not part of this project.
 */
package beldetia.marvin.paint;

/**
 * Display option constants.
 */
public interface DispOptConsts {

    /** the styles of any-bonds: automatic, dashed, solid */
    String[] ANYBOND_STYLES = {"auto", "dashed", "solid"};
}
