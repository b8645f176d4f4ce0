/*
 * Launches the project's stored validate-source command through the shared PLAction flow, prefixed
 * by the interpreter.
 */
package elvanor.pl.popup.actions;

import elvanor.pl.properties.PLProjectPropertyPage;

public class ValidateSource extends PLAction {	
	
	public ValidateSource () {
		
		super();
		super.setActionName(PLProjectPropertyPage.getValidateSourcePropertyName());
	}
	
}
