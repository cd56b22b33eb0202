/*
 * Frame driven by a KDialogController: construction runs the controller's init and, only when it
 * returns true, builds the UI and shows the frame packed and centered; errors go to a message box.
 */
package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.UIUtilities;

import javax.swing.JFrame;

public abstract class KFrame extends JFrame{

	protected KDialogController controller;
	
	public KFrame(KDialogController controller){
		this.controller = controller;
		try {
			boolean flag = this.controller.init();
			if(!flag) return;
			this.initUI();
			this.showFrame();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(this, e);
		}
	}
	
	public void showFrame(){
		this.pack();
		UIUtilities.centerToScreen(this);
		this.setVisible(true);
	}
	
	/**
	 * 初始化用户界面
	 * @throws Exception
	 */
	protected abstract void initUI() throws Exception ;
	
	
}
