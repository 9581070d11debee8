/*
 * Stand-in for the services module of the host program, which is not part of this project: it reads
 * a services configuration as plain text.
 */
package beldetia.marvin.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ServiceDescriptorReader {

    /**
     * @param in a services configuration
     * @return its text
     * @throws IOException if it cannot be read
     */
    public String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
