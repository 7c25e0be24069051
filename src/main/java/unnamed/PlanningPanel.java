package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/****************************************************
 * Classe représentant le panneau d'affichage       *
 * d'un planning				                    *
 ***************************************************/
final class PlanningPanel extends SchedulePanel
{
	/**
	 * Constructeur par défaut
	 */
	public PlanningPanel()
	{
		//Constructeur de la classe mère
		super((byte) 0);
		//Initialisation
		planning = new Planning();
		//Couleur par défaut
		setBackground(Color.WHITE);
		//Construction des slots
		slots = buildSlots(planning);
		//Création du menu contextuel
		popupMenu = new JPopupMenu();
		// The add item is disabled once the planning holds 128 items, here and after every menu
		// action.
		popupMenu.add(addSlotItem = new JMenuItem("Ajouter un créneau"));
		popupMenu.add(editSlotItem = new JMenuItem("Modifier ce créneau"));
		popupMenu.add(deleteSlotItem = new JMenuItem("Supprimer ce créneau"));
		//Listeners
		addSlotItem.addActionListener(this);
		editSlotItem.addActionListener(this);
		deleteSlotItem.addActionListener(this);
		addMouseListener(new PlanningMouseListener(this));
		//Limite atteinte ?
		boolean limitNotReached = planning.countItems() < 128;
		//Mise à jour du bouton d'ajout
		addSlotItem.setEnabled(limitNotReached);
	}
	
	/**
	 * Gestion des clics et selection du menu contextuel
	 * @param event ActionEvent généré par le menu contextuel
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		//Ajout d'un créneau
		if (addSlotItem.equals(event.getSource()))
		{
			//Gestion par pas de 15 pour la position du menu
			int selectedMinute = minuteAt(popupPoint);
			// The pointer position is a minute of the week, snapped down to 15. For example, 1000
			// becomes 990.
			selectedMinute = (selectedMinute / 15) * 15;
			//Dialog de création et réglage
			CreneauDialog dialog = new CreneauDialog(null, findOrCreateSlot(planning), planning);
			//Réglages par défaut
			//Jour, heure et minutes de départ
			dialog.startDayBox.setSelectedIndex(selectedMinute / 1440);
			// Combo indexes equal the values themselves: 990 gives day 0 (990/1440), hour 16
			// (990/60), minute 30.
			dialog.startHourBox.setSelectedIndex((selectedMinute % 1440) / 60);
			dialog.startMinuteBox.setSelectedIndex((selectedMinute % 1440) % 60);
			//Jour, heure et minutes de fin
			selectedMinute = (selectedMinute + 60) % 10080;
			dialog.endDayBox.setSelectedIndex(selectedMinute / 1440);
			dialog.endHourBox.setSelectedIndex((selectedMinute % 1440) / 60);
			dialog.endMinuteBox.setSelectedIndex((selectedMinute % 1440) % 60);
			dialog.setVisible(true);
		}
		//Modification d'un créneau
		else if (editSlotItem.equals(event.getSource()))
		{
			//Dialog de création et réglage
			CreneauDialog dialog = new CreneauDialog(selectedSlot.slot, null, planning);
			dialog.setVisible(true);
		}
		//Suppression d'un créneau
		else if (deleteSlotItem.equals(event.getSource()))
		{
			//Confirmation de l'utilisateur
			int choice = JOptionPane.showConfirmDialog(this, "Voulez-vous réellement supprimer ce créneau ?", "Suppression", JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION)
			{
				// The slot is removed from its own activity. The planning is then marked locked
				// and disabled.
				selectedSlot.owner.slots.remove(selectedSlot.slot);
				planning.lockedFlag = true;
				//Ce planning n'est plus valide !
				planning.enabledFlag = false;
			}
		}
		
		//Limite atteinte ?
		boolean limitNotReached = planning.countItems() < 128;
		//Mise à jour du bouton d'ajout
		addSlotItem.setEnabled(limitNotReached);
		//Construction des slots
		slots = buildSlots(planning);
		//Invalide le PlacedSlot sélectionné
		selectedSlot = null;
		// Every menu action reaches this point, even a cancelled dialog or a refused deletion. So
		// the blocks, the add item and the cleared selection always follow the planning.
		repaint();
	}

	/**
	 * Crée les blocs d'affichage en fonction des time slots
	 * @param planningData pointe sur les infornations du portier
	 * @return un vecteur de PlacedSlot
	 */
	protected final static Vector buildSlots(Planning planningData)
	{
		//Tableau de PlacedSlot
		Vector blocks = new Vector();
		//Récupération ou création de l'activité
		SqlActivity activity = findOrCreateSlot(planningData);
		//Gestion des overlap et split vers les blocks
		for(Enumeration enumeration = activity.slots.elements(); enumeration.hasMoreElements();)
		{
			Slot slot = null;
			// Invalid slots are skipped. A valid slot may give several blocks, and layoutOverlaps
			// then arranges the overlapping ones.
			if ((slot = (Slot) enumeration.nextElement()).isValid())
			{
				//Récupération d'un tableau de blocs associés
				PlacedSlot[] splitted = splitSlot(slot, true, activity.activityName, activity.color, activity);
				//Ajout des blocs générés au vecteur
				for(int i = 0; i < splitted.length; i++) blocks.add(splitted[i]);
			}
		}
		
		//Renvoi du tableau des blocs générés
		return layoutOverlaps(blocks);
	}
	
	/**
	 * Trouve ou crée une activité dans le portier (pour pouvoir y mettre les time slots ensuite)
	 * @param planningData portier concerné
	 * @return la première activité de tag 0 du portier (ou une nouvelle si aucune n'existe) 
	 */
	static SqlActivity findOrCreateSlot(Planning planningData)
	{
		//Première tache ?
		for(Enumeration enumeration = planningData.activities.elements(); enumeration.hasMoreElements();)
		{
			// Only the first activity with tag 0 is used. Any later ones are ignored.
			SqlActivity existing = (SqlActivity) enumeration.nextElement();
			if (existing.tagId == 0)
			 return existing;
		}
		//Création d'une activité
		SqlActivity activity = new SqlActivity();
		// The new white, unnamed activity is added to the planning itself, so building slots can
		// change planningData.
		activity.planningId = planningData.planningNumber;
		activity.tagId = 0;
		activity.color = Color.WHITE;
		activity.activityName = "";
		//Ajout au planning
		planningData.activities.add(activity);
		return activity;
	}
}
