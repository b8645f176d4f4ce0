package elvanor.pl.popup.actions;

import elvanor.pl.properties.PLProjectPropertyPage;

/**
 * Class for checking cross-compatibility between artifacts within a project
 *
 */
public class CrossValidation extends PLAction {

	public CrossValidation() {
		
		super();
		// The action name picks the project property that holds this command.
		super.setActionName(PLProjectPropertyPage.getCrossValidationPropertyName());
	}

}
