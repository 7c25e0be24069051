package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Listener des clics sur un entete (trie selon une colonne)
 */
final class HeaderClickListener
    extends MouseAdapter
{
    /**
     * The dialog whose table is sorted.
     */
    private ManagerEditDialog   dialog;     // dialogue parent

    HeaderClickListener(ManagerEditDialog dialog)
    {
        this.dialog=dialog;
    }

    /**
     * traite le clic
     */
    public final void mouseReleased(MouseEvent event)
    {
        if (!event.isPopupTrigger())
            dialog.sortRows(dialog.table.convertColumnIndexToModel(((JTableHeader)event.getComponent()).columnAtPoint(event.getPoint())),
                            0,
                            dialog.table.getRowCount());
    }
}
