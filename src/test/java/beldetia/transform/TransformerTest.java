/*
 * Tests Transformer and MReactor with reaction schemas read in query mode by schema. Transformer
 * changes every match inside the molecule it is given. MReactor returns one new product per call,
 * leaves the reactant unchanged and returns null when nothing is left to match. The tests also
 * cover unmapped atoms being created and removed, a schema without a reactant being refused, and a
 * bad SMARTS string being refused.
 */
package beldetia.transform;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class TransformerTest {

    /**
     * N has map 1 and the charged O has map 2. The other O has no map, and the expected outputs
     * show it with map 3.
     */
    private static final String NITRO_SCHEMA = "[O-:2][N+:1]=O>>[O:2]=[N:1]=O";

    /** reads the schema as Transformer.main does */
    private static RxnMolecule schema(String text) throws Exception {
        // Query mode keeps the SMARTS as query features. getReaction takes the molecule read from
        // the text as a reaction.
        MolImporter mi = new MolImporter(new ByteArrayInputStream(text.getBytes()));
        mi.setQueryMode(true);
        return RxnMolecule.getReaction(mi.read());
    }

    private static String smiles(Molecule m) throws Exception {
        return MolExporter.exportToFormat(m, "smiles");
    }

    @Test
    public void transformsEveryNitroGroupInPlace() throws Exception {
        Transformer tr = new Transformer();
        tr.setSchema(schema(NITRO_SCHEMA));
        Molecule m = MolImporter.importMol("[O-][N+](=O)c1ccc(cc1)[N+]([O-])=O");
        // Both groups change, yet no atoms or bonds are added: 6 ring + 2 × 3 = 12 atoms, and 6
        // ring + 2 × (C–N + 2 N–O) = 12 bonds.
        assertEquals(m, tr.transform(m));
        assertEquals(12, m.getAtomCount());
        assertEquals(12, m.getBondCount());
        assertEquals("[O:2]=[N:1](=[O:3])c1ccc(cc1)[N:1](=[O:2])=[O:3]", smiles(m));
    }

    @Test
    public void reactorReturnsProductAndKeepsReactant() throws Exception {
        MReactor reactor = new MReactor();
        reactor.setSchema(schema(NITRO_SCHEMA));
        Molecule reactant = MolImporter.importMol("[O-][N+](=O)c1ccccc1");
        reactor.setReactant(reactant);
        // react builds a separate product, and the reactant keeps its charged SMILES.
        Molecule product = reactor.react();
        assertEquals("[O:2]=[N:1](=[O:3])c1ccccc1", smiles(product));
        assertEquals("[O-][N+](=O)c1ccccc1", smiles(reactant));

        reactor.setReactant(MolImporter.importMol("c1ccccc1"));
        // Benzene has no nitro group, so react gives null.
        assertNull(reactor.react());

        // one product for each nitro group, from a copy of the schema
        reactor.setSchema(RxnMolecule.getReaction(schema(NITRO_SCHEMA).cloneMolecule()));
        reactor.setReactant(MolImporter.importMol("[O-][N+](=O)c1ccc(cc1)[N+]([O-])=O"));
        // Each call converts the next match only; after two products the third call gives null.
        assertEquals("[O:2]=[N:1](=[O:3])c1ccc(cc1)[N+]([O-])=O", smiles(reactor.react()));
        assertEquals("[O-][N+](=O)c1ccc(cc1)[N:1](=[O:2])=[O:3]", smiles(reactor.react()));
        assertNull(reactor.react());
    }

    @Test
    public void unmappedAtomsAreRemovedAndCreated() throws Exception {
        Transformer tr = new Transformer();
        tr.setSchema(schema("[C:1]Cl>>[C:1]O"));
        Molecule m = tr.transform(MolImporter.importMol("CCCl"));
        assertEquals("C[CH2:1][OH:3]", smiles(m));
        // two new atoms bonded to each other get one bond
        tr.setSchema(schema("[C:1]Cl>>[C:1]OC"));
        m = tr.transform(MolImporter.importMol("CCCl"));
        assertEquals(3, m.getBondCount());
    }

    @Test
    public void badSchemasAreRefused() throws Exception {
        try {
            // An empty reactant side is refused with IllegalArgumentException, which must carry a
            // message.
            new Transformer().setSchema(schema(">>[O:2]=[N:1]=O"));
            fail("schema without reactant accepted");
        } catch (IllegalArgumentException e) {
            assertNotNull(e.getMessage());
        }
        try {
            // The ring bond and parenthesis are left open, so parsing this as SMARTS throws
            // MolFormatException.
            MolImporter.importMol("C1CC(", "smarts");
            fail("bad SMARTS accepted");
        } catch (MolFormatException e) {
            assertNotNull(e.getMessage());
        }
    }
}
