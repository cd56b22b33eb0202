/*
 * Drives the new-process dialog. init checks the selected item revision and reads a preference
 * named after its type, turning each value into a PrefComponent, a column count or a group break;
 * components before the break fill the process list and the rest fill the item list, which the
 * dialog lays out. doCreate runs off the event thread. It validates the chosen type and the
 * required fields, then builds one nested create request for the item, its revision and both
 * master forms. It then links the new revision to the selected one, or files the item in the
 * user's Newstuff folder. A combo listener keeps text fields that carry the process-type
 * placeholder in step with the chosen type.
 */
package cn.net.ixvedex.std.processedit.newmeprocess;

import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.SoaUtil;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentFolder;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemRevisionType;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.services.rac.core.DataManagementService;
import com.teamcenter.services.rac.core._2008_06.DataManagement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建工艺Controller
 */
public class NewProcessDialogController extends KDialogController {
    private NewProcessDialog dialog;
    /**
     * The revision selected when the dialog opened. It supplies the preference name, is passed to
     * each PrefComponent and becomes the target of the new relation.
     */
    private TCComponentItemRevision targetRev;

    public static final String PREF_PREFIX = "Connor_AVIC_";//查找首选项的前缀
    public static final String PREF_GROUP_SPLITTER = "---";
    public static final String PROP_OBJECT_TYPE = "object_type";

    /**
     * Filled by init from the preference: values before the group break go to procComps, and the
     * rest go to itemComps.
     */
    protected List<PrefComponent> procComps = new ArrayList<PrefComponent>();
    protected List<PrefComponent> itemComps = new ArrayList<PrefComponent>();
    /**
     * The component whose property config is object_type. Its value names the item type to create,
     * and its additional value names the relation; if several are configured, the last one parsed
     * wins.
     */
    private PrefComponent objectTypeComp;
    /**
     * Columns per row in each grid; a single digit in the preference overrides the default.
     */
    protected int procCols = 2;
    protected int itemCols = 2;

    public static final String PREF_PROCTYPE_SYMBOL = "Connor_AVIC_ProcType_Symbol";//工艺类型对应工艺符号
    private Map<String, String> procTypeSymbolMap = new HashMap<String, String>();//工艺类型对应工艺符号
    /**
     * Maps each text component whose preset value holds the placeholder to that original template,
     * so the placeholder can be filled again on every type change.
     */
    private Map<PrefComponent, String> symbolCompMap = new HashMap<PrefComponent, String>();

    public static final String FLAG_TYPE_SYMBOL = "[PROC_TYPE]";

    private static final Registry REG = Registry.getRegistry(NewProcessDialogController.class);

    public NewProcessDialogController(AbstractAIFApplication app) {
    }


    @Override
    public boolean init() throws Exception {
        dialog = (NewProcessDialog) aifDialog;
        InterfaceAIFComponent comp = app.getTargetComponent();
        //验证
        if (comp == null || !(comp instanceof TCComponentItemRevision)) {
            throw new TCException(REG.getString("selectnewprocesstarget.ERROR"));
        }
        targetRev = (TCComponentItemRevision) comp;

        //查找首选项配置
        String revType = targetRev.getType();
        System.out.println("Select Rev: " + targetRev + "| " + revType);
        // The preference name is the prefix plus the revision type, so a revision of type R reads
        // Connor_AVIC_R.
        String prefName = PREF_PREFIX + revType;
        System.out.println("Load Preference: " + prefName);
        String[] prefVals = KUtil.getPrefVals(session, prefName);
        int len = KUtil.getLen(prefVals);

        // A missing or empty preference stops init with an exception.
        if (len == 0) {
            System.out.println(String.format(REG.getString("prefnotconfiged.ERROR1"), prefName));
            throw new TCException(REG.getString("selectnewprocesstarget.ERROR"));
        }
        //验证目标
        if (!"NHL8_VirtualPart".equals(targetRev.getItem().getType())) {//虚拟件不验证发行状态
            // Every other target needs at least one release status; without one, a warning is
            // posted and init returns false instead of throwing.
            TCComponent[] statusList = targetRev.getReferenceListProperty("release_status_list");
            System.out.println("Check Release Status: " + Arrays.toString(statusList));
            if (KUtil.getLen(statusList) < 1) {
                MessageBox.post(REG.getString("revreleased.ERROR"), "", 4);
                return false;
            }
        }

        //解析首选项配置
        List<PrefComponent> compList = procComps;
        for (int i = 0; i < len; i++) {
            String pref = prefVals[i];
            // A single digit sets the column count of the group being parsed, and '0' is ignored.
            // For example, the values 3, A, ---, B, 2 give procCols 3 and itemCols 2.
            if (pref.length() == 1 && Character.isDigit(pref.charAt(0))) {//是数字
                if (compList == itemComps) {
                    int col = pref.charAt(0) - '0';
                    if (col > 0) {
                        System.out.println("Reset Item Col: " + col);
                        itemCols = col;
                    }
                } else if (compList == procComps) {
                    int col = pref.charAt(0) - '0';
                    if (col > 0) {
                        System.out.println("Reset Proc Col: " + col);
                        procCols = col;
                    }
                }
            } else if (pref.startsWith(PREF_GROUP_SPLITTER)) {
                compList = itemComps;
            } else {
                // Any other value becomes a component; values whose init fails are logged and
                // skipped.
                PrefComponent prefComp = new PrefComponent(pref, targetRev);
                if (prefComp.init(session)) {
                    if (PROP_OBJECT_TYPE.equals(prefComp.propConfig)) {
                        objectTypeComp = prefComp;
                    }
                    compList.add(prefComp);
                } else {
                    System.out.println("Error Config: " + pref);
                }
            }
        }
        // At least one component must parse, otherwise init fails with the preference name in the
        // message.
        if (procComps.size() + itemComps.size() == 0) {
            throw new TCException(String.format(REG.getString("prefnotconfiged.ERROR1"), prefName));
        }

        // Each text field whose preset value contains [PROC_TYPE] keeps that template in
        // symbolCompMap and shows it with the placeholder removed until a type is chosen.
        for (PrefComponent c : procComps) {
            if (c.textField != null && c.getValue() != null && c.getValue().contains(FLAG_TYPE_SYMBOL)) {
                symbolCompMap.put(c, c.getValue());
                c.textField.setText(c.getValue().replace(FLAG_TYPE_SYMBOL, ""));
            }
        }
        for (PrefComponent c : itemComps) {
            if (c.textField != null && c.getValue() != null && c.getValue().contains(FLAG_TYPE_SYMBOL)) {
                symbolCompMap.put(c, c.getValue());
                c.textField.setText(c.getValue().replace(FLAG_TYPE_SYMBOL, ""));
            }
        }


        // Each value of the form type=symbol maps a type to its symbol. The split is at the first
        // '=', values that lack one or start with it are skipped, and a repeated type keeps its
        // last symbol.
        String[] symbolPrefVals = KUtil.getPrefVals(session, PREF_PROCTYPE_SYMBOL);
        int symbolCnt = KUtil.getLen(symbolPrefVals);
        for (int i = 0; i < symbolCnt; i++) {
            String pref = symbolPrefVals[i];
            int ind = pref.indexOf('=');
            if (ind > 0) {
                String type = pref.substring(0, ind);
                String symbol = pref.substring(ind + 1);
                System.out.println("Type Symbol: " + type + " -> " + symbol);
                procTypeSymbolMap.put(type, symbol);
            }
        }
        // The listener is attached only when placeholder fields exist and the type component is a
        // combo box.
        if (symbolCompMap.size() > 0 && objectTypeComp != null && objectTypeComp.comboBox != null) {
            objectTypeComp.comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    String type = objectTypeComp.getValue();
                    // An unmapped type gives an empty symbol, so the placeholder is simply
                    // removed. With symbol X, the template P[PROC_TYPE]-01 becomes PX-01.
                    String symbol = procTypeSymbolMap.containsKey(type) ? procTypeSymbolMap.get(type) : "";
                    System.out.println("Select Type: " + type + " -> " + symbol);
                    for (PrefComponent c : symbolCompMap.keySet()) {
                        String text = symbolCompMap.get(c);
                        System.out.println(text);
                        text = text.replace(FLAG_TYPE_SYMBOL, symbol);
                        c.textField.setText(text);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Exceptions thrown before the request is sent carry registry messages for the dialog to show;
     * a failed required-field check posts its own message and returns without throwing.
     */
    public void doCreate() throws Exception {
        if (objectTypeComp == null) {
            throw new TCException(REG.getString("typecompnotfound.ERROR"));
        }
        String type = objectTypeComp.getValue();
        String relName = objectTypeComp.getAddtionalValue();
        System.out.println("Select Type: " + type);

        if (KUtil.isEmpty(type)) {
            throw new TCException(REG.getString("selectType.INFO"));
        }
        // The cast assumes the chosen type is an item type; an unknown name gives null and an
        // error.
        TCComponentItemType itemType = (TCComponentItemType) session.getTypeComponent(type);
        if (itemType == null) {
            throw new TCException(String.format(REG.getString("typenotfound.ERROR1"), type));
        }

        // This check comes after the type checks and before the ITK bypass is switched on, so a
        // missing field sends nothing to the server.
        if (!checkRequire()) {
            return;
        }
        boolean addedToNewRev = false;

        try {
            // The bypass is switched off in the finally block, so it is reset even when creation
            // fails.
            KUtil.setByPassItk(session, true);
            TCComponentItemRevisionType revType = itemType.getItemRevisionType();
            String revTypeName = revType.getName();
            // Master form type names are tried with a space first and without one as a fallback.
            // For type T this gives "T Master", or else "TMaster"; the fallback itself is not
            // checked.
            String itemMasterTypeName = type + " Master";
            String revMasterTypeName = revTypeName + " Master";

            if (session.getTypeComponent(itemMasterTypeName) == null) {
                itemMasterTypeName = type + "Master";
            }
            if (session.getTypeComponent(revMasterTypeName) == null) {
                revMasterTypeName = revTypeName + "Master";
            }

            System.out.println("Revision Type: " + type);
            System.out.println("Item Master Type: " + itemMasterTypeName);
            System.out.println("Revision Master Type: " + revMasterTypeName);

            Map<String, String> revPropMap = new HashMap<String, String>();//过程版本属性
            Map<String, String> revMasterPropMap = new HashMap<String, String>();//过程版本Master属性
            Map<String, String> itemPropMap = new HashMap<String, String>();//过程属性
            Map<String, String> itemMasterPropMap = new HashMap<String, String>();//过程Master属性

            // Each component's property config decides which of the four maps its value lands in;
            // item components are applied before process components.
            for (PrefComponent prefComponent : itemComps) {
                KUtil.initPropMap(prefComponent.propConfig, prefComponent.getValue(), itemPropMap, itemMasterPropMap,
                        revPropMap, revMasterPropMap);
            }
            for (PrefComponent prefComponent : procComps) {
                KUtil.initPropMap(prefComponent.propConfig, prefComponent.getValue(), itemPropMap, itemMasterPropMap,
                        revPropMap, revMasterPropMap);
            }

            //CreateInput - Revision Master（作业版本Master）
            DataManagement.CreateInput revMasterInput = new DataManagement.CreateInput();
            revMasterInput.boName = revMasterTypeName;
            revMasterInput.stringProps = revMasterPropMap;

            // Only when creating NHL8_AssemblyPro under an NHL8_VirtualPart item does the revision
            // master get these two flags set true.
            if ("NHL8_AssemblyPro".equals(type) && "NHL8_VirtualPart".equals(targetRev.getItem().getType())) {
                System.out.println(">> set nhl8_isFcheck = true");
                System.out.println(">> set nhl8_isfPass = true");
                revMasterInput.boolProps = new HashMap<String, Boolean>();
                revMasterInput.boolProps.put("nhl8_isFcheck", true);
                revMasterInput.boolProps.put("nhl8_isfPass", true);
            }

            //CreateInput - Item Master（过程Master）
            DataManagement.CreateInput itemMasterInput = new DataManagement.CreateInput();
            itemMasterInput.boName = itemMasterTypeName;
            itemMasterInput.stringProps = itemMasterPropMap;

            //CreateInput - Revision （过程版本）
            DataManagement.CreateInput revInput = new DataManagement.CreateInput();
            revInput.boName = revTypeName;
            revInput.stringProps = revPropMap;
            //Revision 的 Master
            Map<String, DataManagement.CreateInput[]> revMasterInfoMap = new HashMap<String, DataManagement.CreateInput[]>();
            revMasterInfoMap.put("IMAN_master_form_rev", new DataManagement.CreateInput[] { revMasterInput });
            revInput.compoundCreateInput = revMasterInfoMap;

            //CreateInput - Item（过程）
            DataManagement.CreateInput itemInput = new DataManagement.CreateInput();
            itemInput.boName = type;
            itemInput.stringProps = itemPropMap;
            //Item 的 Master、Revision
            Map<String, DataManagement.CreateInput[]> revInfoMap = new HashMap<String, DataManagement.CreateInput[]>();
            revInfoMap.put("revision", new DataManagement.CreateInput[] { revInput });
            revInfoMap.put("IMAN_master_form", new DataManagement.CreateInput[] { itemMasterInput });
            itemInput.compoundCreateInput = revInfoMap;

            DataManagement.CreateIn createIn = new DataManagement.CreateIn();
            createIn.clientId = "CreateItem";
            createIn.data = itemInput;

            DataManagementService service = DataManagementService.getService(session);
            DataManagement.CreateResponse resp = service.createObjects(new DataManagement.CreateIn[] { createIn });
            // Partial errors reported by the service are raised as an exception here, before the
            // output is read.
            SoaUtil.checkPartialErrors(resp.serviceData);

            DataManagement.CreateOut[] createOuts = resp.output;
            TCComponentItem newItem = null;
            if (createOuts.length > 0) {
                // The last item among the first output's objects is taken; finding no item means
                // the create failed.
                for (TCComponent obj : createOuts[0].objects) {
                    if (obj instanceof TCComponentItem) {
                        newItem = (TCComponentItem) obj;
                    }
                }
            }
            System.out.println("New Item: " + newItem);

            if (newItem == null) {
                throw new Exception(REG.getString("createprocess.ERROR"));
            }
            // Refreshed so that the revision created with it can be read as the latest.
            newItem.refresh();
            TCComponentItemRevision newRev = newItem.getLatestItemRevision();
            System.out.println("New Rev: " + newRev);
            System.out.println("Create Relation: " + relName);
            if (newRev != null && !KUtil.isEmpty(relName)) {
                try {
                    String archiveRelation = null;
                    // The relation value may hold two names split at the first '-'. For A-B, the
                    // target revision is added to the new revision under A, then the new item is
                    // added to the target revision under B. A value that starts with '-' or has no
                    // '-' is used whole as the first name.
                    int ind = relName.indexOf('-');
                    if (ind > 0) {
                        archiveRelation = relName.substring(ind + 1);
                        relName = relName.substring(0, ind);
                    }

                    newRev.add(relName, targetRev);
                    newRev.refresh();
                    if (!KUtil.isEmpty(archiveRelation)) {
                        targetRev.add(archiveRelation, newItem);
                        targetRev.refresh();
                        addedToNewRev = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unless the new item was attached to the target revision, it is placed in the user's
            // Newstuff folder.
            if (!addedToNewRev) {
                TCComponentFolder folder = session.getUser().getNewStuffFolder();
                folder.add("contents", newItem);
                folder.refresh();
            }
        } finally {
            KUtil.setByPassItk(session, false);
        }
        // The message posted depends on whether the new item was attached to the target revision
        // or filed in the folder.
        MessageBox.post(dialog, addedToNewRev ? REG.getString("newprocesscomplete.INFO")
                : REG.getString("newprocesscomplete.ERROR"), "", 2);
    }

    /**
     * 查找未填的必填项
     */
    private boolean checkRequire() {
        // Gathers the titles of every unfilled required field from both groups and reports them in
        // one message, returning false if any are missing. Each title is stripped of spaces,
        // colons and two registry-defined symbols.
        List<String> requireTitles = new ArrayList<String>();
        for (PrefComponent prefComponent : itemComps) {
            if (!prefComponent.checkRequire()) {
                requireTitles.add(prefComponent.title.replace(" ", "").replace(":", "").replace(REG.getString("CN_SYMBEL4"), "").replace(REG.getString("CN_SYMBEL5"), ""));
            }
        }
        for (PrefComponent prefComponent : procComps) {
            if (!prefComponent.checkRequire()) {
                requireTitles.add(prefComponent.title.replace(" ", "").replace(":", "").replace(REG.getString("CN_SYMBEL4"), "").replace(REG.getString("CN_SYMBEL5"), ""));
            }
        }
        if (requireTitles.size() > 0) {
            MessageBox.post(dialog, String.format(REG.getString("requireprop.INFO1"), requireTitles.toString()),
                    "", 4);
            return false;
        }
        return true;
    }
}
