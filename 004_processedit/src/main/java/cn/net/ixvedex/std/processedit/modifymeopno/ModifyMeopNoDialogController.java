/*
 * Backs a dialog that lists the operation children of a selected process BOM line and lets the
 * user delete them or swap their order. init must run first. It checks the selection and reads two
 * preferences: one names the child item types to show, the other describes the table columns.
 * readMeop then fills the dialog's table model with one row per matching child. delete, moveup and
 * movedown act on the selected row, editing the BOM and the table model together. Column 0 of
 * every row holds the ModifyMeopNoRow itself, which the action methods read back to reach the BOM
 * line.
 */
package cn.net.ixvedex.std.processedit.modifymeopno;

import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.util.ProcessUtil;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.Registry;

import java.util.Arrays;

public class ModifyMeopNoDialogController extends KDialogController {
    public static final Registry REG = Registry.getRegistry(ModifyMeopNoDialogController.class);
    public static final String PREF_MEOP_TYPE = "Connor_AVIC_SQGXH_GXLX";
    public static final String PREF_MEOP_TABLE = "Connor_AVIC_SQGXH_SXBJ";

    /**
     * Item types a child line must have to be listed; filled from PREF_MEOP_TYPE in init.
     */
    private String[] meopTypes;

    /**
     * One entry per configured column, plus a leading hidden column of width 0 that carries the
     * row object.
     */
    protected String[] tableHeaders;
    protected int[] tableHeaderWidth;
    /**
     * Property specs, one per configured column without the hidden one, passed to
     * ModifyMeopNoRow.getRowData.
     */
    private String[] tableProps;

    private ModifyMeopNoDialog dialog;

    private TCComponentBOMLine procLine;
    private TCComponentItemRevision targetRev;

    public ModifyMeopNoDialogController() {
    }

    /**
     * Throws a TCException unless the target is a BOM line whose item type ProcessUtil treats as
     * an ME process, or when either preference has no values; otherwise returns true.
     */
    public boolean init()
            throws Exception {
        dialog = (ModifyMeopNoDialog) aifDialog;

        InterfaceAIFComponent comp = app.getTargetComponent();

        System.out.println("Select: " + comp);

        if (comp != null && comp instanceof TCComponentBOMLine) {
            procLine = (TCComponentBOMLine) comp;
            TCComponentItemRevision rev = procLine.getItemRevision();

            System.out.println(">> " + rev.getType());

            if (ProcessUtil.isMEProcess(session, rev.getItem().getType())) {
                targetRev = rev;
            }
        }
        if (targetRev == null) {
            throw new TCException(REG.getString("selectprocessrev.ERROR"));
        }

        meopTypes = KUtil.getPrefVals(session, PREF_MEOP_TYPE);
        String[] tableConfigs = KUtil.getPrefVals(session, PREF_MEOP_TABLE);

        if (KUtil.getLen(meopTypes) == 0) {
            throw new TCException(String.format(REG.getString("prefnotconfiged.ERROR1"), PREF_MEOP_TYPE));
        }
        if (KUtil.getLen(tableConfigs) == 0) {
            throw new TCException(String.format(REG.getString("prefnotconfiged.ERROR1"), PREF_MEOP_TABLE));
        }

        int colCnt = KUtil.getLen(tableConfigs);
        tableHeaders = new String[colCnt + 1];
        tableHeaderWidth = new int[colCnt + 1];
        tableHeaders[0] = "Hidden";
        tableHeaderWidth[0] = 0;

        tableProps = new String[colCnt];

        for (int i = 0; i < colCnt; i++) {
            int colIndex = i + 1;
            String config = tableConfigs[i];
            // Each config is split at its last '=' into header and property spec, so
            // "80Name=item.item_id" gives header "80Name" and spec "item.item_id". With no '=', or
            // with '=' as the first character, the whole string serves as both.
            int ind = config.lastIndexOf('=');
            if (ind > 0) {
                tableHeaders[colIndex] = config.substring(0, ind);
                tableProps[i] = config.substring(ind + 1);
            } else {
                tableHeaders[colIndex] = config;
                tableProps[i] = config;
            }

            // Leading digits of the header give the column width
            int width = 0;
            // Digits are consumed one at a time from the front, so "80Name" yields width 80 and
            // header "Name".
            while (tableHeaders[colIndex].length() > 0 && Character.isDigit(tableHeaders[colIndex].charAt(0))) {
                width = width * 10 + (tableHeaders[colIndex].charAt(0) - '0');
                tableHeaders[colIndex] = tableHeaders[colIndex].substring(1);
            }

            // Headers without leading digits, or whose digits are all zeros, fall back to 120.
            if (width < 1) {
                width = 120;
            }
            tableHeaderWidth[colIndex] = width;
        }

        return true;
    }

    /**
     * Does nothing if init found no process line. Lists only direct children whose item type is in
     * meopTypes, appending to the existing model without clearing it.
     */
    protected void readMeop() throws Exception {
        System.out.println("Load Meop: " + procLine + " | " + Arrays.toString(meopTypes));

        if (procLine == null) {
            return;
        }

        // The ITK bypass is switched on for the reads and switched off again in the finally block,
        // even if building a row throws.
        KUtil.setByPassItk(session, true);
        try {
            procLine.refresh();

            AIFComponentContext[] cc = procLine.getChildren();
            int len = KUtil.getLen(cc);

            for (int i = 0; i < len; i++) {
                TCComponentBOMLine cLine = (TCComponentBOMLine) cc[i].getComponent();
                String cType = cLine.getItem().getType();

                System.out.println((i + 1) + ". " + cLine + " -> " + cType);

                if (KUtil.inArray(cType, meopTypes) >= 0) {
                    dialog.tableModel.addRow(new ModifyMeopNoRow(cLine).getRowData(tableProps));
                }
            }
        } finally {
            KUtil.setByPassItk(session, false);
        }

    }


    /**
     * Returns when no row is selected. Cuts the selected child line from the BOM, drops its table
     * row and refreshes the parent. It then re-evaluates the move buttons, since the removed row
     * may have been the only released one.
     */
    public void delete() throws Exception {
        int selectedRow = dialog.table.getSelectedRow();
        System.out.println("Delete: " + selectedRow);
        if (selectedRow < 0) {
            return;
        }

        ModifyMeopNoRow bean = (ModifyMeopNoRow) dialog.table.getValueAt(selectedRow, 0);
        TCComponentBOMLine bomline = bean.getBomline();
        System.out.println("Remove Line: " + bomline);

        KUtil.setByPassItk(session, true);
        try {
            bomline.cut();

            dialog.tableModel.removeRow(selectedRow);
            procLine.refresh();
        } finally {
            KUtil.setByPassItk(session, false);
        }

        checkRelease();
    }

    /**
     * True only for positive multiples of 5: 10 passes, while 12 and 0 do not.
     */
    public boolean checkSeq(int seq) {
        if (seq > 0 && seq % 5 == 0) {
            return true;
        }

        return false;
    }

    /**
     * Disables both move buttons as soon as any listed row is released, and enables them when none
     * is.
     */
    public void checkRelease() {
        int rowCnt = dialog.table.getRowCount();
        boolean hasRelease = false;
        for (int i = 0; i < rowCnt; i++) {
            if (((ModifyMeopNoRow) dialog.table.getValueAt(i, 0)).isReleased()) {
                hasRelease = true;
                break;
            }
        }
        dialog.b_moveup.setEnabled(!hasRelease);
        dialog.b_movedown.setEnabled(!hasRelease);
    }

    /**
     * Swaps bl_sequence_no between the selected line and the one above it, returning early for row
     * 0 or no selection. Both values must parse as integers, or parseInt throws before either
     * property is set.
     */
    public void moveup() throws Exception {
        int selectedRow = dialog.table.getSelectedRow();
        System.out.println("Move Up: " + selectedRow);
        if (selectedRow <= 0) {
            return;
        }

        KUtil.setByPassItk(session, true);
        try {
            ModifyMeopNoRow bean = (ModifyMeopNoRow) dialog.table.getValueAt(selectedRow, 0);
            TCComponentBOMLine bomline = bean.getBomline();
            System.out.println("Select Line: " + bomline);

            ModifyMeopNoRow otherbean = (ModifyMeopNoRow) dialog.table.getValueAt(selectedRow - 1, 0);
            TCComponentBOMLine otherBomline = otherbean.getBomline();
            System.out.println("Other Line: " + otherBomline);

            int blseq = Integer.parseInt(bomline.getStringProperty("bl_sequence_no"));
            int otherblSeq = Integer.parseInt(otherBomline.getStringProperty("bl_sequence_no"));

            bomline.setProperty("bl_sequence_no", otherblSeq + "");
            otherBomline.setProperty("bl_sequence_no", blseq + "");

            bomline.refresh();
            otherBomline.refresh();
            procLine.refresh();

            // The higher index is removed first so the lower index still points at the other row.
            // The two inserts at selectedRow - 1 then leave bean above otherbean: with row 3
            // selected, bean lands at 2 and the selection follows it.
            dialog.tableModel.removeRow(selectedRow);
            dialog.tableModel.removeRow(selectedRow - 1);

            // Row data is rebuilt from the refreshed lines, so shown values reflect the swap.
            dialog.tableModel.insertRow(selectedRow - 1, otherbean.getRowData(tableProps));
            dialog.tableModel.insertRow(selectedRow - 1, bean.getRowData(tableProps));
            dialog.table.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
        } finally {
            KUtil.setByPassItk(session, false);
        }
    }

    /**
     * Mirror of moveup using the row below; returns early with no selection or on the last row.
     */
    public void movedown() throws Exception {
        int selectedRow = dialog.table.getSelectedRow();
        System.out.println("Move Down: " + selectedRow);
        int rowCnt = dialog.table.getRowCount();
        if (selectedRow < 0 || selectedRow == rowCnt - 1) {
            return;
        }

        KUtil.setByPassItk(session, true);
        try {
            ModifyMeopNoRow bean = (ModifyMeopNoRow) dialog.table.getValueAt(selectedRow, 0);
            TCComponentBOMLine bomline = bean.getBomline();
            System.out.println("Select Line: " + bomline);

            ModifyMeopNoRow otherbean = (ModifyMeopNoRow) dialog.table.getValueAt(selectedRow + 1, 0);
            TCComponentBOMLine otherBomline = otherbean.getBomline();
            System.out.println("Other Line: " + otherBomline);

            int blseq = Integer.parseInt(bomline.getStringProperty("bl_sequence_no"));
            int otherblSeq = Integer.parseInt(otherBomline.getStringProperty("bl_sequence_no"));

            bomline.setProperty("bl_sequence_no", otherblSeq + "");
            otherBomline.setProperty("bl_sequence_no", blseq + "");

            bomline.refresh();
            otherBomline.refresh();
            procLine.refresh();


            // Removing selectedRow + 1 before selectedRow keeps the indices valid. Inserting bean
            // and then otherbean at selectedRow puts otherbean first, so bean ends one row lower,
            // where the selection is moved.
            dialog.tableModel.removeRow(selectedRow + 1);
            dialog.tableModel.removeRow(selectedRow);

            dialog.tableModel.insertRow(selectedRow, bean.getRowData(tableProps));
            dialog.tableModel.insertRow(selectedRow, otherbean.getRowData(tableProps));
            dialog.table.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
        } finally {
            KUtil.setByPassItk(session, false);
        }
    }

}
