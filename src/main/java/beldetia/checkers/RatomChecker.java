package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the R atoms of the searched kinds.
 */
public class RatomChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean searchAll = true;
    @Persistent
    private boolean searchDisconnected = false;
    @Persistent
    private boolean searchGeneric = false;
    @Persistent
    private boolean searchLinker = false;
    @Persistent
    private boolean searchNested = false;

    public RatomChecker() {
        super(StructureCheckerErrorType.RATOM);
    }

    public boolean isSearchAll() {
        return searchAll;
    }

    public void setSearchAll(boolean searchAll) {
        this.searchAll = searchAll;
    }

    public boolean isSearchDisconnected() {
        return searchDisconnected;
    }

    public void setSearchDisconnected(boolean searchDisconnected) {
        this.searchDisconnected = searchDisconnected;
    }

    public boolean isSearchGeneric() {
        return searchGeneric;
    }

    public void setSearchGeneric(boolean searchGeneric) {
        this.searchGeneric = searchGeneric;
    }

    public boolean isSearchLinker() {
        return searchLinker;
    }

    public void setSearchLinker(boolean searchLinker) {
        this.searchLinker = searchLinker;
    }

    public boolean isSearchNested() {
        return searchNested;
    }

    public void setSearchNested(boolean searchNested) {
        this.searchNested = searchNested;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
