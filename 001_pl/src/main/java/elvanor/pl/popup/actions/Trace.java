package elvanor.pl.popup.actions;

import elvanor.pl.properties.PLProjectPropertyPage;

/**
 * Class responsible for traces generation orders 
 *   for the selected files
 *
 */
public class Trace extends PLAction{
	
	public Trace () {
		
		super();
		// The action name picks the project property that holds this command.
		super.setActionName(PLProjectPropertyPage.getTracePropertyName());
		
	}
			
}
