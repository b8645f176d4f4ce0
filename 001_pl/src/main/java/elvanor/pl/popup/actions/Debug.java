/*
 * Launches the project's stored debug command through the shared PLAction flow.
 */
package elvanor.pl.popup.actions;

import elvanor.pl.properties.PLProjectPropertyPage;

public class Debug extends PLAction {

	public Debug() {
		super();
		super.setActionName(PLProjectPropertyPage.getDebugPropertyName());
	}

}
