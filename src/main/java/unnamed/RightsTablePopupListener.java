package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Affichage du menu contextuel de la table
 */
final class RightsTablePopupListener extends MouseAdapter {
	private AccessRightEditor panel;

	/**
	 * Creates a new instance of RightsTablePopupListener
	 * 
	 * @param panel
	 *            Panneau contenant la table
	 */
	RightsTablePopupListener(AccessRightEditor panel) {
		super();
		this.panel = panel;
	}

	/**
	 * Lors du clic sur le bouton
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		// Checked on both press and release because platforms differ on which event is the popup
		// trigger.
		showPopup(e);
	}

	/**
	 * Lors du relachement du bouton ou du relachement du bouton sur le composant
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private final void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// The sort entry is offered only when several rows are selected.
			panel.sortItem.setVisible(panel.table.getSelectedRows().length > 1);

			// No menu appears without a selection.
			if (panel.table.getSelectedRows().length > 0) // dès le premier élément sélectionner
			{
				panel.popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

}
