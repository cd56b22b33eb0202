/*
 * ComboBox whose items are the real values of a Teamcenter list of values while the user sees
 * their display values. Two maps built in one pass over the values let the converter translate in
 * both directions, and text with no match passes through unchanged.
 */
package cn.net.ixvedex.std.fx;

import com.teamcenter.rac.kernel.TCComponentListOfValues;
import com.teamcenter.soa.client.model.LovValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

public class KLOVComboBox extends ComboBox<String> {

    public KLOVComboBox(TCComponentListOfValues lov) throws Exception {
        // A null list leaves the box with no items and no converter.
        if (lov==null) return;   
        ObservableList<String> items = FXCollections.observableArrayList();
        Map<String,String> real_dis = new HashMap<String,String>();
        Map<String,String> dis_real = new HashMap<String,String>();
        List<LovValue> lovs = lov.getListOfValues().getValues();
        // A null value list is treated as empty.
        int size = lovs==null ? 0 : lovs.size();
        for (int i=0; i<size; i++) {
            LovValue lv = lovs.get(i); 
            // Concatenation turns each value into a String, so a null value becomes "null".
            String realValue = lv.getValue() + "";
            String disValue = lv.getDisplayValue();
            items.add(realValue);
            real_dis.put(realValue,disValue);
            // When two values share a display text, the later one wins in this reverse map.
            dis_real.put(disValue,realValue);
        }
        // Items hold real values; the converter shows their display values
        StringConverter<String> converter = new StringConverter<String>() {
            @Override public String toString(String string) {
                // Items not in the list, such as typed text, are shown as they are.
                if (real_dis.containsKey(string)) { return real_dis.get(string); }
                return string;
            }
            @Override public String fromString(String string) {
                if (dis_real.containsKey(string)) { return dis_real.get(string); }
                return string;
            }
        };
        this.setItems(items);
        this.setConverter(converter);
    }

}
