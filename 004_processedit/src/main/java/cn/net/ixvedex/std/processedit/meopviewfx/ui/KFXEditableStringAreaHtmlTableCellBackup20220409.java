/*
 * Shows a table cell's string either as HTML in a WebView or as wrapped Text, and edits it in a
 * TextArea. Each row's KTableRow bean picks the display mode. Double-clicking the web view turns
 * that mode off, re-renders the cell and asks the table to edit it; startEdit then builds the text
 * area. Focus loss or Tab commits and Escape cancels, and every commit switches the row back to
 * web view. Zoom and font size come from registry entries read once when the class loads, and an
 * optional KFXTextLocator is told about focus and caret moves.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.fx.KFXTextLocator;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.stylesheet.gdt.GenerateGDTHTML;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Utilities;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Editable text area table cell that displays its value as HTML.
 * 
 * @param <T>
 *            Type of table row bean entity, whose property is displayed in this
 *            table cell.
 * @param <E>
 *            Unused type parameter.
 */
public class KFXEditableStringAreaHtmlTableCellBackup20220409<T, E> extends TableCell<T, String> {
	protected WebView webView;
	protected PropConfig config;
	protected TextArea textArea;
	private static final Registry REG = Registry.getRegistry(KFXEditableStringAreaHtmlTableCellBackup20220409.class);
	/**
	 * Scales the web view zoom and its preferred heights; defaults to 1, and the static block
	 * resets negative values to 1.
	 */
	private static double ZOOM = 1;
	/**
	 * Applied to the text area font only when positive; -1 keeps the default font.
	 */
	private static int FONTSIZE = -1;

	static {
		// Any failure reading or parsing the registry is swallowed, so a bad "zoom" entry keeps
		// the default of 1 and a bad "fontsize" entry the default of -1.
		try {
			String zoomStr = REG.getString("zoom");
			if (!KUtil.isEmpty(zoomStr)) {
				double d = Double.parseDouble(zoomStr);
				System.out.println("Zoom: " + d);
				ZOOM = d;
			}
		} catch (Exception e) {
		}
		try {
			FONTSIZE = REG.getInt("fontsize", -1);
		} catch (Exception e) {
		}
		// Only negative values are reset, so a configured zoom of 0 is kept.
		if (ZOOM < 0)
			ZOOM = 1;
	}

	/**
	 * 
	 * @param config
	 *            configuration of this cell.
	 */
	public KFXEditableStringAreaHtmlTableCellBackup20220409(PropConfig config, KFXTextLocator textLocator) {
		this.config = config;
		this.textLocator = textLocator;
	}

	/**
	 * Start editing with a textarea as the editor node.
	 */
	@Override
	public void startEdit() {
		// Edits only an editable cell that holds an item; clearing the label text leaves the text
		// area as the only visible content.
		if (this.editableProperty().get() && !isEmpty()) {
			super.startEdit();
			createTextField();

			setText(null);
			setGraphic(textArea);

			textArea.requestFocus();
		}
	}

	/**
	 * Move caret to temp position. TODO: position outside bounds.
	 * 
	 * @param temp
	 */
	public void startEdit(int temp) {
		// Moves the caret only while an edit is in progress; otherwise the call does nothing.
		if (isEditing()) {
			System.out.println("=====>" + temp);
			textArea.positionCaret(temp);
		}
	}

	public boolean showWebView() {
		// Defaults to web view when the row has no item or the item is not a KTableRow; otherwise
		// the bean's flag decides.
		Object obj = super.getTableRow().getItem();
		boolean showWebView = true;
		if (obj != null && obj instanceof KTableRow) {
			showWebView = ((KTableRow) obj).showWebView();
		}
		return showWebView;
	}

	/**
	 * Cancel the editing and restore the display node.
	 */
	@Override
	public void cancelEdit() {
		super.cancelEdit();
		// Restores whichever display node the row's mode calls for, since editing replaced the
		// graphic with the text area.
		if (showWebView()) {
			setGraphic(webView);
		} else {
			setGraphic(text);
		}

	}

	/** {@inheritDoc} */
	@Override
	public void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		// The Text node is built once per cell and bound to the item, so later items show without
		// rebinding; wrapping width is column width minus 20, e.g. 200 gives 180.
		if (text == null) {
			text = new Text();
			text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(20));
			text.textProperty().bind(itemProperty());
			text.getStyleClass().add("ktext");

		}
		boolean showWebView = showWebView();
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (showWebView) {
			String newValue = item;
			String html = newValue;
			// Null or empty values and values already starting with "<html>" are loaded as they
			// are; any other text is wrapped in a generated page first.
			if (!KUtil.isEmpty(newValue) && !newValue.startsWith("<html>")) {
				html = GenerateGDTHTML.generatePage(newValue);
			}
			createWebView(html);
		} else {
			// In text mode during an edit, the text area is refilled from the current item so a
			// reused cell shows the new value.
			if (isEditing()) {
				if (textArea != null) {
					textArea.setText(getString());
				}
				setText(null);
				setGraphic(textArea);
			} else {
				setGraphic(text);
			}
		}
	}

	/**
	 * Commits the text area contents whenever the area loses focus.
	 */
	protected ChangeListener<? super Boolean> changeListener = (observable, oldValue, newValue) -> {
		if (!newValue) {
			commitEdit(textArea.getText());
		}
	};
	private Text text;
	private KFXTextLocator textLocator;

	/**
	 * The text area and its handlers are created once per cell and reused; each call only
	 * refreshes its text, size and focus listener.
	 */
	protected void createTextField() {
		if (textArea == null) {
			textArea = new TextArea();
			textArea.setWrapText(true);
			if (FONTSIZE > 0) {
				try {
					textArea.setFont(Font.font(FONTSIZE));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The focus listener is removed before cancelling so the focus loss caused by leaving
			// the editor does not commit the text.
			textArea.setOnKeyPressed(ke -> {
				if (ke.getCode().equals(KeyCode.ESCAPE)) {
					textArea.focusedProperty().removeListener(changeListener);
					cancelEdit();
				}
				// Tab commits but does not consume the event, so focus traversal still happens; the
				// focus listener is removed first so leaving the area does not commit again.
				if (ke.getCode().equals(KeyCode.TAB)) {
					textArea.focusedProperty().removeListener(changeListener);
					commitEdit(textArea.getText());
				}
			});
			// Locator listeners are attached only when the text area is first created and only if
			// a locator was given.
			if (textLocator != null) {
				textArea.focusedProperty().addListener(new ChangeListener<Boolean>() {

					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
							Boolean newValue) {
						if (newValue) {
							System.out.println(
									"focus get:" + getTableColumn().getText() + ":" + getTableRow().getIndex());
							// On focus gain this cell becomes the locator's current control.
							textLocator.updateControl(KFXEditableStringAreaHtmlTableCellBackup20220409.this);

						} else {
							System.out
									.println("focus lost: " + getTableColumn().getText() + ":" + getTableRow().getIndex());
						}
					}
				});
				textArea.caretPositionProperty().addListener(new ChangeListener<Number>() {

					@Override
					public void changed(ObservableValue<? extends Number> observable, Number oldValue,
							Number newValue) {
						if (textArea.isFocused()) {
							System.out.println("caret: " + oldValue + " -> " + newValue);
							// The caret is written into the locator's "currentCaret" field by
							// reflection, and only while the area has focus.
							Utilities.setPrivateField(textLocator, "currentCaret", newValue.intValue());
						}
					}
				});

			}
		}
		textArea.setText(getString());
		// Width is the cell width minus the graphic gap on both sides, e.g. 300 with a gap of 4
		// gives 292.
		textArea.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
		textArea.setPrefHeight(this.getHeight());
		// Added on each startEdit, once: Escape and Tab remove it.
		textArea.focusedProperty().removeListener(changeListener);
		textArea.focusedProperty().addListener(changeListener);
	}

	/**
	 * The WebView is created once per cell; every call reloads the given content and reinstalls
	 * the handlers, replacing the previous ones.
	 */
	protected synchronized void createWebView(String value) {
		if (webView == null) {
			webView = new WebView();
			webView.setCache(false);
			if (ZOOM != 1)
				webView.setZoom(ZOOM);

			// Fixed height scaled by zoom, e.g. a zoom of 1.5 gives 180.
			webView.setPrefHeight(120 * ZOOM);
		}
		WebEngine engine = webView.getEngine();
		setGraphic(webView);
		engine.loadContent(value);
		engine.reload();

		// Scroll events are fired again on the cell, so they pass up through the cell's own
		// parents instead of ending in the web view.
		webView.setOnScroll(e -> {
			Event.fireEvent(this, e);
		});
		// The click handler is installed only if the cell is editable when content is loaded.
		if (isEditable()) {
			// 双击后变成编辑模式。
			webView.setOnMouseClicked(e -> {
				TableView<T> table = getTableView();
				if (table == null)
					return;
				TableRow<?> row = getTableRow();
				int rowNum = row.getIndex();
				if (rowNum < 0) {
					return;
				}

				TableColumn<T, String> col = getTableColumn();

				// Clears the bean's web flag and re-renders the cell as text, lays out the table
				// so the cell matches, and then table.edit leads to startEdit; other clicks just
				// select the cell.
				if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) {
					KTableRow bean = (KTableRow) table.getItems().get(rowNum);
					bean.showWebView(false);
					this.updateItem(getItem(), isEmpty());
					table.layout();
					table.edit(rowNum, col);
				} else {
					table.getSelectionModel().select(rowNum, col);
				}
			});
		}
	}

	/**
	 * Builds a new WebView on each call and sizes it to its content. When loading succeeds, a
	 * script reads the document height, e.g. 300 at zoom 1 gives a web view of 300 and a cell of
	 * 320.
	 */
	protected void createWebViewBackup() {
		webView = new WebView();
		webView.setPrefHeight(-1);
		if (ZOOM != 1)
			webView.setZoom(ZOOM);
		webView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
					Worker.State newValue) {
				if (newValue != Worker.State.SUCCEEDED) {
					return;
				}
				try {
					Object res = webView.getEngine().executeScript(
							"var body = document.body, html = document.documentElement; Math.max( body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight );");
					int height = Integer.parseInt(res.toString());
					webView.setPrefHeight(height * ZOOM);
					setPrefHeight(height * ZOOM + 20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		if (this.isEditable()) {
			webView.setOnScroll(e -> {
				// Here scroll events go to the column rather than the cell.
				Event.fireEvent(this.getTableColumn(), e);
			});
			// 双击后变成编辑模式。

			webView.setOnMouseClicked(e -> {
				TableView<T> table = getTableView();
				if (table == null)
					return;
				TableRow<?> row = getTableRow();
				int rowNum = row.getIndex();
				if (rowNum < 0) {
					return;
				}

				TableColumn<T, String> col = getTableColumn();

				if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) {
					KTableRow bean = (KTableRow) table.getItems().get(rowNum);
					bean.showWebView(false);
					this.updateItem(getItem(), isEmpty());
					table.layout();
					table.edit(rowNum, col);
				} else {
					table.getSelectionModel().select(rowNum, col);
				}
			});
		}
	}

	/**
	 * @return String representation of contained in the cell value.
	 */
	protected String getString() {
		// A null item becomes the empty string, so the text area never receives null.
		return getItem() == null ? "" : getItem().toString();
	}

	@Override
	public void commitEdit(String item) {
		// When no edit is in progress, e.g. a focus-loss commit after editing has ended, an
		// edit-commit event is fired on the column by hand so its commit handler still runs. The
		// item is then updated directly and the table's editing cell cleared.
		if (isEditing()) {
			super.commitEdit(item);
		} else {
			TableView table = getTableView();

			if (table != null) {
				// Fire the edit commit event manually.
				TablePosition position = new TablePosition(getTableView(), getTableRow().getIndex(), getTableColumn());
				TableColumn.CellEditEvent editEvent = new TableColumn.CellEditEvent(table, position,
						TableColumn.editCommitEvent(), item);
				Event.fireEvent(getTableColumn(), editEvent);
			}
			// Update item anyway.
			updateItem(item, false);
			if (table != null) {
				table.edit(-1, null);
			}

		}

		// Back to web view
		TableRow<?> row = getTableRow();
		if (row != null) {
			if (row.getIndex() >= 0) {
				// The row item must be a KTableRow; it is switched back to web view and the cell
				// re-rendered with the committed text.
				KTableRow bean = (KTableRow) getTableView().getItems().get(row.getIndex());
				bean.showWebView(true);
				this.updateItem(item, isEmpty());
			}
		}

	}

}
