package beldetia.formats;

import beldetia.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes molecules as SMILES, SMARTS or MDL molfile.
 */
public class MolExporter {

    /**
     * @param m the molecule
     * @param format "smiles", "smarts" or "mol"
     * @return the molecule in the format
     * @throws IOException if there is no molecule, or the format is unknown or cannot hold it
     */
    public static String exportToFormat(Molecule m, String format) throws IOException {
        if (m == null) {
            throw new IOException("No molecule to export");
        }
        String f = format.toLowerCase();
        try {
            if ("smiles".equals(f)) {
                return new SmilesGenerator(SmiFlavor.AtomAtomMap | SmiFlavor.UseAromaticSymbols)
                        .create(CDKConverter.toContainer(m));
            } else if ("smarts".equals(f)) {
                return Smarts.generate(CDKConverter.toQuery(m));
            }
            StringWriter out = new StringWriter();
            if ("mol".equals(f)) {
                MDLV2000Writer writer = new MDLV2000Writer(out);
                writer.write(CDKConverter.toContainer(m));
                writer.close();
            } else {
                throw new IOException("Unknown format: " + format);
            }
            return out.toString();
        } catch (CDKException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
