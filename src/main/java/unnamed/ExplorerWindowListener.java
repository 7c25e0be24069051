/*
 * Routes the window's close request to the owning KeyExplorerFrame's closeWindow, so closing the
 * window disconnects the keys as Annuler does.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExplorerWindowListener extends WindowAdapter {

  private KeyExplorerFrame owner;

  ExplorerWindowListener(KeyExplorerFrame owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
   */
  @Override
  public final void windowClosing(WindowEvent e) {
    this.owner.closeWindow();
  }

}
