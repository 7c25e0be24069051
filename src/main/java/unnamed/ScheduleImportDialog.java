/*
 * Lets a manager replace the planning being edited with a copy of another gate box's current or
 * next planning. loadUsers fills the combo box with the manager's boxes that have at least one
 * planning. Each change of selection fires actionPerformed, which enables only the radio buttons
 * that can be used for that box. OK deletes the target's activities, adds clones of the source's
 * activities, and copies its closed days, periods, code sets and tags.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Boite de dialogue pour l'importation d'un planning depuis un autre.
 */
public final class ScheduleImportDialog extends UserDialogBase {
	private Planning planning;
	private JComboBox guardBox;
	private JRadioButton 
		currentRadio,
		nextRadio;
	private JButton okButton,cancelButton;

	/**
	 * Contructeur:
	 * @param user Le gestionnaire courant
	 * @param planning Le planning à modifier
	 * @param parent Le parent root de la boite de dialogue
	 */
	public ScheduleImportDialog(User user,Planning planning, Dialog parent) {
		super(user,"Importation d'un planning", parent);
		this.planning = planning;
		loadUsers();
	}

	@Override
	protected final void loadUsers() {
		// Does nothing while planning is unset; the constructor calls this method once it has
		// assigned planning.
		if(planning == null) return;
		// The renderer is detached while the list is rebuilt and set back at the end, including
		// after a failure.
		guardBox.setRenderer(null);
		guardBox.removeAllItems();
		try {
			Access[] boxes = GateBox.getBoxesForManager(user);
			// A box is offered only if at least one of its two plannings exists, whichever flag is
			// passed.
			for(int i=0;i<boxes.length;i++)
				if(((GateBox)boxes[i]).getPlanning(false) != null || ((GateBox)boxes[i]).getPlanning(true) != null)
					guardBox.addItem(boxes[i]);
			// With an empty list, OK and both radio buttons are disabled, so no import can start.
			okButton.setEnabled(guardBox.getItemCount() != 0);
			currentRadio.setEnabled(guardBox.getItemCount() != 0);
			nextRadio.setEnabled(guardBox.getItemCount() != 0);
			if(guardBox.getItemCount() != 0)
				guardBox.setSelectedIndex(0);
		}
		catch(Exception ex) {
			AppLogger.instance.severe("Impossible d'obtenir la liste des portiers !");
			JOptionPane.showMessageDialog(this,"Impossible d'obtenir la liste des portiers","Erreur",JOptionPane.ERROR_MESSAGE);
		}
		guardBox.setRenderer(ItemCellRenderer.instance);
	}

	@Override
	protected final void buildUi() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.CENTER;

		JPanel bsp = new JPanel(new GridBagLayout());
		bsp.setOpaque(false);
		bsp.setBorder(BorderFactory.createTitledBorder("Importer le planning du portier:"));
		guardBox = new JComboBox();
		bsp.add(guardBox);

		JPanel isp = new JPanel(new GridBagLayout());
		isp.setOpaque(false);
		isp.setBorder(BorderFactory.createTitledBorder("Importer le planning:"));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The same constraints object is reused for every panel, so each add sets its grid
		// position again.
		isp.add((currentRadio = new JRadioButton("courant")),gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		isp.add((nextRadio = new JRadioButton ("Suivant")),gbc);
		// The group allows at most one choice, but neither button is selected until a box
		// selection or the user sets one.
		ButtonGroup bg = new ButtonGroup();
		bg.add(currentRadio);
		bg.add(nextRadio);
		currentRadio.setOpaque(false);
		nextRadio.setOpaque(false);

		JPanel bp = new JPanel(new GridBagLayout());
		bp.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		bp.add((okButton = DataBlock.createButton("OK", Color.BLUE)),gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		bp.add((cancelButton = DataBlock.createButton("Annuler", Color.GRAY)),gbc);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		getContentPane().add(bsp,gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		getContentPane().add(isp,gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		getContentPane().add(bp,gbc);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Selection changes reach actionPerformed through this listener, which keeps the radio
		// buttons in step with the chosen box.
		guardBox.addActionListener(this);

		guardBox.setToolTipText("Selectionnez le boitier dont vous souhaitez copier le planning");
		bsp.setToolTipText("Selectionnez le boitier dont vous souhaitez copier le planning");
		isp.setToolTipText("Selectionnez lequel des deux plannings vous souhaitez copier");
		currentRadio.setToolTipText("Selectionnez lequel des deux plannings vous souhaitez copier");
		nextRadio.setToolTipText("Selectionnez lequel des deux plannings vous souhaitez copier");
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		if(cancelButton.equals(ae.getSource())) {
			setVisible(false);
			dispose();
			return;
		}
		if(okButton.equals(ae.getSource())) {
			try {
				Planning plan;
				// isSelected() true imports the current planning; false imports the next one,
				// which includes the case where neither button is selected.
				plan = ((GateBox)guardBox.getSelectedItem()).getPlanning(currentRadio.isSelected());
				Enumeration src = plan.activities.elements();
				Enumeration e = planning.activities.elements();
				// Each existing activity is deleted through its own delete() before the vector is
				// emptied.
				while(e.hasMoreElements())
					((SqlActivity)e.nextElement()).delete();
				planning.activities.removeAllElements();
				e = src;
				while(e.hasMoreElements()) {
					SqlActivity act = (SqlActivity)((SqlActivity)e.nextElement()).clone();
					// Each clone is moved to the target by setting its planningId to the target's
					// planningNumber.
					act.planningId = planning.planningNumber;
					planning.activities.add(act);
				}
				// The imported planning is always marked as not current, whichever planning it
				// came from.
				planning.current = false;
				// Fixed counts are copied element by element: 15 closed days, 10 holiday periods
				// and 3 closed periods.
				for(int i=0;i<15;i++)
					planning.dayClosed[i] = plan.dayClosed[i]; 
				for(int i=0;i<10;i++)		
					planning.holidayPeriods[i] = plan.holidayPeriods[i]; 
				for(int i=0;i<3;i++)		
					planning.closedPeriods[i] = plan.closedPeriods[i];
				planning.personalCodes = plan.personalCodes;
				planning.hourlyCodes = plan.hourlyCodes;
				planning.dailyCodes = plan.dailyCodes;
				planning.institutionCodes = plan.institutionCodes;
				planning.uniqueCodes = plan.uniqueCodes;
				planning.paramCodes = plan.paramCodes;
				planning.entries = plan.entries;
				planning.permanentCodes = plan.permanentCodes;
				planning.occasionalCodes = plan.occasionalCodes;
				planning.lastActivityTag = plan.lastActivityTag;
				planning.lastSlotTag = plan.lastSlotTag;
				setVisible(false);
				dispose();
			}
			catch(Exception ex) {
				AppLogger.instance.severe("Impossible d'importer le planning !");
				JOptionPane.showMessageDialog(this,"Impossible d'importer le planning !","Erreur",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if(guardBox.equals(ae.getSource())) {
			Planning currentPlanning,nextPlanning;
			// Both buttons are enabled first, then at most one is disabled. With no current
			// planning only next is allowed. With no next planning only current is allowed. When
			// the current planning has the same boxId as the target, only current is allowed.
			// Otherwise both stay enabled and keep their selection.
			currentRadio.setEnabled(true);
			nextRadio.setEnabled(true);
			try {
				currentPlanning = ((GateBox)guardBox.getSelectedItem()).getPlanning(true);
				nextPlanning = ((GateBox)guardBox.getSelectedItem()).getPlanning(false);
				if(currentPlanning == null) {
					currentRadio.setEnabled(false);
					nextRadio.setSelected(true);
				}
				else if(nextPlanning == null) {
					nextRadio.setEnabled(false);
					currentRadio.setSelected(true);
				}
				else if(currentPlanning.boxId == planning.boxId) {
					nextRadio.setEnabled(false);
					currentRadio.setSelected(true);
				}
			}
			catch(Exception ex) {
				AppLogger.instance.severe("Erreur lors du chargement des plannings !");
			}
			return;
		}
	}
}
