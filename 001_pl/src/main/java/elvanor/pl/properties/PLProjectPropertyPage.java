/*
 * Builds a project property page with a read-only header, which shows the project name and the
 * global interpreter preference, and six single-line fields that hold Prolog command-line argument
 * templates. Each field is loaded from a persistent property of the selected resource, keyed by a
 * QualifiedName with an empty qualifier. When no property is stored, the field falls back to a
 * built-in template, and performOk writes all six back. createContents must run before
 * performDefaults or performOk, because those two methods use the text fields it creates.
 * testAttribute, from IActionFilter, reports whether a project has a given nature, and the static
 * getters expose the property keys so other code can read the same values.
 */
package elvanor.pl.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.dialogs.PropertyPage;

import elvanor.ElvaNor;
import elvanor.pl.ElvaNorPL;
import elvanor.pl.preferences.PreferenceConstants;

/**
 * This page is seen when selecting a Transformation Tools project and
 * right-click option "Properties". It allows configuring system configurations
 * about Transformation Tools using Prolog.
 */

public class PLProjectPropertyPage extends PropertyPage implements IActionFilter {

	private static final String HEADER = "Transformation Tools. Prolog properties for project:";

	private Label transformLabel;
	private Text transformText;
	private static final String TRANSFORM_TITLE = "&Transform";
	/**
	 * Local name of the persistent property; this page reads and writes it with an empty
	 * qualifier, so other code must use the same empty qualifier with this name to see the stored
	 * value.
	 */
	private static final String TRANSFORM_PROPERTY = "TRANSFORM";
	/**
	 * Default template, shown when nothing is stored and restored by performDefaults; this class
	 * never expands its ${...} placeholders and only stores the text as typed.
	 */
	private static final String TRANSFORM_PROMPT = "-s \"${PtlFile}\" -t \"cd('${/PtlLibFolder}'),transform(['${/file1}','${/file2}','${/file3}'])\"";

	private Label validateSourceLabel;
	private Text validateSourceText;
	private static final String VALIDATE_SOURCE_TITLE = "&Validate source";
	private static final String VALIDATE_SOURCE_PROPERTY = "VALIDATE_SOURCE";
	private static final String VALIDATE_SOURCE_PROMPT = "-s \"${PtlFile}\" -t \"cd('${/PtlLibFolder}'),validate(['${/file1}'],'${/validationA.pl}')\"";

	private Label validateTargetLabel;
	private Text validateTargetText;
	private static final String VALIDATE_TARGET_TITLE = "&Validate target";
	private static final String VALIDATE_TARGET_PROPERTY = "VALIDATE_TARGET";
	private static final String VALIDATE_TARGET_PROMPT = "-s \"${PtlFile}\" -t \"cd('${/PtlLibFolder}'),validate(['${/file1}','${/file2}','${/file3}'],'${/validationB.pl}')\"";

	private Label crossValidationLabel;
	private Text crossValidationText;
	private static final String CROSS_VALIDATION_TITLE = "&Cross validation";
	private static final String CROSS_VALIDATION_PROPERTY = "CROSS_VALIDATION";
	private static final String CROSS_VALIDATION_PROMPT = "-s \"${PtlFile}\" -t \"cd('${/PtlLibFolder}'),validate(['${/file1}','${/file2}','${/file3}'],'${/validationAB.pl}')\"";

	private Label debugLabel;
	private Text debugText;
	private static final String DEBUG_TITLE = "&Debug";
	private static final String DEBUG_PROPERTY = "DEBUG";
	private static final String DEBUG_PROMPT = "-s \"${PtlFile}\" -t \"cd('${/PtlLibFolder}'),debugging(['${/file1}','${/file2}','${/file3}'])\"";

	private Label traceLabel;
	private Text traceText;
	private static final String TRACE_TITLE = "&Trace";
	private static final String TRACE_PROPERTY = "TRACE";
	/**
	 * Unlike the other five templates, this one also carries a ?{id} placeholder, which is kept as
	 * plain text like the rest.
	 */
	private static final String TRACE_PROMPT = "-s \"${PtlFile}\" -t \"cd('${/PtlLibFolder}'),tracing(['${/file1}','${/file2}','${/file3}'],'?{id}')\"";

	/**
	 * Width hint in average characters, converted to pixels for the page's font in
	 * addSecondSection.
	 */
	private static final int TEXT_FIELD_WIDTH = 80;

	/**
	 * Public so that code outside this page can look up the same persistent property this page
	 * writes.
	 */
	public static String getTransformPropertyName() {
		return TRANSFORM_PROPERTY;
	}

	public static String getValidateSourcePropertyName() {
		return VALIDATE_SOURCE_PROPERTY;
	}

	public static String getValidateTargetPropertyName() {
		return VALIDATE_TARGET_PROPERTY;
	}

	public static String getCrossValidationPropertyName() {
		return CROSS_VALIDATION_PROPERTY;
	}

	public static String getDebugPropertyName() {
		return DEBUG_PROPERTY;
	}

	public static String getTracePropertyName() {
		return TRACE_PROPERTY;
	}

	/**
	 * An elemental section that shows the user which element of the Eclipse
	 * working space is using with Transformation Tools. It also shows which Prolog
	 * interpreter is to be used by Transformation Tools, which is set via the
	 * Eclipse general option "Windows -> Preferences".
	 */

	private void addFirstSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		Label headerLabel = new Label(composite, SWT.NONE);
		headerLabel.setText(HEADER);
		Text projectNameText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		// Assumes the page's element is an IResource; any other element type fails here with a
		// ClassCastException.
		projectNameText.setText(((IResource) getElement()).getName());

		Label interpreterLabel = new Label(composite, SWT.NONE);
		interpreterLabel.setText("Interpreter's heading: ");
		Text interpreterText = new Text(composite, 73);
		// Shows the global preference; until the user sets one, it is the placeholder default
		// registered by PreferenceInitializer.
		interpreterText.setText(ElvaNorPL.getDefault().getPreferenceStore().getString(PreferenceConstants.P_INTERP));
	}

	private void addSeparator(Composite parent) {
		// Spans the full width of the parent, which createContents gives a single column.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	/**
	 * This section is shown to the user for him/her to set the Prolog arguments to
	 * the different commands Transformation Tools can offer (transform, validate,
	 * cross_validation, debug, and trace).
	 */

	private void addSecondSection(Composite parent) {
		// Two-column grid from createDefaultComposite, so each label lands in column one and its
		// text field in column two.
		Composite composite = createDefaultComposite(parent);
		GridData gd;

		transformLabel = new Label(composite, SWT.NONE);
		transformLabel.setText(TRANSFORM_TITLE);
		transformText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// One GridData object is created here and reused by all six fields, so every field gets
		// the same 80-character width hint.
		gd = new GridData();
		gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
		transformText.setLayoutData(gd);
		String owner;
		try {
			// A null result means the property was never stored, so the template is shown instead.
			owner = ((IResource) getElement()).getPersistentProperty(new QualifiedName("", TRANSFORM_PROPERTY));
			transformText.setText((owner != null) ? owner : TRANSFORM_PROMPT);
		} catch (CoreException e) {
			transformText.setText("");
		}

		validateSourceLabel = new Label(composite, SWT.NONE);
		validateSourceLabel.setText(VALIDATE_SOURCE_TITLE);
		validateSourceText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// The same read-or-default pattern repeats for the remaining five fields, each with its
		// own key and template.
		validateSourceText.setLayoutData(gd);
		try {
			owner = ((IResource) getElement()).getPersistentProperty(new QualifiedName("", VALIDATE_SOURCE_PROPERTY));
			validateSourceText.setText((owner != null) ? owner : VALIDATE_SOURCE_PROMPT);
		} catch (CoreException e) {
			validateSourceText.setText("");
		}

		validateTargetLabel = new Label(composite, SWT.NONE);
		validateTargetLabel.setText(VALIDATE_TARGET_TITLE);
		validateTargetText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		validateTargetText.setLayoutData(gd);
		try {
			owner = ((IResource) getElement()).getPersistentProperty(new QualifiedName("", VALIDATE_TARGET_PROPERTY));
			validateTargetText.setText((owner != null) ? owner : VALIDATE_TARGET_PROMPT);
		} catch (CoreException e) {
			validateTargetText.setText("");
		}

		crossValidationLabel = new Label(composite, SWT.NONE);
		crossValidationLabel.setText(CROSS_VALIDATION_TITLE);
		crossValidationText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		crossValidationText.setLayoutData(gd);
		try {
			owner = ((IResource) getElement()).getPersistentProperty(new QualifiedName("", CROSS_VALIDATION_PROPERTY));
			crossValidationText.setText((owner != null) ? owner : CROSS_VALIDATION_PROMPT);
		} catch (CoreException e) {
			crossValidationText.setText("");
		}

		debugLabel = new Label(composite, SWT.NONE);
		debugLabel.setText(DEBUG_TITLE);
		debugText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		debugText.setLayoutData(gd);
		try {
			owner = ((IResource) getElement()).getPersistentProperty(new QualifiedName("", DEBUG_PROPERTY));
			debugText.setText((owner != null) ? owner : DEBUG_PROMPT);
		} catch (CoreException e) {
			debugText.setText("");
		}

		traceLabel = new Label(composite, SWT.NONE);
		traceLabel.setText(TRACE_TITLE);
		traceText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		traceText.setLayoutData(gd);
		try {
			owner = ((IResource) getElement()).getPersistentProperty(new QualifiedName("", TRACE_PROPERTY));
			traceText.setText((owner != null) ? owner : TRACE_PROMPT);
		} catch (CoreException e) {
			traceText.setText("");
		}
	}

	/**
	 * Set Transformation Tools general properties back to default values.
	 */

	@Override
	protected void performDefaults() {
		// Only resets the six fields on screen; nothing is persisted until performOk runs.
		super.performDefaults();
		transformText.setText(TRANSFORM_PROMPT);
		validateSourceText.setText(VALIDATE_SOURCE_PROMPT);
		validateTargetText.setText(VALIDATE_TARGET_PROMPT);
		crossValidationText.setText(CROSS_VALIDATION_PROMPT);
		debugText.setText(DEBUG_PROMPT);
		traceText.setText(TRACE_PROMPT);
	}

	/**
	 * Create the contents of the page.
	 */

	protected Control createContents(Composite parent) {
		// Outer container with a one-column grid, so the sections below stack vertically.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		// The order of these three calls fixes the top-to-bottom order of header, separator and
		// argument fields.
		addFirstSection(composite);
		addSeparator(composite);
		addSecondSection(composite);
		return composite;
	}

	private Composite createDefaultComposite(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns pair each label with the control beside it.
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * When the user selects/saves the Transformation Tools general properties the
	 * method is called to store them in Eclipse.
	 */

	public boolean performOk() {
		// The six writes run in order; if one throws, the later ones are skipped while earlier
		// ones stay stored, and false tells the dialog the OK did not succeed.
		try {

			// store the value in the owner text field

			((IResource) getElement()).setPersistentProperty(new QualifiedName("", TRANSFORM_PROPERTY), transformText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName("", VALIDATE_SOURCE_PROPERTY), validateSourceText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName("", VALIDATE_TARGET_PROPERTY), validateTargetText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName("", CROSS_VALIDATION_PROPERTY), crossValidationText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName("", DEBUG_PROPERTY), debugText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName("", TRACE_PROPERTY), traceText.getText());
		} catch (CoreException e) {
			ElvaNor.log(IStatus.ERROR, "Problems found when attepmting to save project's persistent properties.");
			return false;
		}
		return true;
	}

	/**
	 * For the attribute "elvanor.pl.nature" returns true if the
	 * project is accessible and has the nature given by value; otherwise false.
	 */

	public boolean testAttribute(Object target, String name, String value) {
		// Precondition: the target must be an IProject, otherwise the cast throws a
		// ClassCastException.
		IProject proj = (IProject) target;

		// Only the elvanor.pl.nature attribute is recognised, and any other name yields false. For
		// example, a closed project returns false without hasNature being called, because && stops
		// at isAccessible.
		if (name.equals("elvanor.pl.nature")) {
			try {
				if (proj.isAccessible() && proj.hasNature(value)) {
					return true;
				} else {
					return false;
				}
			} catch (CoreException e) {
				// A failure while checking the nature is treated the same as not having it.
				return false;
			}
		} else {
			return false;
		}
	}

}
