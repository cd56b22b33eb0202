/*
 * Base for operations bound to the application's Teamcenter session. executeOperation runs execute
 * only when init returns true. clearCache always follows, even after an exception or a false init.
 * Exceptions from either phase are printed and shown in a message box.
 */
package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;

public abstract class KOperation extends AbstractAIFOperation {

	protected AbstractAIFApplication app;
	protected TCSession session;
	
	public KOperation(AbstractAIFApplication app, String opName){
		super(opName, true);
		this.app = app;
		this.session = (TCSession)app.getSession();
		setSession(this.session);
	}

	public abstract boolean init() throws Exception ;
	
	public abstract void execute() throws Exception ;
	
	public abstract void clearCache() throws Exception ;
	
	public void executeOperation() {
        try{
        	boolean rst = this.init();
        	if(!rst) return;
        	this.execute();
        }catch(Exception e){
        	e.printStackTrace();
        	MessageBox.post(e);
        }finally{
        	try{
        		this.clearCache();
        	}catch(Exception e){
        		e.printStackTrace();
        		MessageBox.post(e);
        	}
        }
	}

	
}
