// Stand-in for the host client's classification search dialog: lists the data's classification
// instances of one class, with an occurrence type to pick; OK hands the picked instance to the
// listeners.
package com.teamcenter.rac.classification.common;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Lists the session's instances of classId; OK passes the selected one, wrapped in a context, to
 * the listeners and closes.
 */
public class G4MInClassDialog extends JDialog implements Runnable {

	private static final long serialVersionUID = 1L;
	private final G4MContext context = new G4MContext();
	private final List<G4MInClassDialogListener> listeners = new ArrayList<>();
	private final JComboBox<String> occType = new JComboBox<>();
	final JList<TCComponent> list;

	/**
	 * Ignores mode, the three flags and title.
	 */
	public G4MInClassDialog(AbstractAIFUIApplication app, int mode, boolean a, boolean b, boolean c, String classId, String title) {
		setTitle("Classification: " + classId);
		TCSession session = app.getSession();
		List<TCComponent> instances = new ArrayList<>();
		for (String uid : session.classInstances.getOrDefault(classId, new ArrayList<>())) {
			try {
				instances.add(session.stringToComponent(uid));
			} catch (TCException e) {
				e.printStackTrace();
			}
		}
		list = new JList<>(instances.toArray(new TCComponent[0]));
		String[] types = session.getPreferenceService().getStringValues("MEDisplayOccurrenceType");
		occType.addItem("");
		occType.setVisible(false);
		// Each item keeps only the text before the first '='.
		for (int i = 0; types != null && i < types.length; i++) occType.addItem(types[i].split("=")[0]);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> select(list.getSelectedIndex()));
		add(occType, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(ok, BorderLayout.SOUTH);
		setSize(400, 300);
	}

	/** Hands the instance at index to the listeners and closes. */
	public void select(int index) {
		if (index < 0) return;
		AIFComponentContext[] picked = { new AIFComponentContext(null, list.getModel().getElementAt(index), "") };
		for (G4MInClassDialogListener l : listeners) l.inClassDialogInstanceSelected(picked, this);
		dispose();
	}

	public void setOccurrenceTypeSelectionVisible(boolean visible) {
		occType.setVisible(visible);
	}

	public void addG4MInClassDialogListener(G4MInClassDialogListener l) {
		listeners.add(l);
	}

	public G4MContext getContext() {
		return context;
	}

	public String getOccurrenceType() {
		return (String) occType.getSelectedItem();
	}

	@Override
	public void run() {
		setOccurrenceTypeSelectionVisible(true);
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
