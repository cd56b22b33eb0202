/*
 * Builds and drives a JavaFX table editor whose rows are the child BOM lines of one target line
 * and whose columns come from a Teamcenter preference. load parses the preference into PropConfig
 * entries and queues one column per entry, and loadTCData then fills rows from the target line's
 * children while recording the highest number found in each sequence column. addRow, removeRow,
 * moveUp and moveDown edit rows and keep those maxima and the positional sequence values in step,
 * and saveTCData deletes queued rows before saving the rest. load must run before loadTCData,
 * because the columns, type fields and sequence maps it builds are what loadTCData and the editing
 * methods read. Text insertion at the caret, GDT symbol editing, a reorder dialog and a search
 * dialog work on the cell or row currently selected.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.fx.KFXEditableStringAreaTableCell;
import cn.net.ixvedex.std.fx.KFXTextLocator;
import cn.net.ixvedex.std.gdtex.KGdtEditor;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;
import cn.net.ixvedex.std.processedit.meopviewfx.reorder.ReorderDialog;
import cn.net.ixvedex.std.processedit.searchbysql.SearchBySqlDialog;
import cn.net.ixvedex.std.aifrcp.util.KChineseSplitter;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.cme.framework.util.ExcludeOccurrenceTypeUtils;
import com.teamcenter.rac.common.create.DisplayTypeInfo;
import com.teamcenter.rac.kernel.ListOfValuesInfo;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMLineType;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemRevisionType;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCComponentListOfValues;
import com.teamcenter.rac.kernel.TCComponentType;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCPropertyDescriptor;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.stylesheet.gdt.GdtDialog;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.UIUtilities;
import com.teamcenter.soa.client.model.LovValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.util.Callback;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The caret position, current control and locator reset used by insertText and load are inherited
 * from KFXTextLocator, so those methods act on whatever cell that locator last recorded.
 */
public class TableLoader extends KFXTextLocator
{
	/**
	 * One entry per accepted preference entry, in preference order; columns are added in this same
	 * order, so index i here matches the i-th column that load adds.
	 */
	protected List<PropConfig> propConfigs = new ArrayList<PropConfig>();

	protected TableView<KTableRow> table;

	/**
	 * Null when the preference's first value is BOMLINE; then every child is accepted as a row,
	 * and entries located on ITEM, REV or the master forms get a null owner and are skipped.
	 */
	private TCComponentItemType itemType;

	private TCComponentItemRevisionType revType;

	private TCComponentType itemMasterType;

	private TCComponentType revMasterType;

	/**
	 * Rows taken out of the table whose BOM lines are only removed when saveTCData runs; cleared
	 * at each loadTCData.
	 */
	protected List<KTableRow> removeRows = new ArrayList<KTableRow>();

	/**
	 * Columns marked with one '#', each mapped to the highest integer value among the current
	 * rows; addRow numbers new rows from it and reorder hands it to ReorderDialog.
	 */
	protected Map<PropConfig, Integer> sequenceConfigMap = new HashMap<PropConfig, Integer>();

	/**
	 * Columns marked with '##', mapped the same way, but their values follow row position: moveUp
	 * and moveDown swap them and removeRow shifts them up.
	 */
	protected Map<PropConfig, Integer> sequenceConfigMapReorder = new HashMap<PropConfig, Integer>();

	/**
	 * Property names from the GDT_properties preference; a column whose property is listed here
	 * gets the HTML cell and is registered in htmlColMap.
	 */
	protected String[] gdtPropNames;

	/**
	 * Set only for the REV object_name text column; insertText with a parent text writes into this
	 * column of the current row.
	 */
	protected TableColumn<KTableRow, String> nameCol;

	protected TCSession session;

	public static final String PREF_GDT_PROP = "GDT_properties";

	protected static final Registry REG = Registry.getRegistry(TableLoader.class);

	/**
	 * GDT columns and their configs, which editSymbol uses to find the property to edit.
	 */
	protected Map<TableColumn<KTableRow, String>, PropConfig> htmlColMap = new HashMap<TableColumn<KTableRow, String>, PropConfig>();

	/**
	 * Parent line whose children are the rows; saveTCData does nothing until loadTCData has set
	 * it.
	 */
	protected TCComponentBOMLine targetLine;

	/**
	 * Step used when guessSequenceStep cannot derive one from the first two rows; a
	 * sequence_step=N preference entry replaces it.
	 */
	protected int defaultSequenceStep = 10;

	/**
	 * Display names of the allowed occurrence types, starting with an empty choice; shared by
	 * every bl_occ_type combo cell and rebuilt on each loadTCData.
	 */
	protected ObservableList<String> occTypeOptions = FXCollections.observableArrayList();

	/**
	 * Real occurrence type name to display name, used to show stored values; the map below is its
	 * reverse, used when a choice is committed.
	 */
	protected Map<String, String> occ_real_display_map = new HashMap<String, String>();

	protected Map<String, String> occ_display_real_map = new HashMap<String, String>();

	protected TableLoader(TCSession session)
	{
		this.session = session;
	}

	/**
	 * Returns false when prefName is empty, the preference has fewer than two values, or no entry
	 * yields a column, and true once columns are queued; all previous state is cleared first, even
	 * when false is returned. Throws when a named type, master form type or property cannot be
	 * found.
	 */
	public boolean load(TableView<KTableRow> table, String prefName) throws Exception
	{
		this.table = table;
		clearLocatorData();
		// Runs on the FX thread; the column additions queued later by addTableCol are also passed
		// to Platform.runLater, which runs them in submission order, so they land after this
		// clear.
		Platform.runLater(() -> {
			table.getColumns().clear();
			table.getItems().clear();
		});
		propConfigs.clear();
		sequenceConfigMap.clear();
		sequenceConfigMapReorder.clear();
		htmlColMap.clear();
		if (KUtil.isEmpty(prefName))
		{
			return false;
		}
		System.out.println("Load table from pref: " + prefName);
		String[] prefVals = KUtil.getPrefVals(session, prefName);
		int len = KUtil.getLen(prefVals);
		// The first value is the type name, so at least one more value is needed for any column.
		if (len <= 1)
			return false;
		String itemTypeName = prefVals[0];
		System.out.println(">> Item Type: " + itemTypeName);
		TCComponentBOMLineType boplineType = null;
		this.itemType = null;
		this.revType = null;
		this.itemMasterType = null;
		this.revMasterType = null;
		boplineType = (TCComponentBOMLineType) session.getTypeComponent("BOMLine");
		if (boplineType == null)
			throw new Exception("Type not found: BOPLine");
		// For a real item type, the item revision type and both master form types are resolved,
		// trying the name followed by "Master" and then by " Master"; any that stays missing
		// aborts the load with an exception.
		if (!"BOMLINE".equalsIgnoreCase(itemTypeName))
		{
			this.itemType = (TCComponentItemType) session.getTypeComponent(itemTypeName);
			if (this.itemType == null)
				throw new Exception(String.format(REG.getString("typenotfound.ERROR1"), itemTypeName));
			this.revType = this.itemType.getItemRevisionType();
			this.itemMasterType = session.getTypeComponent(itemTypeName + "Master");
			if (this.itemMasterType == null)
				this.itemMasterType = session.getTypeComponent(itemTypeName + " Master");
			if (this.itemMasterType == null)
				throw new Exception(String.format(REG.getString("typenotfound.ERROR1"), itemTypeName + "Master"));

			this.revMasterType = session.getTypeComponent(revType.getTypeName() + "Master");
			if (this.revMasterType == null)
				this.revMasterType = session.getTypeComponent(revType.getTypeName() + " Master");
			if (this.revMasterType == null)
				throw new Exception(String.format(REG.getString("typenotfound.ERROR1"), revType.getTypeName() + "Master"));
		}
		// Entry grammar, traced on "120$30rev.#seq_no=5": width 120, then $ gives maxCharacter 30,
		// the text before the first dot gives location "rev", the text after '=' gives filter "5",
		// and the leading '#' marks a sequence column for property seq_no.
		for (int i = 1; i < len; i++)
		{
			String propName = prefVals[i];
			System.out.println("Load Config: " + propName);
			if (!KUtil.isEmpty(propName))
			{
				// Matched case-insensitively; a value that is not an integer is printed and the
				// step stays unchanged.
				if (propName.toLowerCase().startsWith("sequence_step="))
				{
					String num = propName.substring("sequence_step=".length()).trim();
					if (!KUtil.isEmpty(num))
					{
						try
						{
							this.defaultSequenceStep = Integer.parseInt(num);
							System.out.println("Default Sequence Step: " + this.defaultSequenceStep);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					String propLoc = null;
					String filterValue = null;
					int width = 0;
					int maxCharacter = 0;
					// A leading '-' gives width -1, which hides the column, and skips both the
					// width digits and the $ limit for that entry.
					if ('-' == propName.charAt(0))
					{
						width = -1;
						propName = propName.substring(1);
					}
					else
					{
						// Leading digits build the width, so "150object_name" gives width 150 and
						// property object_name.
						while (!KUtil.isEmpty(propName) && Character.isDigit(propName.charAt(0)))
						{
							width = width * 10 + (propName.charAt(0) - '0');
							propName = propName.substring(1);
						}
						if (propName.startsWith("$"))
						{
							propName = propName.substring(1);
							while (!KUtil.isEmpty(propName) && Character.isDigit(propName.charAt(0)))
							{
								maxCharacter = maxCharacter * 10 + (propName.charAt(0) - '0');
								propName = propName.substring(1);
							}
						}
					}
					// The first dot anywhere in the remaining text splits off the location, even a
					// dot inside the filter value.
					int ind = propName.indexOf('.');
					if (ind > 0)
					{
						propLoc = propName.substring(0, ind);
						propName = propName.substring(ind + 1);
					}
					ind = propName.indexOf('=');
					if (ind > 0)
					{
						filterValue = propName.substring(ind + 1);
						propName = propName.substring(0, ind);
					}
					TCComponentType owner = null;
					// Without a location the property is read from the BOM line.
					if (KUtil.isEmpty(propLoc))
					{
						owner = boplineType;
						propLoc = "BOMLINE";
					}
					else
					{
						// Location names are matched case-insensitively; an unknown location only
						// prints a message, leaves owner null and drops the entry without error.
						switch (propLoc.toUpperCase())
						{
							case "BOMLINE":
								owner = boplineType;
								break;
							case "ITEM":
								owner = itemType;
								break;
							case "REV":
								owner = revType;
								break;
							case "ITEMMASTER":
								owner = itemMasterType;
								break;
							case "REVMASTER":
								owner = revMasterType;
								break;
							default:
								System.out.println(">> Prop location error: " + propLoc);
								break;
						}
					}
					if (owner != null)
					{
						// One '#' marks a sequence column and "##" a reorder column; with "##"
						// both flags are true, but the else-if puts the config only into the
						// reorder map.
						boolean isSeq = propName.startsWith("#");
						boolean reorder = false;
						if (isSeq)
							propName = propName.substring(1);
						reorder = propName.startsWith("#");
						if (reorder)
							propName = propName.substring(1);
						// An undefined property throws here, before any column has been added,
						// since columns are only built after the loop.
						TCPropertyDescriptor propDesc = owner.getPropDesc(propName);
						if (propDesc == null)
							throw new Exception(String.format(REG.getString("propnotdefinedintype.ERROR2"), propName, owner.getDisplayTypeName()));
						PropConfig propConfig = new PropConfig(propLoc, propDesc, filterValue, width, maxCharacter);
						this.propConfigs.add(propConfig);
						if (reorder)
							this.sequenceConfigMapReorder.put(propConfig, 0);
						else if (isSeq)
							this.sequenceConfigMap.put(propConfig, 0);
					}
				}
			}
		}
		System.out.println("Load complete");
		int size = this.propConfigs.size();
		if (size == 0)
			return false;
		// Read before building columns because addTableCol checks each property against these
		// names to choose the GDT cell.
		gdtPropNames = KUtil.getPrefVals(session, PREF_GDT_PROP);
		for (int i = 0; i < size; i++)
		{
			PropConfig config = this.propConfigs.get(i);
			addTableCol(this.table, config);
		}
		return true;
	}

	/**
	 * The blank row holds no Teamcenter objects, but it has an empty string property for every
	 * config, so cell value factories and the sequence code can call get(config) on it without
	 * getting null.
	 */
	public KTableRow getNewRow()
	{
		KTableRow row = new KTableRow(null, null, null, null, null);
		for (PropConfig config : this.propConfigs)
		{
			row.stringProps.put(config, new SimpleStringProperty(""));
		}
		return row;
	}

	/**
	 * Rows are kept only for children whose item type matches itemType, or for every child when
	 * itemType is null, and only when parseConfig returns true for every config. With useLatestRev
	 * the row uses the item's latest revision instead of the line's own revision, and both master
	 * forms are fetched through their relations.
	 */
	public void loadTCData(TCComponentBOMLine targetLine, boolean useLatestRev) throws Exception
	{
		Platform.runLater(() -> table.getItems().clear());
		if (null == targetLine)
			return;
		int size = this.propConfigs.size();
		if (size == 0)
			return;
		this.removeRows.clear();
		// The maxima start again from the rows of this line.
		this.sequenceConfigMap.replaceAll((k, v) -> 0);
		this.sequenceConfigMapReorder.replaceAll((k, v) -> 0);

		this.targetLine = targetLine;

		this.occTypeOptions.clear();
		this.occ_real_display_map.clear();
		this.occ_display_real_map.clear();
		TCComponentItemType occItemType = itemType;
		TCComponentItem childItem = (occItemType == null ? null : new TCComponentItem()
		{
			@Override
			public TCComponentItemType getTypeComponent()
			{
				return occItemType;
			}

			@Override
			public TCSession getSession()
			{
				return TableLoader.this.session;
			}

			public String[] getClassNameHierarchy() throws TCException
			{
				return occItemType.getClassNameHierarchy();
			}
		});
		Set<DisplayTypeInfo> set = ExcludeOccurrenceTypeUtils.getOccTypesFromPreference(Arrays.asList(new TCComponent[] { this.targetLine }), Arrays.asList(
				childItem == null ? new TCComponent[0] : new TCComponent[] { childItem }));
		// The empty choice lets a user clear the occurrence type; sorting by String.compareTo
		// keeps it first, because an empty string orders before any non-empty one.
		this.occTypeOptions.add("");
		if (set != null)
		{
			for (DisplayTypeInfo displayTypeInfo : set)
			{
				String realValue = displayTypeInfo.getTypeName();
				String disValue = displayTypeInfo.getDisplayTypeName();
				this.occTypeOptions.add(disValue);
				this.occ_real_display_map.put(realValue, disValue);
				this.occ_display_real_map.put(disValue, realValue);
			}
			this.occTypeOptions.sort(new Comparator<String>()
			{
				@Override
				public int compare(String o1, String o2)
				{
					return o1.compareTo(o2);
				}
			});
		}
		System.out.println("getOccTypesFromPreference: " + this.targetLine + "[" + occItemType + "] -> " + occ_real_display_map);

		AIFComponentContext[] cc = targetLine.getChildren();
		System.out.println(Arrays.toString(cc));
		int len = KUtil.getLen(cc);
		for (int i = 0; i < len; i++)
		{
			TCComponentBOMLine bomine = (TCComponentBOMLine) cc[i].getComponent();
			TCComponentItem item = bomine.getItem();

			// Check item type
			if (itemType == null || itemType.getName().equals(item.getType()))
			{

				TCComponentItemRevision rev = useLatestRev ? item.getLatestItemRevision() : bomine.getItemRevision();

				TCComponent itemMaster = item.getRelatedComponent("IMAN_master_form");
				TCComponent revMaster = rev.getRelatedComponent("IMAN_master_form_rev");
				KTableRow row = new KTableRow(bomine, item, rev, itemMaster, revMaster);

				boolean checkOK = true;

				// Check Property config
				for (int j = 0; j < size; j++)
				{
					PropConfig config = this.propConfigs.get(j);
					// A single config returning false drops the whole child from the table.
					if (!row.parseConfig(config))
					{
						checkOK = false;
						break;
					}
				}

				if (checkOK)
				{
					// Tracks the highest integer per sequence column across kept rows, so children
					// with values 10, 20 and "A" leave a maximum of 20; values that do not parse
					// are ignored here, and in the reorder loop below they are only printed.
					for (PropConfig sequenceConfig : this.sequenceConfigMap.keySet())
					{
						int maxSeqNo = this.sequenceConfigMap.get(sequenceConfig);
						String seq = row.getTCValue(sequenceConfig.propLoc, sequenceConfig.propName);
						if (!KUtil.isEmpty(seq))
						{
							try
							{
								int seqNum = Integer.parseInt(seq);
								if (seqNum > maxSeqNo)
								{
									maxSeqNo = seqNum;
									this.sequenceConfigMap.put(sequenceConfig, maxSeqNo);
								}
							}
							catch (Exception e)
							{
							}
						}
					}
					for (PropConfig sequenceConfig : this.sequenceConfigMapReorder.keySet())
					{
						int maxSeqNo = this.sequenceConfigMapReorder.get(sequenceConfig);
						String seq = row.getTCValue(sequenceConfig.propLoc, sequenceConfig.propName);
						if (!KUtil.isEmpty(seq))
						{
							try
							{
								int seqNum = Integer.parseInt(seq);
								if (seqNum > maxSeqNo)
								{
									maxSeqNo = seqNum;
									this.sequenceConfigMapReorder.put(sequenceConfig, maxSeqNo);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					// Row additions are queued on the FX thread in child order, followed by one
					// refresh.
					Platform.runLater(() -> table.getItems().add(row));
				}
			}
		}
		Platform.runLater(() -> table.refresh());
		System.out.println("Max Sequence: " + this.sequenceConfigMap);
		System.out.println("Max Sequence Reorder: " + this.sequenceConfigMapReorder);
	}

	/**
	 * Queued removals run first, then every row still in the table saves itself against the target
	 * line and item type, in table order.
	 */
	public void saveTCData() throws Exception
	{
		System.out.println("Save: " + this.targetLine);
		if (null == this.targetLine)
			return;

		while (this.removeRows.size() > 0)
		{
			// The row is dropped from the queue only after removeLine returns, so if it throws,
			// that row stays at the head of the queue and the remaining table rows are not saved.
			this.removeRows.get(0).removeLine();
			this.removeRows.remove(0);
		}

		KTableRow[] rows = this.table.getItems().toArray(new KTableRow[0]);
		int len = KUtil.getLen(rows);
		for (int i = 0; i < len; i++)
		{
			KTableRow row = rows[i];
			row.saveTCData(this.targetLine, this.itemType);
		}
	}

	/**
	 * Each sequence column of the new row gets its current maximum plus the step, and the map is
	 * updated so the next call continues: with a maximum of 30 and step 10 the new row gets 40 and
	 * the next one 50. Unlike load and loadTCData, it changes the table items directly rather than
	 * through Platform.runLater.
	 */
	public void addRow()
	{
		KTableRow row = getNewRow();
		for (PropConfig sequenceConfig : this.sequenceConfigMapReorder.keySet())
		{
			// The step is taken before the new row is added, so it comes from the first two
			// existing rows.
			int step = guessSequenceStep(sequenceConfig);
			int maxSeqNo = this.sequenceConfigMapReorder.get(sequenceConfig);
			maxSeqNo += step;
			row.stringProps.get(sequenceConfig).setValue(maxSeqNo + "");
			this.sequenceConfigMapReorder.put(sequenceConfig, maxSeqNo);
		}
		for (PropConfig sequenceConfig : this.sequenceConfigMap.keySet())
		{
			int step = guessSequenceStep(sequenceConfig);
			int maxSeqNo = this.sequenceConfigMap.get(sequenceConfig);
			maxSeqNo += step;
			row.stringProps.get(sequenceConfig).setValue(maxSeqNo + "");
			this.sequenceConfigMap.put(sequenceConfig, maxSeqNo);
		}
		this.table.getItems().add(row);
		this.table.getSelectionModel().select(row);
		this.table.scrollTo(row);
	}

	/**
	 * Returns the absolute difference of the first two rows' values, so 10 and 20 or 20 and 10
	 * both give 10, and equal values give 0. With fewer than two rows, a null config or values
	 * that are not integers, the default step is returned.
	 */
	public int guessSequenceStep(PropConfig sequenceConfig)
	{
		int itemCnt = this.table.getItems().size();
		if (itemCnt >= 2 && sequenceConfig != null)
		{
			KTableRow item1 = this.table.getItems().get(0);
			KTableRow item2 = this.table.getItems().get(1);
			String item1Seq = item1.stringProps.get(sequenceConfig).getValueSafe();
			String item2Seq = item2.stringProps.get(sequenceConfig).getValueSafe();
			try
			{
				int n1 = Integer.parseInt(item1Seq);
				int n2 = Integer.parseInt(item2Seq);
				int res = Math.abs(n1 - n2);
				System.out.println("Sequence Step: " + res);
				return res;
			}
			catch (Exception e)
			{
				System.out.println("Error Numbers [" + item1Seq + "][" + item2Seq + "]");
			}
		}
		return this.defaultSequenceStep;
	}

	/**
	 * Nothing happens without a selection. The removed row is queued for deletion at save time,
	 * and both maxima are then rebuilt from the remaining rows, starting from 0.
	 */
	public void removeRow()
	{
		int index = this.table.getSelectionModel().getSelectedIndex();
		KTableRow row = this.table.getSelectionModel().getSelectedItem();
		System.out.println("Remove: " + index);
		if (row == null)
			return;

		// Before removal, each row below the selected one takes the reorder value of the row
		// above, so numbers stay with positions: removing the middle of 10, 20, 30 leaves 10 and
		// 20. The shift must precede the removal because the indexes refer to the list still
		// holding the removed row.
		for (PropConfig sequenceConfig : this.sequenceConfigMapReorder.keySet())
		{
			for (int i = this.table.getItems().size() - 1; i > index; i--)
			{
				KTableRow topItem = this.table.getItems().get(i - 1);
				KTableRow bottomItem = this.table.getItems().get(i);
				bottomItem.stringProps.get(sequenceConfig).setValue(topItem.stringProps.get(sequenceConfig).getValueSafe());
			}
		}

		this.table.getItems().remove(row);
		this.removeRows.add(row);

		for (PropConfig sequenceConfig : this.sequenceConfigMap.keySet())
		{
			int maxSeqNo = 0;
			for (KTableRow row2 : this.table.getItems())
			{
				String seq = row2.stringProps.get(sequenceConfig).getValueSafe();
				if (!KUtil.isEmpty(seq))
				{
					try
					{
						int seqNum = Integer.parseInt(seq);
						if (seqNum > maxSeqNo)
						{
							maxSeqNo = seqNum;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			this.sequenceConfigMap.put(sequenceConfig, maxSeqNo);
		}
		for (PropConfig sequenceConfig : this.sequenceConfigMapReorder.keySet())
		{
			int maxSeqNo = 0;
			for (KTableRow row2 : this.table.getItems())
			{
				String seq = row2.stringProps.get(sequenceConfig).getValueSafe();
				if (!KUtil.isEmpty(seq))
				{
					try
					{
						int seqNum = Integer.parseInt(seq);
						if (seqNum > maxSeqNo)
						{
							maxSeqNo = seqNum;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			this.sequenceConfigMapReorder.put(sequenceConfig, maxSeqNo);
		}
		System.out.println("Max Sequence: " + this.sequenceConfigMap);
		System.out.println("Max Sequence Reorder: " + this.sequenceConfigMapReorder);
	}

	/**
	 * For reorder columns the two rows swap values before the row moves, so the numbers keep their
	 * positional order; '#' column values move with the row. Moving B(20) above A(10) leaves B
	 * with 10 at index 0 and A with 20. No selection or the first row does nothing.
	 */
	public void moveUp()
	{
		int index = this.table.getSelectionModel().getSelectedIndex();
		System.out.println("Move UP: " + index);
		if (index <= 0)
			return;
		KTableRow item = this.table.getItems().get(index);
		KTableRow sideItem = this.table.getItems().get(index - 1);
		for (PropConfig sequenceConfig : this.sequenceConfigMapReorder.keySet())
		{
			String itemSeq = item.stringProps.get(sequenceConfig).getValueSafe();
			String sideItemSeq = sideItem.stringProps.get(sequenceConfig).getValueSafe();
			item.stringProps.get(sequenceConfig).setValue(sideItemSeq);
			sideItem.stringProps.get(sequenceConfig).setValue(itemSeq);
		}
		this.table.getItems().remove(item);
		this.table.getItems().add(index - 1, item);
		this.table.getSelectionModel().clearAndSelect(index - 1);
	}

	/**
	 * Mirror of moveUp: the selected row swaps reorder values with the row below and moves down;
	 * no selection or the last row does nothing.
	 */
	public void moveDown()
	{
		int index = this.table.getSelectionModel().getSelectedIndex();
		System.out.println("Move Down: " + index);
		if (index < 0 || index >= this.table.getItems().size() - 1)
			return;
		KTableRow item = this.table.getItems().get(index);
		KTableRow sideItem = this.table.getItems().get(index + 1);
		for (PropConfig sequenceConfig : this.sequenceConfigMapReorder.keySet())
		{
			String itemSeq = item.stringProps.get(sequenceConfig).getValueSafe();
			String sideItemSeq = sideItem.stringProps.get(sequenceConfig).getValueSafe();
			item.stringProps.get(sequenceConfig).setValue(sideItemSeq);
			sideItem.stringProps.get(sequenceConfig).setValue(itemSeq);
		}
		this.table.getItems().remove(item);
		this.table.getItems().add(index + 1, item);
		this.table.getSelectionModel().clearAndSelect(index + 1);
	}

	/**
	 * Builds one of three column kinds: the HTML cell for GDT properties, a text area cell when
	 * there are no LOV choices, or a combo box for LOV properties and bl_occ_type. Every value
	 * factory returns the row's own StringProperty for the config, so committed edits land in the
	 * row object that saveTCData later writes.
	 */
	protected void addTableCol(TableView<KTableRow> table, PropConfig config) throws Exception
	{
		String header = config.propDisplayName;
		TCComponentListOfValues lov = config.lov;
		if (!KUtil.isEmpty(config.propName) && KUtil.inArray(config.propName, gdtPropNames) >= 0)
		{
			TableColumn<KTableRow, String> c = new TableColumn<KTableRow, String>(header);

			c.setCellValueFactory(cellData -> {
				KTableRow row = cellData.getValue();
				return row.stringProps.get(config);
			});
			c.setCellFactory(new Callback<TableColumn<KTableRow, String>, TableCell<KTableRow, String>>()
			{
				public TableCell<KTableRow, String> call(TableColumn<KTableRow, String> param)
				{
					return new KFXEditableStringAreaHtmlTableCell<>(config, TableLoader.this);
				}
			});

			// A positive width sets the preferred width, a negative one pins all widths to 0 to
			// hide the column, and 0 leaves the default.
			if (config.width > 0)
			{
				c.setPrefWidth(config.width);
			}
			else if (config.width < 0)
			{
				c.setMinWidth(0);
				c.setMaxWidth(0);
				c.setPrefWidth(0);
			}
			Platform.runLater(() -> {
				c.setSortable(false);
				c.setEditable(config.canEdit);
				table.getColumns().add(c);
			});
			this.htmlColMap.put(c, config);
		}
		else
		{
			// LOV choices are the display values after an empty choice; the two maps translate
			// between stored real values and shown display values.
			Map<String, String> real_display_map = new HashMap<String, String>();
			Map<String, String> display_real_map = new HashMap<String, String>();
			ObservableList<String> options = FXCollections.observableArrayList();
			if (null != lov)
			{
				String[] disVals = lov.getListOfValues().getLOVDisplayValues();
				options.add("");
				for (String option : disVals)
				{
					options.add(option);
				}

				ListOfValuesInfo info = lov.getListOfValues();
				List<LovValue> lovValues = info == null ? null : info.getValues();
				int size = lovValues == null ? 0 : lovValues.size();
				for (int i = 0; i < size; i++)
				{
					LovValue lovValue = lovValues.get(i);
					String realValue = lovValue.getValue() == null ? "" : lovValue.getValue().toString();
					String disValue = lovValue.getDisplayValue();
					real_display_map.put(realValue, disValue);
					display_real_map.put(disValue, realValue);
				}
			}

			// Options are empty only when the property has no LOV, because a LOV always adds the
			// empty choice; bl_occ_type always becomes a combo column even without a LOV.
			if (options.size() == 0 && !"bl_occ_type".equals(config.propName))
			{
				TableColumn<KTableRow, String> c = new TableColumn<KTableRow, String>(header);
				if ("object_name".equals(config.propName) && "rev".equalsIgnoreCase(config.propLoc))
				{
					this.nameCol = c;
				}

				c.setCellValueFactory(cellData -> {
					KTableRow row = cellData.getValue();
					return row.stringProps.get(config);
				});
				c.setCellFactory(new Callback<TableColumn<KTableRow, String>, TableCell<KTableRow, String>>()
				{
					public TableCell<KTableRow, String> call(TableColumn<KTableRow, String> param)
					{
						return new KFXEditableStringAreaTableCell<KTableRow, String>(TableLoader.this)
						{
							@Override
							public void commitEdit(String item)
							{
								// With a per-row character limit, existing \r breaks are removed
								// and the text is split on \n, keeping empty trailing lines. Each
								// piece is divided by KChineseSplitter.getDivideVals and its parts
								// are joined with \r, and the paragraphs are rejoined with \n. If
								// the first paragraph came back as a and b and the second as c,
								// the stored value is "a\rb\nc"; removing \r first means an
								// already divided value is divided again from whole paragraphs.
								if (config.maxCharacterInRow > 0 && item != null)
								{
									String newValue = item.replace("\r", "");
									String[] split = newValue.split("\n", -1);
									StringBuilder sb = new StringBuilder();
									for (int i = 0; i < split.length; i++)
									{
										String s = split[i];
										if (i > 0)
										{
											sb.append("\n");
										}
										List<String> csplit = KChineseSplitter.getDivideVals(s, config.maxCharacterInRow, "\n");
										for (int j = 0; j < csplit.size(); j++)
										{
											if (j > 0)
												sb.append("\r");
											sb.append(csplit.get(j));
										}
									}
									item = sb.toString();
									System.out.println("=====================\n" + newValue + "\n>>\n" + item + "\n\"=====================");
								}
								super.commitEdit(item);
							}
						};
					}
				});
				if (config.width > 0)
				{
					c.setPrefWidth(config.width);
				}
				else if (config.width < 0)
				{
					c.setMinWidth(0);
					c.setMaxWidth(0);
					c.setPrefWidth(0);
				}
				Platform.runLater(() -> {
					c.setSortable(false);
					c.setEditable(config.canEdit);
					table.getColumns().add(c);
				});
			}
			else
			{
				// Occurrence type cells use the shared occTypeOptions, so they show the choices
				// from the latest loadTCData even though the column is built during load.
				boolean isOcc = "bl_occ_type".equals(config.propName);
				TableColumn<KTableRow, String> c = new TableColumn<KTableRow, String>(header);
				c.setCellValueFactory(cellData -> {
					KTableRow row = cellData.getValue();
					return row.stringProps.get(config);
				});
				c.setCellFactory(new Callback<TableColumn<KTableRow, String>, TableCell<KTableRow, String>>()
				{
					@Override
					public TableCell<KTableRow, String> call(TableColumn<KTableRow, String> param)
					{
						return new ComboBoxTableCell<KTableRow, String>(null, isOcc ? occTypeOptions : options)
						{
							@Override
							public void updateItem(String itemText, boolean empty)
							{
								// The property holds the real value, but the cell shows its
								// display name; a value with no mapping is shown unchanged, and an
								// empty value keeps what the superclass set.
								super.updateItem(itemText, empty);
								if (KUtil.isEmpty(itemText))
								{
									return;
								}
								TableRow<KTableRow> row = getTableRow();
								if (row != null && row.getItem() != null)
								{
									KTableRow bean = row.getItem();
									if (bean.stringProps.containsKey(config))
									{
										String val = bean.stringProps.get(config).getValueSafe();
										if (!KUtil.isEmpty(val))
										{
											try
											{
												if (isOcc)
												{
													if (occ_real_display_map.containsKey(val))
														val = occ_real_display_map.get(val);
												}
												else if (real_display_map.containsKey(val))
													val = real_display_map.get(val);
												super.updateItem(val, empty);
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									}
								}
							}

							@Override
							public void commitEdit(String value)
							{
								// The superclass commit stores the chosen display text, which is
								// then replaced by its real value. The empty choice has no map
								// entry, unless some display value is itself empty, so choosing it
								// sets the property to null.
								super.commitEdit(value);
								System.out.println("Change LOV value: " + value);
								try
								{
									TableRow<KTableRow> row = getTableRow();
									if (row != null && row.getItem() != null)
									{
										KTableRow bean = row.getItem();
										if (bean.stringProps.containsKey(config))
										{
											String realVal = isOcc ? occ_display_real_map.get(value) : display_real_map.get(value);
											System.out.println(">> real value: " + realVal);
											bean.stringProps.get(config).setValue(realVal);
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						};
					}
				});
				// Only a positive width is applied here; a negative width does not hide combo
				// columns.
				if (config.width > 0)
				{
					c.setPrefWidth(config.width);
				}
				Platform.runLater(() -> {
					// The occurrence type column is read-only when the preference's type is
					// BOMLINE.
					if (itemType == null && isOcc)
					{
						c.setEditable(false);
					}
					else
					{
						c.setEditable(config.canEdit);
					}
					c.setSortable(false);
					table.getColumns().add(c);
				});
			}
		}
	}

	/**
	 * Inserts into the current text or HTML cell at the locator caret: a null value becomes the
	 * text, a caret outside the value appends, and otherwise the text is spliced in and the caret
	 * advances. For example "abcd" with caret 2 and text "XY" gives "abXYcd" and caret 4. The
	 * value is committed, editing reopens on the same cell, and a background thread waits 100 ms
	 * and then restarts the edit at the caret on the FX thread.
	 */
	public void insertText(String text)
	{
		if (KUtil.isEmpty(text))
			return;
		Control currentControl = getCurrentControl();
		if (currentControl == null)
			return;
		if (currentControl instanceof KFXEditableStringAreaTableCell)
		{
			KFXEditableStringAreaTableCell<KTableRow, String> cell = (KFXEditableStringAreaTableCell<KTableRow, String>) currentControl;
			String oldValue = cell.getItem();
			System.out.println(currentCaret + ":" + oldValue);
			int caret = currentCaret;
			String newValue;
			if (oldValue == null)
			{
				newValue = text;
			}
			else if (currentCaret < 0 || currentCaret > oldValue.length())
			{
				newValue = oldValue + text;
			}
			else
			{
				newValue = oldValue.substring(0, currentCaret) + text + oldValue.substring(currentCaret);
				currentCaret += text.length();
				caret = currentCaret;
			}
			System.out.println("-> " + newValue);
			cell.commitEdit(newValue);
			this.table.edit(cell.getTableRow().getIndex(), cell.getTableColumn());

			// Restart editing after a short delay so the caret lands after the inserted text
			int caretForEdit = caret;
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Platform.runLater(() -> cell.startEdit(caretForEdit));
				}
			}).start();
		}
		if (currentControl instanceof KFXEditableStringAreaHtmlTableCell)
		{
			KFXEditableStringAreaHtmlTableCell<KTableRow, String> cell = (KFXEditableStringAreaHtmlTableCell<KTableRow, String>) currentControl;
			String oldValue = cell.getItem();
			System.out.println(currentCaret + ":" + oldValue);
			int caret = currentCaret;
			String newValue;
			if (oldValue == null)
			{
				newValue = text;
			}
			else if (currentCaret < 0 || currentCaret > oldValue.length())
			{
				newValue = oldValue + text;
			}
			else
			{
				newValue = oldValue.substring(0, currentCaret) + text + oldValue.substring(currentCaret);
				currentCaret += text.length();
				caret = currentCaret;
			}
			System.out.println("-> " + newValue);
			cell.commitEdit(newValue);
			this.table.edit(cell.getTableRow().getIndex(), cell.getTableColumn());

			int caretForEdit = caret;
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Platform.runLater(() -> cell.startEdit(caretForEdit));
				}
			}).start();
		}
	}

	/**
	 * Same insertion as insertText(text), but when parentText is not null and the current cell is
	 * not in the name column, parentText is first written into that row's name column. Any
	 * exception there is printed and the insertion still goes ahead.
	 */
	public void insertText(String text, String parentText)
	{
		if (KUtil.isEmpty(text))
			return;
		Control currentControl = getCurrentControl();
		if (currentControl == null)
			return;
		if (currentControl instanceof KFXEditableStringAreaTableCell)
		{
			KFXEditableStringAreaTableCell<KTableRow, String> cell = (KFXEditableStringAreaTableCell<KTableRow, String>) currentControl;
			try
			{
				System.out.println("Name: " + parentText);
				if (parentText != null)
				{
					if (this.nameCol != null && cell.getTableColumn() != nameCol)
					{
						// The cast holds for properties made by getNewRow, which are
						// SimpleStringProperty; any other type throws and is caught below.
						SimpleStringProperty value = (SimpleStringProperty) this.nameCol.getCellObservableValue(cell.getTableRow().getItem());
						System.out.println(value);
						value.setValue(parentText);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			String oldValue = cell.getItem();
			System.out.println(currentCaret + ":" + oldValue);
			int caret = currentCaret;
			String newValue;
			if (oldValue == null)
			{
				newValue = text;
			}
			else if (currentCaret < 0 || currentCaret > oldValue.length())
			{
				newValue = oldValue + text;
			}
			else
			{
				newValue = oldValue.substring(0, currentCaret) + text + oldValue.substring(currentCaret);
				currentCaret += text.length();
				caret = currentCaret;
			}
			System.out.println("-> " + newValue);
			cell.commitEdit(newValue);
			this.table.edit(cell.getTableRow().getIndex(), cell.getTableColumn());

			int caretForEdit = caret;
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Platform.runLater(() -> cell.startEdit(caretForEdit));
				}
			}).start();
		}
		if (currentControl instanceof KFXEditableStringAreaHtmlTableCell)
		{
			KFXEditableStringAreaHtmlTableCell<KTableRow, String> cell = (KFXEditableStringAreaHtmlTableCell<KTableRow, String>) currentControl;

			try
			{
				System.out.println("Name2: " + parentText);
				if (parentText != null)
				{
					if (this.nameCol != null && cell.getTableColumn() != nameCol)
					{
						SimpleStringProperty value = (SimpleStringProperty) this.nameCol.getCellObservableValue(cell.getTableRow().getItem());
						System.out.println(value);
						value.setValue(parentText);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			String oldValue = cell.getItem();
			System.out.println(currentCaret + ":" + oldValue);
			int caret = currentCaret;
			String newValue;
			if (oldValue == null)
			{
				newValue = text;
			}
			else if (currentCaret < 0 || currentCaret > oldValue.length())
			{
				newValue = oldValue + text;
			}
			else
			{
				newValue = oldValue.substring(0, currentCaret) + text + oldValue.substring(currentCaret);
				currentCaret += text.length();
				caret = currentCaret;
			}
			System.out.println("-> " + newValue);
			cell.commitEdit(newValue);

			// In the HTML branch, after committing, the row's showWebView(false) is called and the
			// cell and table are refreshed before editing restarts at the same row and column.
			TableRow<?> row = cell.getTableRow();

			int rowNum = row.getIndex();
			TableColumn<KTableRow, String> col = cell.getTableColumn();
			KTableRow bean = this.table.getItems().get(rowNum);
			bean.showWebView(false);

			cell.updateItem(cell.getItem(), cell.isEmpty());
			this.table.layout();

			this.table.edit(rowNum, col);

			int caretForEdit = caret;
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Platform.runLater(() -> cell.startEdit(caretForEdit));
				}
			}).start();
		}
	}

	/**
	 * Throws when no '#' sequence column is configured; otherwise the dialog gets the table and
	 * the '#' maxima map, not the reorder map, and is started on the Swing event thread.
	 */
	public void reorder() throws Exception
	{
		if (null == this.sequenceConfigMap || this.sequenceConfigMap.size() == 0)
			throw new Exception(REG.getString("noseqconfig.ERROR"));
		SwingUtilities.invokeLater(new ReorderDialog(this.table, this.sequenceConfigMap));
	}

	/**
	 * Uses the first selected cell. The config comes from that column when it is a GDT column, or
	 * from the only GDT column when exactly one exists, so any cell of a row can open it;
	 * otherwise nothing happens.
	 */
	public void editSymbol() throws Exception
	{
		ObservableList<TablePosition> select = this.table.getSelectionModel().getSelectedCells();
		if (select == null || select.size() == 0)
			return;
		TablePosition pos = select.get(0);
		int rowNum = pos.getRow();
		int colNum = pos.getColumn();
		System.out.println("Edit symbol at [" + rowNum + ", " + colNum + "]");
		if (rowNum < 0 || colNum < 0)
			return;

		KTableRow bean = this.table.getItems().get(rowNum);
		TableColumn<KTableRow, ?> col = this.table.getColumns().get(colNum);
		PropConfig configT = null;
		if (this.htmlColMap.containsKey(col))
		{
			configT = this.htmlColMap.get(col);
		}
		else if (this.htmlColMap.size() == 1)
		{
			for (TableColumn<KTableRow, String> k : this.htmlColMap.keySet())
			{
				configT = this.htmlColMap.get(k);
			}
		}
		if (configT == null)
			return;
		final PropConfig config = configT;
		String oldValue = bean.stringProps.get(config).getValueSafe();
		System.out.println("Modify: " + oldValue);

		// Falls back to the default display when called off the SWT thread.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		// The editor starts from the cell's current value, and the dialog is built and opened
		// asynchronously on the SWT display thread.
		final KGdtEditor editor = new KGdtEditor(new JTextArea(oldValue));
		editor.setValue(oldValue);
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				Shell shell = UIUtilities.getCurrentModalShell();
				GdtDialog gdtDialog = new GdtDialog(shell, null, editor, true)
				{
					@Override
					public boolean close()
					{
						// Each close writes the editor's value back into the row property, however
						// the dialog was closed.
						try
						{
							String newValue = editor.getValue();
							System.out.println("New Value: " + newValue);
							bean.stringProps.get(config).setValue(newValue);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						return super.close();
					}
				};
				editor.setGdtDialog(gdtDialog);
				gdtDialog.open();
			}
		});
	}

	/**
	 * Requires a selected row and a non-empty preference name; the dialog gets the selected row
	 * and is run directly on the calling thread.
	 */
	public void doSearch(String prefName) throws Exception
	{
		int selectRow = this.table.getSelectionModel().getSelectedIndex();
		System.out.println("Search at [" + selectRow + "] - " + prefName);
		if (selectRow < 0 || KUtil.isEmpty(prefName))
			return;
		KTableRow bean = this.table.getSelectionModel().getSelectedItem();
		SearchBySqlDialog dialog = new SearchBySqlDialog(prefName, bean);
		dialog.run();
	}
}
