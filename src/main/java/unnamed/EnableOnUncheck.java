package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Classe permettant de désactiver un composant DatePickerButton si la
 * checkbox associée est cochée.
 */
final class EnableOnUncheck implements ActionListener {

	/** Objet à activer/désactiver */
	private final DatePickerButton target;

	/** Checkbox documened par l'utilisateur */
	private final JCheckBox checkBox;

	
	/**
	 * State follows the box only on action events; the target's initial state is not set here.
	 */
	EnableOnUncheck(DatePickerButton target, JCheckBox checkBox) {
		this.target = target;
		this.checkBox = checkBox;
	} // EnableOnUncheck

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// A checked box disables the date picker, an unchecked one enables it.
		target.setEnabled(!checkBox.isSelected());
	} // actionPerformed
	
} // EnableOnUncheck
