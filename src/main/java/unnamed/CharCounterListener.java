package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/**
 * Ecouteur chargé de limiter le nombre de caractères du message d'un boitier et de mettre à jour un
 * compteur afin d'indiquer combien de caractères il reste à saisir...
 * 
 */
final class CharCounterListener extends KeyAdapter {
  private AddGatePortierDialog dialog;
  private final JLabel counterLabel;

  /**
   * Notre seul constructeur, nous permettant d'indiquer le composant qu'il faudra mettre à jour selon
   * le nombre de caractères saisis.
   * 
   * @param d
   *          la fenetre contenant le message.
   * @param counter
   *          le composant (en principe) sur lequel on affichera le nombre de caractères restants.
   */
  CharCounterListener(final AddGatePortierDialog d, final JLabel counter) {
    super();
    this.dialog = d;
    this.counterLabel = counter;
  }

  @Override
  public final void keyTyped(final KeyEvent e) {
    // Text longer than 254 characters is cut to its first 254; the label then shows 254 minus the
    // current length.
    if (this.dialog.messageArea.getText().length() >= 254) {
      this.dialog.messageArea.setText(this.dialog.messageArea.getText()
          .substring(0, 254));
      e.consume();
    }
    this.counterLabel.setText("(" + (254 - this.dialog.messageArea.getText().length())
        + " car.)");

  }
}
