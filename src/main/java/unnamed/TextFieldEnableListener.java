package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Classe permettant d'associer dans la boite de dialogue des contrôle le TextField de description avec la Checkbox "documenté par l'utilisateur" afin de rendre consistent la grisaille du textfield selon me critère the checkbox.
 *
 */
final class TextFieldEnableListener implements ActionListener {

	/** TextField */
	private final JTextField field;
	
	/** Checkbox documened par l'utilisateur */
	private final JCheckBox checkBox;
	
	/**
	 * Creates a new instance of TextFieldEnableLiestener
	 */
	TextFieldEnableListener(JTextField field, JCheckBox checkBox) {
		// State follows the box only on action events; the field's initial state is not set here
		// and must match the box.
		this.field = field;
		this.checkBox = checkBox;
	} // TextFieldEnableListener
	
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// A checked box greys out the description field, an unchecked one makes it editable.
		field.setEnabled(!checkBox.isSelected());
	} // actionPerformed
	
} // TextFieldEnableLiestener
