package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *  Listener de la souris sur la table. Pour gerer popup menu.
 */
final class TablePopupListener
    extends MouseAdapter
{
    private ManagerEditDialog   dialog;

    TablePopupListener(ManagerEditDialog dialog)
    {
        this.dialog=dialog;
    }

    /**
     * traite un clic sur la table
     */
    public final void mousePressed(MouseEvent event)
    {
        showPopupIfTriggered(event);
    }

    /**
     * traite un mouse release
     */
    public final void mouseReleased(MouseEvent event)
    {
        showPopupIfTriggered(event);
    }

    /**
     * montre le popup menu du dialogue si un clic droit est survenu
     */
    private final void showPopupIfTriggered(MouseEvent event)
    {
        if (event.isPopupTrigger())
            dialog.popupMenu.show(event.getComponent(),event.getX(),event.getY());

    }
}
