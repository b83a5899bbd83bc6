package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard step that collects registration details and revalidates the whole form on every field
 * edit.
 */
public class SettingsPanel extends BasePanel implements Callback {

	/**
	 *  Instance variables.
	 */    
	public EmailValidator validator = new EmailValidator();
	public boolean valid = false;
	public JLabel titleLabel, companyLabel;
	public JTextField companyField;
	public IntervalModel titleModel;
	public JComboBox titleCombo;
	public JLabel firstNameLabel;
	public JTextField firstNameField;
	public JLabel lastNameLabel;
	public JTextField lastNameField;
	public JLabel emailLabel;
	public JTextField emailField;

	/**
	 * Validates before focusing, so the Next state matches prefilled data as soon as the panel
	 * shows.
	 */
	public final void onShown() {
		execute();
		companyField.grabFocus();
	}
	/**
	 *  Creates a SettingsPanel object.
	 */    
    public SettingsPanel(WizardFrame parent) {
		super(parent);
		createComponents();
		layoutComponents();
	}

	/**
	 *  Creates the components.
	 */    
	private final void createComponents() {
		// title label
		titleLabel = new JLabel("");
		// validation listener
		ValidationListener listener = new ValidationListener(this);
		// registration data
		RegistrationData info = License.info;
		// company label and field
		companyLabel = new JLabel("");
		companyField = new JTextField(20);
		companyField.setText(info.getCompany());
		// Each listener is added after setText, so prefilling does not call execute() while later
		// fields are still null.
		companyField.getDocument().addDocumentListener(listener);
		// title combo box (Mr, Mrs)
		titleModel = new IntervalModel(info.getTitleCode(),
		new ChoiceItem[] {new ChoiceItem(0, 497), new ChoiceItem(1, 336),});
		titleCombo = new JComboBox(titleModel);
		// first name label and field
		firstNameLabel = new JLabel("");
		firstNameField = new JTextField(20);
		// use text filter for first name field
		firstNameField.setDocument(new TextFilter());
		firstNameField.setText(info.getFirstName());
		firstNameField.getDocument().addDocumentListener(listener);
		// last name label and field
		lastNameLabel = new JLabel("");
		lastNameField = new JTextField(20);
		// use text filter for last name field
		lastNameField.setDocument(new TextFilter());
		lastNameField.setText(info.getLastName());
		lastNameField.getDocument().addDocumentListener(listener);
		// e-mail label and field
		emailLabel = new JLabel("");
		emailField = new JTextField(20);
		// use dictionary normalizer for e-mail field
		DictionaryNormalizer filter = new DictionaryNormalizer();
		// Same order as the name fields: replace the document, then prefill, then listen.
		emailField.setDocument(filter);
		emailField.setText(info.getEmail());
		emailField.getDocument().addDocumentListener(listener);
	}

	/**
	 *  Sets up the layout.
	 */
	private final void layoutComponents() {
		// weight and insets for the title row
		super.setWeight(1.0, 0.0);
		// Bottom gap sets the title row apart from the form rows.
		super.setInsets(0, 0, 20, 0);
		// row 0: title label
		super.placeAt(titleLabel, 0, 0, GridBagConstraints.RELATIVE, 1);
		// row 1: company label and field
		setLabelConstraints();
		super.placeAt(companyLabel, 0, 1);
		setFieldConstraints();
		super.placeAt(companyField, 1, 1, GridBagConstraints.RELATIVE, 1);
		// row 2: title and first name
		setLabelConstraints();
		super.placeAt(firstNameLabel, 0, 2);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(BorderLayout.WEST, titleCombo);
		panel.add(BorderLayout.CENTER, firstNameField);
		setFieldConstraints();
		super.placeAt(panel, 1, 2, GridBagConstraints.RELATIVE, 1);
		// row 3: last name
		setLabelConstraints();
		super.placeAt(lastNameLabel, 0, 3);
		setFieldConstraints();
		super.placeAt(lastNameField, 1, 3, GridBagConstraints.RELATIVE, 1);
		// row 4: e-mail
		super.setWeight(0.0, 1.0);
		super.setInsets(0);
		super.setFill(GridBagConstraints.NONE);
		super.setAnchor(GridBagConstraints.NORTHEAST);
		super.placeAt(emailLabel, 0, 4);
		super.setWeight(1.0, 0.0);
		super.setFill(GridBagConstraints.HORIZONTAL);
		super.setAnchor(GridBagConstraints.NORTH);
		super.setInsets(0, 10, 0, 0);
		super.placeAt(emailField, 1, 4, GridBagConstraints.RELATIVE, 1);
	}

	/**
	 * Labels do not stretch and sit at the right, next to their fields.
	 */
	private final void setLabelConstraints() {
		super.setWeight(0.0);
		super.setInsets(0);
		super.setFill(GridBagConstraints.NONE);
		super.setAnchor(GridBagConstraints.EAST);
	}

	/**
	 * Fields take the extra width and stretch horizontally, with a small left gap from the label.
	 */
	private final void setFieldConstraints() {
		super.setWeight(1.0, 0.0);
		super.setInsets(0, 10, 0, 0);
		super.setFill(GridBagConstraints.HORIZONTAL);
		super.setAnchor(GridBagConstraints.NORTH);
	}

	/**
	 *  Sets the texts of the labels.
	 */
	public final void updateTexts() {
		super.setComponentText(titleLabel, 428);
		super.setComponentText(companyLabel, 597);
		super.setComponentText(firstNameLabel, 35);
		super.setComponentText(lastNameLabel, 382);
		super.setComponentText(emailLabel, 4);
		parent.showStatus(47);
	}

	/**
	 *  Check validity of user input.
	 */
	public final boolean isNextEnabled() {
		return valid;
	}

	/**
	 *  Validate user data in all fields.
	 */
	public final void execute() {
		boolean newValid = false;
		// first check the email address
		if (validator.isValidEmail(emailField.getText())) {
			boolean company = companyField.getText().trim().length() > 0;
			boolean firstName = firstNameField.getText().trim().length() > 0;
			boolean lastName = lastNameField.getText().trim().length() > 0;
			// either all three fields, only the company, or first and last name without company
			newValid = (company && firstName && lastName) || (company && !firstName && !lastName) || (!company && firstName && lastName);
		}
		// The parent is told only when validity changes, not on every keystroke.
		if (newValid != valid) {
			valid = newValid;
			parent.updateButtons();
		}
	}

	/**
	 *  Store data.
	 */
	public final int confirmStep(int direction) {
		// Direction 0 leaves the stored data unchanged; both paths return -1.
		if (direction == 0) {
			return -1;
		}
		RegistrationData info = License.info;
		info.setCompany(companyField.getText());
		// The selected item must be a ChoiceItem; this model holds only ChoiceItems.
		info.setTitle(((ChoiceItem) titleModel.getSelectedItem()).getValue());
		info.setFirstName(firstNameField.getText());
		info.setLastName(lastNameField.getText());
		info.setEmail(emailField.getText());
		// Language comes from the current application language, not from a field.
		info.setLanguage(AppState.isGerman() ? 1 : 0);
		return -1;
	}
}
