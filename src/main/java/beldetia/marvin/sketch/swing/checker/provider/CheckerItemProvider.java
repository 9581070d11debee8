package beldetia.marvin.sketch.swing.checker.provider;

import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;

import java.util.List;

/**
 * Source of checker configuration items, looked up either as a whole list or by id.
 */
public interface CheckerItemProvider {

    /**
     * @return all the checker items which are available via this CheckerItemProvider
     */
    List getConfigurationItemList();

    /**
     * @param id the id of the checker item
     * @return the specified checker if it is available
     */
    CheckerConfigurationItem getConfigurationItem(String id);
}
