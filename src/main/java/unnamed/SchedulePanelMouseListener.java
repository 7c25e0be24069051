package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

  /**
   * <p>Description : Classe de contrôle d'événéments de la souris dans le panneau
   * d'édition de planning</p>
   */
final class SchedulePanelMouseListener
  extends MouseAdapter {
  private SchedulePanel panel;

  SchedulePanelMouseListener(SchedulePanel panel) {
    this.panel = panel;
  }

  @Override
public final void mousePressed(MouseEvent evt) {
    // X11 gives the popup trigger on press, Windows on release.
    mouseReleased(evt);
  }

  @Override
public final void mouseReleased(MouseEvent evt) {
    // Any button release updates the selection, and a release on empty space clears it.
    this.panel.selectedSlot = this.panel.slotAt(evt.getPoint());
    this.panel.repaint();
    if (evt.isPopupTrigger()) {
      // Kept so that adding a slot can start at the minute where the menu was opened.
      this.panel.popupPoint = evt.getPoint();
      this.panel.editSlotItem.setVisible(this.panel.selectedSlot != null);
      this.panel.deleteSlotItem.setVisible(this.panel.selectedSlot != null);
      this.panel.editActivityItem.setVisible(this.panel.selectedSlot != null);
      this.panel.deleteActivityItem.setVisible(this.panel.selectedSlot != null);
      this.panel.popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }
}
