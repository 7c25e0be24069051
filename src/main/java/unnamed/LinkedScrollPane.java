package unnamed;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Panel de défilement dont le mode (actif/inactif) est lié au mode d'une liste (Activé/désactivé)
 * 
 * 
 */
final class LinkedScrollPane extends JScrollPane {
  private AddRightDialog form;

  /**
   * On construit le panneau en indiquant son composant et le formulaire initiateur.
   * 
   * @param scf
   *          le formulaire associé.
   * @param c
   *          le composant contenu par ce panneau de défilement.
   */
  LinkedScrollPane(final AddRightDialog scf, final Component c) {
    super(c);
    this.form = scf;
  }

  /**
   * En plus d'activer ou de désactiver le panneau de défilement, active ou désactive la liste
   * associée du formulaire.
   * 
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public final void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    // The form's durationList follows every enable or disable of this pane, so the two always
    // match.
    this.form.durationList.setEnabled(enabled);
  }

}
