package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Classe permettant de trier la liste des contrôles lors du click sur les
 * en-têtes de colonnes
 */
final class HistoryHeaderSortListener extends MouseAdapter {

	private HistoryDialog dialog;

	/**
	 * Creates a new instance of HeaderSortListener
	 */
	HistoryHeaderSortListener(HistoryDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * Lors du relachement du bouton ou du relachement du bouton sur le composant
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {

		// Popup-trigger releases are ignored so opening the context menu does not also sort.
		if (!e.isPopupTrigger()) {
			// permet d'avoir le bon n° de colonne si le jTable n'est pas dans
			// l'ordre croissant des colonnes (cad 1, 2, 3, ...)
			int numCol = dialog.table.convertColumnIndexToModel(((JTableHeader) e.getComponent()).columnAtPoint(e
					.getPoint()));
			// Sorts the whole table, from row 0 to the last row.
			dialog.sortColumn(numCol, 0, dialog.table.getRowCount());
		}
	}
}
