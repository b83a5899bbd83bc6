package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsPanel extends BasePanel implements Callback {

	/**
	 *  Instance variables.
	 */    
	public EmailValidator validator = new EmailValidator();
	public boolean valid = false;
	public JLabel titleLabel, pathLabel;
	public JTextField pathField;
	public IntervalModel resolutionModel;
	public JComboBox resolutionCombo;
	public JLabel hostLabel;
	public JTextField hostField;
	public JLabel portLabel;
	public JTextField portField;
	public JLabel keyLabel;
	public JTextField keyField;

	public final void onShown() {
		execute();
		pathField.grabFocus();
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
		// path label and field
		pathLabel = new JLabel("");
		pathField = new JTextField(20);
		pathField.setText(info.getCompany());
		pathField.getDocument().addDocumentListener(listener);
		// resolution combo box
		resolutionModel = new IntervalModel(info.getTitleCode(),
		new ChoiceItem[] {new ChoiceItem(0, 497), new ChoiceItem(1, 336),});
		resolutionCombo = new JComboBox(resolutionModel);
		// host label and field
		hostLabel = new JLabel("");
		hostField = new JTextField(20);
		// use text filter for host field
		hostField.setDocument(new TextFilter());
		hostField.setText(info.getFirstName());
		hostField.getDocument().addDocumentListener(listener);
		// port label and field
		portLabel = new JLabel("");
		portField = new JTextField(20);
		// use text filter for port field
		portField.setDocument(new TextFilter());
		portField.setText(info.getLastName());
		portField.getDocument().addDocumentListener(listener);
		// key label and field
		keyLabel = new JLabel("");
		keyField = new JTextField(20);
		// use dictionary normalizer for key field
		DictionaryNormalizer filter = new DictionaryNormalizer();
		keyField.setDocument(filter);
		keyField.setText(info.getEmail());
		keyField.getDocument().addDocumentListener(listener);
	}

	/**
	 *  Sets up the layout.
	 */
	private final void layoutComponents() {
		// weight and insets for the title row
		super.setWeight(1.0, 0.0);
		super.setInsets(0, 0, 20, 0);
		// row 0: title label
		super.placeAt(titleLabel, 0, 0, GridBagConstraints.RELATIVE, 1);
		// row 1: path label and field
		setLabelConstraints();
		super.placeAt(pathLabel, 0, 1);
		setFieldConstraints();
		super.placeAt(pathField, 1, 1, GridBagConstraints.RELATIVE, 1);
		// row 2: host
		setLabelConstraints();
		super.placeAt(hostLabel, 0, 2);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(BorderLayout.WEST, resolutionCombo);
		panel.add(BorderLayout.CENTER, hostField);
		setFieldConstraints();
		super.placeAt(panel, 1, 2, GridBagConstraints.RELATIVE, 1);
		// row 3: port and field
		setLabelConstraints();
		super.placeAt(portLabel, 0, 3);
		setFieldConstraints();
		super.placeAt(portField, 1, 3, GridBagConstraints.RELATIVE, 1);
		// row 4: key and field
		super.setWeight(0.0, 1.0);
		super.setInsets(0);
		super.setFill(GridBagConstraints.NONE);
		super.setAnchor(GridBagConstraints.NORTHEAST);
		super.placeAt(keyLabel, 0, 4);
		super.setWeight(1.0, 0.0);
		super.setFill(GridBagConstraints.HORIZONTAL);
		super.setAnchor(GridBagConstraints.NORTH);
		super.setInsets(0, 10, 0, 0);
		super.placeAt(keyField, 1, 4, GridBagConstraints.RELATIVE, 1);
	}

	private final void setLabelConstraints() {
		super.setWeight(0.0);
		super.setInsets(0);
		super.setFill(GridBagConstraints.NONE);
		super.setAnchor(GridBagConstraints.EAST);
	}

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
		super.setComponentText(pathLabel, 597);
		super.setComponentText(hostLabel, 35);
		super.setComponentText(portLabel, 382);
		super.setComponentText(keyLabel, 4);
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
		if (validator.isValidEmail(keyField.getText())) {
			boolean val1 = pathField.getText().trim().length() > 0;
			boolean val2 = hostField.getText().trim().length() > 0;
			boolean val3 = portField.getText().trim().length() > 0;
			// either all three fields, only the path field, or host and port without path
			newValid = (val1 && val2 && val3) || (val1 && !val2 && !val3) || (!val1 && val2 && val3);
		}
		if (newValid != valid) {
			valid = newValid;
			parent.updateButtons();
		}
	}

	/**
	 *  Store data.
	 */
	public final int confirmStep(int value) {
		if (value == 0) {
			return -1;
		}
		RegistrationData info = License.info;
		info.setCompany(pathField.getText());
		info.setTitle(((ChoiceItem) resolutionModel.getSelectedItem()).getValue());
		info.setFirstName(hostField.getText());
		info.setLastName(portField.getText());
		info.setEmail(keyField.getText());
		info.setLanguage(AppState.isGerman() ? 1 : 0);
		return -1;
	}
}
