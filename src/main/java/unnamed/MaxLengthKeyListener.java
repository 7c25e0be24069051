/*
 * Caps a ModifyPortierDialog's message area at 254 characters and shows how many remain.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

final class MaxLengthKeyListener extends KeyAdapter {

  private ModifyPortierDialog owner;
  private final JLabel counterLabel;

  MaxLengthKeyListener(ModifyPortierDialog owner, JLabel counterLabel) {
    this.owner = owner;
    this.counterLabel = counterLabel;
  }

  /* (non-Javadoc)
   * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
   */
  @Override
  public final void keyTyped(KeyEvent arg0) {

		// At or beyond the cap, the text is cut to 254 characters and the typed key is consumed.
		// At 250 characters the label shows "(4 car.)".
		if (this.owner.messageArea.getText().length() >= 254) {
      this.owner.messageArea.setText(this.owner.messageArea.getText().substring(0,254));
      arg0.consume();
		}

		this.counterLabel.setText(
			"(" + (254 - this.owner.messageArea.getText().length()) + " car.)");
	}

}
