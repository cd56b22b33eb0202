/*
 * Drives a JavaFX panel for viewing and editing the data of one Teamcenter BOM line. It shows a
 * fixed table, a second table and a property pane whose layout depends on the line's item type,
 * and tabs of text trees. Double-clicking a leaf in a text tree inserts its text into whichever
 * editor was focused most recently. reloadData chooses and configures the loaders for the target
 * line and then loads its data. Save and reload run on background threads behind a cover that
 * setProgressVisible toggles. The busy flag that setProgressVisible sets makes refreshUI skip new
 * loads while a task runs.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.fx.KFXPanel;
import cn.net.ixvedex.std.fx.KFXPanelController;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.TextBean;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.cme.framework.treetable.CMEBOMTreeTable;
import com.teamcenter.rac.cme.framework.views.primary.BOMPrimaryView;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.PlatformHelper;
import com.teamcenter.rac.util.Registry;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.e4.compatibility.CompatibilityView;

public class MEOPPanelController extends KFXPanelController{
	public static final String PREF_BOM_TABLE = "Connor_AVIC_GXBZ_Bomline";
	/**
	 * Each of these three prefixes is joined with the target item type's getTypeName() to form a
	 * preference name for that type.
	 */
	public static final String PREF_PREFIX_BOM_TABLE_WITH_TYPE = "Connor_AVIC_GXBZ_";
	public static final String PREF_PREFIX_PROP_FLOW_WITH_TYPE = "Connor_AVIC_GXBZ_Property_";
	public static final String PREF_PREFIX_SEARCH_BY_SQL = "Connor_AVIC_GXBZ_SelectSql_";
	
	@FXML
	private TableView<KTableRow> table1;
	@FXML
	private TableView<KTableRow> table2;
	
	@FXML
	private FlowPane propPane;
	
	@FXML
	private AnchorPane cover;
	
	@FXML
	private Button b_AddRow;
	@FXML
	private Button b_DelRow;
	@FXML
	private Button b_MoveUp;
	@FXML
	private Button b_MoveDown;
	@FXML
	private Button b_Reorder;
	@FXML
	private VBox buttonBox;
	
	@FXML
	private TabPane textTab;
	
	@FXML
	private Button b_Symbol;
	@FXML
	private Button b_Search;
	
	/**
	 * Written only by setProgressVisible, possibly from background threads, and read by refreshUI;
	 * volatile so that every thread sees the latest value.
	 */
	private volatile boolean busy = false;
	
	/**
	 * Taken from the current application when the controller is constructed, and shared by all
	 * loaders.
	 */
	private TCSession session = (TCSession)AIFUtility.getCurrentApplication().getSession();
	
	private TableLoader table1Loader = new TableLoader(session);
	/**
	 * Replaced on every reloadData according to the item type, and null until the first line is
	 * loaded; the row buttons and the text insertion all go through the current instance.
	 */
	private TableLoader table2Loader;
	private PropFlowLoader propLoader = new PropFlowLoader(session);

	private static final Registry REG = Registry.getRegistry(MEOPPanelController.class);
	
	/**
	 * Icons for folder and leaf nodes in the text trees, scaled to 18x18 with the aspect ratio
	 * kept.
	 */
	public Image folder = new Image(MEOPPanelController.class.getResourceAsStream("/icons/folder_24.png"), 18, 18, true, false);
	public Image text = new Image(MEOPPanelController.class.getResourceAsStream("/icons/text.png"), 18, 18, true, false);

	/**
	 * The line that was loaded last; reloadData(null) and saveData fall back to it.
	 */
	private TCComponentBOMLine targetLine;
	
	/**
	 * Set by initBomTreeTableInfo and null when no matching BOM view is found; save then skips
	 * focusing and refreshing.
	 */
	private CMEBOMTreeTable bomTreeTable; //目标bomlines所在的treetable
	private MFGLegacyApplication bomApp;  //目标bomlines所在的application
	private BOMPrimaryView bomView;		  //目标所在的视图
	
	@Override
	public void initData(KFXPanel panel) throws Exception {
		b_AddRow.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/icons/add_24px.png"), 19, 19, true, false)));
		b_DelRow.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/icons/delete_24px.png"), 19, 19, true, false)));
		b_MoveUp.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/icons/up_24px.png"), 19, 19, true, false)));
		b_MoveDown.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/icons/down_24px.png"), 19, 19, true, false)));
		b_Reorder.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/icons/sort-line-2.png"), 19, 19, true, false)));
		b_Symbol.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/icons/T.png"), 19, 19, true, false)));
		b_Search.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/icons/search-2.png"), 19, 19, true, false)));
		
		//-----------Table1 Config
		table1.setVisible(table1Loader.load(table1, PREF_BOM_TABLE));
		// The index column is added only when the preference configured table1.
		if(table1.isVisible()){
			String colName = REG.getString("index.COL");
			TableColumn<KTableRow, String> c = new TableColumn<>(colName);
			// The number comes from the cell's index, not from the row data, so it always shows
			// the display position, for example 1, 2, 3 after rows are moved; empty cells show
			// nothing.
			c.setCellFactory(col -> new TableCell<KTableRow, String>(){
				@Override
				public void updateIndex(int index) {
					super.updateIndex(index);
					if (isEmpty() || index < 0) {
						setText(null);
					} else {
						setText(Integer.toString(index + 1));
					}
				}
			});
			// Column setup and insertion at position 0 are posted to the FX thread, so the column
			// appears after initData returns.
			Platform.runLater(() -> {
				c.setEditable(false);
				c.setSortable(false);
				c.setPrefWidth(70);
				table1.getColumns().add(0, c);
			});
		}
		
		// Removes any predefined tabs; each sheet returned by TextTreeLoader then gets its own tab
		// and tree.
		textTab.getTabs().clear();
		
		Map<String, TextBean> textMap = new TextTreeLoader(session).loadText();
		for(String sheetName : textMap.keySet()){
			TextBean bean = textMap.get(sheetName);
			Tab tab = new Tab(sheetName);
			textTab.getTabs().add(tab);
			
			TreeView<TextBean> tree = new TreeView<>();
			TreeItem<TextBean> rootNode = new TreeItem<TextBean>(bean, new ImageView(folder));
			
			tree.setRoot(rootNode);
			// The hidden root holds the sheet bean, so the sheet's children appear as top-level
			// nodes.
			tree.setShowRoot(false);
			rootNode.setExpanded(true);
			
			loadTree(rootNode, bean);
			tab.setContent(tree);
			
			tree.setOnMouseClicked(e -> {
				if (e.getButton().equals(MouseButton.PRIMARY)){
					if(e.getClickCount() == 2){
						TreeItem<TextBean> treeItem = tree.getSelectionModel().getSelectedItem();
						// Only leaves insert text; double-clicking a folder or empty space does
						// nothing.
						if(treeItem == null || treeItem.getChildren().size() > 0)
							return;
						String text = treeItem.getValue().getRealValue();
						System.out.println("Insert: " + text);
						
						// The text goes to whichever loader was focused most recently. Focus times
						// are compared as longs, so if two loaders share the same latest time,
						// both receive the text. Before a line is loaded there is no table2 loader.
						long time = Math.max(table1Loader.focuseTime, table2Loader == null ? 0 : table2Loader.focuseTime);
						time = Math.max(time, propLoader.focuseTime);
						if(propLoader.focuseTime == time){
							propLoader.insertText(text);
						}
						if(table1Loader.focuseTime == time){
							table1Loader.insertText(text);
						}
						if(table2Loader != null && table2Loader.focuseTime == time){
							// table2 also receives the text of the leaf's parent node, or an empty
							// string if the leaf has no parent.
							String parentText = treeItem.getParent() == null ? "" : treeItem.getParent().getValue().getRealValue();
							table2Loader.insertText(text, parentText);
						}
					}
				}
			});
		}
		
		// Selecting a row in table2 makes table1 show that row's BOM line. If the row has no line,
		// or the selection is cleared, table1 falls back to the panel's target line. table1 is not
		// reloaded when it already shows that line.
		table2.getSelectionModel().selectedItemProperty().addListener(e -> {
			try {
				int index = table2.getSelectionModel().getSelectedIndex();
				System.out.println("Select Table2: " + index);
				KTableRow row = table2.getSelectionModel().getSelectedItem();
				TCComponentBOMLine bomLine = row == null ? null : row.getBomLine();
				System.out.println(">> bomline: " + bomLine);
				if(bomLine == null)
					bomLine = targetLine;
				if(! bomLine.equals(table1Loader.targetLine))
					table1Loader.loadTCData(bomLine, true);
			} catch (Exception e1) {
				e1.printStackTrace();
				MessageBox.post(e1);
			}
		});
	}

	/**
	 * Resets the three BOM view fields and searches again only when the current application is an
	 * MFGLegacyApplication. A view matches when it is visible, its tree table uses the same BOM
	 * window object as the target line, and the target line is among its selected lines. The check
	 * on the selected lines compares references, not equals. The first match wins; if there is
	 * none, all three fields stay null.
	 */
	private void initBomTreeTableInfo() throws Exception{
		bomTreeTable = null;
		bomApp = null;
		bomView = null;
		AbstractAIFUIApplication app = AIFUtility.getCurrentApplication();
		TCComponentBOMWindow bomWindow = targetLine.window();
		System.out.println(">> BomWindow: " + bomWindow);
		
		System.out.println(">> " + app.getClass());
		if(app instanceof MFGLegacyApplication){
			bomApp = (MFGLegacyApplication) app;
			List<?> viewParts = PlatformHelper.getAllViewParts();
			IWorkbenchWindow window = (IWorkbenchWindow)AIFUtility.getActiveDesktop().getDesktopWindow();
			IWorkbenchPage page = window.getActivePage();
			for (Object viewPart : viewParts) {
				if(viewPart != null && viewPart instanceof CompatibilityView){
					IViewPart view = ((CompatibilityView)viewPart).getView();
					if(view != null && view instanceof BOMPrimaryView){
						BOMPrimaryView bomView = (BOMPrimaryView) view;
						CMEBOMTreeTable treeTable = bomView.getBOMTreeTable();
						if(treeTable == null)
							continue;
						boolean visible = page.isPartVisible(view);
						System.out.println(">> BOMPrimaryView: ["+visible+"]" + bomView);
						if(visible && treeTable.getBOMWindow() == bomWindow){
							System.out.println(">>>>> find window");
							TCComponentBOMLine[] bomlines = treeTable.getSelectedBOMLines();
							System.out.println(">> Selected lines: " + Arrays.toString(bomlines));
							boolean findLine = false;
							int bomLineCnt = KUtil.getLen(bomlines);
							for(int i = 0; i < bomLineCnt; i++){
								if(targetLine == bomlines[i]){
									findLine = true;
									break;
								}
							}
							if(findLine){
								System.out.println(">>>>> Find targetline");
								bomTreeTable = treeTable;
								this.bomView = bomView;
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reloads the current target line off the FX thread. The cover is hidden again even when the
	 * reload fails, because the exception is caught first.
	 */
	public void reloadDataButtonClick(){
		new Thread(() -> {
			session.setStatus("Reloading...");
			setProgressVisible(true);
			try {
				reloadData(null);
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox.post(e);
			}
			setProgressVisible(false);
			
			System.out.println("Reload Complete");
		}).start();
	}
	
	public void saveButtonClick(){
		// Focusing the BOM view runs synchronously on the SWT thread before the background work
		// starts.
		if(bomView != null)
			Display.getDefault().syncExec(() -> bomView.setFocus());
		
		new Thread(() -> {
			session.setStatus("Saving...");
			setProgressVisible(true);
			// Marks the tree table as refreshing before saving; a failure here is only printed and
			// does not stop the save.
			if(bomTreeTable != null){
				try {
					bomTreeTable.setRefreshingBOM();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Saving and reloading share one try block, so a failed save skips the reload and is
			// reported to the user.
			try {
				saveData();
				reloadData(null);
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox.post(e);
			}
			// The BOM is refreshed whether or not the save succeeded.
			if(bomApp != null){
				try {
					bomApp.refreshBOM();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setProgressVisible(false);
			
			System.out.println("Save Complete");
		}).start();
	}
	
	/**
	 * Synchronized with saveData and refreshUI, so a load and a save never run at the same time on
	 * this controller. A null argument reloads the stored line, and nothing happens if no line was
	 * ever loaded.
	 */
	public synchronized void reloadData(TCComponentBOMLine targetLine) throws Exception{
		if(targetLine == null)
			targetLine = this.targetLine;
		if(targetLine == null)
			return;
		this.targetLine = targetLine;
		
		System.out.println("Load Line: " + targetLine);
		
		initBomTreeTableInfo();
		
		//------------------------------> Switch BOMTable 
		TCComponentItemType itemType = targetLine == null ? null : targetLine.getItem().getTypeComponent();
		String prefName = itemType == null ? null : (PREF_PREFIX_BOM_TABLE_WITH_TYPE + itemType.getTypeName());
		// Item types whose table preference is an activity configuration get the activity-specific
		// loader; all others get a plain TableLoader.
		if(TableLoaderMEActivity.isActivityConfig(session, prefName))
			table2Loader = new TableLoaderMEActivity(session);
		else
			table2Loader = new TableLoader(session);
		boolean table2Visible = table2Loader.load(table2, prefName);
		
		String propFlowPrefName = itemType == null ? null : (PREF_PREFIX_PROP_FLOW_WITH_TYPE + itemType.getTypeName());
		boolean propVisible = propLoader.load(propPane, propFlowPrefName, itemType);
		
		
		// Off the FX thread, the visibility changes and the data loads are posted to the FX
		// thread, so this method can return before the data appears. They read this.targetLine at
		// that later time.
		if(! Platform.isFxApplicationThread()){
			Platform.runLater(() -> {
				table2.setVisible(table2Visible);
				buttonBox.setVisible(table2Visible);
				propPane.setVisible(propVisible);
				try {
					propLoader.loadTCData(this.targetLine);
					table1Loader.loadTCData(this.targetLine, true);
					table2Loader.loadTCData(this.targetLine, false);
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox.post(e);
				}
			});
		}
		else{
			table2.setVisible(table2Visible);
			buttonBox.setVisible(table2Visible);
			propPane.setVisible(propVisible);
			
			propLoader.loadTCData(targetLine);
			table1Loader.loadTCData(targetLine, true);
			table2Loader.loadTCData(targetLine, false);
		}
	}

	/**
	 * Saves the property pane first, then the two tables in order, and finally refreshes the line
	 * so its cached properties match the server.
	 */
	public synchronized void saveData() throws Exception{
		if(targetLine == null)
			return;
		propLoader.saveTCData(targetLine);
		table1Loader.saveTCData();
		table2Loader.saveTCData();
		targetLine.refresh();
	}
	
	/**
	 * Depth-first build: a bean that has children becomes a folder node and is expanded
	 * recursively; a bean without children becomes a text leaf.
	 */
	private void loadTree(TreeItem<TextBean> rootNode, TextBean bean){
		int childCnt = bean.children.size();
		for(int i = 0; i < childCnt; i ++){
			TextBean childBean = bean.children.get(i);
			boolean isFolder = childBean.children.size() > 0;
			TreeItem<TextBean> cNode = isFolder ? new TreeItem<TextBean>(childBean, new ImageView(folder)) : new TreeItem<TextBean>(childBean, new ImageView(text));
			rootNode.getChildren().add(cNode);
			if(isFolder)
				loadTree(cNode, childBean);
		}
	}
	
	/**
	 * 会调用reloadData，可能是异步
	 */
	public synchronized void refreshUI(TCComponentBOMLine targetLine) throws Exception{
		// While a save or reload is running, requests to load another line are dropped rather than
		// queued.
		if(busy){
			System.out.println("Task Running. Skip load: " + targetLine);
			return;
		}
		setProgressVisible(true);
		try {
			reloadData(targetLine);
		}
		finally{
			setProgressVisible(false);
		}
	}
	
	public void addRowButtonClicked(){
		// The row buttons act only on table2, through whichever loader reloadData chose last.
		table2Loader.addRow();
	}
	
	public void delRowButtonClicked(){
		table2Loader.removeRow();
	}
	
	public void moveUpButtonClicked(){
		table2Loader.moveUp();
	}
	
	public void moveDownButtonClicked(){
		table2Loader.moveDown();
	}
	
	public void reorderButtonClicked(){
		try {
			table2Loader.reorder();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
	
	public void symbolButtonClicked(){
		try {
			table2Loader.editSymbol();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
	
	public void searchButtonClicked(){
		try {
			TCComponentItemType itemType = targetLine == null ? null : targetLine.getItem().getTypeComponent();
			// The search preference is keyed by the target's item type, and the name is null when
			// no line is loaded.
			String prefName = itemType == null ? null : (PREF_PREFIX_SEARCH_BY_SQL + itemType.getTypeName());
			table2Loader.doSearch(prefName);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
	
	/**
	 * Sets the busy flag before showing or hiding the cover, on the FX thread directly or through
	 * runLater. When the cover exists, the calling thread then sleeps for 10 ms.
	 */
	public void setProgressVisible(boolean visible){
		this.busy = visible;
		if(cover != null){
			if(Platform.isFxApplicationThread()){
				cover.setVisible(visible);
			}
			else{
				Platform.runLater(() -> cover.setVisible(visible));
			}
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
