/*
 * Launches the project's stored validate-target command through the shared PLAction flow, prefixed
 * by the interpreter.
 */
package elvanor.pl.popup.actions;

import elvanor.pl.properties.PLProjectPropertyPage;

public class ValidateTarget extends PLAction {
	
	public ValidateTarget () {
		
		super();
		super.setActionName(PLProjectPropertyPage.getValidateTargetPropertyName());
	}

}
