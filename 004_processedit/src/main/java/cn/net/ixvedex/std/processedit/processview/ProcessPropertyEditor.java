/*
 * Swing panel that holds a scrolling PropertyPanel above a Save button. initUI must run before
 * updateSelection, because it creates the property panel and the button. updateSelection unwraps a
 * context or BOM node down to a BOM line, refreshes the panel, and enables Save only when the
 * refresh returns true. Save runs PropertyPanel.save on its own thread.
 */
package cn.net.ixvedex.std.processedit.processview;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ProcessPropertyEditor extends JPanel implements FocusListener {

	private PropertyPanel propPanel;
	private JButton b_save;
	private static final Registry REG = Registry.getRegistry(ProcessPropertyEditor.class);
	
	public void initUI() throws Exception {
		this.setLayout(new BorderLayout());

		propPanel = new PropertyPanel();
		JScrollPane propScroll = new JScrollPane(propPanel);
		propScroll.setBorder(BorderFactory.createEmptyBorder());
		this.add(BorderLayout.CENTER, propScroll);
		
		this.add(BorderLayout.SOUTH, initBtnPanel());
		// Called with no line before any selection arrives.
		propPanel.refreshUI(null);
		addListeners();
	}
	
	private void addListeners() {

		b_save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saving runs off the event thread so the UI stays responsive. The button is
				// disabled here on the event thread for the duration to block repeat saves.
				b_save.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							propPanel.save();
						}catch(Exception ex) {
							ex.printStackTrace();
							MessageBox.post(ex);
						}
						// Re-enabled on the event thread whether or not the save threw.
						SwingUtilities.invokeLater(() -> b_save.setEnabled(true));
					}
				}).start();
			}
		});
		
	}

	private JPanel initBtnPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER,15,5));
		b_save = new JButton(REG.getString("save"));
		panel.add(b_save);
		return panel;
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Synchronized because the view starts a new thread for each selection, so refreshes run one
	 * at a time. Any other object type leaves the panel and the Save state as they were.
	 */
	public synchronized void updateSelection(Object targetObj) {
		System.out.println("Update: "+targetObj);
		if(targetObj!=null && targetObj instanceof AIFComponentContext) {
			targetObj = ((AIFComponentContext)targetObj).getComponent();
		}
		if(targetObj!=null && targetObj instanceof BOMLineNode) {
			targetObj = ((BOMLineNode)targetObj).getComponent();
		}
		if(targetObj!=null && targetObj instanceof TCComponentBOMLine) {
			TCComponentBOMLine targetLine = (TCComponentBOMLine) targetObj;
			
			//刷新UI
			b_save.setEnabled(false);
			try {
				if(propPanel.refreshUI(targetLine)) {
					b_save.setEnabled(true);
				}
			}catch(Exception e) {
				MessageBox.post(e);
				e.printStackTrace();
			}
		}
		// Runs for every call, including ones with no BOM line.
		propPanel.revalidate();
		propPanel.repaint();
	}
	
}
