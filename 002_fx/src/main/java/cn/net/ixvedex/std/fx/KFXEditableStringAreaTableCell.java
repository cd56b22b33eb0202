/*
 * Edits a String table value in a wrapping TextArea and otherwise shows it as wrapping Text bound
 * to the cell's item. startEdit builds or reuses the area through createTextField and swaps it in
 * as the graphic. Losing focus or pressing Tab commits, and Escape cancels and puts the Text back.
 * When a KFXTextLocator is given, the focused cell and its caret position are recorded in it.
 * commitEdit also covers a cell that has already left edit mode by firing the column's commit
 * event itself.
 */
package cn.net.ixvedex.std.fx;

import com.teamcenter.rac.treetable.SwingTextContextActivator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;

/**
 * Table cell that edits its String item in a wrapping TextArea and shows it as wrapped Text when
 * not editing. E is never used.
 */
public class KFXEditableStringAreaTableCell<T,E> extends TableCell<T, String> {
    
    protected TextArea textArea;
    protected boolean showToolTip = false;
    /**
     * Commits when the area loses focus; createTextField adds it on every edit, and commitEdit or
     * Escape removes it first, so the focus loss caused by ending the edit does not commit a
     * second time.
     */
    protected ChangeListener<? super Boolean> changeListener = (obs,oldValue ,newValue) -> {
        if (!newValue) { commitEdit(textArea.getText()); }
    };
    private Text text;
    private KFXTextLocator textLocator;
    
    public KFXEditableStringAreaTableCell() { }
    public KFXEditableStringAreaTableCell(KFXTextLocator locator) {
        textLocator = locator;
    }
    public KFXEditableStringAreaTableCell(boolean showToolTip) {
        this.showToolTip = showToolTip;
    }

    public void startEdit() {
        // A non-editable or empty cell never enters edit mode; super.startEdit runs first so
        // isEditing is true while the area is set up.
        if (!editableProperty().get() || isEmpty()) return;
        super.startEdit();
        createTextField();
        setText(null);
        setGraphic(textArea);
        textArea.requestFocus();

    }
    
    /**
     * Only moves the caret of an edit already in progress; outside edit mode it does nothing.
     */
    public void startEdit(int caretPosition) {
        if (isEditing()) {
            System.out.println("=====>" +caretPosition);
            textArea.positionCaret(caretPosition);
        }
    }
    
    public void cancelEdit() {
        super.cancelEdit();
        // Puts the bound Text back; the area keeps the typed text until the next createTextField
        // reloads the item.
        setGraphic(text);
    }
    
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Built once per cell on its first update, then kept in sync by bindings; it wraps 20
        // pixels inside the column, so a 150-pixel column wraps at 130. The column must already be
        // set here.
        if (text==null) {
            text = new Text();
            text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(20));
            text.textProperty().bind(itemProperty());
            text.getStyleClass().add("ktext");
        }
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if (isEditing()) {
                // A cell reused for another item while editing shows the new item in the area.
                if (textArea != null) { textArea.setText(getString()); }
                setText(null);
                setGraphic(textArea);
            } else {
                setGraphic(text);
            }
        }
        if (showToolTip) {
            String str = getString();
            // An empty or null item clears the tooltip set for an earlier item.
            if (!"".equals(str)) {
                Tooltip tt = new Tooltip(str);
                tt.setWrapText(true);
                // Long values wrap in the tooltip instead of growing it beyond 600 pixels.
                tt.setMaxWidth(600);
                setTooltip(tt);
            } else {
                setTooltip(null);
            }
        }
    }
    
    /**
     * Creates the area and its fixed listeners only once; every call then reloads the item text,
     * resizes the area to the cell and re-adds the commit-on-blur listener.
     */
    protected void createTextField() {
        if (textArea == null) {
            textArea = new TextArea();
            textArea.setWrapText(true);
            textArea.setOnKeyPressed((KeyEvent ke) -> {
                if (ke.getCode().equals(KeyCode.ESCAPE)) {
                    textArea.focusedProperty().removeListener(changeListener);
                    cancelEdit();
                }
            });
            // Tab commits the text as typed: the filter consumes the key before the area adds a tab.
            textArea.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent ke) -> {
                if (ke.getCode().equals(KeyCode.TAB)) { ke.consume(); commitEdit(textArea.getText()); }
            });
            // Activates the SwingTextContextActivator context while the area holds focus and
            // deactivates it when focus leaves.
            textArea.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        SwingTextContextActivator.instance().activateContext();
                    } else {
                        SwingTextContextActivator.instance().deactivateContext();
                    }
                }
            });
            // Locator listeners exist only for cells built with a locator. updateControl resets
            // the caret to 0 on focus, after which caret moves are recorded only while the area is
            // focused.
            if (textLocator!=null) {
                textArea.focusedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        if (newValue) {
                            System.out.println("focus get:"+getTableColumn().getText() + ":" +getTableRow().getIndex());
                            textLocator.updateControl(KFXEditableStringAreaTableCell.this);
                        } else {
                            System.out.println("focus lost" + getTableColumn().getText() + ":" +getTableRow().getIndex());
                        }
                    }
                });
                textArea.caretPositionProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        if (textArea.isFocused()){
                            System.out.println("caret: " + oldValue + " -> " + newValue);
                            textLocator.currentCaret = newValue.intValue();
                        }
                    }
                });
            }
        }
        textArea.setText(getString());
        // A 200-pixel cell with a graphic gap of 4 gives the area a minimum width of 192.
        textArea.setMinWidth(this.getWidth() - this.getGraphicTextGap()*2);
        textArea.setPrefHeight(this.getHeight());
        textArea.focusedProperty().addListener(changeListener);
    }
    
    protected String getString() {
        // A null item edits and displays as an empty string.
        return getItem() == null ? "" : getItem().toString();
    }
    
    public void commitEdit(String item) {
        // Removed before committing so that focus loss during the commit does not re-enter this
        // method.
        textArea.focusedProperty().removeListener(changeListener);
        if (isEditing()) {
            super.commitEdit(item);
        } else {
            // Not in edit mode any more: fire the commit event on the column directly
            TableView<T> table = getTableView();
            if (table != null) {
                // The position is rebuilt from the row's index and this column, since no edit is
                // active to provide it.
                TablePosition<T, String> position = new TablePosition<T, String>(getTableView(), getTableRow().getIndex(), getTableColumn());
                TableColumn.CellEditEvent<T, String> editEvent = new TableColumn.CellEditEvent<T, String>(table, position, TableColumn.editCommitEvent(), item);
                Event.fireEvent(getTableColumn(), editEvent);
            }
            // Shows the committed value at once, then clears the table's editing cell with row -1.
            updateItem(item, false);
            if (table != null) { table.edit(-1, null); }
        }
    }
    
}
