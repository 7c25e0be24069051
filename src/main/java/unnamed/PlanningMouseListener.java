package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/****************************************************
 * Listener d'évenements liés à la souris sur le    *
 * panneau d'affichage des créneaux horaires        *
 ***************************************************/
final class PlanningMouseListener extends MouseAdapter
{
	//PlanningPanel
	private PlanningPanel planningPanel;
	
	/**
	 * Constructeur
	 * @param planningPanel PlanningPanel
	 */
	PlanningMouseListener(PlanningPanel planningPanel)
	{
		this.planningPanel = planningPanel;
	}
	
	/**
	 * Action sur appui du bouton souris (le menu s'ouvre à l'appui sous X11)
	 * @param mouseEvent MouseEvent associé à l'évenement
	 */
	@Override
	public final void mousePressed(MouseEvent mouseEvent)
	{
		mouseReleased(mouseEvent);
	}
	
	/**
	 * Action sur lacher du bouton souris
	 * @param mouseEvent MouseEvent associé à l'évenement
	 */
	@Override
	public final void mouseReleased(MouseEvent mouseEvent)
	{
		//Sélection du bloc sous la souris (ou aucun)
		planningPanel.selectedSlot = planningPanel.slotAt(mouseEvent.getPoint());
		//Réaffichage du panneau
		planningPanel.repaint();
		//Affichage du menu contextuel
		if (mouseEvent.isPopupTrigger())
		{
			//Enregistrement de la position du clic
			planningPanel.popupPoint = mouseEvent.getPoint();
			//Visibilité des entrées selon la sélection
			planningPanel.editSlotItem.setVisible(planningPanel.selectedSlot != null);
			// popupPoint is kept so that adding a slot starts at the clicked minute.
			planningPanel.deleteSlotItem.setVisible(planningPanel.selectedSlot != null);
			//Affichage du popupMenu
			planningPanel.popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
		}
	}
}
