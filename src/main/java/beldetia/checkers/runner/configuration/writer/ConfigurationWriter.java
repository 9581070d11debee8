package beldetia.checkers.runner.configuration.writer;

import java.io.OutputStream;
import java.util.List;

public interface ConfigurationWriter {
    void writeConfiguration(List checkers, OutputStream stream);
}
