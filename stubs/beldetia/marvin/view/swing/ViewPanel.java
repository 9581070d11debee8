/*
 * Stand-in for the viewer host program's panel, which is not part of this project: it has one table
 * layout and no recent-file menu.
 */
package beldetia.marvin.view.swing;

import beldetia.marvin.common.swing.MolPanel;

/**
 * The viewer panel: molecules in a table.
 */
public class ViewPanel extends MolPanel {

    private final TableSupport tableSupport = new TableSupport();

    @Override
    protected String getSettingsPrefix() {
        return "view";
    }

    public void updateRecentFileListMenu() {
    }

    public TableSupport getTableSupport() {
        return tableSupport;
    }

    /**
     * The table of the viewer.
     */
    public class TableSupport {

        private final TableOptions tableOptions = new TableOptions();

        public TableOptions getTableOptions() {
            return tableOptions;
        }

        public void enqueueUpdate() {
            repaint();
        }
    }

    /**
     * The options of the viewer's table.
     */
    public static class TableOptions {

        /**
         * @param type 0 automatic, 1 molecule matrix, 2 spreadsheet: the stand-in has one layout
         */
        public void setViewHandlerType(int type) {
        }
    }
}
