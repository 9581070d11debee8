/*
 * Checks that checker configurations survive the XML reader and writer, the conversion from XML to
 * an action string, and the action-string reader. describe flattens each checker list into one
 * line per checker, giving class, custom name, fix mode, fixer class and type-specific options,
 * and those lines are compared. It also checks that unreadable XML elements and action strings
 * become InvalidChecker entries rather than being dropped.
 */
package beldetia.checkers.runner.configuration;

import beldetia.checkers.AtomTypeChecker;
import beldetia.checkers.BondLengthChecker;
import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.fixers.TransformFixer;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfigurationTest {

    /**
     * The &gt; escapes make the reaction arrow legal inside the attribute; only the last checker
     * sets a fix mode and a fixer.
     */
    private static final String XML = "<checkers>\n"
            + "  <BondLengthChecker detectTooShortBonds=\"false\" detectTooLongBonds=\"true\"/>\n"
            + "  <AtomTypeChecker types=\"Li,Na\" name=\"Alkali\"/>\n"
            + "  <SubstructureChecker reactionSmarts=\"[O-][N+]=O\"/>\n"
            + "  <SubstructureChecker reactionSmarts=\"[O-:2][N+:1]=O&gt;&gt;[O:2]=[N:1]=O\" fixMode=\"FIX\""
            + " fixerClassName=\"beldetia.fixers.TransformFixer\"/>\n"
            + "</checkers>";

    private static List<StructureChecker> readXml(String xml) {
        return new XMLBasedConfigurationReader(new ByteArrayInputStream(xml.getBytes())).getCheckerList();
    }

    /** the class, custom name, fix mode, fixer and options of each checker */
    private static String describe(List<StructureChecker> checkers) {
        StringBuilder sb = new StringBuilder();
        for (StructureChecker c : checkers) {
            sb.append(c.getClass().getSimpleName()).append(' ').append(c.getDescriptor().getCustomName()).append(' ')
                    .append(c.getDescriptor().getFixMode()).append(' ').append(c.getDescriptor().getFixerClassName());
            // Only one option set per type is described, so other options of these classes are not
            // compared.
            if (c instanceof BondLengthChecker) {
                sb.append(' ').append(((BondLengthChecker) c).isDetectTooShortBonds())
                        .append(' ').append(((BondLengthChecker) c).isDetectTooLongBonds());
            } else if (c instanceof AtomTypeChecker) {
                sb.append(' ').append(((AtomTypeChecker) c).getTypes());
            } else if (c instanceof SubstructureChecker) {
                sb.append(' ').append(((SubstructureChecker) c).getReactionSmarts());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Unset custom names and fixer classes print as null, the default fix mode is DO_NOT_FIX, and
     * the type list prints in list form.
     */
    private static final String EXPECTED = "BondLengthChecker null DO_NOT_FIX null false true\n"
            + "AtomTypeChecker Alkali DO_NOT_FIX null [Li, Na]\n"
            + "SubstructureChecker null DO_NOT_FIX null [O-][N+]=O\n"
            + "SubstructureChecker null FIX beldetia.fixers.TransformFixer [O-:2][N+:1]=O>>[O:2]=[N:1]=O\n";

    @Test
    public void xmlIsReadAndWrittenBack() {
        assertTrue(XMLBasedConfigurationReader.isValid(new ByteArrayInputStream(XML.getBytes())));
        List<StructureChecker> checkers = readXml(XML);
        assertEquals(EXPECTED, describe(checkers));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing the read list and reading it back must give the same description, so every
        // compared option survives the round trip.
        new XMLBasedConfigurationWriter().writeConfiguration(checkers, out);
        assertEquals(EXPECTED, describe(readXml(out.toString())));
    }

    @Test
    public void xmlConvertsToActionStringThatReadsBack() {
        // The converted action string must read back to the same four checkers.
        String actionString = ConfigurationConverter.getActionStringValueOf(XML);
        assertEquals(EXPECTED, describe(new ActionStringBasedConfigurationReader(actionString).getCheckerList()));
    }

    @Test
    public void actionStringSubstructureGetsTransformFixerForReaction() {
        // Checkers are separated by "..". A reaction SMARTS with >> gets FIX and a TransformFixer
        // unasked, a plain pattern stays DO_NOT_FIX, and ->transform adds the fixer to a plain
        // pattern.
        List<StructureChecker> checkers = new ActionStringBasedConfigurationReader(
                "substructure:[O-][N+]=O..substructure:[O-:2][N+:1]=O>>[O:2]=[N:1]=O..substructure:[Cl]->transform").getCheckerList();
        assertEquals("SubstructureChecker null DO_NOT_FIX null [O-][N+]=O\n"
                + "SubstructureChecker null FIX " + TransformFixer.class.getName() + " [O-:2][N+:1]=O>>[O:2]=[N:1]=O\n"
                + "SubstructureChecker null FIX " + TransformFixer.class.getName() + " [Cl]\n",
                describe(checkers));
    }

    @Test
    public void unreadableEntriesBecomeInvalidCheckers() {
        // An unknown element and an unknown fixMode value each become an InvalidChecker whose
        // message names the bad text, while a BondLengthChecker with no attributes is valid; a
        // root other than checkers fails isValid.
        List<StructureChecker> checkers = readXml("<checkers><NoSuchChecker/><BondLengthChecker/><BondLengthChecker fixMode=\"sometimes\"/></checkers>");
        assertTrue(((InvalidChecker) checkers.get(0)).getErrorMessage().contains("NoSuchChecker"));
        assertTrue(checkers.get(1).isValid());
        assertTrue(((InvalidChecker) checkers.get(2)).getErrorMessage().contains("sometimes"));
        assertFalse(XMLBasedConfigurationReader.isValid(new ByteArrayInputStream("<checker/>".getBytes())));

        // Each of these gives exactly one InvalidChecker: an unknown checker, an unknown fixer,
        // unparsable SMARTS, an option without a value, a bare pattern after a named option, and
        // an unknown fixer after a pattern.
        for (String s : Arrays.asList("nosuchchecker", "valence->nosuchfixer", "substructure:C1CC(",
                "valence:allowTraditionalNitrogen", "substructure:name=Chlorine:[Cl]", "substructure:[Cl]->nosuchfixer")) {
            List<StructureChecker> list = new ActionStringBasedConfigurationReader(s).getCheckerList();
            // The action string is the assertion message, naming the case that failed.
            assertEquals(s, 1, list.size());
            assertTrue(s, list.get(0) instanceof InvalidChecker);
        }
        StructureChecker plain = (StructureChecker) new ActionStringBasedConfigurationReader("bondlength")
                .getCheckerList().get(0);
        // An action string with no fixer leaves the fix mode at DO_NOT_FIX.
        assertEquals(FixMode.DO_NOT_FIX, plain.getDescriptor().getFixMode());
    }
}
