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
        // The whole input is read and decoded as UTF-8 before anything is split, because the
        // format is told from the full text.
        String text = bytes.toString("UTF-8");
        format = findFormat(text);
        StringBuilder record = new StringBuilder();
        // Lines split on LF or CRLF; SD records are rebuilt with '\n' line ends either way.
        for (String line : text.split("\r?\n")) {
            // In SD mode a "$$$$" line closes the record and is not kept in it.
            if ("sdf".equals(format) && !line.startsWith("$$$$")) {
                record.append(line).append('\n');
            } else if ("sdf".equals(format)) {
                records.add(record.toString());
                record.setLength(0);
            } else if (!line.trim().isEmpty()) {
                records.add(line.trim());
            }
        }
        // A last record with no closing "$$$$" is still kept, unless it holds only whitespace.
        if (record.toString().trim().length() > 0) {
            records.add(record.toString());
        }
    }

    private static String findFormat(String text) {
        // Any "M  END" anywhere makes the whole input SD; otherwise each nonblank line is one
        // SMILES record.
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
        // read and skipRecord share one cursor that only moves forward.
        if (next >= records.size()) {
            return null;
        }
        String record = records.get(next++);
        // Query mode changes only SMILES records, which are then read as SMARTS; molfile records
        // read the same either way.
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
        // The record is passed over without being parsed, so one that cannot be read can still be
        // stepped past.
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
        // An RGfile is marked by "$MDL" and is read block by block rather than as one connection
        // table.
        if (("mol".equals(f) || "sdf".equals(f)) && s.contains("$MDL")) {
            return readRgfile(s);
        } else if ("mol".equals(f) || "sdf".equals(f)) {
            try {
                MDLV2000Reader reader = new MDLV2000Reader(new StringReader(s));
                Molecule m = CDKConverter.toMolecule(reader.read(CDKConverter.BUILDER.newAtomContainer()));
                // the valence field of the atom lines: 0 for none, 15 for zero; the query hydrogen count field
                String[] lines = s.split("\r?\n");
                // Atom i is on line i + 4, after three header lines and the counts line. The
                // valence is columns 49-51 and the hydrogen count columns 43-45; a line too short
                // for a field counts as 0. Example: a valence of "15" sets 0, "3" sets 3.
                for (int i = 0; i < m.getAtomCount() && i + 4 < lines.length; ++i) {
                    String v = lines[i + 4].length() >= 51 ? lines[i + 4].substring(48, 51).trim() : "0";
                    if (!"0".equals(v) && !v.isEmpty()) {
                        m.getAtom(i).setValenceProp("15".equals(v) ? 0 : Integer.parseInt(v));
                    }
                    String h = lines[i + 4].length() >= 45 ? lines[i + 4].substring(42, 45).trim() : "0";
                    if (!"0".equals(h) && !h.isEmpty()) {
                        m.getAtom(i).getQueryProperties().add("H");
                    }
                }
                // the query properties substitution count, unsaturation and ring bond count
                for (String line : lines) {
                    String code = line.startsWith("M  SUB") ? "s" : line.startsWith("M  UNS") ? "u" : line.startsWith("M  RBC") ? "x" : null;
                    // After the six-character tag come a count, then atom/value pairs: "M  SUB  1
                    // 3   2" gives 1, 3, 2, so atom 3 (index 2) gets "s". Math.min keeps a line
                    // shorter than the tag from throwing.
                    String[] fields = line.substring(Math.min(6, line.length())).trim().split("\\s+");
                    for (int i = 1; code != null && i + 1 < fields.length; i += 2) {
                        // a value of 0 turns the property off
                        if (!"0".equals(fields[i + 1])) {
                            m.getAtom(Integer.parseInt(fields[i]) - 1).getQueryProperties().add(code);
                        }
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
        // Only the first token of a SMILES is the structure, so a title after whitespace is
        // dropped; SMARTS keep the whole trimmed text.
        String text = "smiles".equals(f) ? s.trim().split("\\s")[0] : s.trim();
        List<String> sides = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        // A '>' inside brackets belongs to an atom, so only top-level ones split: "CC>>CO" gives
        // "CC", "" and "CO".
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
        // The middle side, the agents, is never read; an empty side adds no molecule.
        if (!sides.get(0).isEmpty()) {
            rxn.addReactant(read(sides.get(0), f));
        }
        if (!sides.get(2).isEmpty()) {
            rxn.addProduct(read(sides.get(2), f));
        }
        return rxn;
    }

    /**
     * Reads an RGfile: the root structure, with the members of its R-group definitions.
     */
    private static Molecule readRgfile(String s) throws MolFormatException {
        Molecule root = null;
        Integer group = null;
        boolean groupLine = false;
        StringBuilder ctab = null;
        for (String line : s.split("\r?\n")) {
            if (line.startsWith("$CTAB")) {
                // Each $CTAB block gets three empty header lines so it reads as a molfile. The
                // first block is the root; each later one joins the definition of the group number
                // on the line after the latest "$RGP".
                ctab = new StringBuilder("\n\n\n");
            } else if (line.startsWith("$END CTAB") && ctab != null) {
                Molecule m = importMol(ctab.toString(), "mol");
                if (root == null) {
                    root = m;
                } else {
                    if (!root.getRgroupDefinitions().containsKey(group)) {
                        root.getRgroupDefinitions().put(group, new ArrayList<Molecule>());
                    }
                    root.getRgroupDefinitions().get(group).add(m);
                }
                ctab = null;
            } else if (ctab != null) {
                ctab.append(line).append('\n');
            } else if (groupLine) {
                group = Integer.valueOf(line.trim());
                groupLine = false;
            } else {
                groupLine = line.startsWith("$RGP");
            }
        }
        if (root == null) {
            throw new MolFormatException("No structure in the RGfile");
        }
        return root;
    }

    private static Molecule read(String text, String format) throws MolFormatException {
        if ("smarts".equals(format)) {
            return CDKConverter.toMolecule(CDKConverter.parseSmarts(text));
        }
        try {
            SmilesParser parser = new SmilesParser(CDKConverter.BUILDER);
            // Aromatic bonds are kept as written, so a ring with no Kekule form, such as c1cccc1,
            // still parses and the checkers can report it.
            parser.kekulise(false);
            return CDKConverter.toMolecule(parser.parseSmiles(text));
        } catch (CDKException e) {
            throw new MolFormatException(e.getMessage());
        }
    }
}
