/*
 * Window that lists the certificates stored in the database and deletes the selected ones together
 * with their hosts. loadUsers fills the list from Certificate.loadAll, whose toString gives each
 * entry its HTML label, then purges hosts left without a certificate. buildUi lays out the list
 * above Delete and Quit buttons and registers the window as their listener, and actionPerformed
 * dispatches on the event source, reloading the list after every deletion.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Contrôleur d'interface de gestion des certificats. Ce composant permet de
 * lister les certificats et de supprimer ceux qui sont sélectionnés.
 */
public final class CertificateManagerDialog extends UserDialogBase {

	private JList certificateList;
	private JButton closeButton;
	private JButton deleteButton;

	/**
	 * Constructeur.
	 * 
	 * @param cUser
	 *            Utilisateur connecté.
	 * @param parentFrame
	 *            Fenêtre principale.
	 */
	public CertificateManagerDialog(User cUser, JFrame parentFrame) {
		super(cUser, "Gestion des certificats", parentFrame);
	}

	/**
	 * Chargement des certificats depuis la base.
	 */
	@Override
	protected final void loadUsers() {
		try {
			// If loading throws, the list keeps its previous contents and only an error box is
			// shown.
			certificateList.setListData(Certificate.loadAll());
		} catch (Exception error) {
			JOptionPane.showMessageDialog(this,
					"Impossible de récupérer les certificats !", "Erreur",
					JOptionPane.ERROR_MESSAGE);
		}
		// Runs even when loading failed, and a failure here is silently ignored.
		try {
			Certificate.purgeOrphanHosts();
		} catch (Exception error) {
		}
	}

	/**
	 * Constructeur de l'interface utilisateur.
	 */
	@Override
	protected final void buildUi() {
		GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object is reused for every add; fields set for one call carry over, so
		// each later add resets its position and size first.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);
		JPanel collector = new JPanel(new GridBagLayout());
		collector.setBorder(BorderFactory.createTitledBorder("Certificats"));
		collector.setOpaque(false);
		certificateList = new JList();
		collector.add(certificateList, gbc);
		JPanel primaryCommands = new JPanel(new GridBagLayout());
		primaryCommands.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		primaryCommands.add(deleteButton = DataBlock.createButton("Supprimer",
				Color.RED), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		primaryCommands.add(closeButton = DataBlock.createButton("Quitter",
				Color.GRAY), gbc);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		// Wide outer margins around the list and the button row, which sit in rows 0 and 1 of a
		// single column.
		gbc.insets = new Insets(30, 30, 5, 30);
		add(collector, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 30, 30, 30);
		add(primaryCommands, gbc);
		closeButton.addActionListener(this);
		deleteButton.addActionListener(this);
	}

	@Override
	public final void actionPerformed(ActionEvent ce) {
		if (closeButton.equals(ce.getSource())) {
			setVisible(false);
			dispose();
		} else if (deleteButton.equals(ce.getSource())) {
			if (JOptionPane.showConfirmDialog(this,
					"Etes-vous sûr de vouloir supprimer les certificats séléctionnés ?",
					"Supprimer", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			// The selection is captured before the loop, so reloading the list after each deletion
			// does not change which certificates are deleted; a failed one shows an error and the
			// loop goes on to the next.
			Object[] subjects = certificateList.getSelectedValues();
			for (int i = 0; i < subjects.length; i++) {
				try {
					Certificate crt = (Certificate) subjects[i];
					crt.delete();
					loadUsers();
				} catch (Exception error) {
					JOptionPane.showMessageDialog(this,
							"Impossible de supprimer le certificat !",
							"Erreur", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	public CertificateManagerDialog() {
	}
}
