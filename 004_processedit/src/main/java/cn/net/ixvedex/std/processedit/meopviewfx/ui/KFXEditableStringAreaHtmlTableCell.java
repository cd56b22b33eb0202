/*
 * A table cell for a string column that shows its value either as rendered HTML in a WebView or as
 * wrapped Text, and switches to a TextArea while editing. The row bean's showWebView flag picks
 * the display mode: a double-click clears the flag and starts editing, and commitEdit sets it
 * back. The WebView height follows the loaded document's height, read by script. While editing,
 * losing focus commits, Escape cancels and Tab commits. When a KFXTextLocator is supplied, this
 * cell and the caret position are reported to it.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.fx.KFXTextLocator;
import cn.net.ixvedex.std.gdtex.KGenerateGDTHTML;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.treetable.SwingTextContextActivator;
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
import javafx.scene.text.Text;
import javafx.scene.transform.Transform;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.w3c.dom.Document;

//主要用于显示
public class KFXEditableStringAreaHtmlTableCell<T,E> extends TableCell<T,String> {
    /**
     * One WebView per cell, reused across items; createWebView only reloads its content.
     */
    protected WebView webView;
    protected PropConfig config;
    protected TextArea textArea;
    /**
     * Static and shared by all cells; it scales the height read from the page. Nothing in this
     * class assigns it, so it stays 1.0.
     */
    private static double ZOOM = 1.0;

    /**
     * Flips between +1 and -1 after each use, so successive transform changes nudge the height up
     * one pixel and then back down.
     */
    private int dy = 1;

    /**
     * Commits the TextArea text on blur. createTextField adds it, and the Escape and Tab handlers
     * remove it first.
     */
    protected ChangeListener<? super Boolean> changeListener = (observable, oldValue, newValue) ->{
        if (!newValue) {
            commitEdit(textArea.getText());
        }
    };

    private Text text;
    private KFXTextLocator textLocator;

    public KFXEditableStringAreaHtmlTableCell( PropConfig config, KFXTextLocator textLocator){
        this.config = config;
        this.textLocator = textLocator;

        webView = new WebView();
        webView.setPrefHeight(-1);

        // On each new document, the largest of the body and root heights is taken, any "px" is
        // stripped and the result is scaled by ZOOM. A script or parse failure is only printed and
        // leaves the height unchanged.
        webView.getEngine().documentProperty().addListener((ChangeListener<Document>) (obj, prev, newv) -> {
            try{
                String heightText = webView.getEngine().executeScript("var body = document.body, html = document.documentElement;" +
                        "Math.max( body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight );").toString();

                double height = (Double.parseDouble(heightText.replace("px","")))*ZOOM;
                webView.setPrefHeight(height);
            } catch (Exception      e) {
                e.printStackTrace();
            }
        });
        // Any load state other than SUCCEEDED resets the height to -1, which is
        // Region.USE_COMPUTED_SIZE, until the next document sets it.
        webView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                if (newValue != Worker.State.SUCCEEDED) {
                    webView.setPrefHeight(-1);
                }
            }
        });
        // Fires when the cell moves within the scene, for example on scroll or relayout. The page
        // is reloaded only while the WebView is the shown graphic.
        localToSceneTransformProperty().addListener((ChangeListener<Transform>) (obs, oldValue, newValue) -> {
                    if(getGraphic() == webView){
                        try {
                            webView.getEngine().reload();
                            webView.setPrefHeight(webView.getPrefHeight()+dy);
                            dy=-dy;
                        } catch   (Exception      e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // Re-fires scroll events on the cell so the table keeps scrolling when the pointer is over
        // the page.
        webView.setOnScroll(e->{Event.fireEvent(this, e);});

        // Checked once at construction, so the click handler exists only if the cell was editable
        // then.
        if (isEditable()) {
            webView.setOnMouseClicked(e->{
                final TableView<T> table = getTableView();
                if (table == null) {
                    // cell must not be part of a TableView
                    return ;
                }
                final TableRow<?> row = getTableRow();
                int rowNum = row.getIndex();
                if(rowNum < 0){
                    return;
                }
                TableColumn<T, String> col = getTableColumn();

                // A primary double-click switches the row to text mode and refreshes this cell. It
                // then lays out the table so the cell graphic is current before table.edit calls
                // startEdit. Any other click just selects the cell.
                if(e.getButton()== MouseButton.PRIMARY
                        && e.getClickCount() == 2) {
                    // This assumes the table items are KTableRow beans.
                    KTableRow bean = (KTableRow) table.getItems().get(rowNum);
                    bean.showWebView(false);
                    updateItem(getItem(),isEmpty());
                    table.layout();
                    table.edit(rowNum,col);
                }else {
                    table.getSelectionModel().select(rowNum,col);
                }
            });
        }
    }

    @Override
    public void startEdit() {
        // Editing starts only when the cell is editable and holds an item.
        if (!(!editableProperty().get() || isEmpty())) {
            super.startEdit();
            createTextField();
            setText(null);
            setGraphic(textArea);
            textArea.requestFocus();
        }
    }

    /**
     * This only moves the caret of an edit already in progress; it does nothing when the cell is
     * not editing.
     */
    public void startEdit(int temp){
        if(isEditing()){
            System.out.println("=====>"+temp);
            textArea.positionCaret(temp);
        }
    }

    /**
     * Defaults to true, so the WebView is shown unless the row item is a KTableRow whose flag is
     * false.
     */
    public boolean showWebView() {
        boolean showWebView =true;
        Object obj = super.getTableRow().getItem();
        if(obj!=null && obj instanceof KTableRow)
            showWebView = ((KTableRow)obj).showWebView();
        return showWebView;
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // Restores whichever display graphic the row flag selects, instead of the default cell
        // text.
        if(showWebView()){
            setGraphic(webView);
        }else {
            setGraphic(text);
        }
    }



    @Override
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);

        // Created once and bound to the item and to the column width minus 20. It then tracks the
        // value without updateItem setting its text.
        if(text==null){
            text = new Text();
            text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(20));
            text.textProperty().bind(itemProperty());
            text.getStyleClass().add("ktext");
        }

        boolean showWebView = showWebView();

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if(showWebView){
                String newValue = item;
                //将字符串类型转换为HTML格式
                String html = !KUtil.isEmpty(newValue) && !newValue.startsWith("<html>") ? KGenerateGDTHTML.generatePage(newValue) : newValue;

                createWebView(html);
            }else if (isEditing()) {
                if (textArea != null) {
                    textArea.setText(getString());
                }
                setText(null);
                setGraphic(textArea);
            }else {
                setGraphic(text);
            }
        }
    }

    protected void createTextField() {
        // The TextArea and its key, focus and caret handlers are built once per cell and reused by
        // later edits.
        if (textArea == null) {
            textArea = new TextArea();
            textArea.setWrapText(true);

            textArea.setOnKeyPressed(ke -> {
                if (ke.getCode().equals(KeyCode.ESCAPE)) {
                    // The blur listener is removed before cancelling so that the focus loss caused
                    // by cancelEdit does not commit the text.
                    textArea.focusedProperty().removeListener(changeListener);
                    cancelEdit();
                }
            });

            // Tab commits right away, consumed before the area adds a tab; the blur listener is
            // removed first so the focus leaving the area does not commit again.
            textArea.addEventFilter(KeyEvent.KEY_PRESSED, ke -> {
                if (ke.getCode().equals(KeyCode.TAB)) {
                    ke.consume();
                    textArea.focusedProperty().removeListener(changeListener);
                    commitEdit(textArea.getText());
                }
            });

            textArea.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                      // Activates the Swing text context only while the area has focus.
                      if (newValue) {
                        SwingTextContextActivator.instance().activateContext();
                    } else {
                        SwingTextContextActivator.instance().deactivateContext();
                    }
                }
            });

            if(textLocator!=null){
                textArea.focusedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        if (newValue) {
                            System.out.println("focus get:"+ KFXEditableStringAreaHtmlTableCell.this.getTableColumn().getText() + ":"+ KFXEditableStringAreaHtmlTableCell.this.getTableRow().getIndex());
                            // Hands this cell to the locator each time the area gains focus.
                            textLocator.updateControl(KFXEditableStringAreaHtmlTableCell.this);
                        } else {
                            System.out.println("focus lost: "+ KFXEditableStringAreaHtmlTableCell.this.getTableColumn().getText() + ":"+ KFXEditableStringAreaHtmlTableCell.this.getTableRow().getIndex());
                        }
                    }
                });

                textArea.caretPositionProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        // Only caret moves while focused are recorded. They are written into the
                        // locator's "currentCaret" field through Utilities.setPrivateField.
                        if(textArea.isFocused()){
                            System.out.println("caret: "+ oldValue + " -> "+ newValue);
                            Utilities.setPrivateField(textLocator,"currentCaret",newValue.intValue());
                        }
                    }
                });
            }

        }

        // Reloaded on every edit start, so the area shows the current item and is sized to the
        // cell's current width and height.
        textArea.setText(getString());
        textArea.setMinWidth(this.getWidth() - this.getGraphicTextGap()* 2);
        textArea.setPrefHeight(getHeight());

        // Added on every edit start, once: Escape and Tab remove it.
        textArea.focusedProperty().removeListener(changeListener);
        textArea.focusedProperty().addListener(changeListener);
    }

    /**
     * Only swaps in the WebView and loads the markup. The height is then updated by the document
     * and load-state listeners set up in the constructor.
     */
    protected synchronized void createWebView(String value) {

        setGraphic(webView);

        WebEngine engine = webView.getEngine();
        engine.loadContent(value);//文本内容
    }

    //备份
    protected void createWebViewBackup() {
        WebView webView = new WebView();
        webView.setPrefHeight(-1);

        if(ZOOM!=1.0)
            webView.setZoom(ZOOM);

        webView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                if (newState != Worker.State.SUCCEEDED) {
                    return;
                }
                try{
                    Object result = webView.getEngine().executeScript("var body = document.body, html = document.documentElement;" +
                            "Math.max( body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight );");
                    int height = Integer.parseInt(result.toString());
                    webView.setPrefHeight(height*ZOOM);
                    KFXEditableStringAreaHtmlTableCell.this.setPrefHeight(height*ZOOM+20);
                }catch  (Exception      e){
                    e.printStackTrace();
                }
            }
        });

        if(isEditable()) {
            webView.setOnScroll(e->{Event.fireEvent(getTableColumn(), e);});

                webView.setOnMouseClicked(e->{
					final TableView<T> table = getTableView();
					if (table == null) {
						// cell must not be part of a TableView
						return ;
					}
					final TableRow<?> row = getTableRow();
					int rowNum = row.getIndex();
					if(rowNum < 0){
						return;
					}
					TableColumn<T, String> col = getTableColumn();

					// Same double-click and selection handling as the constructor's handler, but
					// bound to this separate WebView.
					if(e.getButton()== MouseButton.PRIMARY && e.getClickCount() == 2) {
                        KTableRow bean = (KTableRow) table.getItems().get(rowNum);
                        bean.showWebView(false);
                        updateItem(getItem(),isEmpty());
						table.layout();
						table.edit(rowNum,col);
					}else {
						table.getSelectionModel().select(rowNum,col);
					}
				});
        }
    }

    protected String getString() {
        // A null item becomes an empty string, so the TextArea never receives null.
        return getItem() == null ? "" : getItem().toString();
    }

    @Override
    public void commitEdit(String item) {
        // When the cell is no longer editing, for example after a blur or Tab has ended the edit,
        // the commit event is fired on the column by hand. The cell is then refreshed and
        // table.edit(-1, null) clears the table's editing cell.
        if (!isEditing()) {
            final TableView table = getTableView();
            if (table != null) {
                TablePosition position = new TablePosition(getTableView(), getTableRow().getIndex(), getTableColumn());
                TableColumn.CellEditEvent editEvent = new TableColumn.CellEditEvent(table, position, TableColumn.editCommitEvent(), item);
                Event.fireEvent(getTableColumn(), editEvent);
            }
            updateItem(item, false);
            if (table != null) {
                table.edit(-1, null);
            }
        } else {
            super.commitEdit(item);
        }

        final TableRow<?> row = getTableRow();
        // Afterwards the row is always switched back to HTML mode and the cell is redrawn, but
        // only when the cell is attached to a real row index.
        if(row !=null && row.getIndex() >=0){
            KTableRow bean = (KTableRow) getTableView().getItems().get(row.getIndex());
            bean.showWebView(true);
            updateItem(item, isEmpty());
        }
    }
}
