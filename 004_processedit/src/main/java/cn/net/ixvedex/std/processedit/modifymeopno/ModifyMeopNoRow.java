/*
 * Wraps one child BOM line as a table row, caching its release state and a map of related
 * components keyed by location name, from which getRowData resolves column values.
 */
package cn.net.ixvedex.std.processedit.modifymeopno;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.aifrcp.util.PropLocation;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItemRevision;

import java.util.HashMap;

public class ModifyMeopNoRow {
    private TCComponentBOMLine bomline;
    private boolean isReleased;

    /**
     * Filled by PropLocation.initLocationMap and looked up by the upper-cased location prefix in
     * getRowData.
     */
    private HashMap<String, TCComponent> markedComponents;

    /**
     * Refreshes the line and its revision before reading them, and throws if the line has no
     * revision. Release state is captured once here and not re-read.
     */
    public ModifyMeopNoRow(TCComponentBOMLine cLine) throws Exception {
        bomline = cLine;
        bomline.refresh();


        TCComponentItemRevision rev = cLine.getItemRevision();
        if (rev == null) {
            throw new Exception("revision not found: " + cLine);
        }
        rev.refresh();

        markedComponents = new HashMap<>();
        PropLocation.initLocationMap(markedComponents, getBomline());

        isReleased = KUtil.isReleased(rev);
    }

    public boolean isReleased() {
        return isReleased;
    }

    public Object[] getRowData(String[] tableProps) throws Exception {
        int len = KUtil.getLen(tableProps);
        Object[] data = new Object[len + 1];
        // Slot 0 holds this row object for the hidden table column.
        data[0] = this;
        for (int i = 0; i < len; i++) {
            // A spec must split on '.' into exactly two parts, location and property.
            // "item.item_id" reads item_id from the component under key "ITEM", while "a.b.c", a
            // spec with no dot, or an unknown location is shown as the literal spec text.
            String[] config = tableProps[i].split("\\.");
            if (KUtil.getLen(config) != 2) {
                data[i + 1] = tableProps[i];
            } else {
                String propLoc = config[0].toUpperCase();
                if (markedComponents.containsKey(propLoc)) {
                    data[i + 1] = markedComponents.get(propLoc).getProperty(config[1]);
                } else {
                    data[i + 1] = tableProps[i];
                }
            }
        }

        return data;
    }

    @Override
    public String toString() {
        return getBomline().toString();
    }

    public TCComponentBOMLine getBomline() {
        return bomline;
    }
}
