/*
 * Holds the current application, its Teamcenter session and the owning KDialog; app and session
 * are fetched on construction, and KDialog.initDialog sets the dialog before calling init.
 */
package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.kernel.TCSession;

public abstract class KDialogController {
	
	protected AbstractAIFApplication app;
	protected TCSession session;
	protected KDialog aifDialog;
	
	public KDialogController(){
		this.app = AIFUtility.getCurrentApplication();
		this.session = (TCSession)this.app.getSession();
	}
	
	protected void setDialog(KDialog aifDialog){
		this.aifDialog = aifDialog;
	}
	
	public abstract boolean init()
    throws Exception;
}
