package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Dialogue de suppression de droits : les droits des portiers et des groupes de portiers gérés
 * par l'utilisateur, dont on supprime les lignes sélectionnées.
 */
public final class RightDeleteDialog extends UserDialogBase {

	private JTable rightTable;

	private JButton deleteButton;

	private JButton cancelButton;

	public RightDeleteDialog(User user, JFrame frame) {
		super(user, "Suppression d'un droit d'obtention de codes", frame);
		enableHelp("DelDroitBox");
	}

	protected final void loadUsers() {
		try {
			rightTable.setModel(new RightsTableModel(AccessRightEditor.loadRights(user)));
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible de récupérer les droits !");
			JOptionPane.showMessageDialog(this, "Impossible de récupérer les droits\n" + e.getMessage(), "Suppression de droits", JOptionPane.ERROR_MESSAGE);
			deleteButton.setEnabled(false);
		}
	}

	protected final void buildUi() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(30, 30, 30, 30);

		// Table des droits
		rightTable = new JTable();
		rightTable.setRowHeight(45);
		rightTable.setDefaultRenderer(Object.class, new ItemCellRenderer());
		rightTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane s = new JScrollPane(rightTable);
		s.setPreferredSize(new Dimension(700, 300));

		// Panneau de boutons
		JPanel p = new JPanel(new GridBagLayout());
		p.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		p.add(deleteButton = DataBlock.createButton("Supprimer", Color.RED), constraints);
		constraints.gridx = 1;
		p.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), constraints);

		// Disposition des composants
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		this.add(s, constraints);
		constraints.gridy = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		this.add(p, constraints);

		deleteButton.addActionListener(this);
		cancelButton.addActionListener(this);
		rightTable.setToolTipText("Veuillez s\u00e9lectionner le ou les droit(s) \u00e0 supprimer");
	}

	public final void actionPerformed(ActionEvent e) {
		if (cancelButton.equals(e.getSource())) {
			setVisible(false);
			this.dispose();
			return;
		}
		if (deleteButton.equals(e.getSource())) {
			int[] rows = rightTable.getSelectedRows();
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(this, "Vous devez s\u00e9lectionner au moins un droit", "Suppression de droits", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (JOptionPane.showConfirmDialog(this, "Voulez vous vraiment supprimer le ou les droit(s) s\u00e9lectionn\u00e9(s) ?", "Supprimer des droits", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
			AccessRight[] rights = ((RightsTableModel) rightTable.getModel()).rights;
			for (int i = 0; i < rows.length; i++) {
				try {
					rights[rows[i]].delete();
				} catch (Exception ex) {
					// A failure on one right is reported on its own and does not stop the others.
					JOptionPane.showMessageDialog(this, "Erreur lors de la suppression d'un droit\n" + ex.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
				}
			}
			JOptionPane.showMessageDialog(this, "Droit(s) supprim\u00e9(s) !", "Suppression de droits", JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
		}
	}
}
