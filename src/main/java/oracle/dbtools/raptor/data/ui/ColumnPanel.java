/*
 * Picks the next wizard page from the import properties: the cart flag, the load method code, and
 * the DWCS flag. getExitTransition returns the page name and updateExpectedTransition sends the
 * same choice to the wizard callbacks, so a branch change in one must be made in the other.
 */
package oracle.dbtools.raptor.data.ui;

import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ColumnChangeListener;

public class ColumnPanel extends ColumnPanelAbstract implements ColumnChangeListener {
	private static final long serialVersionUID = 8282169188783793125L;

	@Override
	public Object getExitTransition() {
		// Cart imports are checked first and always go to EXTERNAL, whatever the load method.
		if(_iProps.getValueBoolean(ImportKeys.IS_CART)){
			return "EXTERNAL";
		}else{
			// LOAD_METHOD is cast to Integer and unboxed, so it must be present.
			int loadMethod=(Integer)_iProps.get(ImportKeys.LOAD_METHOD);
			// Codes 0 and 1 go to FINAL even when DWCS is set.
			if((loadMethod==0) || (loadMethod==1) ){
				return "FINAL";
			}else if(_iProps.getValueBoolean(ImportKeys.IS_DWCS)){
				// With DWCS, only code 4 goes to EXTERNAL and every other code goes to TEST. For
				// example, code 3 gives TEST with DWCS but EXTERNAL without it.
				if(loadMethod==4){
					return "EXTERNAL";
				}
				return "TEST";
			}else{
			// load methods 2 to 5 go through the external page
			Boolean isExternal=(loadMethod==2)||(loadMethod==3)||(loadMethod==4)||(loadMethod==5);
			// Codes outside 0–5, such as 6, fall through to FINAL.
			if(!isExternal){
				return "FINAL";
			}else{			
				return "EXTERNAL";
			}}}
	}
  //send the update transition to the api
  @Override
  protected void updateExpectedTransition(){
	  
	  // For cart imports the expected transition is EXTERNAL, matching getExitTransition.
	  if(_iProps.getValueBoolean(ImportKeys.IS_CART)){
		  getContext().getWizardCallbacks().wizardUpdateExpectedTransition("EXTERNAL");
	  }else{
			int loadMethod=(Integer)_iProps.get(ImportKeys.LOAD_METHOD);
		  if((loadMethod==0) || (loadMethod==1) ){
			  getContext().getWizardCallbacks().wizardUpdateExpectedTransition("FINAL");
		  }else if(_iProps.getValueBoolean(ImportKeys.IS_DWCS)){
				// This mirrors the DWCS branch of getExitTransition: code 4 gives EXTERNAL and any
				// other code gives TEST.
				if(loadMethod==4){
				  getContext().getWizardCallbacks().wizardUpdateExpectedTransition("EXTERNAL");
				}else{
					getContext().getWizardCallbacks().wizardUpdateExpectedTransition("TEST");
				}
		  }else{
				Boolean isExternal=getLoadMethod()==2
						|| getLoadMethod()==3
						|| getLoadMethod()==4
				        || getLoadMethod()==5;
				if(!isExternal){
				  getContext().getWizardCallbacks().wizardUpdateExpectedTransition("FINAL");
				}else{			
				  getContext().getWizardCallbacks().wizardUpdateExpectedTransition("EXTERNAL");
				}
		  }
       
	  }		  
  }
}
