/*
 * Base dialog paired with a KDialogController. The controller is either passed in or built from
 * the dialog's class name. initDialog links the dialog to the controller and runs its init, then
 * builds the UI and listeners. run shows the dialog only when that setup succeeds.
 */
package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.util.Instancer;
import com.teamcenter.rac.util.MessageBox;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public abstract class KDialog extends AbstractAIFDialog {
	
	protected KDialogController aifController;
	
	protected abstract void addListeners();

	protected abstract void initUI();
	
	/**
	 * Each call returns a new constraints object at cell 0,0, one cell wide and filling both ways,
	 * so callers can change it freely.
	 */
	protected GridBagConstraints getGridBagConstraints(double weightx, double weighty, Insets inset) {
		return new GridBagConstraints(0, 0, 1, 1, weightx, weighty, GridBagConstraints.CENTER, GridBagConstraints.BOTH, inset, 0, 0);
	}
	
	public KDialog(){
		this(null);
	}
	
    public KDialog(KDialogController aifController){
    	super(false);
        this.aifController = aifController;
        
        // For a dialog class a.b.MyDialog the no-argument class a.b.MyDialogController is built;
        // if that fails the error is only printed and aifController stays null, so initDialog
        // returns false.
        if(this.aifController==null){
        	try {
				this.aifController = (KDialogController)Instancer.newInstanceEx2(this.getClass().getName()+"Controller", new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    public KDialog(AbstractAIFDialog parent, boolean modelDialog){
   	 	this(parent, modelDialog, null);
   }
    
    public KDialog(AbstractAIFDialog parent, boolean modelDialog, KDialogController aifController){
	   	 super(parent, modelDialog);
	     this.aifController = aifController;
	     
	     // Same controller lookup as the one-argument constructor: the class name plus
	     // "Controller", built with no arguments, left null on failure.
	     if(this.aifController==null){
	     	try {
				this.aifController = (KDialogController)Instancer.newInstanceEx2(this.getClass().getName()+"Controller", new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
	     }
   }
    
    public boolean initDialog(){
    	try {
    		if(this.aifController==null){
    			System.out.println("Dialog controller is null");
    			return false;
    		}
    		// The controller receives the dialog before init so init can already use it; initUI
    		// and addListeners run only when init returns true without throwing.
    		this.aifController.setDialog(this);
    		boolean flag = this.aifController.init();
    		if(!flag) return false;
    	} catch (Exception e) {
    		e.printStackTrace();
    		MessageBox.post(this, e);
    		return false;
    	}
    	this.initUI();
    	this.addListeners();
    	return true;
    }
    
	public void run(){
		if(initDialog()){
			showDialog();
		}
	}
}
