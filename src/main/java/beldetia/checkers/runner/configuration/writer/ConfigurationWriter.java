/*
 * Declares the contract for writing a list of structure checkers to an output stream.
 */
package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.StructureChecker;

import java.io.OutputStream;
import java.util.List;

public interface ConfigurationWriter {
    void writeConfiguration(List<StructureChecker> checkers, OutputStream stream);
}
