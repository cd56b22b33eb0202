/*
 * Shows the children of a BOM line in a JavaFX table with a numbered check box, the line's text,
 * and a description column. Edits to the description are written back to the line's
 * bl_rev_object_desc property. One box is created per line and kept in a map, and the cell factory
 * hands out that same box whenever a cell is rebuilt. Each box's listener prints every change. All
 * of it runs in Platform.startup on the FX thread, and hiding the window exits the platform.
 */
package cn.net.ixvedex.std.examples;

import cn.net.ixvedex.std.fx.KFXEditableStringAreaTableCell;
import cn.net.ixvedex.std.fx.KIndexCheckBox;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

/** 002_fx: the operations of a process line in a table, with index check boxes and an editable text area column. */
public class FxExample {

	public static void main(String[] args) throws Exception {
		TCSession session = TCSession.load(new File(args[0]));
		AIFComponentContext[] lines = session.stringToComponent(args[1]).getChildren();
		Platform.startup(() -> {
			TableView<TCComponent> table = new TableView<>();
			Map<TCComponent, KIndexCheckBox> boxes = new HashMap<>();
			table.setEditable(true);
			TableColumn<TCComponent, KIndexCheckBox> no = new TableColumn<>("No.");
			TableColumn<TCComponent, String> op = new TableColumn<>("Operation");
			TableColumn<TCComponent, String> desc = new TableColumn<>("Description (double-click to edit)");
			for (int i = 0; i < lines.length; i++) {
				TCComponent line = (TCComponent) lines[i].getComponent();
				// Boxes are numbered from 1 in child order.
				KIndexCheckBox box = new KIndexCheckBox(i + 1);
				box.selectedProperty().addListener((o, was, is) -> System.out.println("checked " + box.getText() + " " + line + ": " + is));
				boxes.put(line, box);
				table.getItems().add(line);
			}
			// Taking the box from the map instead of creating a new one keeps a checked state when
			// cells are rebuilt.
			no.setCellValueFactory(c -> new SimpleObjectProperty<>(boxes.get(c.getValue())));
			op.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().toString()));
			// The description is read from the line each time a cell asks for its value, so a
			// committed edit shows on the next refresh.
			desc.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getProperty("bl_rev_object_desc")));
			desc.setCellFactory(c -> new KFXEditableStringAreaTableCell<>());
			// This handler writes the new text to the line; if the write fails, the error is only
			// printed.
			desc.setOnEditCommit(e -> {
				try {
					e.getRowValue().setProperty("bl_rev_object_desc", e.getNewValue());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			});
			desc.setPrefWidth(300);
			table.getColumns().addAll(no, op, desc);
			no.setSortType(TableColumn.SortType.DESCENDING);
			// Adding the column to the sort order sorts the items list itself, so the print below
			// shows the sorted order.
			table.getSortOrder().add(no);
			System.out.println("sorted by No. descending: " + table.getItems());
			Stage stage = new Stage();
			stage.setTitle("002_fx example");
			stage.setScene(new Scene(table, 520, 200));
			// Hiding the stage calls Platform.exit, which ends the FX thread.
			stage.setOnHidden(e -> Platform.exit());
			stage.show();
			// Checking the second row's box after show fires its listener, so one "checked" line
			// is printed at start. This needs at least two children.
			boxes.get(table.getItems().get(1)).setSelected(true);
		});
	}
}
