/*
 * Loads an editable table of manufacturing activities under a BOM line and saves it back. The
 * preference's first value names an MEActivity type, and the remaining values are column specs
 * that load turns into PropConfigs and table columns. loadTCData reads the sorted child activity
 * lines under the line's activity line into KTableRowMEActivity rows. It also records the highest
 * number found in each sequence column. saveTCData deletes removed rows, saves each row and then
 * reorders the activity lines to match the table. The calls share the inherited table, targetLine,
 * propConfigs, sequence maps and removeRows with this class's folderType, so load must precede the
 * other two.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRowMEActivity;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.cme.time.common.ActivityUtils;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentCfgActivityLine;
import com.teamcenter.rac.kernel.TCComponentCfgAttachmentLineType;
import com.teamcenter.rac.kernel.TCComponentMEActivity;
import com.teamcenter.rac.kernel.TCComponentMEActivityType;
import com.teamcenter.rac.kernel.TCComponentType;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCPropertyDescriptor;
import com.teamcenter.rac.kernel.TCSession;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.TableView;

public class TableLoaderMEActivity extends TableLoader {

    /**
     * Activity type named by preference index 0; set by load and used both to filter child
     * activities and when rows are saved.
     */
    protected TCComponentMEActivityType folderType;

    public TableLoaderMEActivity(TCSession session) {
        super(session);
    }

    /**
     * Returns true only when the preference has at least two values and its first value names a
     * type that is a TCComponentMEActivityType. Any exception is printed and treated as false.
     */
    public static boolean isActivityConfig(final TCSession session, String prefName) {
        if (KUtil.isEmpty(prefName))
            return false;

        try {
            String[] prefVals = KUtil.getPrefVals(session, prefName);
            int len = KUtil.getLen(prefVals);
            if (len <= 1)
                return false;

            String itemTypeName = prefVals[0];

            TCComponentType typeComp = session.getTypeComponent(itemTypeName);
            if (typeComp == null)
                return false;

            if (!(typeComp instanceof TCComponentMEActivityType))
                return false;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean load(TableView<KTableRow> table, String prefName) throws Exception {
        this.table = table;
        clearLocatorData();

        Platform.runLater(() -> {
            table.getColumns().clear();
            table.getItems().clear();
        });

        propConfigs.clear();
        sequenceConfigMap.clear();
        sequenceConfigMapReorder.clear();

        if (KUtil.isEmpty(prefName))
            return false;

        System.out.println("Load table from pref: " + prefName);

        String[] prefVals = KUtil.getPrefVals(session, prefName);
        int len = KUtil.getLen(prefVals);
        // Index 0 is the type name, so at least one column entry is needed; a single value returns
        // false.
        if (len <= 1)
            return false;

        String itemTypeName = prefVals[0];
        System.out.println(">> Item Type: " + itemTypeName);
        TCComponentCfgAttachmentLineType cfglineType = null;
        folderType = null;
        // BOMLINE columns take descriptors from the CfgActivityLine type, and ITEM or unprefixed
        // columns take them from the activity type.
        cfglineType = (TCComponentCfgAttachmentLineType) session.getTypeComponent("CfgActivityLine");
        if (cfglineType == null)
            throw new Exception("Type not found: CfgAttachmentLine");
        folderType = (TCComponentMEActivityType) session.getTypeComponent(itemTypeName);
        if (folderType == null)
            throw new Exception(String.format(REG.getString("typenotfound.ERROR1"), itemTypeName));

        for (int i = 1; i < len; i++) {
            String propName = prefVals[i];
            System.out.println("Load Config: " + propName);

            if (!KUtil.isEmpty(propName)) {
                // A "sequence_step=N" entry, with the key matched in any case, sets
                // defaultSequenceStep and adds no column. An N that is not a number is printed and
                // ignored, so the earlier step stays.
                if (propName.toLowerCase().startsWith("sequence_step=")) {
                    String numStr = propName.substring("sequence_step=".length()).trim();
                    if (!KUtil.isEmpty(numStr)) {
                        try {
                            defaultSequenceStep = Integer.parseInt(numStr);
                            System.out.println("Default Sequence Step: " + defaultSequenceStep);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }

                String propLoc = null;
                String filterValue = null;

                int width = 0;
                int maxCharacter = 0;
                // A column spec reads "-" or a width in digits, then "$" and a maximum length in
                // digits, then "loc.", then "#" or "##", then the name, then "=filter". For
                // example, "120$20item.#seq_no" gives width 120, maxCharacter 20, location "item"
                // and a sequence column "seq_no". A leading "-" sets width -1 and skips the "$"
                // part.
                if ('-' == propName.charAt(0)) {
                    width = -1;
                    propName = propName.substring(1);
                }
                else {
                    while (!KUtil.isEmpty(propName) && Character.isDigit(propName.charAt(0))) {
                        // Digits accumulate left to right: "120" gives 1, then 12, then 120.
                        width = width * 10 + (propName.charAt(0) - '0');
                        propName = propName.substring(1);
                    }
                    if (propName.startsWith("$")) {
                        propName = propName.substring(1);
                        while (!KUtil.isEmpty(propName) && Character.isDigit(propName.charAt(0))) {
                            maxCharacter = maxCharacter * 10 + (propName.charAt(0) - '0');
                            propName = propName.substring(1);
                        }
                    }
                }

                // The location is split at the first '.', and ind > 0 keeps a leading '.' inside
                // the name.
                int ind = propName.indexOf('.');
                if (ind > 0) {
                    propLoc = propName.substring(0, ind);
                    propName = propName.substring(ind + 1);
                }

                ind = propName.indexOf('=');
                if (ind > 0) {
                    filterValue = propName.substring(ind + 1);
                    propName = propName.substring(0, ind);
                }

                TCComponentType propType = null;

                if (KUtil.isEmpty(propLoc)) {
                    propType = folderType;
                    propLoc = "ITEM";
                }
                else {
                    // An unknown location is logged and its entry skipped, while an unknown
                    // property on a known location throws.
                    switch (propLoc.toUpperCase()) {
                        case "BOMLINE":
                            propType = cfglineType;
                            break;
                        case "ITEM":
                            propType = folderType;
                            break;
                        default:
                            System.out.println(">> Prop location error: " + propLoc);
                            break;
                    }
                }

                if (propType != null) {
                    // One "#" marks a sequence column and "##" marks a reorder column. With "##"
                    // both flags are set, but only the reorder map gets the config.
                    boolean isSeq = propName.startsWith("#");
                    boolean reorder = false;
                    if (isSeq)
                        propName = propName.substring(1);
                    reorder = (propName.startsWith("#"));
                    if (reorder)
                        propName = propName.substring(1);

                    TCPropertyDescriptor propDesc = propType.getPropDesc(propName);
                    if (propDesc == null)
                        throw new Exception(String.format(REG.getString("propnotdefinedintype.ERROR2"), propName, propType.getDisplayTypeName()));
                    PropConfig propConfig;
                    // Both maps start at 0 per config and hold the highest number seen after
                    // loadTCData.
                    propConfigs.add(propConfig = new PropConfig(propLoc, propDesc, filterValue, width, maxCharacter));
                    if (reorder)
                        sequenceConfigMapReorder.put(propConfig, 0);
                    else if (isSeq)
                        sequenceConfigMap.put(propConfig, 0);
                }
            }
        }

        System.out.println("Load complete");

        // Add table column
        int size = propConfigs.size();
        if (size == 0)
            return false;

        // GDT_properties is read once per load into gdtPropNames.
        gdtPropNames = KUtil.getPrefVals(session, "GDT_properties");

        for (int i = 0; i < size; i++) {
            PropConfig config = propConfigs.get(i);
            addTableCol(table, config);
        }
        return true;
    }

    @Override
    public void loadTCData(TCComponentBOMLine targetLine, boolean useLatestRev) throws Exception {
        Platform.runLater(() -> {
            table.getItems().clear();
        });

        if (targetLine == null)
            return;

        int size = propConfigs.size();
        if (size == 0)
            return;

        removeRows.clear();
        // The maxima start again from the rows of this line.
        sequenceConfigMap.replaceAll((k, v) -> 0);
        sequenceConfigMapReorder.replaceAll((k, v) -> 0);

        this.targetLine = targetLine;
        // The line is refreshed before its activity-line reference is read.
        this.targetLine.refresh();

        TCComponentCfgActivityLine actLine = (TCComponentCfgActivityLine) targetLine.getReferenceProperty("bl_me_activity_lines");
        System.out.println("Activity line: " + targetLine + " -> " + actLine);
        if (actLine == null)
            return;
        TCComponent[] children = ActivityUtils.getSortedActivityChildren(actLine);
        System.out.println(">> " + Arrays.toString(children));
        int len = KUtil.getLen(children);
        for (int i = 0; i < len; i++) {
            TCComponentCfgActivityLine childLine = (TCComponentCfgActivityLine) children[i];
            childLine.refresh();
            TCComponentMEActivity item = (TCComponentMEActivity) childLine.getUnderlyingComponent();
            // Only children whose type equals folderType's name become rows.
            if (folderType == null || folderType.getName().equals(item.getType())) {


            KTableRowMEActivity row = new KTableRowMEActivity(childLine, item);
            boolean checkOK = true;

            for (int j = 0; j < size; j++) {
                PropConfig config = propConfigs.get(j);
                // A row is dropped as soon as any config fails parseConfig.
                if (!row.parseConfig(config)) {
                    checkOK = false;
                    break;
                }
            }

            if (checkOK) {
                // Non-numeric values are printed and skipped; values "10", "30", "20" leave a
                // maximum of 30.
                for (PropConfig sequenceConfig : sequenceConfigMap.keySet()) {
                    int maxSeqNo = sequenceConfigMap.get(sequenceConfig);
                    String seqText = row.getTCValue(sequenceConfig.propLoc, sequenceConfig.propName);
                    if (!KUtil.isEmpty(seqText)) {
                        try {
                            int seqNum = Integer.parseInt(seqText);
                            if (seqNum > maxSeqNo) {
                                maxSeqNo = seqNum;
                                sequenceConfigMap.put(sequenceConfig, maxSeqNo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (PropConfig sequenceConfig : sequenceConfigMapReorder.keySet()) {
                    int maxSeqNo = sequenceConfigMapReorder.get(sequenceConfig);
                    String seqText = row.getTCValue(sequenceConfig.propLoc, sequenceConfig.propName);
                    if (!KUtil.isEmpty(seqText)) {
                        try {
                            int seqNum = Integer.parseInt(seqText);
                            if (seqNum > maxSeqNo) {
                                maxSeqNo = seqNum;
                                sequenceConfigMapReorder.put(sequenceConfig, maxSeqNo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Accepted rows are added on the FX thread in the sorted child order.
                Platform.runLater(() -> {
                    table.getItems().add(row);
                });
            }
        }
        }

        Platform.runLater(() -> {
            table.refresh();
        });
        System.out.println("Max Sequence: " + sequenceConfigMap);
        System.out.println("Max Sequence Reorder: " + sequenceConfigMapReorder);
    }

    @Override
    public void saveTCData() throws Exception {
        System.out.println("Save: " + targetLine);
        if (targetLine == null)
            return;

        targetLine.refresh();
        TCComponentCfgActivityLine actLine = (TCComponentCfgActivityLine) targetLine.getReferenceProperty("bl_me_activity_lines");
        if (actLine != null)
            actLine.refresh();
        TCComponent alObject = (actLine == null) ? null : actLine.getReferenceProperty("al_object");

        System.out.println("Activity line: " + targetLine + " -> " + alObject);
        if (actLine == null)
            return;
        // A present activity line without an al_object stops the save before any row is deleted or
        // saved.
        if (alObject == null)
            throw new TCException(REG.getString("alobjectisnull.ERROR"));

        // Rows are removed from the head one at a time, so if removeLine throws, the rows not yet
        // removed stay queued.
        while (removeRows.size() > 0) {
            removeRows.get(0).removeLine();
            removeRows.remove(0);
        }

        KTableRowMEActivity row;
        // The items are copied to an array, so the loop walks a fixed snapshot of the table order.
        KTableRow[] rows = table.getItems().toArray(new KTableRow[0]);
        int len = KUtil.getLen(rows);

        TCComponentCfgActivityLine pline = null;

        for (int i = 0; i < len; i++) {
            row = (KTableRowMEActivity) rows[i];
            row.saveTCData(actLine, folderType);

            // Adjust Sequence
            if (pline != null && row.actline != null)
                ActivityUtils.moveActivityAfter(row.actline, pline);
            // pline takes the row's line even when it is null, so a row without a line breaks the
            // chain. For rows A, B, C, B moves after A and C moves after B.
            pline = row.actline;
        }
    }

    /**
     * The new row has no activity line and no activity yet, and holds an empty string property for
     * every configured column.
     */
    @Override
    public KTableRow getNewRow() {
        KTableRow row = new KTableRowMEActivity(null, null);
        for (PropConfig propConfig : propConfigs) {
            row.stringProps.put(propConfig, new SimpleStringProperty(""));
        }
        return row;
    }
}
