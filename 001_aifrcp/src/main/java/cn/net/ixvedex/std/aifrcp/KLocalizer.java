/*
 * Window that adds one localized string to a package's English and Chinese properties bundles
 * under the source tree. Write reads both bundle files and rejects a key already in either or
 * blank input. It then stores the pair in both files and copies a REG.getString call for the key
 * to the clipboard. showDialog must run before any listener fires, as it creates the fields and
 * buttons.
 */
package cn.net.ixvedex.std.aifrcp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KLocalizer extends JFrame{

	private JTextField tf_key;
	private JTextField tf_en;
	private JTextField tf_cn;
	private JButton b_add;
	private JLabel l_info;
	private JButton b_close;
	/**
	 * Its package selects the bundle directory and the window title.
	 */
	private Class<?> clazz;
	
	public KLocalizer(Class<?> clazz){
		this.clazz = clazz;
	}
	
	public static void main(String[] args){
		new KLocalizer(KLocalizer.class).showDialog();
	}
	
	public void showDialog(){
		setTitle(clazz.getPackage().getName());
		setMinimumSize(new Dimension(400,270));
		setPreferredSize(new Dimension(400,270));
		setLayout(new BorderLayout());
        add(BorderLayout.CENTER, initCenterPanel());
        add(BorderLayout.SOUTH, initBtnPanel());
        
        addListeners();
        pack();
		setLocationRelativeTo(null);
		setAlwaysOnTop(true);
		setVisible(true);
	}
	
	private void addListeners(){
		b_add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addLocaleInfo();
				} catch (Exception e1) {
					e1.printStackTrace();
					// Errors such as an unreadable file appear in the red info label instead of a
					// dialog.
					l_info.setText(e1.toString());
				}
			}
		});
		
		b_close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}
	
	protected void addLocaleInfo() throws Exception{
		l_info.setText("");
		String key = tf_key.getText();
		String en  = tf_en.getText();
		String cn = tf_cn.getText();
		
		Package pkg = clazz.getPackage();
		// The path is relative to the working directory and assumes sources live under "src/main/java/".
		String path = "src/main/java/"+pkg.getName().replace('.', '/');
		System.out.println("PATH: "+path);
		// index is always at least 13 because the path starts with "src/main/java/", so this check cannot
		// fail.
		int index = path.lastIndexOf('/');
		if(index<=0){
			l_info.setText("Class Path Error");
			return;
		}
		// The last package segment names the bundle, e.g. package "a.b.ui" gives
		// "src/main/java/a/b/ui/ui_locale.properties" and "ui_locale_zh_CN.properties".
		String title = path.substring(index+1);
		String enFile = path+"/"+title+"_locale.properties";
		String cnFile = path+"/"+title+"_locale_zh_CN.properties";
		System.out.println("TITLE: "+title);
		
		// The clipboard is filled before validation, so it holds the call text even when the key
		// exists or input is missing.
		if(title.length()>0){
			String code = "REG.getString(\""+key+"\")";
			System.out.println("PASTE: "+code);
			StringSelection selection = new StringSelection(code);  
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();  
			clipboard.setContents(selection, selection);  
		}
		
		File file = new File(enFile);
		// Creating a missing file lets the load below read an empty bundle.
		if(!file.exists()) file.createNewFile();
		
		file = new File(cnFile);
		if(!file.exists()) file.createNewFile();
		
		Properties enProps = new Properties();
		try (FileReader reader = new FileReader(enFile)) {
			enProps.load(reader);
		}
		
		Properties cnProps = new Properties();
		try (FileReader reader = new FileReader(cnFile)) {
			cnProps.load(reader);
		}
		
		// A key in either bundle blocks the write, keeping both files in step; the call text is
		// still printed.
		if(enProps.containsKey(key) || cnProps.containsKey(key)){
			l_info.setText("Key "+key+" already existed.");
			System.out.println("REG.getString(\""+key+"\")");
			return;
		}
		// isEmpty counts whitespace-only text as missing.
		if(isEmpty(key) || isEmpty(en) || isEmpty(cn)){
			l_info.setText("Missing input.");
			return;
		}
		System.out.println("EN: "+key+"="+en);
		System.out.println("CN: "+key+"="+cn);
		
		enProps.setProperty(key, en);
		cnProps.setProperty(key, cn);
		
		FileOutputStream enos = new FileOutputStream(enFile);
		enProps.store(enos, "");
		
		FileOutputStream cnos = new FileOutputStream(cnFile);
		cnProps.store(cnos, "");
		
		enos.flush();
		enos.close();
		cnos.flush();
		cnos.close();
		
		l_info.setText("Write success.");
		tf_key.setText("");
		tf_en.setText("");
		tf_cn.setText("");
	}
	
	private JPanel initBtnPanel(){
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		panel.add(b_add = new JButton(" Write "));
		panel.add(b_close = new JButton(" Close "));
		return panel;
	}
	
	private JPanel initCenterPanel(){
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 25));
		// One constraints object is shared and changed by newRow and addCol; newRow increments
		// gridy first, so the key row lands at gridy 1.
		GridBagConstraints gridbagConstraints = new GridBagConstraints(0, 0, 1, 1, 
				0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				new Insets(4, 0, 4, 5), 0, 0);
		
		newRow(panel, new JLabel("Key: "), gridbagConstraints, 1);
		addCol(panel, tf_key = new JTextField(), gridbagConstraints, 1, 1.0);

		newRow(panel, new JLabel("EN: "), gridbagConstraints, 1);
		addCol(panel, tf_en = new JTextField(), gridbagConstraints, 1, 1.0);
		
		newRow(panel, new JLabel("CN: "), gridbagConstraints, 1);
		addCol(panel, tf_cn = new JTextField(), gridbagConstraints, 1, 1.0);
		
		l_info = new JLabel();
		l_info.setForeground(Color.RED);
		l_info.setPreferredSize(new Dimension(100,50));
		newRow(panel, l_info, gridbagConstraints, 2);
		return panel;
	}
	
	/**
	 * Example: null, "" and "  " are empty; " a " is not.
	 */
	public static boolean isEmpty(String str){
		if(str==null || "".equals(str.trim()))
			return true;
		else return false;
	}
	
	
	@Override
	protected void processWindowEvent(WindowEvent event) {
		// Disposing releases the frame; the JFrame default on close would only hide it.
		if(event.getID()==WindowEvent.WINDOW_CLOSING){
			this.dispose();
		}
		super.processWindowEvent(event);
	}

	public static void newRow(JPanel panel, Component component,
			GridBagConstraints constraints, int gridwidth)
	{
		// Resetting weightx keeps the label column from growing, since the shared constraints
		// still carry the previous field's weight.
		constraints.weightx = 0.0D;
		constraints.gridwidth = gridwidth;
		constraints.gridx = 0;
		constraints.gridy++;
		panel.add(component, constraints);
	}

	public static void addCol(JPanel panel, Component component,
			GridBagConstraints constraints, int gridwidth, double weightx)
	{
		// Moves one column right of the row's last component, so fields sit at gridx 1 and take
		// the spare width.
		constraints.gridx++;
		constraints.gridwidth = gridwidth;
		constraints.weightx = weightx;
		panel.add(component, constraints);
	}
}
