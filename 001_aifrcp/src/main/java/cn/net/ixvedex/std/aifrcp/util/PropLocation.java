/*
 * Collects Teamcenter objects around a BOM line into string-keyed maps, so later code can fetch an
 * item, a revision, their master forms or the BOM line by a location key. The constants are those
 * keys: plain keys hold the target line or a child, P keys its parent, M keys a separately
 * supplied revision, C keys a grandchild, and the "2" keys a child of selected types. Each
 * formatMarkedData variant fills one shared map for the target line, its parent and the supplied
 * revision. It then appends maps for children, and optionally grandchildren, to the caller's list.
 * The init methods do the filling and return without change when the map or the source is null.
 */
package cn.net.ixvedex.std.aifrcp.util;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItemRevision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropLocation
{
	/**
	 * Keys for the object itself: the target line in the shared map, or a child line in a
	 * per-child map.
	 */
	public static final String ITEM = "ITEM";
	public static final String REV = "REV";
	public static final String ITEMMASTER = "ITEMMASTER";
	public static final String REVMASTER = "REVMASTER";
	public static final String BOMLINE = "BOMLINE";

	/**
	 * Keys for a grandchild line, filled by initCLocationMap.
	 */
	public static final String CITEM = "CITEM";
	public static final String CREV = "CREV";
	public static final String CITEMMASTER = "CITEMMASTER";
	public static final String CREVMASTER = "CREVMASTER";
	public static final String CBOMLINE = "CBOMLINE";

	/**
	 * Keys for the parent of the target line; they stay absent when the target is the root.
	 */
	public static final String PITEM = "PITEM";
	public static final String PREV = "PREV";
	public static final String PITEMMASTER = "PITEMMASTER";
	public static final String PREVMASTER = "PREVMASTER";
	public static final String PBOMLINE = "PBOMLINE";

	/**
	 * Keys for the revision passed as meTargetRev, kept apart from the revision on the BOM line.
	 */
	public static final String METARGET_ITEM = "MITEM";
	public static final String METARGET_REV = "MREV";
	public static final String METARGET_ITEMMASTER = "MITEMMASTER";
	public static final String METARGET_REVMASTER = "MREVMASTER";

	/**
	 * Keys for children whose type is in item2Types; only initLocationMap2 writes them.
	 */
	public static final String ITEM2 = "ITEM2";
	public static final String REV2 = "REV2";
	public static final String ITEMMASTER2 = "ITEMMASTER2";
	public static final String REVMASTER2 = "REVMASTER2";
	public static final String BOMLINE2 = "BOMLINE2";

	/**
	 * Entries already in markedLineComponents are reused by position instead of being replaced.
	 * gdInd counts item2-type children and fgdInd counts the other children, and both index the
	 * same list. For children [partA, asmB], partA gets index 0 and asmB also gets index 0, so one
	 * map holds both the "2" keys and the plain keys.
	 */
	public static void formatMarkedData_old(TCComponentBOMLine targetLine, TCComponentItemRevision meTargetRev, String[] item2Types, // 需要转换为ITEM2的子数据类型数组（零件类型）
			Map<String, TCComponent> markedComponents, List<Map<String, TCComponent>> markedLineComponents) throws Exception
	{
		System.out.println("-------------------------------------------------------------------");
		System.out.println("Parse Marked Component: " + targetLine + " | " + meTargetRev);

		// Target Line
		initLocationMap(markedComponents, targetLine);

		// Parent Line
		initPLocationMap(markedComponents, targetLine);

		// ME Target Revision
		initMLocationMap(markedComponents, meTargetRev);

		// getLen returns 0 for null, so the loop simply does not run.
		AIFComponentContext[] cc = targetLine.getChildren();
		int cnt = KUtil.getLen(cc);
		int gdInd = -1;
		int fgdInd = -1;
		for( int i = 0; i < cnt; i++ )
		{
			// The cast assumes every child of a BOM line is itself a BOM line.
			TCComponentBOMLine cLine = (TCComponentBOMLine) cc[i].getComponent();
			String cItemType = cLine.getStringProperty("bl_item_object_type");
			System.out.println(String.format("%d. Child Line: [%s](%s)", i + 1, cLine.toString(), cItemType));
			Map<String, TCComponent> cMarkedComponents;
			// A non-negative index from inArray is treated as a match.
			if( KUtil.inArray(cItemType, item2Types) >= 0 )
			{
				gdInd++;
				// The list grows only when a counter passes its end, so a list sized for the
				// larger group is reused as is.
				if( gdInd >= markedLineComponents.size() )
				{
					cMarkedComponents = new HashMap<String, TCComponent>();
					markedLineComponents.add(cMarkedComponents);
				}
				else
					cMarkedComponents = markedLineComponents.get(gdInd);

				initLocationMap2(cMarkedComponents, cLine);

			}
			else
			{
				fgdInd++;
				if( fgdInd >= markedLineComponents.size() )
				{
					cMarkedComponents = new HashMap<String, TCComponent>();
					markedLineComponents.add(cMarkedComponents);
				}
				else
					cMarkedComponents = markedLineComponents.get(fgdInd);

				initLocationMap(cMarkedComponents, cLine);

			}
		}

		System.out.println("Parse Marked Component Complete");
		System.out.println("-------------------------------------------------------------------");
	}

	/*********************************************************************************************************************************************************************
	 * @param targetLine
	 *            目标模型行
	 * @param meTargetRev
	 *            目标模型行单层来源版本（与模型树版本不是同一版本）
	 * @param filterTypes
	 *            过滤子模型类型数组
	 * @param readGrandChild
	 *            是否读取孙版本
	 * @param grandChildTypes
	 *            过滤孙模型类型数组
	 * @param markedComponents
	 *            获取零件对应信息
	 * @param markedLineComponents
	 *            获取子件对应信息
	 * @throws Exception
	 *             抛出错误
	 */
	public static void formatMarkedData2(TCComponentBOMLine targetLine, TCComponentItemRevision meTargetRev, String[] filterTypes,
			boolean readGrandChild, String[] grandChildTypes, Map<String, TCComponent> markedComponents, List<Map<String, TCComponent>> markedLineComponents) throws Exception
	{
		System.out.println("-------------------------------------------------------------------");
		System.out.println("Parse Marked Component: " + targetLine + " | " + meTargetRev);

		// Target Line
		initLocationMap(markedComponents, targetLine);

		// Parent Line
		initPLocationMap(markedComponents, targetLine);

		// ME Target Revision
		initMLocationMap(markedComponents, meTargetRev);

		AIFComponentContext[] cc = targetLine.getChildren();
		int cnt = KUtil.getLen(cc);

		// An empty type array turns the filter off, so every child, or every grandchild, is
		// accepted.
		boolean filterType = KUtil.getLen(filterTypes) > 0;
		boolean filterGrandChild = KUtil.getLen(grandChildTypes) > 0;

		for( int i = 0; i < cnt; i++ )
		{
			TCComponentBOMLine cLine = (TCComponentBOMLine) cc[i].getComponent();
			String cItemType = cLine.getStringProperty("bl_item_object_type");
			System.out.println(String.format("%d. Child Line: [%s](%s)", i + 1, cLine.toString(), cItemType));
			// The map is created before the filter check, so a skipped child leaves nothing in the
			// list.
			Map<String, TCComponent> cMarkedComponents = new HashMap<String, TCComponent>();
			if( filterType == true && KUtil.inArray(cItemType, filterTypes) < 0 ) continue;

			// The child's map is appended before it is filled, so the list keeps the order of the
			// BOM children.
			markedLineComponents.add(cMarkedComponents);
			initLocationMap(cMarkedComponents, cLine);

			if( readGrandChild == true ) // 是否读取孙版本
			{
				List<TCComponentBOMLine> filterGrandChilds = new ArrayList<>();
				AIFComponentContext[] ccc = cLine.getChildren();
				int grandChildCnt = KUtil.getLen(ccc);
				for( int j = 0; j < grandChildCnt; j++ )
				{
					TCComponentBOMLine ccLine = (TCComponentBOMLine) ccc[j].getComponent();
					if( filterGrandChild == true )
					{
						String grandItemType = ccLine.getStringProperty("bl_item_object_type");
						if( KUtil.inArray(grandItemType, grandChildTypes) < 0 )
							continue;
					}
					filterGrandChilds.add(ccLine);
				}
				// The count is reset to the number of grandchildren that passed the filter.
				grandChildCnt = filterGrandChilds.size();
				for( int j = 0; j < grandChildCnt; j++ )
				{
					TCComponentBOMLine ccLine = filterGrandChilds.get(j);
					// The first grandchild's C keys go into the child's own map, and each later
					// grandchild gets a new map holding only C keys. A child A with grandchildren
					// g1, g2, g3 adds [A+g1, g2, g3] to the list. A child with no matching
					// grandchildren keeps only its plain keys.
					if( j > 0 )
					{
						cMarkedComponents = new HashMap<String, TCComponent>();
						markedLineComponents.add(cMarkedComponents);
					}

					initCLocationMap(cMarkedComponents, ccLine);

				}
			}

		}

		System.out.println("Parse Marked Component Complete");
		System.out.println("-------------------------------------------------------------------");
	}

	/**
	 * @param targetLine
	 *            目标模型行
	 * @param meTargetRev
	 *            目标模型行单层来源版本（与模型树版本不是同一版本）
	 * @param filterTypes
	 *            过滤子模型类型数组
	 * @param readGrandChild
	 *            是否读取孙版本
	 * @param readGrandChildAsTarget
	 *            是否孙版本作为计算目标
	 * @param grandChildTypes
	 *            过滤孙模型类型数组
	 * @param markedComponents
	 *            获取零件对应信息
	 * @param markedLineComponents
	 *            获取子件对应信息
	 * @param relatedComponents
	 *            根据readGrandChildAsTarget选择使用的关联件集合
	 * @throws Exception
	 *             抛出错误
	 */
	public static void formatMarkedData2(TCComponentBOMLine targetLine, TCComponentItemRevision meTargetRev, String[] filterTypes,
			boolean readGrandChild, boolean readGrandChildAsTarget, String[] grandChildTypes, Map<String, TCComponent> markedComponents, List<Map<String, TCComponent>> markedLineComponents, Map<TCComponent, List<TCComponent>> relatedComponents) throws Exception
	{
		System.out.println("-------------------------------------------------------------------");
		System.out.println("Parse Marked Component: " + targetLine + " | " + meTargetRev);

		// Target Line
		initLocationMap(markedComponents, targetLine);

		// Parent Line
		initPLocationMap(markedComponents, targetLine);

		// ME Target Revision
		initMLocationMap(markedComponents, meTargetRev);

		AIFComponentContext[] cc = targetLine.getChildren();
		int cnt = KUtil.getLen(cc);

		boolean filterType = KUtil.getLen(filterTypes) > 0;
		boolean filterGrandChild = KUtil.getLen(grandChildTypes) > 0;
		// Revisions already emitted as targets, shared across all children, so a grandchild
		// revision used under several children yields one map.
		List<TCComponentItemRevision> addedGrandChilds = new ArrayList<>();
		for( int i = 0; i < cnt; i++ )
		{
			TCComponentBOMLine cLine = (TCComponentBOMLine) cc[i].getComponent();
			String cItemType = cLine.getStringProperty("bl_item_object_type");
			System.out.println(String.format("%d. Child Line: [%s](%s)", i + 1, cLine.toString(), cItemType));
			Map<String, TCComponent> cMarkedComponents = new HashMap<String, TCComponent>();
			if( filterType == true && KUtil.inArray(cItemType, filterTypes) < 0 ) continue;

			// When grandchildren are the targets, the child gets no map of its own. If
			// readGrandChild is also false, that child adds nothing to the list.
			if( readGrandChildAsTarget == false )
			{
				markedLineComponents.add(cMarkedComponents);
				initLocationMap(cMarkedComponents, cLine);
			}

			if( readGrandChild == true ) // 是否读取孙版本
			{
				List<TCComponentBOMLine> filterGrandChilds = new ArrayList<>();
				AIFComponentContext[] ccc = cLine.getChildren();
				int grandChildCnt = KUtil.getLen(ccc);
				for( int j = 0; j < grandChildCnt; j++ )
				{
					TCComponentBOMLine ccLine = (TCComponentBOMLine) ccc[j].getComponent();
					if( filterGrandChild == true )
					{
						String grandItemType = ccLine.getStringProperty("bl_item_object_type");
						if( KUtil.inArray(grandItemType, grandChildTypes) < 0 )
							continue;
					}
					filterGrandChilds.add(ccLine);
				}
				grandChildCnt = filterGrandChilds.size();
				for( int j = 0; j < grandChildCnt; j++ )
				{
					TCComponentBOMLine ccLine = filterGrandChilds.get(j);
					if( readGrandChildAsTarget == true )
					{
						TCComponentItemRevision ccRev = ccLine.getItemRevision();

						// relatedComponents gathers, for each grandchild revision, the distinct
						// revision master forms of the child lines that contain it. A revision
						// found under children A and B ends up with both forms.
						if( relatedComponents != null )
						{
							List<TCComponent> relateList;
							if( relatedComponents.containsKey(ccRev) )
							{
								relateList = relatedComponents.get(ccRev);
							}
							else
							{
								relateList = new ArrayList<>();
								relatedComponents.put(ccRev, relateList);
							}
							// The form comes from the child line's revision (cLine), not from the
							// grandchild.
							TCComponent relateForm = cLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev");
							if( relateList.contains(relateForm) == false )
								relateList.add(relateForm);
						}

						// The relation is recorded above for every occurrence, but the target map
						// is added only on the first occurrence of this revision. Later
						// occurrences therefore add relations without new list entries.
						if( addedGrandChilds.contains(ccRev) == false )
						{
							cMarkedComponents = new HashMap<String, TCComponent>();
							markedLineComponents.add(cMarkedComponents);
							initLocationMap(cMarkedComponents, ccLine);
							addedGrandChilds.add(ccRev);
						}
					}
					else
					{
						// Same layout as the other overload: the first grandchild shares the
						// child's map and later ones get fresh maps.
						if( j > 0 )
						{
							cMarkedComponents = new HashMap<String, TCComponent>();
							markedLineComponents.add(cMarkedComponents);
						}

						initCLocationMap(cMarkedComponents, ccLine);
					}

				}
			}

		}

		System.out.println("Parse Marked Component Complete");
		System.out.println("-------------------------------------------------------------------");
	}

	// 根据版本初始化零件对应信息
	public static void initLocationMap(Map<String, TCComponent> markedComponents, TCComponentItemRevision rev) throws Exception
	{
		if( markedComponents == null || rev == null ) return;

		markedComponents.put(ITEM, rev.getItem());
		markedComponents.put(REV, rev);
		markedComponents.put(ITEMMASTER, rev.getItem().getRelatedComponent("IMAN_master_form"));
		markedComponents.put(REVMASTER, rev.getRelatedComponent("IMAN_master_form_rev"));
	}

	// 根据版本初始化目标模型信息
	public static void initMLocationMap(Map<String, TCComponent> markedComponents, TCComponentItemRevision rev) throws Exception
	{
		// Fills the M keys in the same way as initLocationMap fills the plain keys, so both sets
		// can sit in one map.
		if( markedComponents == null || rev == null ) return;

		markedComponents.put(METARGET_ITEM, rev.getItem());
		markedComponents.put(METARGET_REV, rev);
		markedComponents.put(METARGET_ITEMMASTER, rev.getItem().getRelatedComponent("IMAN_master_form"));
		markedComponents.put(METARGET_REVMASTER, rev.getRelatedComponent("IMAN_master_form_rev"));
	}

	// 根据模型行初始化零件对应信息
	public static void initLocationMap(Map<String, TCComponent> markedComponents, TCComponentBOMLine targetLine) throws Exception
	{
		// Overwrites the five plain keys, so calling it again on a map replaces the earlier line's
		// objects.
		if( markedComponents == null || targetLine == null ) return;

		markedComponents.put(BOMLINE, targetLine);
		markedComponents.put(ITEM, targetLine.getItem());
		markedComponents.put(REV, targetLine.getItemRevision());
		markedComponents.put(ITEMMASTER, targetLine.getItem().getRelatedComponent("IMAN_master_form"));
		markedComponents.put(REVMASTER, targetLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev"));

	}

	// 根据孙模型行初始化子件信息
	public static void initCLocationMap(Map<String, TCComponent> markedComponents, TCComponentBOMLine targetLine) throws Exception
	{
		// Uses C keys, so a map already holding a child's plain keys can take a grandchild without
		// conflict.
		if( markedComponents == null || targetLine == null ) return;

		markedComponents.put(CBOMLINE, targetLine);
		markedComponents.put(CITEM, targetLine.getItem());
		markedComponents.put(CREV, targetLine.getItemRevision());
		markedComponents.put(CITEMMASTER, targetLine.getItem().getRelatedComponent("IMAN_master_form"));
		markedComponents.put(CREVMASTER, targetLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev"));

	}

	// 根据父模型行初始化父件信息
	public static void initPLocationMap(Map<String, TCComponent> markedComponents, TCComponentBOMLine targetLine) throws Exception
	{
		if( markedComponents == null || targetLine == null ) return;

		// At the root there is no parent, so the P keys are left out; callers must allow for them
		// to be missing.
		TCComponentBOMLine parentLine = targetLine.parent();

		if( parentLine == null ) return; // 父件为空，代表其为根

		markedComponents.put(PBOMLINE, parentLine);
		markedComponents.put(PITEM, parentLine.getItem());
		markedComponents.put(PREV, parentLine.getItemRevision());
		markedComponents.put(PITEMMASTER, parentLine.getItem().getRelatedComponent("IMAN_master_form"));
		markedComponents.put(PREVMASTER, parentLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev"));

	}

	/**
	 * Writes the "2" keys, which lets formatMarkedData_old put an item2-type child into a map that
	 * may already hold another child's plain keys.
	 */
	public static void initLocationMap2(Map<String, TCComponent> markedComponents, TCComponentBOMLine targetLine) throws Exception
	{
		if( markedComponents == null || targetLine == null ) return;

		markedComponents.put(BOMLINE2, targetLine);
		markedComponents.put(ITEM2, targetLine.getItem());
		markedComponents.put(REV2, targetLine.getItemRevision());
		markedComponents.put(ITEMMASTER2, targetLine.getItem().getRelatedComponent("IMAN_master_form"));
		markedComponents.put(REVMASTER2, targetLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev"));

	}
}
