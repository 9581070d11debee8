package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.smiles.SmilesParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads molecules: SMILES and reaction SMILES, SMARTS and reaction SMARTS, MDL molfiles and SD files.
 * A reaction is read as one reactant and one product molecule, its agents are left out.
 */
public class MolImporter {

    private List<String> records = new ArrayList<String>();
    private String format;
    private int next;
    private boolean queryMode;

    /**
     * Reads the input, whose format is told from its content: MDL molfiles or SD files,
     * else one SMILES a line.
     * @param in the input
     * @throws IOException if the input cannot be read
     */
    public MolImporter(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            bytes.write(buf, 0, n);
        }
        String text = bytes.toString("UTF-8");
        format = findFormat(text);
        StringBuilder record = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            if ("sdf".equals(format) && !line.startsWith("$$$$")) {
                record.append(line).append('\n');
            } else if ("sdf".equals(format)) {
                records.add(record.toString());
                record.setLength(0);
            } else if (!line.trim().isEmpty()) {
                records.add(line.trim());
            }
        }
        if (record.toString().trim().length() > 0) {
            records.add(record.toString());
        }
    }

    private static String findFormat(String text) {
        return text.contains("M  END") ? "sdf" : "smiles";
    }

    /**
     * Reads SMILES as SMARTS queries from now on.
     * @param queryMode true to read queries
     */
    public void setQueryMode(boolean queryMode) {
        this.queryMode = queryMode;
    }

    /**
     * @return the next structure, null at the end of the input
     * @throws MolFormatException if the structure cannot be read
     */
    public Molecule read() throws MolFormatException {
        if (next >= records.size()) {
            return null;
        }
        String record = records.get(next++);
        return importMol(record, queryMode && "smiles".equals(format) ? "smarts" : format);
    }

    /**
     * Steps over one structure.
     * @return false at the end of the input
     */
    public boolean skipRecord() {
        if (next >= records.size()) {
            return false;
        }
        next++;
        return true;
    }

    /**
     * @param s a structure: a molfile, else SMILES
     * @return the molecule
     * @throws MolFormatException if the structure cannot be read
     */
    public static Molecule importMol(String s) throws MolFormatException {
        return importMol(s, findFormat(s));
    }

    /**
     * @param s a structure
     * @param format "smiles", "smarts", "mol" or "sdf"
     * @return the molecule, a {@link RxnMolecule} for a reaction
     * @throws MolFormatException if the structure cannot be read in the format
     */
    public static Molecule importMol(String s, String format) throws MolFormatException {
        String f = format.toLowerCase();
        if ("mol".equals(f) || "sdf".equals(f)) {
            try {
                MDLV2000Reader reader = new MDLV2000Reader(new StringReader(s));
                Molecule m = CDKConverter.toMolecule(reader.read(CDKConverter.BUILDER.newAtomContainer()));
                // the valence field of the atom lines: 0 for none, 15 for zero
                String[] lines = s.split("\r?\n");
                for (int i = 0; i < m.getAtomCount() && i + 4 < lines.length; ++i) {
                    String v = lines[i + 4].length() >= 51 ? lines[i + 4].substring(48, 51).trim() : "0";
                    if (!"0".equals(v) && !v.isEmpty()) {
                        m.getAtom(i).setValenceProp("15".equals(v) ? 0 : Integer.parseInt(v));
                    }
                }
                return m;
            } catch (CDKException e) {
                throw new MolFormatException(e.getMessage());
            }
        }
        if (!"smiles".equals(f) && !"smarts".equals(f)) {
            throw new MolFormatException("Unknown format: " + format);
        }
        String text = "smiles".equals(f) ? s.trim().split("\\s")[0] : s.trim();
        List<String> sides = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == '>' && depth == 0) {
                sides.add(text.substring(start, i));
                start = i + 1;
            }
        }
        sides.add(text.substring(start));
        if (sides.size() == 1) {
            return read(text, f);
        } else if (sides.size() != 3) {
            throw new MolFormatException("Invalid reaction: " + text);
        }
        RxnMolecule rxn = new RxnMolecule();
        if (!sides.get(0).isEmpty()) {
            rxn.addReactant(read(sides.get(0), f));
        }
        if (!sides.get(2).isEmpty()) {
            rxn.addProduct(read(sides.get(2), f));
        }
        return rxn;
    }

    private static Molecule read(String text, String format) throws MolFormatException {
        if ("smarts".equals(format)) {
            return CDKConverter.toMolecule(CDKConverter.parseSmarts(text));
        }
        try {
            SmilesParser parser = new SmilesParser(CDKConverter.BUILDER);
            parser.kekulise(false);
            return CDKConverter.toMolecule(parser.parseSmiles(text));
        } catch (CDKException e) {
            throw new MolFormatException(e.getMessage());
        }
    }
}
