/*
 * Builds the new-process dialog: two scrollable grids of preference-driven input components sit in
 * a vertical split, above a row with OK and Cancel. The component lists and column counts are read
 * from the controller, which fills them in its init. OK hands creation to the controller's
 * doCreate on a background thread, and Cancel disposes the dialog.
 */
package cn.net.ixvedex.std.processedit.newmeprocess;

import cn.net.ixvedex.std.aifrcp.KDialog;
import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * 新建工艺界面
 */
public class NewProcessDialog extends KDialog {
    private JButton b_ok;
    private JButton b_cel;

    /**
     * The constructor argument cast once, so the create call and the component lists can be
     * reached; a controller of any other type makes the constructor throw ClassCastException.
     */
    private NewProcessDialogController controller;
    /**
     * The title, button labels and group titles all come from the registry bound to this class.
     */
    private static final Registry REG = Registry.getRegistry(NewProcessDialog.class);

    public NewProcessDialog(KDialogController controller) {
        super(controller);
        this.controller = (NewProcessDialogController) controller;
    }

    /**
     * Both buttons are toggled together, so neither can fire while a create is running.
     */
    private void setCompEnabled(boolean enabled) {
        b_ok.setEnabled(enabled);// OK
        b_cel.setEnabled(enabled);// CANCEL
    }

    @Override
    protected void addListeners() {
        // Cancel is disabled while a create runs, so it only closes the dialog between attempts.
        b_cel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                disposeDialog();
            }
        });

        // doCreate runs on a new thread so the server calls do not block the event thread; the
        // buttons are switched off here on the event thread, before a second click can come, and
        // back on there after success or failure.
        b_ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCompEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            controller.doCreate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure is shown in a message box over this dialog, including
                            // the validation exceptions doCreate throws for a missing type
                            // component, an empty type or an unknown type.
                            MessageBox.post(NewProcessDialog.this, e);
                        }
                        // Re-enabled through invokeLater because Swing components must be touched
                        // on the event thread; this runs after doCreate returns or throws an
                        // Exception.
                        SwingUtilities.invokeLater(() -> setCompEnabled(true));
                    }
                }).start();
            }
        });
    }

    protected void initUI() {
        setTitle(REG.getString("newprocess.TITLE"));
        setPreferredSize(new Dimension(640, 640));
        setMinimumSize(new Dimension(640, 480));
        setLayout(new BorderLayout());
        // Process fields go in the top half and item fields in the bottom; the buttons sit outside
        // the split, so they stay visible whatever the divider position.
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        pane.setTopComponent(initProcPanel());
        pane.setBottomComponent(initItemPanel());
        pane.setBorder(null);
        add(BorderLayout.CENTER, pane);
        add(BorderLayout.SOUTH, initBtnPanel());
    }

    /**
     * The buttons are created here, so b_ok and b_cel stay null until this panel is built.
     */
    private Component initBtnPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
        b_ok = new JButton(REG.getString("ok")); // OK
        b_cel = new JButton(REG.getString("cancel")); // CANCEL
        panel.add(b_ok);
        panel.add(b_cel);
        return panel;
    }

    private Component initProcPanel() {
        String title = REG.getString("procgroup.TITLE");
        List<PrefComponent> comps = controller.procComps;
        int colCnt = controller.procCols;

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(30, 5, 5, 5), title));
        JPanel panel = new JPanel(new GridBagLayout());
        // Row and column start at zero, and the right inset of 25 keeps neighbouring columns
        // apart.
        GridBagConstraints constraints = getGridBagConstraints(0, 0, new Insets(4, 0, 4, 25));
        int size = comps.size();
        int compIndex = 0;
        for (int i = 0; i < size; i++) {
            PrefComponent prefComponent = comps.get(i);
            if (prefComponent.isInvisible()) {
                continue;
            }

            // compIndex counts only visible components, so hidden ones leave no gap: with colCnt
            // 2, visible components 0, 2 and 4 start new rows and 1 and 3 go beside them. The
            // controller only stores column counts above zero, so the modulo has a non-zero
            // divisor.
            if (compIndex % colCnt == 0) {
                KUtil.newRow(panel, prefComponent.getPanel(), constraints, 1);
            } else {
                KUtil.addCol(panel, prefComponent.getPanel(), constraints, 1, 0);
            }
            compIndex++;
        }
        // A final empty label takes all the vertical weight and absorbs spare height, which keeps
        // the rows packed at the top.
        constraints.weighty = 1;
        KUtil.newRow(panel, new JLabel(""), constraints, 1);

        JScrollPane scroll = new JScrollPane(panel);
        scroll.setBorder(null);
        wrapper.add(BorderLayout.CENTER, scroll);
        return wrapper;
    }

    /**
     * Same layout as initProcPanel, applied to the item components and the item column count.
     */
    private Component initItemPanel() {
        String title = REG.getString("itemgroup.TITLE");
        List<PrefComponent> comps = controller.itemComps;
        int colCnt = controller.itemCols;

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(30, 5, 5, 5), title));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = getGridBagConstraints(0, 0, new Insets(4, 0, 4, 25));
        int size = comps.size();
        int compIndex = 0;
        for (int i = 0; i < size; i++) {
            PrefComponent prefComponent = comps.get(i);
            if (prefComponent.isInvisible()) {
                continue;
            }

            if (compIndex % colCnt == 0) {
                KUtil.newRow(panel, prefComponent.getPanel(), constraints, 1);
            } else {
                KUtil.addCol(panel, prefComponent.getPanel(), constraints, 1, 0);
            }
            compIndex++;
        }
        constraints.weighty = 1;
        KUtil.newRow(panel, new JLabel(""), constraints, 1);

        JScrollPane scroll = new JScrollPane(panel);
        scroll.setBorder(null);
        wrapper.add(BorderLayout.CENTER, scroll);
        return wrapper;
    }
}
