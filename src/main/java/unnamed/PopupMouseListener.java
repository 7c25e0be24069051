package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Cette classe implémente un écouteur pour les événements de la souris pour
 * afficher un menu popup pour l'arbre correspondant
 */   
final class PopupMouseListener extends MouseAdapter
{
  private MemoCodeTree owner;
  //Constructeur
  PopupMouseListener(MemoCodeTree owner)
  {
    this.owner = owner;
  }  
  //Lorsqu'un bouton de la souris est enfoncé
  public final void mousePressed(MouseEvent e)
  { 
    // Both press and release are handled because isPopupTrigger is true on press on some platforms
    // and on release on others.
    showPopup(e);
  }
  //Lorsqu'un bouton de la souris est relâché
  public final void mouseReleased(MouseEvent e)
  {
    showPopup(e);
  }
  //Méthode interne d'affichage
  private void showPopup(MouseEvent e)
  {
    //Si la souris le déclenche
    if (e.isPopupTrigger())
    {
      //On sélectionne la bonne ligne
      owner.setSelectionPath(owner.getClosestPathForLocation(e.getX(), e.getY()));
      //On choisit les menus à afficher
      Object o = owner.getSelectionPath().getLastPathComponent();
      // Visibility depends on the clicked node. A device offers add zone, add portier, add code,
      // clear, and update when its name differs. A zone offers add zone, add portier and delete
      // zone. A portier offers add code and delete portier. A code offers only delete code. Any
      // other type keeps the previous settings.
      if (o instanceof KeyDeviceNode)
      {
        owner.addZoneItem.setVisible(true);
        owner.addPortierItem.setVisible(true);
        owner.addCodeItem.setVisible(true);
        owner.deleteZoneItem.setVisible(false);
        owner.deletePortierItem.setVisible(false);
        owner.deleteCodeItem.setVisible(false);
        owner.clearItem.setVisible(true);
        //On vérifie si une upgrade est disponible
        try
        {
          String s = ((KeyDeviceNode)o).data.readKeyName().trim().toLowerCase();
          // Only the device name is trimmed here, while the worker trims both sides.
          owner.updateFirmwareItem.setVisible(!s.equals(MemoCodeTree.version.toLowerCase()));
        }
        catch (Exception ie)
        {
          // A failed name read hides the update item.
          owner.updateFirmwareItem.setVisible(false);
        }
      }
      else if (o instanceof ZoneNode)
      {
        owner.addZoneItem.setVisible(true);
        owner.addPortierItem.setVisible(true);
        owner.addCodeItem.setVisible(false);
        owner.deleteZoneItem.setVisible(true);
        owner.deletePortierItem.setVisible(false);
        owner.deleteCodeItem.setVisible(false);
        owner.clearItem.setVisible(false);
        owner.updateFirmwareItem.setVisible(false);
      }
      else if (o instanceof PortierNode)
      {
        owner.addZoneItem.setVisible(false);
        owner.addPortierItem.setVisible(false);
        owner.addCodeItem.setVisible(true);
        owner.deleteZoneItem.setVisible(false);
        owner.deletePortierItem.setVisible(true);
        owner.deleteCodeItem.setVisible(false);
        owner.clearItem.setVisible(false);
        owner.updateFirmwareItem.setVisible(false);
      }
      else if (o instanceof KeyTreeNode)
      {
        owner.addZoneItem.setVisible(false);
        owner.addPortierItem.setVisible(false);
        owner.addCodeItem.setVisible(false);
        owner.deleteZoneItem.setVisible(false);
        owner.deletePortierItem.setVisible(false);
        owner.deleteCodeItem.setVisible(true);
        owner.clearItem.setVisible(false);
        owner.updateFirmwareItem.setVisible(false);
      }
      //On affiche le menu
      owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }
}
