/*
 * Drives a dialog that creates a new operation item under a selected process BOM line. init reads
 * the selected line and several preferences into a list of allowed operation types and a list of
 * property field components. The dialog then calls assignId, assignMeopNo, insertMeopNo and
 * chooseWorkCenter to fill in values, and doCreate to build the item. doCreate sorts each field
 * value by its ITEM, REV, ITEMMASTER, REVMASTER or BOMLINE prefix into separate maps, creates the
 * item, its revision and both master forms in one createObjects call, adds the item under the
 * process line, sets BOM line properties and assigns the chosen work center. init must run first,
 * because every other method relies on dialog, targetLine and the lists it fills.
 */
package cn.net.ixvedex.std.processedit.newmeop;

import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.processview.KAssignResourceCommand;
import cn.net.ixvedex.std.processedit.util.PrefComponent;
import cn.net.ixvedex.std.processedit.util.ProcessUtil;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.SoaUtil;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemRevisionType;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCComponentType;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCPropertyDescriptor;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.services.rac.core.DataManagementService;
import com.teamcenter.services.rac.core._2008_06.DataManagement.CreateIn;
import com.teamcenter.services.rac.core._2008_06.DataManagement.CreateInput;
import com.teamcenter.services.rac.core._2008_06.DataManagement.CreateOut;
import com.teamcenter.services.rac.core._2008_06.DataManagement.CreateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMeopDialogController extends KDialogController {

	private NewMeopDialog dialog;
	
	/**
	 * The process BOM line selected when the dialog opened; new operations are added as its
	 * children, and its children's sequence numbers drive assignMeopNo.
	 */
	private TCComponentBOMLine targetLine;
	
	/**
	 * Set only when the selected line's item is an ME process type; init throws while it stays
	 * null.
	 */
	private TCComponentItemRevision targetRev;
	
	/**
	 * Suffixed with the process revision's type name to find the preference that lists the allowed
	 * operation types.
	 */
	public static final String PREF_PREFIX = "Connor_AVIC_MEOP_";	
	public static final String PREF_PREFIX_EXCEL = "Connor_AVIC_MEOPEXCEL_";
	
	public static final String PREF_PROPS = "Connor_AVIC_MEOP_Properties"; 
	
	public static final String PREF_REL_LOV = "Connor_AVIC_MEOP_LOV_";

	public static final String PREF_WORKCENTER_CLS_ID = "Connor_AVIC_MEOP_WorkCenter_Class";
	
	public static final Registry REG = Registry.getRegistry(NewMeopDialogController.class);
	
	/**
	 * Operation types offered in the dialog's type list, in preference order; init guarantees at
	 * least one.
	 */
	protected List<MEOPType> meopTypes = new ArrayList<MEOPType>();
	
	/**
	 * Field components built from PREF_PROPS, in preference order; doCreate reads their values and
	 * resets them after a create.
	 */
	protected List<PrefComponent> prefComponents =  new ArrayList<PrefComponent>();

	/**
	 * Number of columns for the property fields, set by a single-digit entry in PREF_PROPS; stays
	 * 1 if none is given.
	 */
	protected int propCols = 1;
	
	/**
	 * Optional field for the short description property; null when its init fails.
	 */
	protected PrefComponent shortDescPrefComp;
	
	/**
	 * One selectable operation type: the internal type name, its display name, the extra text
	 * given after '=' in the preference, and the resolved item type.
	 */
	public class MEOPType {
		
		protected String type;
		protected String disType;
		protected String additional;
		protected TCComponentItemType itemType;
		
		/**
		 * Throws when the session knows no type of that name, so a bad preference entry aborts
		 * init instead of leaving an unusable choice.
		 */
		public MEOPType(TCSession session, String type, String disType, String additional) throws Exception {
			this.type = type;
			this.disType = disType;
			this.additional = additional;
			this.itemType = (TCComponentItemType) session.getTypeComponent(type);
			if (this.itemType == null) {
				throw new Exception(String.format(REG.getString("typenotfound.ERROR1"), type));
			}
		}
		
		@Override
		public String toString() {
			// The display name with two leading spaces is what the dialog's type list shows.
			return "  "+disType;
		}
		
	}
	
	public NewMeopDialogController(AbstractAIFApplication app) {
		
	}
	
	public boolean init() throws Exception {
		// aifDialog is the dialog this controller was attached to, so it must be a NewMeopDialog.
		dialog = (NewMeopDialog) aifDialog;
		
		InterfaceAIFComponent comp = app.getTargetComponent();
		System.out.println("Select: " + comp);
		if (comp != null) {
			if (comp instanceof TCComponentBOMLine) {
				targetLine = (TCComponentBOMLine) comp;
				TCComponentItemRevision rev = targetLine.getItemRevision();
				System.out.println(">> " + rev.getType());				
				if (ProcessUtil.isMEProcess(session, rev.getItem().getType())) {
					targetRev = rev;	
				}				
			}
		}
		
		if (targetRev == null) {
			throw new TCException(REG.getString("selectprocessrev.ERROR")); 
		}
		
		// For a revision of type T, the preference read is PREF_PREFIX followed by T.
		String prefName = PREF_PREFIX+targetRev.getType();
		String[] allMEOPTypes = KUtil.getPrefVals(session, prefName);
		int len = KUtil.getLen(allMEOPTypes);
		for (int i = 0; i < len; i++) {
			String type = allMEOPTypes[i];
			String addition = "";
			// An entry "TypeA=line1\nline2" gives type "TypeA" and extra text "line1", a real
			// newline, then "line2"; with no '=' or with '=' first the whole entry is the type
			// name.
			int ind = type.indexOf('=');
			if (ind > 0) {
				addition = type.substring(ind+1).replace("\\n", "\n");
				type = type.substring(0, ind);
			}
			String disType = KUtil.getTypeName(session, type);
			// Entries whose type has no display name are logged and skipped, but a type that has a
			// name yet is not found still throws from the MEOPType constructor.
			if (KUtil.isEmpty(disType)) {
				System.out.println("Error Config: " + allMEOPTypes[i]);
				continue;
			}
			meopTypes.add(new MEOPType(session, type, disType, addition));
		}
		if (meopTypes.size() == 0) {
			throw new TCException(String.format(REG.getString("prefnotconfiged.ERROR1"), prefName));
		}
		
		String[] props = KUtil.getPrefVals(session, PREF_PROPS);
		int allProps = KUtil.getLen(props);
		for (int i = 0; i < allProps; i++) {
			String pref = props[i];
			// a single digit entry sets the number of property columns
			if (pref.length() == 1 && Character.isDigit(pref.charAt(0))) {
				// "3" sets three columns; "0" leaves propCols unchanged but is still skipped
				// rather than treated as a property.
				int col = pref.charAt(0)-'0';
				if (col > 0) {
					System.out.println("Reset Proc Col: " + col);
					propCols = col;
				}
				continue;
			}
			PrefComponent prefComp = new PrefComponent(pref, "");
			// init is passed the components accepted so far; entries it rejects are only logged.
			if (prefComp.init(session, targetRev, prefComponents)) {
				prefComponents.add(prefComp);
				continue;
			}
			System.out.println("Error Config: " + pref);
		}
		
		if (prefComponents.size() == 0) {
			throw new TCException(String.format(REG.getString("prefnotconfiged.ERROR1"), PREF_PROPS));
		}
		
		String descPropName = REG.getString("shortdesc.PROPNAME");
		shortDescPrefComp = new PrefComponent(descPropName, "");
		// The short description field is optional, so a failed init only drops it and does not
		// stop the dialog.
		if (!shortDescPrefComp.init(session, targetRev, prefComponents)) {
			shortDescPrefComp = null;
		}
		
		return true;
	}
	
	/**
	 * Asks the selected item type for its next generated id and shows it in the dialog; a type
	 * must be selected first.
	 */
	public void assignId() throws Exception {
		MEOPType type = dialog.l_type.getSelectedValue();
		if (type == null) {
			throw new TCException(REG.getString("selectMeopType.INFO")); 
		}
		TCComponentItemType itemType = type.itemType;
		
		String newId = itemType.getNewID();
		
		System.out.println("New ID: " + type.type + " -> " + newId);
		
		dialog.setAssignId(newId);
	}
	
	/**
	 * Returns 0 when the sequence number is empty or not an integer, so such children never raise
	 * the maximum in assignMeopNo.
	 */
	public int getMeopNo(TCComponentBOMLine line) throws Exception {
		String seqStr = line.getProperty("bl_sequence_no");
		System.out.println("Op Number: " + line + " -> " + seqStr); 
		int seq = 0;
		if (!KUtil.isEmpty(seqStr)) {
			try {
				seq = Integer.parseInt(seqStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return seq;
	}
	
	public void setMeopNo(TCComponentBOMLine line, int meopNo) throws Exception {
		System.out.println("Set Op Number: " + line + " -> " + meopNo); 
		
		// The lock is released in finally even when setting or saving fails; the parent line is
		// refreshed afterwards so its children show the new number.
		line.lock();
		try {
			line.setProperty("bl_sequence_no", meopNo +"");
			line.save();
		} finally {
			line.unlock();
		}
		targetLine.refresh();
	}
	
	/**
	 * Proposes the highest child sequence number plus 10: children 10, 20 and 35 give 45, and a
	 * line with no children gives 10.
	 */
	public void assignMeopNo() throws Exception {
		targetLine.refresh();
		AIFComponentContext[] cc = targetLine.getChildren();
		int maxSeq = 0;
		int len = KUtil.getLen(cc);
		for (int i = 0; i < len; i++) {
			TCComponentBOMLine cLine = (TCComponentBOMLine) cc[i].getComponent();
			int seq = getMeopNo(cLine);
			maxSeq = Math.max(seq, maxSeq);
		}
		maxSeq = maxSeq + 10;
		System.out.println("New Sequence: " + maxSeq);
		dialog.setMeopNo(maxSeq+"");
	}
	
	/**
	 * Opens a modal dialog for choosing a sequence number; a null or empty result leaves every
	 * field unchanged.
	 */
	public void insertMeopNo() throws Exception {
		MeopNoDialogController dialogCtrl = new MeopNoDialogController(app, targetLine);
		MeopNoDialog prefDialog = new MeopNoDialog(dialog, true, dialogCtrl);
		Map<String, String> propData = prefDialog.getMeopInfo();
		System.out.println("Prop Info: " + propData);
		if (propData == null || propData.size() == 0) {
			return;
		}
		for (PrefComponent comp : prefComponents) {
			String key = comp.getPropConfig();
			// Values are matched to fields by each field's property config string; keys with no
			// matching field are ignored.
			if (propData.containsKey(key)) {
				String value = propData.get(key);
				System.out.println(String.format("set [%s]=[%s]", key, value));
				comp.setValue(value);
			}
		}
	}
	
	public void doCreate() throws Exception {
		MEOPType typeComp = dialog.l_type.getSelectedValue();
		if (typeComp == null) {
			throw new TCException(REG.getString("selectMeopType.INFO")); 
		}
		TCComponentItemType itemType = typeComp.itemType;
		
		if (!checkRequire()) {
			return;
		}
		
		// The item's type name; the revision and master type names below are derived from it.
		String type = itemType.getName();
		System.out.println("Select Type: " + type);
		if (KUtil.isEmpty(type)) {
			throw new TCException(REG.getString("selectType.INFO")); 
		}
		
		if (!checkRequire()) {
			return;
		}
		
		TCComponentItemRevisionType revType = itemType.getItemRevisionType();
		String revTypeName = revType.getName();
		
		// Master form names are tried with a space, " Master", first; without such a type the name
		// without the space is used unchecked.
		String itemMasterTypeName = type + " Master";
		String revMasterTypeName = revTypeName + " Master";
		
		if (session.getTypeComponent(itemMasterTypeName) == null) {
			itemMasterTypeName = type + "Master";
		}
		
		if (session.getTypeComponent(revMasterTypeName) == null) {
			revMasterTypeName = revTypeName + "Master";
		}
		
		TCComponentType revMasterType = session.getTypeComponent(revMasterTypeName);
		TCComponentType itemMasterType = session.getTypeComponent(itemMasterTypeName);
		
		System.out.println("Revision Type: " + type);
		System.out.println("Item Master Type: " + itemMasterTypeName);
		System.out.println("Revision Master Type: " + revMasterTypeName);

		Map<String, String> revPropMap = new HashMap<String, String>();
		Map<String, String> revMasterPropMap = new HashMap<String, String>();
		
		Map<String, String> itemPropMap = new HashMap<String, String>();
		Map<String, String> itemMasterPropMap = new HashMap<String, String>();
		
		Map<String, Double> revPropMapD = new HashMap<String, Double>();
		Map<String, Double> revMasterPropMapD = new HashMap<String, Double>();
		
		Map<String, Double> itemPropMapD = new HashMap<String, Double>();
		Map<String, Double> itemMasterPropMapD = new HashMap<String, Double>();
		
		Map<String, String> bomLinePropMap = new HashMap<String, String>();
		
		for (PrefComponent prefComponent : prefComponents) {
			String propConfig = prefComponent.propConfig;
			String value = prefComponent.getValue();
			
			if (KUtil.isEmpty(propConfig)) {
				continue;
			}
			
			String propFrom = null;
			String propName = null;
			
			// A config such as "rev.object_desc" gives location "REV" and property "object_desc";
			// anything that does not split into exactly two parts is skipped.
			String[] split = propConfig.split("\\.");
			int len = KUtil.getLen(split);

			if (len == 2) {
				propFrom = split[0].trim().toUpperCase();
				propName = split[1].trim();
			}
			
			if (KUtil.isEmpty(propFrom) || KUtil.isEmpty(propName)) {
				continue;
			}
			

			Map<String, String> target = null;
			Map<String, Double> targetD = null;
			TCComponentType owner = null;
			
			if ("ITEM".equals(propFrom)) {
				target = itemPropMap;
				targetD = itemPropMapD;
				owner = itemType;
			} else if ("REV".equals(propFrom)) {
				target = revPropMap;
				targetD = revPropMapD;
				owner = revType;
			} else if ("ITEMMASTER".equals(propFrom)) {
				target = itemMasterPropMap;
				targetD = itemMasterPropMapD;
				owner = itemMasterType; 
			} else if ("REVMASTER".equals(propFrom)) {
				target = revMasterPropMap;
				targetD = revMasterPropMapD;
				owner = revMasterType;
			} else if ("BOMLINE".equals(propFrom)) {
				target = bomLinePropMap;
			} else {
				// Any other location prefix stops the whole create with an error before anything
				// is created.
				throw new TCException(String.format(KUtil.REG.getString("proplocationnotdefined.ERROR1"), propFrom));
			}
			
			if (target == null && targetD == null) {
				return;
			}
			
			// BOMLINE values and properties with no descriptor or no owner type stay strings; only
			// a resolved double-typed property goes to the double map.
			if (owner != null) {
				TCPropertyDescriptor desc = owner.getPropDesc(propName);
				if (desc != null) {
					int propType = desc.getType();
					// 3 is the double property type
					if (propType == 3) {
						if (!KUtil.isEmpty(value)) {
							// An empty double value is left out; a non-numeric one throws
							// NumberFormatException and nothing is created.
							double d = Double.parseDouble(value);
							targetD.put(propName, d);
						}
						continue;
					}
				}
			}

			target.put(propName, value);
			
		}
		
		// the revision id is derived from the ac5_Type master property
		String propType = "ac5_Type";
		if (revMasterPropMap.containsKey(propType)) {
			String ac5Type = revMasterPropMap.get(propType);
			System.out.println(propType +": " + ac5Type);
			if (!KUtil.isEmpty(ac5Type)) {
				// A master ac5_Type of "A" gives revision id "A00"; an empty value leaves the
				// revision id to the system.
				revPropMap.put("item_revision_id", ac5Type + "00");
			}
		}
		
		CreateInput revMasterInput = new CreateInput();
		revMasterInput.boName = revMasterTypeName;
		revMasterInput.stringProps = revMasterPropMap;
		revMasterInput.doubleProps = revMasterPropMapD;
		
		CreateInput itemMasterInput = new CreateInput();
		itemMasterInput.boName = itemMasterTypeName;
		itemMasterInput.stringProps = itemMasterPropMap;
		itemMasterInput.doubleProps = itemMasterPropMapD;
		
		CreateInput revInput = new CreateInput();
		revInput.boName = revTypeName;
		revInput.stringProps = revPropMap;
		revInput.doubleProps = revPropMapD;
		
		Map<String, CreateInput[]> revMasterInfoMap = new HashMap<String, CreateInput[]>();
		// The revision master form is nested in the revision input, which is nested with the item
		// master form in the item input, so one request creates all four objects.
		revMasterInfoMap.put("IMAN_master_form_rev", new CreateInput[]{revMasterInput});
		
		revInput.compoundCreateInput = revMasterInfoMap;
		
		CreateInput itemInput = new CreateInput();
		itemInput.boName = type;
		itemInput.stringProps = itemPropMap;
		itemInput.doubleProps = itemPropMapD;
		
		Map<String, CreateInput[]> revInfoMap = new HashMap<String, CreateInput[]>();

		revInfoMap.put("revision", new CreateInput[]{revInput});
		revInfoMap.put("IMAN_master_form", new CreateInput[]{itemMasterInput});
		
		itemInput.compoundCreateInput = revInfoMap;
		
		CreateIn createIn = new CreateIn();
		createIn.clientId = "CreateItem";
		createIn.data = itemInput;
		
		DataManagementService service = DataManagementService.getService(session);
		
		CreateResponse resp = service.createObjects(new CreateIn[]{createIn});
		// Partial errors in the response are checked before the output is read.
		SoaUtil.checkPartialErrors(resp.serviceData);
		
		CreateOut[] createOuts = resp.output;
		
		TCComponentItem newItem = null;
		if (createOuts.length > 0) {
			TCComponent[] objects = createOuts[0].objects;
			// When several items come back, the last one in the list is used.
			for (TCComponent createdObj : objects) {
				if (createdObj instanceof TCComponentItem) {
					newItem = (TCComponentItem) createdObj;
				}
			}
		}
		System.out.println("New Item: " + newItem);
		
		if (newItem == null) {
			throw new TCException(REG.getString("createprocess.ERROR"));
		}

		newItem.refresh();
		TCComponentItemRevision newRev = newItem.getLatestItemRevision();
		
		System.out.println("New Rev: " + newRev);
		

		// The new item's latest revision is added as a child of the process line; BOM line
		// properties can only be set once this line exists.
		TCComponentBOMLine newLine = targetLine.add(newItem, newRev, null, false);

		if (bomLinePropMap.size() > 0) {
			System.out.println("Set Bom Property: " + bomLinePropMap);
			newLine.setProperties(bomLinePropMap);
			newLine.refresh();
		}

		System.out.println("Add Workcenter: " + workcenterCmd.getSelected());
		// checkRequire has already confirmed a work center was chosen, so workcenterCmd is set
		// here.
		workcenterCmd.doAssign(newLine);
		
		targetLine.refresh();
		
		// After a successful create, the id, sequence number, property fields and work center go
		// back to where a new dialog starts them: blank, or the value taken from the process.
		dialog.setAssignId(null);
		dialog.setMeopNo(null);
		
		for (PrefComponent component : prefComponents) {
			// Fields go back to fromProcessValue, the value they took from the process, not simply
			// to empty.
			component.setValue(component.fromProcessValue);
		}
		if (shortDescPrefComp != null) {
			shortDescPrefComp.setValue(null);
		}
		
		clearWorkCenter();
	}
	
	/**
	 * Collects the titles of every empty required field, stripped of spaces, colons and two
	 * registry symbols, plus the work center when none is chosen, and reports them all in one
	 * message.
	 */
	private boolean checkRequire() {
		List<String> requireTitles = new ArrayList<String>();
		for (PrefComponent prefComponent : prefComponents) {
			if (!prefComponent.checkRequire()) {
				String title = prefComponent.title;
				title = title.replace(" ", "");
				title = title.replace(":", "");
				title = title.replace(REG.getString("CN_SYMBEL4"), "");
				title = title.replace(REG.getString("CN_SYMBEL5"), "");
				requireTitles.add(title);
			}
		}
		if (workcenterCmd == null || workcenterCmd.getSelected() == null) {
			requireTitles.add(REG.getString("workcenter"));			
		}
		
		if (requireTitles.size() > 0) {
			MessageBox.post(dialog, String.format(REG.getString("requireprop.INFO1"), requireTitles.toString()), "", 4);
			return false;
		}
		
		return true;
	}
	
	public AbstractAIFApplication getApp() {
		return app;
	}
	
	/**
	 * Built on first use by chooseWorkCenter and discarded by clearWorkCenter; null means no work
	 * center has been picked.
	 */
	private KAssignResourceCommand workcenterCmd;
	
	
	/**
	 * The resource command is built once for the type selected at that time and reused on later
	 * calls, until clearWorkCenter drops it.
	 */
	public void chooseWorkCenter() throws Exception {
		if (workcenterCmd == null) {
			MEOPType typeComp = dialog.l_type.getSelectedValue();
			if (typeComp == null) {
				throw new TCException(REG.getString("selectMeopType.INFO")); 
			}
			final TCComponentItemType itemType = typeComp.itemType;
			
			// stand-in item that exposes the selected type to the resource command
			TCComponentItem item = new TCComponentItem() {
				@Override
				public TCComponentItemType getTypeComponent() {
					return itemType;
				}
				
				@Override
				public TCSession getSession() {
					return NewMeopDialogController.this.session;
				}
				
				public String[] getClassNameHierarchy() throws TCException {
					return itemType.getClassNameHierarchy();
				}
				
			};
			System.out.println("TypeName: " + itemType);
			// The command is scoped by the work center class id read from PREF_WORKCENTER_CLS_ID.
			workcenterCmd = new KAssignResourceCommand(KUtil.getPrefVal(session, PREF_WORKCENTER_CLS_ID), item);
		}
		
		workcenterCmd.executeModal();
		TCComponent comp = workcenterCmd.getSelected();
		// Cancelling the chooser leaves no selection, and the text field is cleared to match.
		dialog.tf_WorkCenter.setText(comp == null ? "" : comp.toString());
	}
	
	/**
	 * Dropping the command also clears its selection, so checkRequire will demand a work center
	 * again.
	 */
	public void clearWorkCenter() {
		workcenterCmd = null;
		dialog.tf_WorkCenter.setText("");
	}

}
