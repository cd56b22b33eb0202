/*
 * Creates a dataset for a selected revision by saving a template dataset under a new name and
 * attaching it with a configured relation. init reads a key=value preference whose name is passed
 * in, then resolves the target revision and a BOM line for it. These come either from a selected
 * BOM line or, for a selected configured attachment line, from a search of the visible BOM views
 * for the matching selected line. execute relies on both being set by init and names the dataset
 * from a property path on that BOM line. It optionally stops when a same-named dataset exists,
 * gives the new file the template file's extension, and refreshes attachment lines.
 */
package cn.net.ixvedex.std.processedit.newdatasetfromtemplate;

import cn.net.ixvedex.std.aifrcp.KOperation;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.cme.framework.treetable.CMEBOMTreeTable;
import com.teamcenter.rac.cme.framework.views.primary.BOMPrimaryView;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;
import com.teamcenter.rac.kernel.TCComponentCfgAttachmentLine;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.PlatformHelper;
import com.teamcenter.rac.util.Registry;

import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.e4.compatibility.CompatibilityView;

public class NewDatasetFromTemplateOperation extends KOperation {
    public static final Registry REG = Registry.getRegistry(NewDatasetFromTemplateOperation.class);

    /**
     * Name of the preference that init reads.
     */
    private String prefName;

    private TCComponentDataset template;

    /**
     * Revision types the target must match, from the select key, separated by ';'.
     */
    private String[] selectTypes;
    private String relation;
    private String nameConfig;

    private String successAlert;
    private String existAlert;

    private TCComponentItemRevision targetRev;
    private TCComponentBOMLine targetBOMLine;

    /**
     * Set only when the target is a configured attachment line whose underlying object is a
     * revision; it triggers the BOM view search for a matching BOM line.
     */
    private boolean refreshCfgLines = false;

    public NewDatasetFromTemplateOperation(AbstractAIFApplication app, String prefName) {
        super(app, REG.getString("op.Name"));
        this.prefName = prefName;
    }

    public boolean init() throws Exception {

        String[] prefValues = KUtil.getPrefVals(session, prefName);
        System.out.println("NewDatasetFromTemplateOperation");
        System.out.println(prefName + " -> " + Arrays.toString(prefValues));
        int prefCnt = KUtil.getLen(prefValues);
        for (int i = 0; i < prefCnt; i++) {
            String pref = prefValues[i];
            // Entries without '=' or starting with '=' are skipped. Keys are trimmed and
            // lower-cased, so "Name = x" matches "name", while values are kept as is. Unknown keys
            // are ignored, and a repeated key keeps its last value.
            int ind = pref.indexOf('=');
            if (ind > 0) {
                String key = pref.substring(0, ind).trim().toLowerCase();
                String value = pref.substring(ind + 1);

                switch (key) {
                    case "dataset":
                        try {
                            // A lookup failure is only printed, which leaves template null so the
                            // check below reports the preference as misconfigured.
                            template = (TCComponentDataset) session.stringToComponent(value);
                        } catch (TCException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "select":
                        selectTypes = value.split(";");
                        break;
                    case "relation":
                        relation = value;
                        break;
                    case "name":
                        nameConfig = value;
                        break;
                    case "success":
                        successAlert = value;
                        break;
                    case "exist":
                        existAlert = value;
                        break;
                }
            }
        }

        System.out.println("Template: " + template);

        // dataset, select, relation and name are required; success and exist are optional.
        if (template == null ||
                KUtil.getLen(selectTypes) == 0 ||
                KUtil.isEmpty(relation) ||
                KUtil.isEmpty(nameConfig)) {
            throw new TCException(String.format(REG.getString("pref.Error1"), prefName));
        }

        InterfaceAIFComponent target = app.getTargetComponent();
        if (target != null) {
            if (target instanceof TCComponentBOMLine) {
                targetBOMLine = (TCComponentBOMLine) target;
                targetRev = targetBOMLine.getItemRevision();
            } else if (target instanceof TCComponentCfgAttachmentLine) {
                TCComponent obj = ((TCComponentCfgAttachmentLine) target).getUnderlyingComponent();
                if (obj != null && obj instanceof TCComponentItemRevision) {
                    targetRev = (TCComponentItemRevision) obj;
                    refreshCfgLines = true;
                }
            }
        }
        if (refreshCfgLines) {

            // Reached only when the target was an attachment line, so this cast holds.
            TCComponentBOMWindow bomWindow = ((TCComponentCfgAttachmentLine) target).window().getBomWindow();
            System.out.println(">> BomWindow: " + bomWindow);
            System.out.println(">> " + app.getClass());

            // The view search runs only inside MFGLegacyApplication; elsewhere targetBOMLine stays
            // null and a matching type ends in nobomline.Error.
            if (app instanceof MFGLegacyApplication) {
                List<Object> viewParts = PlatformHelper.getAllViewParts();

                IWorkbenchWindow desktopWindow = AIFUtility.getActiveDesktop().getDesktopWindow();
                IWorkbenchPage page = desktopWindow.getActivePage();

                for (Object viewPart : viewParts) {
                    if (viewPart != null && viewPart instanceof CompatibilityView) {
                        IViewPart view = ((CompatibilityView) viewPart).getView();

                        if (view != null && view instanceof BOMPrimaryView) {
                            BOMPrimaryView bomView = (BOMPrimaryView) view;
                            CMEBOMTreeTable treeTable = bomView.getBOMTreeTable();
                            if (treeTable == null) {
                                continue;
                            } else {
                                boolean visible = page.isPartVisible(view);
                                System.out.println(">> BOMPrimaryView: [" + visible + "]" + bomView);
                                // A view counts only if it is visible and shows the same BOM
                                // window object as the attachment line. It also needs exactly one
                                // selected line whose revision is the very object held in
                                // targetRev; the first such view ends the search.
                                if (visible &&
                                        treeTable.getBOMWindow() == bomWindow) {
                                    System.out.println(">>>>> find window");
                                    TCComponentBOMLine[] bomlines = treeTable.getSelectedBOMLines();
                                    System.out.println(">> Selected lines: " + Arrays.toString(bomlines));
                                    int bomLineCnt = KUtil.getLen(bomlines);
                                    if (bomLineCnt == 1 && targetRev == bomlines[0].getItemRevision()) {
                                        targetBOMLine = bomlines[0];
                                        System.out.println(">>>>> Find targetline");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // With no usable target the type is empty, so the select error below is thrown.
        String targetType = targetRev == null ? "" : targetRev.getType();

        System.out.println("Select " + target + " [" + targetType + "]");

        if (!KUtil.isEmpty(targetType) && KUtil.inArray(targetType, selectTypes) >= 0) {
            if (targetBOMLine == null) {
                throw new TCException(REG.getString("nobomline.Error"));
            }

            return true;
        } else {
            // selectTypes is known to be non-empty here; each entry is turned into a display name
            // for the message.
            String[] typeNames = new String[selectTypes.length];
            for (int i = 0; i < selectTypes.length; i++) {
                typeNames[i] = KUtil.getTypeName(session, selectTypes[i]);
            }

            throw new TCException(String.format(REG.getString("select.Error1"), Arrays.toString(typeNames)));
        }
    }

    public void execute() throws Exception {
        targetRev.refresh();
        targetBOMLine.refresh();

        // The dataset name is resolved from the nameConfig property path on the refreshed BOM
        // line.
        String dsName = KUtil.getPropValueByPath(targetBOMLine, nameConfig, "-");
        System.out.println("Dataset Name: " + dsName);

        // The duplicate check runs only when an exist alert is configured; without it, another
        // dataset of the same type and name can be created.
        if (!KUtil.isEmpty(existAlert)) {
            TCComponent existDataset = KUtil.getChildByTypeAndName(targetRev, template.getType(), dsName, relation);
            System.out.println("Exist: " + existDataset);

            if (existDataset != null) {
                MessageBox.post(existAlert, "", 4);
                return;
            }
        }

        TCComponentDataset newDataset = template.saveAs(dsName);
        System.out.println("New Dataset: " + newDataset);

        if (newDataset == null) {
            throw new TCException(REG.getString("saveas.Error"));
        }

        targetRev.add(relation, newDataset);
        targetRev.refresh();

        // Only the first referenced file is renamed. Its extension from the last '.' is appended
        // to the dataset name unless the name already ends with it, ignoring case. With
        // "template.xlsx", "P1-OP10" becomes "P1-OP10.xlsx" and "Plan.XLSX" stays as is. A file
        // name with no dot, or only a leading dot, is left unchanged.
        TCComponent[] refs = newDataset.getReferenceListProperty("ref_list");
        if (KUtil.getLen(refs) > 0) {
            TCComponent ref = refs[0];
            String fileName = ref.getStringProperty("original_file_name");
            System.out.println("Check file name: " + fileName);
            int ind = fileName.lastIndexOf('.');
            if (ind > 0) {
                String ext = fileName.substring(ind);
                String newName = dsName;
                if (!newName.toLowerCase().endsWith(ext.toLowerCase())) {
                    newName = newName + ext;
                }

                // The reference is locked before the property is set, and refreshed in finally
                // whether or not the save succeeds.
                ref.lock();
                try {
                    ref.setStringProperty("original_file_name", newName);
                    ref.save();
                } finally {
                    ref.refresh();
                }
            }
        }

        if (!KUtil.isEmpty(successAlert)) {
            MessageBox.post(successAlert, "", 2);

        }

        // Runs whether or not a success alert is configured, but is skipped by the early return
        // for an existing dataset.
        session.refreshComponentsByType("CfgBlAttachmentLine");
    }

    public void clearCache() throws Exception {

    }
}
