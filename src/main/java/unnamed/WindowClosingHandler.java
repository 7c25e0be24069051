/*
 * Cancels the frame's background refresh task when its window starts closing, provided one has
 * been started; nothing else happens on close.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowClosingHandler extends WindowAdapter {

    // Attributes
    private JournalFrame owner;


    // Constructors
    WindowClosingHandler(JournalFrame _owner) {
        super();
        owner = _owner;
    }


    // Methods
    public final void windowClosing(WindowEvent ev) {
        if( owner.refreshTask != null ) {
            owner.refreshTask.cancel();
        }
    }
}
