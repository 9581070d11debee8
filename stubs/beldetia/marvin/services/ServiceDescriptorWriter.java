/*
 * Stand-in for the services module of the host program, which is not part of this project: it writes
 * a services configuration as plain text.
 */
package beldetia.marvin.services;

import java.io.IOException;
import java.io.OutputStream;

public class ServiceDescriptorWriter {

    public void write(String configuration, OutputStream out) throws IOException {
        out.write(configuration.getBytes("UTF-8"));
        out.close();
    }
}
