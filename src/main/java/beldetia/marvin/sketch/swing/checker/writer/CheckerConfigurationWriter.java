package beldetia.marvin.sketch.swing.checker.writer;

import java.io.OutputStream;
import java.util.List;

/**
 * Counterpart of CheckerConfigurationReader: writes the given items to the stream.
 */
public interface CheckerConfigurationWriter {

    /**
     * @param items the checker configuration items to be stored
     * @param outputStream the OutputStream to which the configuration items' description should be written
     */
    void writeConfiguration(List items, OutputStream outputStream);
}
