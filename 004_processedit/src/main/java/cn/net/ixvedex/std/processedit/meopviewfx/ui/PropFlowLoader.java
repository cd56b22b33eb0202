/*
 * Builds a form of labelled editors in a JavaFX FlowPane from a preference list of property names,
 * then loads values into it from a BOM line's item revision or that revision's master form, and
 * writes edited values back. load turns each preference value into a PropConfig and creates one
 * control per config through addPropPane. loadTCData fills the controls and records each shown
 * value as the saved value. saveTCData writes back only editable values that differ from what was
 * saved. load must run first, because the other two walk propConfigs and each config's control.
 * Text fields report their focus and caret to the locator base class so that insertText can insert
 * at the last caret position.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.fx.KFXTextLocator;
import cn.net.ixvedex.std.fx.KLOVComboBox;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;
import cn.net.ixvedex.std.processedit.util.ProcessUtil;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemRevisionType;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCComponentListOfValues;
import com.teamcenter.rac.kernel.TCComponentType;
import com.teamcenter.rac.kernel.TCPropertyDescriptor;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.treetable.SwingTextContextActivator;
import com.teamcenter.rac.util.Registry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

public class PropFlowLoader extends KFXTextLocator {
    /**
     * Configs in preference order, shared by load, loadTCData and saveTCData; emptied at the start
     * of each load, so an exception part-way through leaves only the entries parsed so far.
     */
    protected List<PropConfig> propConfigs = new ArrayList<>();

    private TCSession session;

    private static final Registry REG = Registry.getRegistry(PropFlowLoader.class);

    public PropFlowLoader(TCSession session) {
        this.session = session;
    }

    public boolean load(FlowPane flowPane, String prefName, TCComponentItemType itemType) throws Exception {
        // State is reset before any early return, so a false result still leaves an empty pane.
        // The pane clear is posted with runLater, and addPropPane posts its additions the same way
        // later, so the clear runs before them on the FX thread.
        clearLocatorData();

        Platform.runLater(() -> {
            flowPane.getChildren().clear();
        });

        propConfigs.clear();

        if (KUtil.isEmpty(prefName) || itemType == null)
            return false;

        System.out.println("Load FlowPane from pref: " + prefName);

        String[] prefVals = KUtil.getPrefVals(session, prefName);
        int len = KUtil.getLen(prefVals);
        // Every value, index 0 included, is a property entry, so only an empty preference counts
        // as unconfigured.
        if (len < 1)
            return false;

        System.out.println(">> Item Type: " + itemType.getDisplayTypeName());
        TCComponentType revMasterType = null;
        TCComponentItemRevisionType revType = itemType.getItemRevisionType();
        // The master form type name is the revision type name plus "Master", with a spaced form
        // tried next: for revision type "ABC" it tries "ABCMaster", then "ABC Master", then
        // throws.
        revMasterType = session.getTypeComponent(revType.getTypeName() + "Master");
        if (revMasterType == null)
            revMasterType = session.getTypeComponent(revType.getTypeName() + " Master");
        if (revMasterType == null)
            throw new Exception(String.format(REG.getString("typenotfound.ERROR1"), revType.getTypeName() + "Master"));
        // Unlike the table loaders, index 0 is a property entry here, not a type name.
        for (int i = 0; i < len; i++) {
            String propName = prefVals[i];
            System.out.println("Load Config: " + propName);

            if (!KUtil.isEmpty(propName)) {
                String propLoc = "REVMASTER";
                String filterValue = null;

                int width = 0;

                // An entry reads "[*]name[=v1;v2]". The filter is split off before the star is
                // checked, so "*desc=A;B" gives filter "A;B" and name "*desc", and then "desc" on
                // the revision. Because ind > 0 is required, a leading "=" is not treated as a
                // split.
                int ind = propName.indexOf('=');
                if (ind > 0) {
                    filterValue = propName.substring(ind + 1);
                    propName = propName.substring(0, ind);
                }

                TCPropertyDescriptor propDesc = null;

                // "*" reads the property from the revision itself, and anything else reads it from
                // the master form. An unknown property aborts the whole load instead of skipping
                // the entry.
                if (propName.startsWith("*")) {
                    propLoc = "REV";
                    propName = propName.substring(1);
                    propDesc = revType.getPropDesc(propName);
                    if (propDesc == null)
                        throw new Exception(String.format(REG.getString("propnotdefinedintype.ERROR2"), propName, revType.getDisplayTypeName()));
                }
                else {
                    propDesc = revMasterType.getPropDesc(propName);
                    if (propDesc == null)
                        throw new Exception(String.format(REG.getString("propnotdefinedintype.ERROR2"), propName, revMasterType.getDisplayTypeName()));
                }

                // This form always passes width 0 and a last argument of 0.
                propConfigs.add(new PropConfig(propLoc, propDesc, filterValue, width, 0));
            }
        }

        System.out.println("Load complete");

        // Blank entries are skipped, so a preference made only of blank values returns false.
        int size = propConfigs.size();
        if (size == 0)
            return false;

        for (int i = 0; i < size; i++) {
            PropConfig config = propConfigs.get(i);
            addPropPane(flowPane, config);
        }

        return true;
    }

    /**
     * Reads every configured control's value from the line's revision or master form, and stores
     * it as the config's saved value so that saveTCData can detect edits.
     */
    public void loadTCData(TCComponentBOMLine targetLine) throws Exception {
        if (targetLine == null)
            return;

        TCComponent revMaster = (targetLine == null) ? null : targetLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev");
        TCComponent rev = (targetLine == null) ? null : targetLine.getItemRevision();

        int size = propConfigs.size();
        if (size == 0)
            return;

        String text = null;

        for (int j = 0; j < size; j++) {
            PropConfig config = propConfigs.get(j);
            Control control = config.getControl();
            if (control == null)
                continue;

            // The location chosen in load picks the component; "REV" gives the revision, and every
            // other value gives the master form.
            TCComponent comp = "REV".equals(config.propLoc) ? rev : revMaster;
            if (control instanceof TextField) {
                TCPropertyDescriptor propDesc = comp.getTypeComponent().getPropDesc(config.propName);
                // double-typed property
                if (propDesc.getType() == 3) {
                    double num = comp.getDoubleProperty(config.propName);
                    // The raw property text is checked first, so an empty double property shows as
                    // an empty field instead of a formatted number.
                    text = KUtil.isEmpty(comp.getProperty(config.propName)) ? "" : ProcessUtil.DF.format(num);
                }
                else {
                    text = comp.getStringProperty(config.propName);
                }
                ((TextField) control).setText(text);
                // The saved value is the text shown in the field, so a double is compared later in
                // its formatted form.
                config.setSavedValue(text);
            }
            else if (control instanceof DatePicker) {
                Date date = comp.getDateProperty(config.propName);
                ((DatePicker) control).setValue(KUtil.dateToLocalDate(date));
                // The saved value is a Date, and saveTCData converts the picker's LocalDate back
                // to a Date before it compares.
                config.setSavedValue(date);
            }
            else if (control instanceof KLOVComboBox) {
                text = comp.getStringProperty(config.propName);
                ((KLOVComboBox) control).setValue(text);
                config.setSavedValue(text);
            }
            else if (control instanceof ComboBox) {
                text = comp.getStringProperty(config.propName);
                ((ComboBox<String>) control).setValue(text);
                config.setSavedValue(text);
            }
        }
    }

    /**
     * Writes back each editable config whose control value differs from its saved value according
     * to valueChanged. Configs without a control or without edit rights are skipped.
     */
    public void saveTCData(TCComponentBOMLine targetLine) throws Exception {
        if (targetLine == null)
            return;

        System.out.println("Update Property: " + targetLine);

        TCComponentItemRevision rev = (targetLine == null) ? null : targetLine.getItemRevision();
        TCComponent revMaster = (targetLine == null) ? null : targetLine.getItemRevision().getRelatedComponent("IMAN_master_form_rev");

        int size = propConfigs.size();
        if (size == 0)
            return;

        for (int j = 0; j < size; j++) {
            PropConfig config = propConfigs.get(j);
            Control control = config.getControl();
            if (control == null || !config.canEdit)
                continue;

            TCComponent comp = "REV".equals(config.propLoc) ? rev : revMaster;
            String propName = config.propName;
            if (control instanceof TextField) {
                String value = ((TextField) control).getText();
                if (config.valueChanged(value)) {
                    System.out.println(">> " + propName + " = " + value);
                    // Text fields are written through setProperty with the text, so a double
                    // field's formatted text is what gets stored.
                    comp.setProperty(propName, value);
                }
            }
            else if (control instanceof DatePicker) {
                Date value = KUtil.localDateToDate(((DatePicker) control).getValue());
                if (config.valueChanged(value)) {
                    System.out.println(">> " + propName + " = " + value);
                    comp.setDateProperty(propName, value);
                }
            }
            else if (control instanceof KLOVComboBox) {
                // Both combo kinds read the selected item, not any typed text.
                String value = ((KLOVComboBox) control).getSelectionModel().getSelectedItem();
                if (config.valueChanged(value)) {
                    System.out.println(">> " + propName + " = " + value);
                    comp.setStringProperty(propName, value);
                }
            }
            else if (control instanceof ComboBox) {
                String value = ((ComboBox<String>) control).getSelectionModel().getSelectedItem();
                if (config.valueChanged(value)) {
                    System.out.println(">> " + propName + " = " + value);
                    comp.setStringProperty(propName, value);
                }
            }
        }

        // Both components are refreshed after the writes so that later reads see the stored
        // values.
        rev.refresh();
        revMaster.refresh();
    }

    /**
     * Builds a 280-wide BorderPane with a right-aligned label on the left and the editor in the
     * centre. A date property gets a DatePicker, and a config with an LOV gets a KLOVComboBox.
     * Without an LOV, a filter gives a ComboBox of its values and no filter gives a TextField.
     * Read-only configs disable their control, except text fields, which are made non-editable
     * instead.
     */
    private void addPropPane(FlowPane flowPane, PropConfig config) throws Exception {
        String title = config.propDisplayName;

        TCComponentListOfValues lov = config.lov;

        BorderPane propPane = new BorderPane();
        propPane.setPrefWidth(280);

        Label label = new Label(title + "  ");
        label.setAlignment(Pos.CENTER_RIGHT);
        label.setMinWidth(80);

        // The pane is added to the flow pane before its control exists; the control is attached by
        // the second runLater at the end, which runs after this one.
        Platform.runLater(() -> {
            BorderPane.setAlignment(label, Pos.CENTER_LEFT);
            propPane.setLeft(label);
            flowPane.getChildren().add(propPane);
        });

        // date-typed property
        if (config.propDesc.isType(2)) {
            DatePicker dp = new DatePicker();
            config.setControl(dp);
            dp.setDisable(!config.canEdit);
        }
        else if (lov == null) {
            if (!KUtil.isEmpty(config.filterValue)) {
                String[] split = (config.filterValue).split(";");
                ComboBox<String> cb = new ComboBox<>();
                // A blank first item lets the user clear the value; filter "A;B" gives items "",
                // "A", "B".
                cb.getItems().add("");
                for (String part : split)
                    cb.getItems().add(part);
                cb.setMaxWidth(300);
                config.setControl(cb);
                cb.setDisable(!config.canEdit);
            }
            else {
                TextField tf = new TextField();
                config.setControl(tf);
                tf.setEditable(config.canEdit);

                // When a text field gains focus it registers itself through updateControl, so
                // insertText targets the field last focused.
                tf.focusedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        if (newValue) {
                            System.out.println("focus get: " + title);
                            updateControl(tf);
                        }
                        else {
                           System.out.println("focus lost: " + title);
                        }
                    }
                });

                tf.caretPositionProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                         // The caret is recorded only while this field has focus, so caret moves
                         // from setText in loadTCData do not overwrite currentCaret.
                         if (tf.isFocused()) {
                            System.out.println("caret: " + oldValue + " -> " + newValue);
                            currentCaret = newValue.intValue();
                         }
                    }
                });
            }
        }
        else {
            KLOVComboBox cb = new KLOVComboBox(lov);
            cb.setMaxWidth(300);
            config.setControl(cb);
            cb.setDisable(!config.canEdit);
        }

        if (config.getControl() != null) {
            // Every control, of whatever kind, activates the Swing text context on focus gain and
            // deactivates it on focus loss.
            config.getControl().focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue)
                        SwingTextContextActivator.instance().activateContext();
                    else
                        SwingTextContextActivator.instance().deactivateContext();
                }
            });
        }

        Platform.runLater(() -> {
            propPane.setCenter(config.getControl());
        });
    }

    /**
     * Inserts at the last recorded caret of the current control. Empty text, no current control,
     * or a control that is not a TextField does nothing.
     */
    public void insertText(String text) {
        if (KUtil.isEmpty(text))
            return;

        Control currentControl = getCurrentControl();
        if (currentControl == null)
            return;

        if (currentControl instanceof TextField) {
            ((TextField) currentControl).insertText(currentCaret, text);
            // The caret moves past the inserted text (caret 3 plus "ab" gives 5). It is copied to
            // temp before requestFocus, because regaining focus fires the listeners above and may
            // change currentCaret before positionCaret runs.
            currentCaret = currentCaret + text.length();
            int temp = currentCaret;
            currentControl.requestFocus();
            ((TextField) currentControl).positionCaret(temp);
        }
    }
}
