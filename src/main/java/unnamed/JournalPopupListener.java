/*
 * Opens the owning frame's popup menu at the pointer when a mouse event is the platform's popup
 * trigger, checking both press and release because Swing platforms differ in which of the two
 * triggers it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class JournalPopupListener extends MouseAdapter {

    // Attributes
    private JournalFrame owner;


    // Constructors
    JournalPopupListener(JournalFrame _owner) {
        super();
        owner = _owner;
    }


    // Methods
    public final void mousePressed(MouseEvent mouseEvent) {
        showPopupIfTriggered(mouseEvent);
    }
    public final void mouseReleased(MouseEvent mouseEvent) {
        showPopupIfTriggered(mouseEvent);
    }


    private void showPopupIfTriggered(MouseEvent mouseEvent) {
        if( mouseEvent.isPopupTrigger() ) {
            // The coordinates are relative to the clicked component, which also becomes the menu's
            // invoker.
            owner.popupMenu.show(mouseEvent.getComponent(),mouseEvent.getX(),mouseEvent.getY());
        }
    }
}
