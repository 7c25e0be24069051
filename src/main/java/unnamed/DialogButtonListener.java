package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Capture l'action d'un bouton de boite de dialogue
 * et ferme la boite de dialogue.
 */
final class DialogButtonListener implements ActionListener {

    private final JOptionPane pane;
    private final JButton button;

    DialogButtonListener(JOptionPane pane, JButton button) {
        this.pane = pane;
        this.button = button;
    }

    // Implémentation de ActionListener

    @Override
    public final void actionPerformed(ActionEvent event) {
	// The value is set before hiding, so code reading getValue() after the close learns which
	// button was pressed.
	pane.setValue(button);
	pane.setVisible(false);
    }
}
