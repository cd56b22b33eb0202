/*
 * Builds display text for Teamcenter rich-client templates and provides list and lookup helpers
 * for that work. getMarkedPropValue parses a "+"-joined configuration and reads each property from
 * the component registered under its flag. Flags missing from that map go to loadSpecialLocations,
 * which handles BOM children, parent lines, Word page counts, special relations and total BOM
 * quantity. Values can be swapped through an inline replacement map or one read from an Excel
 * dataset; maps read from Excel are kept in a static cache for the life of the class. The
 * groupList methods split rows into pages and put filler items between rows.
 */
package cn.net.ixvedex.std.processedit.word;

import cn.net.ixvedex.std.aifrcp.util.POIUtil;
import cn.net.ixvedex.std.aifrcp.util.PropLocation;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCProperty;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.Registry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class KUtil2 {


    /**
     * Resource registry for this class; its keys give the format strings for the error messages
     * thrown below.
     */
    private static final Registry REG = Registry.getRegistry(KUtil2.class);
    /**
     * Resolved once, when the class loads, from the running application; readReplaceMapFromExcel
     * uses it to turn a uid into a dataset.
     */
    public static final TCSession session = (TCSession) AIFUtility.getCurrentApplication().getSession();


    /**
     * Returns components under rel whose type equals dsType exactly and whose object_name contains
     * dsNameSubStr. A null rev gives null, not an empty list, and a null substring is replaced
     * before the filter.
     */
    public static List<TCComponent> getChildComponentsContainsStr(TCComponent rev, String dsType, String rel, String dsNameSubStr) throws Exception {
        if (rev == null)
            return null;

        if (dsNameSubStr == null)
            dsNameSubStr = "";

        // Refreshing first makes the related list reflect the server's current state rather than a
        // cached copy.
        rev.refresh();
        List<TCComponent> res = new ArrayList<>();
        for (TCComponent c : rev.getRelatedComponents(rel)) {
            if (c.getType().equals(dsType) && c.getProperty("object_name").contains(dsNameSubStr)) {
                res.add(c);
            }
        }
        return res;
    }

    /**
     * Same type filter as above but with no name test; the cast assumes any component whose type
     * equals dsType is a dataset, so a non-dataset type name would throw ClassCastException.
     */
    public static List<TCComponentDataset> getDatasets(TCComponent rev, String dsType, String rel) throws Exception {
        if (rev == null)
            return null;

        rev.refresh();
        List<TCComponentDataset> res = new ArrayList<>();
        for (TCComponent c : rev.getRelatedComponents(rel)) {
            if (c.getType().equals(dsType)) {
                res.add((TCComponentDataset) c);
            }
        }
        return res;
    }

    /**
     * maxCount : 每组对大数量
     */
    public static <E> List<List<E>> groupListWithGapAdded(List<E> list, int maxCount, E gapFiller) {
        // Splits list into pages of at most maxCount items; a gapFiller (compared by reference)
        // that would start a page is dropped, so no page begins with filler. Example with maxCount
        // 1 and [a,G,b]: a fills page one, G would open page two and is skipped, and b goes there,
        // giving [a],[b]. An empty or null list gives one empty page.
        List<List<E>> res = new ArrayList<>();
        int cnt = list == null ? 0 : list.size();
        // A non-positive maxCount puts every item on a single page.
        if (maxCount <= 0)
            maxCount = cnt;

        int pageCounter = 0;
        List<E> cList = new ArrayList<>();
        res.add(cList);
        for (int i = 0; i < cnt; i++) {
            // A new page opens only when the next kept item arrives, so a full last page is never
            // followed by an empty one.
            if (pageCounter == maxCount) {
                cList = new ArrayList<>();
                res.add(cList);
                pageCounter = 0;
            }
            if (cList != null) {
                E item = list.get(i);
                if (!((cList.size() == 0) && (item == gapFiller))) {
                    cList.add(list.get(i));
                    pageCounter++;
                }
            }
        }

        // The caller's list is emptied as a side effect; callers must not reuse it after this
        // call.
        if (list != null)
            list.clear();
        list = null;

        return res;
    }

    /**
     * maxCount : 每组对大数量
     */
    public static <E> List<List<E>> groupList(List<E> originList, int maxCount, int gap, E gapFiller) {
        // First builds a copy with gap copies of gapFiller between neighbouring items, none after
        // the last, then pages it like groupListWithGapAdded. Example: [a,b,c], gap 1, maxCount 2
        // gives [a,G,b,G,c], then pages [a,G],[b,G],[c]. Unlike the method above, originList
        // itself is left untouched.
        List<List<E>> res = new ArrayList<>();

        int cnt = originList == null ? 0 : originList.size();
        List<E> list = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            list.add(originList.get(i));

            if (i != cnt - 1) {
                for (int j = 0; j < gap; j++)
                    list.add(gapFiller);
            }
        }

        cnt = list == null ? 0 : list.size();

        if (maxCount <= 0)
            maxCount = cnt;

        int pageCounter = 0;
        List<E> cList = new ArrayList<>();
        res.add(cList);
        for (int i = 0; i < cnt; i++) {
            if (pageCounter == maxCount) {
                cList = new ArrayList<>();
                res.add(cList);
                pageCounter = 0;
            }
            if (cList != null) {
                E item = list.get(i);
                // Filler is matched by reference, so an equal but distinct object at the start of
                // a page is kept.
                if (!((cList.size() == 0) && (item == gapFiller))) {
                    cList.add(list.get(i));
                    pageCounter++;
                }
            }
        }

        list.clear();
        list = null;

        return res;
    }

    /**
     * maxCount : 每组对大数量
     */
    public static <E> List<List<Map<String, E>>> groupList(List<Map<String, E>> originList, int maxCount, int gap, Map<String, E> gapFiller, String gapKey) {
        // Map variant: filler goes before the next row only when gapKey is blank or that next row
        // contains gapKey. Example with gapKey "k", gap 1 and rows [m1, m2 without k, m3 with k]:
        // the working list becomes [m1, m2, G, m3], then it is paged as above.
        List<List<Map<String, E>>> res = new ArrayList<>();

        int cnt = originList == null ? 0 : originList.size();
        List<Map<String, E>> list = new ArrayList<>();
        boolean addGap = false;
        for (int i = 0; i < cnt; i++) {
            Map<String, E> item = originList.get(i);
            list.add(item);

            if (i != cnt - 1) {
                Map<String, E> nextItem = originList.get(i + 1);
                // A null next row never gets a gap in front of it unless gapKey is blank.
                addGap = isEmpty(gapKey) || (nextItem != null && nextItem.containsKey(gapKey));
                for (int j = 0; j < gap; j++)
                    if (addGap)
                        list.add(gapFiller);
            }
        }

        cnt = list == null ? 0 : list.size();

        if (maxCount <= 0)
            maxCount = cnt;

        int pageCounter = 0;
        List<Map<String, E>> cList = new ArrayList<>();
        res.add(cList);
        for (int i = 0; i < cnt; i++) {
            if (pageCounter == maxCount) {
                cList = new ArrayList<>();
                res.add(cList);
                pageCounter = 0;
            }
            if (cList != null) {
                Map<String, E> item = list.get(i);
                if (!((cList.size() == 0) && (item == gapFiller))) {
                    cList.add(list.get(i));
                    pageCounter++;
                }
            }
        }

        list.clear();
        list = null;

        return res;
    }

    /**
     * 从mark component支持下，获取 mapConfig标记的属性值<br>
     * 规范：componentFlag.propertyName.defaultValue.childPropName-childSplitter<br>
     * 1、《 .》后面的表示引用属性时用到，childPropName代表子属性名称<br>
     * 2、《 -》后面的表示引用属性时，分割多个引用属性用的分隔符<br>
     * 3、取引用属性时 defaultValue 代表子属性引用对象的类型，用于过滤某些满足条件的子属性对象，多个类型之间用《 ; 》分隔，例如：ITEM;Document<br>
     * <br>
     * <b>特殊规则：-</b><br>
     * 1、markedComponents 包含 BOMLINE 的时候，componentFlag 可用 pline | # | #ITEM#；包含 CBOMLINE 的时候，可用 parent | grandparent<br>
     * 2、markedComponents 包含 REV    的时候，componentFlag 可用如下规则
     * <b>(1) sp </b> 表示取特殊关系属性值<br>
     * <b>(2) pagecount </b>  表示要读取word页数时，pagecount.123 将会取名称包含123的最新word数据集的页数<br>
     * <b>(3) quantity</b> 表示当前版本在整套bom中的总数量<br>
     */
    public static String getMarkedPropValue(String config, Map<String, TCComponent> markedComponents, Map<TCComponent, List<TCComponent>> relatedComponents) throws Exception {
        // A null component map or a blank config yields an empty string rather than an exception.
        if (markedComponents == null || isEmpty(config))
            return "";

        StringBuilder res = new StringBuilder();

        // Each "+" piece is either a literal or a property reference, and the results are
        // concatenated. Example: "REV.item_id+_+REV.item_revision_id" has no dot in "_", so that
        // middle piece is copied as-is between the two values.
        String[] propConfigSplit = config.split("\\+");
        int len = getLen(propConfigSplit);
        for (int i = 0; i < len; i++) {
            String propConfig = propConfigSplit[i];
            /*
            获取替换规则
             */
            Map<String, String> replaceMap = null;
            // Text after the last colon is a replacement rule, either "from=to;from2=to2" or
            // "EXCEL-uid-fromCol-toCol". Example: "REV.status:A=Approved" turns a displayed "A"
            // into "Approved". A colon at position 0 is not treated as a rule.
            int ind = propConfig.lastIndexOf(':');
            if (ind > 0) {
                String replaceConfig = propConfig.substring(ind + 1);
                propConfig = propConfig.substring(0, ind);
                if (!replaceConfig.toUpperCase().startsWith("EXCEL")) {
                    replaceMap = new HashMap<>();
                    for (String pair : replaceConfig.split(";")) {
                        // Pairs without "=" or with an empty left side are ignored.
                        ind = pair.indexOf('=');
                        if (ind > 0) {
                            replaceMap.put(pair.substring(0, ind), pair.substring(ind + 1));
                        }
                    }
                } else {
                    String[] split = replaceConfig.split("-");
                    // The Excel form needs exactly four dash-separated parts, otherwise no
                    // replacement applies; non-numeric column parts throw NumberFormatException.
                    if (getLen(split) == 4) {
                        int fromCol = -1;
                        int toCol = -1;
                        String uid = split[1].trim();
                        fromCol = Integer.parseInt(split[2].trim());
                        toCol = Integer.parseInt(split[3].trim());
                        replaceMap = readReplaceMapFromExcel(uid, fromCol, toCol);
                    }
                }
            }

            /*
            解析属性配置
             */
            String propFrom = null;
            String propName = null;
            String defaultValue = "";
            String childTypes = "";
            String childPropName = "";
            String childPropSpliter = ";";
            // The -1 limit keeps trailing empty fields. Example: "REV.object_desc.N/A" gives flag
            // REV, property object_desc and default "N/A".
            String[] split = propConfig.split("\\.", -1);
            if (getLen(split) >= 2) {
                propFrom = split[0].trim().toUpperCase();
                propName = split[1].trim();
            }

            if (getLen(split) >= 3) {
                defaultValue = split[2].trim();
                // The third field is used both as the fallback value and as the child-type filter
                // for reference properties.
                childTypes = defaultValue;
            }

            if (getLen(split) >= 4) {
                childPropName = split[3].trim();
                // A trailing "-x" on the child property sets the separator between child values.
                // Example: "REV.refs..object_name-/" reads object_name of every child and joins
                // the values with "/".
                int dashInd = childPropName.lastIndexOf('-');
                if (dashInd > 0) {
                    childPropSpliter = childPropName.substring(dashInd + 1);
                    childPropName = childPropName.substring(0, dashInd);
                }
            }

            // Pieces without both a flag and a property name are literal text; a backslash
            // followed by n in them becomes a real line break.
            if (isEmpty(propFrom) || isEmpty(propName)) {
                if (propConfig.contains("\\n"))
                    propConfig = propConfig.replace("\\n", "\n");
                res.append(propConfig);
                continue;
            }

            /*
                属性
             */
            if (!markedComponents.containsKey(propFrom)) {
                // An unknown flag starting with T discards everything built so far and makes the
                // whole result empty.
                if (propFrom.startsWith("T"))
                    return "";
                loadSpecialLocations(propFrom, propName, res, markedComponents, relatedComponents);
            } else {
                TCComponent comp = markedComponents.get(propFrom);
                /*
                    特殊模式表格模式
                     */
                int dashInd = propName.indexOf('-');
                // Table mode: "table-rowProp[-splitter]" reads rowProp from every row object of
                // the reference property table. Example: "REV.rows-name-;" joins the row names
                // with ";", and without a splitter "#ROW#" is used. Defaults and replacements do
                // not apply here.
                if (dashInd > 0) {
                    String tableProp = propName.substring(0, dashInd).trim();
                    String tableRowProp = propName.substring(dashInd + 1).trim();
                    // A blank table or row part skips this piece silently instead of failing.
                    if (isEmpty(tableProp) || isEmpty(tableRowProp))
                        continue;
                    TCProperty prop = comp.getTCProperty(tableProp.trim());
                    if (prop == null) {
                        // A property the component's type lacks is an error carrying the type and
                        // the configured name, not an empty value.
                        throw new Exception(String.format(REG.getString("propnotdefinedintype.ERROR2"), comp.getType(), propName));
                    }
                    String rowSplitter = "#ROW#";
                    dashInd = tableRowProp.indexOf('-');
                    if (dashInd > 0) {
                        rowSplitter = tableRowProp.substring(dashInd + 1);
                        tableRowProp = tableRowProp.substring(0, dashInd);
                    }
                    TCComponent[] tableRows = prop.getReferenceValueArray();
                    int rowCnt = getLen(tableRows);
                    String[] value = new String[rowCnt];
                    for (int j = 0; j < rowCnt; j++) {
                        value[j] = tableRows[j].getPropertyDisplayableValue(tableRowProp);
                    }
                    res.append(String.join(rowSplitter, value));


                } else {
                    /*
                        普通Property
                         */
                    TCProperty prop = comp.getTCProperty(propName.trim());
                    if (prop == null) {
                        throw new Exception(String.format(REG.getString("propnotdefinedintype.ERROR2"), comp.getType(), propName));
                    }
                    // With a child property given, each referenced object contributes one value.
                    // The type filter is only used when the third field has two or more
                    // characters, and matches the type exactly against its ";"-separated list.
                    if (prop.isReferenceType() && !isEmpty(childPropName)) {
                        TCComponent[] arr = prop.getReferenceValueArray();
                        int childCnt = getLen(arr);
                        boolean addSplitter = false;
                        for (int j = 0; j < childCnt; j++) {
                            TCComponent child = arr[j];
                            if (childTypes.length() < 2 || inArray(child.getType(), childTypes, ";")) {
                                // The separator goes before every value except the first one
                                // produced in this loop.
                                if (addSplitter)
                                    res.append(childPropSpliter);

                                String propValue = child.getPropertyDisplayableValue(childPropName);
                                if (propValue != null && replaceMap != null && replaceMap.containsKey(propValue))
                                    propValue = replaceMap.get(propValue);
                                res.append(propValue);
                                addSplitter = true;
                            }
                        }

                    } else {
                        String value = prop.getDisplayableValue();
                        // A default of "NAME" (any case) prints the property's display label
                        // instead of its value; otherwise the default only fills an empty value.
                        if ("NAME".equalsIgnoreCase(defaultValue)) {
                            value = prop.getPropertyDisplayName();
                        } else if (value == null || "".equals(value)) {
                            value = defaultValue;
                        }

                        // Replacement needs the whole displayed value to match a key exactly.
                        if (value != null && replaceMap != null && replaceMap.containsKey(value))
                            value = replaceMap.get(value);
                        res.append(value);
                    }
                }
            }
        }
        return res.toString();
    }

    /**
     * Resolves flags that have no entry in markedComponents. Each of the BOMLINE, CBOMLINE and REV
     * blocks is tested on its own, but their flag names differ, so at most one branch appends
     * text. The flag arrives already upper-cased.
     */
    private static void loadSpecialLocations(String propFrom, String propName, StringBuilder res, Map<String, TCComponent> markedComponents, Map<TCComponent, List<TCComponent>> relatedComponents) throws Exception {
        /*
                特殊模式 -- bomline
                 */
        if (markedComponents.containsKey("BOMLINE")) {
            if (propFrom.startsWith("#")) {
                // Form "#TYPES#FLAG" with property "name-splitter". Example: flag "#ITEM|PART#REV"
                // with "object_name-," reads object_name of the REV found for each child line
                // whose item type is ITEM or PART, joined by ",". Without a second "#" every child
                // line is read.
                propFrom = propFrom.substring(1);
                String splitter = ";";//多个子行属性值之间的分隔符
                int ind = propName.lastIndexOf('-');
                if (ind > 0) {
                    splitter = propName.substring(ind + 1);
                    propName = propName.substring(0, ind);
                }
                ind = propFrom.indexOf('#');
                String[] targetTypes;
                if (ind > 0) {
                    targetTypes = propFrom.substring(0, ind).split("\\|");
                    propFrom = propFrom.substring(ind + 1).toUpperCase();
                } else {
                    targetTypes = null;
                    propFrom = propFrom.toUpperCase();
                }

                TCComponent bomLine = markedComponents.get("BOMLINE");
                AIFComponentContext[] cc = bomLine.getChildren();
                int cLineCnt = getLen(cc);
                if (cLineCnt > 0)
                    System.out.println(bomLine + " -> Read ChildLine Type: " + Arrays.toString(targetTypes));
                for (int j = 0; j < cLineCnt; j++) {
                    TCComponentBOMLine cLine = (TCComponentBOMLine) cc[j].getComponent();
                    System.out.println(">>>>> " + cLine + "|" + cLine.getStringProperty("bl_item_object_type"));
                    // Types are compared after upper-casing the child's item type; the configured
                    // types are already upper-case because the caller upper-cased the whole flag.
                    String cItemType = cLine.getStringProperty("bl_item_object_type").toUpperCase();
                    if (targetTypes != null && inArray(cItemType, targetTypes) < 0)
                        continue;
                    Map<String, TCComponent> childMarkedComponents = new HashMap<>();
                    // A fresh location map is built per child line, and the flag is looked up only
                    // in what PropLocation puts there; children lacking it add nothing.
                    PropLocation.initLocationMap(childMarkedComponents, cLine);
                    if (childMarkedComponents.containsKey(propFrom)) {
                        String value = childMarkedComponents.get(propFrom).getPropertyDisplayableValue(propName);
                        System.out.println(propName + " = " + value);
                        if (res.length() > 0)
                            res.append(splitter);
                        res.append(value);
                    }
                }
            }
            //获取父包信输
            else if (propFrom.equalsIgnoreCase("pline")) {
                TCComponent bomLine = markedComponents.get("BOMLINE");
                TCComponentBOMLine pLine = ((TCComponentBOMLine) bomLine).parent();
                if (pLine != null) {
                    res.append(pLine.getProperty(propName));
                }
            }

        }

        /*
                特殊模式 -- cbomline
                 */
        if (markedComponents.containsKey("CBOMLINE")) {
            if (propFrom.equalsIgnoreCase("parent")) {//父包信息
                TCComponent bomLine = markedComponents.get("CBOMLINE");
                TCComponentBOMLine pLine = ((TCComponentBOMLine) bomLine).parent();
                if (pLine != null) {
                    res.append(pLine.getProperty(propName));
                }
            } else if (propFrom.equalsIgnoreCase("grandparent")) {//祖父包信息
                TCComponent bomLine = markedComponents.get("CBOMLINE");
                TCComponentBOMLine pLine = ((TCComponentBOMLine) bomLine).parent();
                // Needs two levels above CBOMLINE; with fewer, nothing is appended.
                if (pLine != null && pLine.parent() != null) {
                    res.append(pLine.parent().getProperty(propName));
                }
            }
        }
				
				/*
                特殊模式 -- rev
				 */
        if (markedComponents.containsKey("REV")) {
            // Finds MSWordX datasets under IMAN_specification whose name contains the property
            // part, takes the newest by creation date, and prints its page count from KWordUtil. A
            // blank name part or no match appends nothing.
            if (propFrom.equalsIgnoreCase("pagecount")) {
                String dsNamePrefix = propName;
                if (!isEmpty(dsNamePrefix)) {
                    TCComponent rev = markedComponents.get("REV");
                    System.out.println("read page count: " + rev + " -> " + dsNamePrefix);
                    List<TCComponent> datasets = getChildComponentsContainsStr(rev, "MSWordX", "IMAN_specification", dsNamePrefix);
                    System.out.println(">> find datasets: " + datasets);
                    TCComponent latestDataset = getLatestComponent(datasets);
                    System.out.println(">> latest: " + latestDataset);
                    if (latestDataset != null) {
                        res.append(KWordUtil.getPageCnt((TCComponentDataset) latestDataset) + "");
                    }
                }
            } else if ("sp".equalsIgnoreCase(propFrom)) {
                // Joins propName from every component listed for this revision in
                // relatedComponents, separated by ";". The early return ends the method once the
                // revision has an entry, even an empty one.
                TCComponent rev = markedComponents.get("REV");
                if (relatedComponents != null && relatedComponents.containsKey(rev)) {
                    List<TCComponent> relatedComps = relatedComponents.get(rev);
                    int size = relatedComps == null ? 0 : relatedComps.size();
                    for (int j = 0; j < size; j++) {
                        TCComponent reletedComp = relatedComps.get(j);
                        res.append(reletedComp.getProperty(propName));
                        if (j != size - 1)
                            res.append(";");
                    }
                    return;
                }
            }
            //获取材料在整套bom中的总数
            else if ("quantity".equalsIgnoreCase(propFrom)) {
                // Climbs from BOMLINE to the top line and sums this revision's quantity over the
                // whole structure, formatted with POIUtil.DF. The cast assumes BOMLINE holds a BOM
                // line and REV an item revision.
                TCComponent rev = markedComponents.get("REV");
                TCComponentBOMLine bomline = (TCComponentBOMLine) markedComponents.get("BOMLINE");
                TCComponentBOMLine topLine = getTopLine(bomline);
                System.out.println("Read Total quantity of " + rev + " from " + topLine);
                if (topLine != null) {
                    double totalCount = getTotalQuantity(topLine, (TCComponentItemRevision) rev, 0);
                    System.out.println("Total Quantity: " + totalCount);
                    res.append(POIUtil.DF.format(totalCount));
                }
            }
        }
    }


    /**
     * Whitespace-only strings count as empty, as does null.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str.trim()))
            return true;
        return false;
    }

    /**
     * Linear search returning the first matching index, or -1 for no match or a null array.
     */
    public static int inArray(int target, int[] arr) {
        int len = arr == null ? 0 : arr.length;
        for (int i = 0; i < len; i++) {
            if (target == arr[i])
                return i;
        }
        return -1;
    }

    /**
     * Follows parent() recursively; the line without a parent is returned, and null input gives
     * null.
     */
    private static TCComponentBOMLine getTopLine(TCComponentBOMLine bomline) throws Exception {
        if (bomline == null)
            return null;

        TCComponentBOMLine pline = bomline.parent();
        if (pline == null)
            return bomline;

        return getTopLine(pline);
    }

    /**
     * @param counter    : pass 0
     */
    public static double getTotalQuantity(TCComponentBOMLine parentLine, TCComponentItemRevision rev, double counter) throws Exception {
        // Depth-first sum: each line whose revision equals rev adds its bl_quantity, or 1 when
        // that is blank, and children are always searched, even under a matching line. Example:
        // two matching child lines with quantities "2" and blank give 3. Pass 0 as counter, since
        // it is added to the result. A non-numeric quantity throws NumberFormatException.
        if (parentLine == null || rev == null)
            return counter;

        parentLine.refresh();
        if (rev.equals(parentLine.getItemRevision())) {
            String quantity = parentLine.getProperty("bl_quantity");
            if (isEmpty(quantity))
                counter += 1;
            else {
                counter += Double.parseDouble(quantity);
            }
            System.out.println(">> Add From " + parentLine + " -> [" + quantity + "]");
        }
        AIFComponentContext[] cc = parentLine.getChildren();
        int len = getLen(cc);
        for (int i = 0; i < len; i++) {
            TCComponentBOMLine cLine = (TCComponentBOMLine) cc[i].getComponent();
            // Each child starts its own count at 0 and returns it, so the subtree totals are added
            // here once.
            counter += getTotalQuantity(cLine, rev, 0);
        }

        return counter;
    }

    /**
     * 取创建时间最新的组件
     */
    public static TCComponent getLatestComponent(List<TCComponent> comps) {
        // Returns the component with the latest creation_date; on a tie the earlier list entry
        // wins. A null or empty list gives null and a single entry is returned without reading
        // dates.
        int size = comps == null ? 0 : comps.size();
        if (size == 0)
            return null;
        if (size == 1)
            return comps.get(0);

        TCComponent res = comps.get(0);
        try {
            Date maxDate = res.getDateProperty("creation_date");
            for (int i = 1; i < size; i++) {
                TCComponent temp = comps.get(i);
                Date tempDate = temp.getDateProperty("creation_date");
                if (tempDate.after(maxDate)) {
                    maxDate = tempDate;
                    res = temp;
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A blank list or splitter gives false, while a blank str gives true, so a blank type passes
     * any filter. The splitter is a regular expression because it goes to split.
     */
    public static boolean inArray(String str, String arr, String splitter) {
        if (isEmpty(arr) || isEmpty(splitter))
            return false;

        if (isEmpty(str))
            return true;

        if (inArray(str, arr.split(splitter)) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match; a null target is never found.
     */
    public static int inArray(String target, String[] arr) {
        if (target == null)
            return -1;

        int len = arr == null ? 0 : arr.length;
        for (int i = 0; i < len; i++) {
            if (target.equals(arr[i]))
                return i;
        }
        return -1;
    }

    /**
     * Null-safe length used throughout so that null arrays act as empty ones.
     */
    public static int getLen(Object[] arr) {
        return arr == null ? 0 : arr.length;
    }

    public static String getValueInArray(String[] arr, int index) {
        int len = arr == null ? 0 : arr.length;
        // An index at or past the end yields an empty string instead of an exception.
        if (index >= len)
            return "";
        return arr[index];
    }

    public static String getValueInArray(String arrStr, int index, String splitter) {
        if (isEmpty(arrStr))
            return "";

        // The -1 limit keeps trailing empty fields, so "a;;" has three entries; an out-of-range
        // index on either side gives "".
        String[] split = arrStr.split(splitter, -1);
        int len = getLen(split);
        if (len <= index || index < 0)
            return "";
        return split[index];
    }

    /**
     * 用于存储从excel dataset读取的替换集合
     */
    private static Map<String, Map<String, String>> REPLACE_MAP_CACHE = new HashMap<>();

    /**
     * Builds a from-to map from the first sheet of an xlsx dataset and caches it by uid alone.
     * Later calls with the same uid get the stored map without reading the dataset again.
     */
    private static Map<String, String> readReplaceMapFromExcel(String uid, int fromCol, int toCol) throws Exception {
        if (isEmpty(uid) || fromCol < 0 || toCol < 0)
            return null;

        if (REPLACE_MAP_CACHE.containsKey(uid))
            return REPLACE_MAP_CACHE.get(uid);

        System.out.println("Read replace: " + uid + " - " + fromCol + " - " + toCol);
        TCComponentDataset dataset = null;
        try {
            // A lookup failure is printed, then reported as "Dataset not found" like a null
            // result.
            dataset = (TCComponentDataset) session.stringToComponent(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dataset == null) {
            throw new TCException("Dataset not found: " + uid);
        }

        File file = getDatasetFile(dataset);

        XSSFWorkbook wb;
        // The downloaded copy is deleted in finally, so it is removed even when parsing fails.
        try (FileInputStream in = new FileInputStream(file)) {
            wb = new XSSFWorkbook(in);
        } finally {
            file.delete();
        }


        int sheetCnt = wb.getNumberOfSheets();
        if (sheetCnt == 0) {
            throw new TCException("No sheet found: " + dataset);
        }

        // LinkedHashMap keeps sheet row order; rows with a blank source cell are skipped, and a
        // repeated source value keeps the later row's target.
        Map<String, String> res = new LinkedHashMap<>();
        XSSFSheet sheet = wb.getSheetAt(0);
        int lastRowNum = sheet.getLastRowNum();
        for (int i = 0; i <= lastRowNum; i++) {
            XSSFRow row = sheet.getRow(i);
            if (row != null) {
                String from = POIUtil.getValue(row, fromCol);
                String to = POIUtil.getValue(row, toCol);
                if (!isEmpty(from))
                    res.put(from, to);
            }
        }

        wb.close();
        REPLACE_MAP_CACHE.put(uid, res);
        System.out.println(">> " + res);
        return res;
    }

    /**
     * Downloads the dataset's files into the directory named by the TEMP environment variable and
     * returns the first one. No files is an error built from a registry message.
     */
    public static File getDatasetFile(TCComponentDataset dataset) throws Exception {
        File[] files = dataset.getFiles("", System.getenv("TEMP"));
        if (files == null || files.length == 0) {
            throw new Exception(String.format(REG.getString("norefindataset.ERROR1"), dataset.toString()));
        }
        System.out.println(">> Download file (" + files.length + "): " + files[0].getAbsolutePath());
        return files[0];
    }
}
