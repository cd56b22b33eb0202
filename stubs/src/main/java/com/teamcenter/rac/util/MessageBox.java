// Stand-in for the host client's message box: prints the message and shows it in a plain Swing
// message window that does not block the caller.
package com.teamcenter.rac.util;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MessageBox {

	public static void post(Window parent, String msg, String title, int type) {
		System.out.println("message: " + (title == null || title.isEmpty() ? "" : title + ": ") + msg);
		if (GraphicsEnvironment.isHeadless()) return;
		SwingUtilities.invokeLater(() -> {
			JDialog d = new JOptionPane(msg, type == 1 ? JOptionPane.ERROR_MESSAGE : type == 4 ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE)
					.createDialog(parent, title);
			d.setModal(false);
			d.setVisible(true);
		});
	}

	public static void post(String msg, String title, int type) {
		post(null, msg, title, type);
	}

	public static void post(Window parent, Throwable e) {
		post(parent, String.valueOf(e.getMessage()), "Error", 1);
	}

	public static void post(Throwable e) {
		post(null, e);
	}
}
