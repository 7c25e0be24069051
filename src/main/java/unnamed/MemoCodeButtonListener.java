/*
 * Stores its button as the option pane's value and hides the pane, which closes the result dialog;
 * FunctionCodeDialog then sees this button in getValue and starts saving.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

final class MemoCodeButtonListener implements ActionListener {
  MemoCodeButtonListener(final JOptionPane pane, final JButton button) {
    this.pane = pane;
    this.button = button;
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    this.pane.setValue(this.button);
    this.pane.setVisible(false);
  }
  
  private final JOptionPane	pane;
  private final JButton				button;
}
