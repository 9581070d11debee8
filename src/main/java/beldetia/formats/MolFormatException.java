package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a structure cannot be read in its format.
 */
public class MolFormatException extends IOException {

    public MolFormatException(String message) {
        super(message);
    }
}
