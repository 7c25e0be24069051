/*
 * Closes an option pane from its custom quit button: stores the button as the pane's value and
 * then hides the pane, so getValue afterwards returns that button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

final class CodeRequestQuitListener implements ActionListener
{
	private final JOptionPane pane;
	private final JButton button;
	CodeRequestQuitListener(JOptionPane pane, JButton button)
	{
		this.pane = pane;
		this.button = button;
	}
	@Override public final void actionPerformed(ActionEvent event)
	{
		pane.setValue(button);
		pane.setVisible(false);
	}
}
