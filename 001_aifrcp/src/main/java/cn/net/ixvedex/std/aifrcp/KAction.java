/*
 * Runs a menu command: the action name before the first '#' names a KCommand class, the rest is an
 * option string, and the built command runs modally, with any failure printed and shown in a
 * message box.
 */
package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aif.common.actions.AbstractAIFAction;
import com.teamcenter.rac.util.Instancer;
import com.teamcenter.rac.util.MessageBox;

public class KAction extends AbstractAIFAction {

	KAction(AbstractAIFUIApplication app, String cmdName) {
		super(app, cmdName);
	}

	@Override
	public void run() {
		try {
			System.out.println("Command: ["+actionName+"]");
	        int ind = actionName.indexOf('#');
	        
	        String cls=actionName, opt="";
	        // Example: "a.b.Cmd#edit" gives cls "a.b.Cmd" and opt "edit"; with no '#', or one at
	        // index 0, the whole name is the class and opt stays empty.
	        if(ind>0){
	        	cls = actionName.substring(0, ind);
	        	opt = actionName.substring(ind+1);
	        }
			KCommand cmd = (KCommand)Instancer.newInstanceEx2(cls, new Object[]{ application, cls, opt});  
	        cmd.executeModal();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
}
