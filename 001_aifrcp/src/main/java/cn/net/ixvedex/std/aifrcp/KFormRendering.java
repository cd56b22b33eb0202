/*
 * Maps the stylesheet rendering lifecycle onto abstract hooks. Each rendering method forwards to
 * its subclass hook, and update and the read-only and read-write switches run the base behaviour
 * first. Load and save errors are printed and shown in a message box rather than thrown.
 */
package cn.net.ixvedex.std.aifrcp;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.stylesheet.AbstractRendering;
import com.teamcenter.rac.util.MessageBox;

public abstract class KFormRendering extends AbstractRendering {

	private static final long serialVersionUID = 3564943386348236428L;

	public KFormRendering(TCComponent comp) throws Exception{
		super(comp);
		// loadUI runs from this constructor, before any subclass constructor body or field
		// initializer, so subclass fields are still unset at that point.
		loadRendering();
	}
	
	public abstract void loadUI() throws Exception ;
	
	public void loadRendering() throws TCException{
		try{
			loadUI();
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
	
	public abstract void saveData() throws Exception ;
	
	public void saveRendering() {
		try{
			saveData();
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
	
	
	public abstract boolean isModified();
	
	public boolean isRenderingModified() {
		return isModified();
	}

	public abstract void updateData();
	
	@Override
	public void updateRendering() {
		super.updateRendering();
		updateData();
	}

	public abstract void setReadOnly();
	
	
	@Override
	public void setRenderingReadOnly() {
		super.setRenderingReadOnly();
		setReadOnly();
	}

	public abstract void setReadWrite();
	
	
	@Override
	public void setRenderingReadWrite() {
		super.setRenderingReadWrite();
		setReadWrite();
	}


}
