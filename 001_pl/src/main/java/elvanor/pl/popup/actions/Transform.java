package elvanor.pl.popup.actions;

import elvanor.pl.properties.PLProjectPropertyPage;

/**
 * Class responsible for execution of source to target 
 * transformations on ReminerPL artifacts.
 * 
 */
public class Transform extends PLAction {

	public Transform() {
		
		super();
		// The action name picks the project property that holds this command.
		super.setActionName(PLProjectPropertyPage.getTransformPropertyName());
	}	
	
}
