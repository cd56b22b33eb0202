/*
 * Collects a start number and a step from two text fields and renumbers the rows of a JavaFX
 * table, so that every configured sequence column reads start, start+step, start+2*step and so on.
 * The OK button calls loadNumbers and closes the dialog only if that throws nothing; otherwise the
 * error appears in a message box and the dialog stays open. The table update is posted to the
 * JavaFX application thread with Platform.runLater. It also writes the last number into the map
 * that was passed in, so the caller's own map changes in place.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.reorder;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.KTableRow;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.PropConfig;

import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.iTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.control.TableView;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReorderDialog extends KDialog {
    public final static Registry REG = Registry.getRegistry(ReorderDialog.class);

    private JButton b_Ok;
    private JButton b_Cancel;

    private iTextField tf_startNum;
    private iTextField tf_stepNum;

    //输出参数
    private int startNum;
    private int stepNum;

    private TableView<KTableRow> table;
    /**
     * Keys are the sequence columns to renumber. Their values are overwritten with the highest
     * number assigned.
     */
    private Map<PropConfig,Integer> sequenceConfigMap;

    public ReorderDialog(TableView<KTableRow> table, Map<PropConfig,Integer> sequenceConfigMap){
        this.table = table;
        this.sequenceConfigMap = sequenceConfigMap;
    }

    @Override
    protected void addListeners() {
        b_Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                disposeDialog();
            }
        });

        // disposeDialog is skipped when loadNumbers throws, so bad input leaves the dialog open
        // for correction.
        b_Ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    loadNumbers();
                    disposeDialog();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    MessageBox.post(ReorderDialog.this, e1);
                }
            }
        });
    }

    //获取参数
    protected void loadNumbers() throws Exception {
        String startNumStr = tf_startNum.getText().trim();
        String stepNumStr = tf_stepNum.getText().trim();

        // Blank or whitespace-only fields are rejected before parsing, because the text is trimmed
        // first.
        if(KUtil.isEmpty(startNumStr) || KUtil.isEmpty(stepNumStr)){
            throw new TCException(REG.getString("require.error"));
        }

        startNum = -1;
        stepNum = -1;

        // Integer.parseInt accepts a leading minus sign and rejects anything outside the int
        // range. Both cases report the offending text through the same format message.
        try {
            startNum = Integer.parseInt(startNumStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new TCException(String.format(REG.getString("format.error1"),startNumStr));
        }

        try {
            stepNum = Integer.parseInt(stepNumStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new TCException(String.format(REG.getString("format.error1"),stepNumStr));
        }

        // The lambda reads the startNum and stepNum fields when it runs on the FX thread, not when
        // it is posted. The map update therefore also happens after the dialog may already be
        // closed.
        Platform.runLater(()->{
            KTableRow[] rows = table.getItems().toArray(new KTableRow[0]);
            int len = KUtil.getLen(rows);

            for(int i=0;i<len;i++){
                KTableRow row = rows[i];
                // For example, start 10 and step 5 over 4 rows gives 10, 15, 20 and 25 in table
                // order.
                String seq = String.valueOf(startNum+i*stepNum);

                for(PropConfig sequenceConfig : sequenceConfigMap.keySet()){
                    // Each row must hold a string property for every key of the map, because get
                    // is dereferenced directly.
                    row.stringProps.get(sequenceConfig).setValue(seq);
                }
            }

            // The value of the last row: 10+5*(4-1)=25 in the example above. With no rows, len is
            // 0 and this comes out as start minus step.
            int maxSeq = startNum+stepNum*(len-1);

            for(PropConfig sequenceConfig : sequenceConfigMap.keySet()){
                sequenceConfigMap.put(sequenceConfig, maxSeq);
            }
        });
    }

    //Construct UI
    protected void initUI() {
        setTitle(REG.getString("dialog.title"));

        setLayout(new BorderLayout());

        add(BorderLayout.CENTER, initCenterPanel());
        add(BorderLayout.SOUTH, initBtnPanel());
    }

    private Component initBtnPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 25, 8));
        panel.add(b_Ok = new JButton(REG.getString("ok.btn")));
        panel.add(b_Cancel = new JButton(REG.getString("cancel.btn")));
        return panel;
    }

    private Component initCenterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        // One constraints object is shared by both rows, and KUtil.newRow and addCol advance it.
        // The label/field pairs therefore stack in call order.
        GridBagConstraints s = getGridBagConstraints(0, 0, new Insets(8, 8, 0, 0));

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 8));//双层面板

        KUtil.newRow(panel, new JLabel(REG.getString("startnum.label")), s, 1);
        KUtil.addCol(panel, tf_startNum = new iTextField(16,true), s, 1, 0);

        KUtil.newRow(panel, new JLabel(REG.getString("stepnum.label")), s, 1);
        KUtil.addCol(panel, tf_stepNum = new iTextField(16,true), s, 1, 0);

        return panel;
    }


}
