/*
 * Shows the table-row components referenced by a parent component as a Swing table and writes
 * edits back. parse reads a preference into row type, relation name, headers, widths and property
 * names, and returns null when nothing usable is found. getTablePanel then builds the model and
 * table that loadTCData and addRow need, and loadTCData fills the rows from the relation.
 * tableRows keeps one KTableRow per model row at the same index, and removeRow, isModified and
 * saveTCData rely on that pairing. saveTCData creates or updates changed rows and replaces the
 * parent's relation with the rows in table order.
 */
package cn.net.ixvedex.std.aifrcp.util;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCProperty;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.services.rac.core.DataManagementService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class KTableRowTableLoader {

    public static KTableRowTableLoader parse(TCSession session, TCComponent parent, String prefName, boolean editable) throws Exception {
        KTableRowTableLoader loader = new KTableRowTableLoader(session, parent, prefName, editable);
        loader.initColConfigs();
        // Fewer than three preference values leave the headers unset, and then no loader is
        // returned.
        if (KUtil.getLen(loader.tableHeaders) < 1)
            return null;
        TCProperty prop = parent.getTCProperty(loader.tableRowRelation);
        if(prop == null) {
            System.out.println(parent + " -> " + parent.getType());
            System.out.println("Property not defined: " + loader.tableRowRelation);
            return null;
        }
        return loader;
    }

    private KTableRowTableLoader(TCSession session, TCComponent parent, String prefName, boolean editable) {
        this.session = session;
        this.parent = parent;
        this.prefName = prefName;
        this.editable = editable;
    }


    public void loadTCData() throws Exception {
        tableRows.clear();
        // Both the model and tableRows are cleared together; they must stay index-aligned. The
        // model tells the table, so a selection of the old rows is dropped too.
        tableModel.setRowCount(0);
        TCComponent[] cc = parent.getRelatedComponents(tableRowRelation);
        int len = KUtil.getLen(cc);
        for (int i = 0; i < len; i++)
            addRow(cc[i]);
    }

    /**
     * A null comp gives a row of empty values that saveTCData later creates as a new component of
     * tableRowType.
     */
    public void addRow(TCComponent comp) throws Exception {
        KTableRow row = new KTableRow(comp, tableProps);
        tableRows.add(row);
        tableModel.addRow(row.getRowData());
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }


    public void setTableModel(DefaultTableModel tableModel) {
        this.tableModel = tableModel;
    }


    public JTable getTable() {
        return table;
    }


    public void setTable(JTable table) {
        this.table = table;
    }


    public void removeRow() throws Exception {
        int[] selectRows = table.getSelectedRows();
        // Rows are removed from the highest index down so earlier removals do not shift those
        // still pending; a selection of {3, 1} sorts to {1, 3} and row 3 goes first.
        Arrays.sort(selectRows);
        System.out.println("Remove Rows: " + Arrays.toString(selectRows));

        int len = selectRows.length;
        if (len > 0) {
            for (int i = (len - 1); i >= 0; i--) {
                int index = selectRows[i];
                tableModel.removeRow(index);
                tableRows.remove(index);
            }
        } else {
            int rowCnt = table.getRowCount();
            if (rowCnt > 0) {
                tableModel.removeRow(rowCnt - 1);
                tableRows.remove(rowCnt - 1);
            }
        }
    }

    public void saveTCData() throws Exception {
        if (table.getCellEditor() != null) {
            // Ends any edit in progress so its value reaches the model before the rows are read.
            table.getCellEditor().stopCellEditing();
        }

        int rowCnt = tableRows.size();
        if (rowCnt != table.getRowCount()) {
            System.out.println("Not match: " + rowCnt + " - " + table.getRowCount());
            throw new Exception("Table Row Count Error");
        }
        System.out.println("Save TableRow: " + parent);
        DataManagementService dmService = DataManagementService.getService(session);

        List<TCComponent> rowComponents = new ArrayList<>();

        int colCnt = KUtil.getLen(tableProps);
        for (int i = 0; i < rowCnt; i++) {
            String[] tableRowValue = new String[colCnt];
            for (int j = 0; j < colCnt; j++) {
                // Column j maps to tableProps[j] because getTablePanel turns off column
                // reordering; the cast needs every cell to hold a String.
                tableRowValue[j] = (String) table.getValueAt(i, j);
            }

            KTableRow tableRow = tableRows.get(i);
            // Unchanged rows return their existing component, edited ones are updated and new ones
            // created, all before the parent is locked.
            TCComponent comp = tableRow.getRowComponent(dmService, tableRowType, tableRowValue);
            rowComponents.add(comp);
        }
        parent.lock();
        try {
            final TCProperty prop = parent.getTCProperty(tableRowRelation);
            if(prop == null)
                throw new Exception("Property not defined: " + tableRowRelation);
            final TCComponent[] rowComps = rowComponents.toArray(new TCComponent[0]);
            // The whole reference list is replaced, so rows removed from the table leave the
            // relation and the order follows the table.
            prop.setReferenceValueArray(rowComps);
            parent.save();
        } finally {
            // The unlock runs even when setting or saving fails.
            parent.unlock();
        }
    }

    /**
     * Compares each row's cells with its snapshot, and any row not yet created counts as modified;
     * it reads the model as it is, so a value still in an open cell editor is not seen.
     */
    public boolean isModified() throws Exception {
        int rowCnt = tableRows.size();
        if (rowCnt != table.getRowCount()) {
            System.out.println("Not match: " + rowCnt + " - " + table.getRowCount());
            throw new Exception("Table Row Count Error");
        }

        int colCnt = KUtil.getLen(tableProps);
        for (int i = 0; i < rowCnt; i++) {
            String[] tableRowValue = new String[colCnt];
            for (int j = 0; j < colCnt; j++) {
                tableRowValue[j] = (String) table.getValueAt(i, j);
            }

            KTableRow tableRow = tableRows.get(i);
            if(tableRow.isModified(tableRowValue))
                return true;
        }
        return false;
    }

    public JComponent getTablePanel() throws Exception {
        tableModel = new DefaultTableModel();
        // Every cell follows the same editable flag.
        table = new JTable(tableModel) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return editable;
            }
        };
        // A null data vector gives an empty table whose column identifiers are the headers.
        tableModel.setDataVector(null, tableHeaders);
        table.getTableHeader().setReorderingAllowed(false);
        int colCnt = KUtil.getLen(tableHeaders);
        TableColumnModel colModel = table.getColumnModel();
        for (int i = 0; i < colCnt; i++) {
            // Widths come from the digits before each header in the preference, or 120 when there
            // are none.
            colModel.getColumn(i).setPreferredWidth(tableHeaderWidth[i]);
        }
        table.setRowHeight(23);
        return new JScrollPane(table);
    }

    // 首选项格式：行类型、关系名，其后每项为 [列宽]标题=属性名
    private void initColConfigs() throws Exception {
        String[] tableConfigs = KUtil.getPrefVals(session, prefName);
        int len = KUtil.getLen(tableConfigs);
        if (len < 3)
            return;
        tableRowType = tableConfigs[0].trim();
        tableRowRelation = tableConfigs[1].trim();
        int colCnt = len - 2;
        tableHeaders = new String[colCnt];
        tableHeaderWidth = new int[colCnt];
        tableProps = new String[colCnt];
        for (int i = 0; i < colCnt; i++) {
            String config = tableConfigs[i + 2];
            // Example: "80Name=object_name" gives width 80, header "Name" and property
            // object_name; lastIndexOf lets a header contain '='. With no '=', or with '=' only at
            // position 0, the whole entry serves as both header and property.
            int ind = config.lastIndexOf('=');
            if (ind > 0) {
                tableHeaders[i] = config.substring(0, ind);
                tableProps[i] = config.substring(ind + 1);
            } else {
                tableHeaders[i] = config;
                tableProps[i] = config;
            }

            int width = 0;
            // Leading digits are stripped from the header and read as a decimal width; a result
            // below 1, as from "0Name" or from no digits, falls back to 120.
            while (tableHeaders[i].length() > 0 && Character.isDigit(tableHeaders[i].charAt(0))) {
                width = (width * 10 + (tableHeaders[i].charAt(0) - '0'));
                tableHeaders[i] = tableHeaders[i].substring(1);
            }
            if (width < 1) {
                width = 120;
            }
            tableHeaderWidth[i] = width;
        }
    }


    /**
     * Pairs a row component, null for a row not yet created, with a snapshot of its property
     * values used to detect edits.
     */
    public static class KTableRow {

        public KTableRow(TCComponent row, String[] propNames) throws Exception {
            this.row = row;
            this.propNames = propNames;
            initRowData();
        }


        public String[] getRowData() {
            return rowData;
        }

        private void initRowData() throws Exception {
            int colCnt = KUtil.getLen(propNames);
            rowData = new String[colCnt];
            if (row == null)
                return;
            for (int i = 0; i < colCnt; i++) {
                // getProperty gives each value as a String, the same type the table cells hold.
                rowData[i] = row.getProperty(propNames[i]);
            }
        }


        public boolean isModified(String[] newValues) throws Exception {
            if (row == null)
                return true;

            int colCnt = KUtil.getLen(propNames);
            if (colCnt != KUtil.getLen(newValues)) {
                return true;
            }
            for (int i = 0; i < colCnt; i++) {
                // Null and empty count as equal, so a cell left empty does not mark an unset
                // property as changed.
                String oldValue = rowData[i] == null ? "" : rowData[i];
                String newValue = newValues[i] == null ? "" : newValues[i];
                if (!oldValue.equals(newValue)) {
                    return true;
                }
            }
            return false;
        }

        public TCComponent getRowComponent(DataManagementService dmService, String tableRowType, String[] newValues) throws Exception {
            if (!isModified(newValues)) {
                return row;
            }

            Map<String, String> rowStringProps = new HashMap<>();
            int colCnt = KUtil.getLen(propNames);
            for (int i = 0; i < colCnt; i++) {
                // Every column is written, not just the ones that changed.
                rowStringProps.put(propNames[i], newValues[i]);
            }

            // create new tableRow
            if (row == null) {
                row = KUtil.newTableRow(dmService, tableRowType, rowStringProps, null);
                if (row == null)
                    throw new TCException("Create TableRow \"" + tableRowType + "\" Failed");
                rowData = newValues;
                return row;
            }

            row.setProperties(rowStringProps);
            // The saved values become the ones later saves and isModified compare against.
            rowData = newValues;
            return row;
        }

        private TCComponent row;
        private String[] propNames;
        private String[] rowData;
    }


    private TCComponent parent;
    private String prefName;
    private DefaultTableModel tableModel;
    private JTable table;
    private TCSession session;
    private String[] tableHeaders;// Table中每一列的标题
    private int[] tableHeaderWidth;
    /**
     * Property names, parallel to tableHeaders and tableHeaderWidth.
     */
    private String[] tableProps;
    private String tableRowType;
    /**
     * Name of the parent property that holds the rows, used by parse, loadTCData and saveTCData.
     */
    private String tableRowRelation;
    private List<KTableRow> tableRows = new ArrayList<>();
    private boolean editable;

}
