/*
 * Stand-in for the host program's renderer, which is not part of this project: its default font.
 */
package beldetia.marvin.paint.internal;

import java.awt.Font;

public class MolPainterCommon {

    /** the font of the atom labels */
    public static final Font DEFAULT_BASE_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
}
