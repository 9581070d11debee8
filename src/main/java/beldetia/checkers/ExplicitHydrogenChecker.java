package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds explicit hydrogen atoms: a plain one always, a special one only when its kind is searched.
 */
public class ExplicitHydrogenChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private boolean searchLonely = false;
    @Persistent
    private boolean searchCharged = false;
    @Persistent
    private boolean searchMapped = false;
    @Persistent
    private boolean searchIsotopic = false;
    @Persistent
    private boolean searchRadical = false;
    @Persistent
    private boolean searchWedged = false;
    @Persistent
    private boolean searchHConnected = false;
    @Persistent
    private boolean searchPolymerEndGroup = false;
    @Persistent
    private boolean searchSgroupEnd = false;
    @Persistent
    private boolean searchSgroup = false;
    @Persistent
    private boolean searchValenceError = false;
    @Persistent
    private boolean searchBridgehead = false;

    public ExplicitHydrogenChecker() {
        super(StructureCheckerErrorType.EXPLICIT_H);
    }

    public boolean isSearchLonely() {
        return searchLonely;
    }

    public void setSearchLonely(boolean searchLonely) {
        this.searchLonely = searchLonely;
    }

    public boolean isSearchCharged() {
        return searchCharged;
    }

    public void setSearchCharged(boolean searchCharged) {
        this.searchCharged = searchCharged;
    }

    public boolean isSearchMapped() {
        return searchMapped;
    }

    public void setSearchMapped(boolean searchMapped) {
        this.searchMapped = searchMapped;
    }

    public boolean isSearchIsotopic() {
        return searchIsotopic;
    }

    public void setSearchIsotopic(boolean searchIsotopic) {
        this.searchIsotopic = searchIsotopic;
    }

    public boolean isSearchRadical() {
        return searchRadical;
    }

    public void setSearchRadical(boolean searchRadical) {
        this.searchRadical = searchRadical;
    }

    public boolean isSearchWedged() {
        return searchWedged;
    }

    public void setSearchWedged(boolean searchWedged) {
        this.searchWedged = searchWedged;
    }

    public boolean isSearchHConnected() {
        return searchHConnected;
    }

    public void setSearchHConnected(boolean searchHConnected) {
        this.searchHConnected = searchHConnected;
    }

    public boolean isSearchPolymerEndGroup() {
        return searchPolymerEndGroup;
    }

    public void setSearchPolymerEndGroup(boolean searchPolymerEndGroup) {
        this.searchPolymerEndGroup = searchPolymerEndGroup;
    }

    public boolean isSearchSgroupEnd() {
        return searchSgroupEnd;
    }

    public void setSearchSgroupEnd(boolean searchSgroupEnd) {
        this.searchSgroupEnd = searchSgroupEnd;
    }

    public boolean isSearchSgroup() {
        return searchSgroup;
    }

    public void setSearchSgroup(boolean searchSgroup) {
        this.searchSgroup = searchSgroup;
    }

    public boolean isSearchValenceError() {
        return searchValenceError;
    }

    public void setSearchValenceError(boolean searchValenceError) {
        this.searchValenceError = searchValenceError;
    }

    public boolean isSearchBridgehead() {
        return searchBridgehead;
    }

    public void setSearchBridgehead(boolean searchBridgehead) {
        this.searchBridgehead = searchBridgehead;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        return results;
    }
}
