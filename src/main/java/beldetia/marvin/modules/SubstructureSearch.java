package beldetia.marvin.modules;

import beldetia.formats.CDKConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.smarts.SmartsPattern;

import java.util.Iterator;

/**
 * Finds the query in the target, one set of target atoms at a time.
 */
public class SubstructureSearch {

    private Pattern pattern;
    private Molecule target;
    private Iterator<int[]> hits;
    private int[] result;

    public SubstructureSearch() {

    }

    public void setQuery(Molecule query) {
        // A new query drops the current hits, so the next findNext searches again.
        pattern = Pattern.findSubstructure(CDKConverter.toQuery(query));
        hits = null;
    }

    /**
     * Sets the target; the next search starts on the target as it is now.
     * @param target the molecule searched
     */
    public void setTarget(Molecule target) {
        this.target = target;
        hits = null;
    }

    public boolean findFirst() {
        hits = null;
        return findNext();
    }

    public boolean findNext() {
        if (hits == null) {
            // The target is converted only when a search starts; later edits to it are seen after
            // setTarget, setQuery or findFirst. prepare sets the ring and aromaticity flags that
            // matching needs, and uniqueAtoms reports each set of target atoms once.
            IAtomContainer c = CDKConverter.toContainer(target);
            SmartsPattern.prepare(c);
            hits = pattern.matchAll(c).uniqueAtoms().iterator();
        }
        // Null once the hits run out.
        result = hits.hasNext() ? hits.next() : null;
        return result != null;
    }

    /**
     * @return for query atom i, the index of the target atom it matched in the last hit
     */
    public int[] getResult() {
        return result;
    }
}
