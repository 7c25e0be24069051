package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Action sur le click droit de la souris sur les listes de la boite de dialogue
 * de configuration des interfaces RS485
 */
final class InterfaceListPopupHandler extends MouseAdapter {
    /**
     * Référence à l'interface graphique
     */
    private Rs485ConfigDialog dialog;
    /**
     * Constructeur
     */
    InterfaceListPopupHandler(Rs485ConfigDialog dialog) {
        super();
        this.dialog = dialog;
    }
    /**
     * Afficher le menu popup si les conditions sont reunies lorsqu'on appuie
     * sur un bouton de la souris
     * @param e Objet MouseEvent
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        // Le declenchement du menu depend de la plateforme: scruter les deux evenements
        showPopupIfTriggered(e);
    }
    /**
     * Afficher le menu popup si les conditions sont reunies lorsqu'on relache
     * un bouton de la souris
     * @param e Objet MouseEvent
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
        // Le declenchement du menu depend de la plateforme: scruter les deux evenements
        showPopupIfTriggered(e);
    }
    /**
     * Methode effectuant les actions communes
     * @param e Objet MouseEvent
     */
    private void showPopupIfTriggered(MouseEvent e) {
        // Exécuter le test du trigger et verifier qu'un element est selectionne
        if (e.isPopupTrigger()) {
            // The menu is shown only when a row is selected, because the delete action reads the
            // selected value.
            if (dialog.interfaceList.getSelectedIndex() != -1) {
                // Coordinates are relative to the component that received the click.
                dialog.popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
