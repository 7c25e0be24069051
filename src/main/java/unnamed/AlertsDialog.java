/*
 * Lists the alerts returned by AlertLoader for the current user and lets the user hide some of
 * them through a right-click menu. buildUi creates the list, the popup menu and the OK button, and
 * loadUsers fills the list model. actionPerformed either closes the dialog or hides the selected
 * alert. Hiding is refused for rights alerts and persisted for history entries.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Boîte de dialogue des alertes.
 * 
 */
public final class AlertsDialog extends UserDialogBase {
	private JList alertList;
			
	private JButton closeButton;

	/**
	 * Left package-visible because PopupMenuHandler reads it to show the menu at the click
	 * position.
	 */
	JPopupMenu popupMenu;
	private JMenuItem hideMenuItem;
	
	/**
	 * Constructeur de base.
	 * 
	 */
	public AlertsDialog(User user,JFrame owner) {
		super(user,"Alertes",owner);
		this.enableHelp("ShowAlertesBox");
	}

	@Override
	protected final void buildUi() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(10,10,10,10);

		// The model must stay a DefaultListModel, since loadUsers and actionPerformed cast it to
		// add and remove entries.
		JScrollPane pane = new JScrollPane(this.alertList = new JList(new DefaultListModel()));
		pane.setPreferredSize(new Dimension(600,400));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets = new Insets(30,30,5,30);
		this.getContentPane().add(pane,constraints);

		/*
		 * Popup menu.
		 */
		popupMenu = new JPopupMenu();

		/*
		 * Options du popup menu.
		 */
		popupMenu.add(this.hideMenuItem = new JMenuItem("Faire disparaitre"));

		/*
		 * Gestionnaire des clics de souris.
		 */
		PopupMenuHandler handler = new PopupMenuHandler(this);

		/*
		 * Association du popup menu avec la liste.
		 */
		this.alertList.addMouseListener(handler);
		
		/*
		 * Rendu de la liste.
		 */
		this.alertList.setCellRenderer(ItemCellRenderer.instance);
		
		/*
		 * Evts des menus.
		 */
		this.hideMenuItem.addActionListener(this);
		
		/*
		 * Boutons.
		 */
		JPanel panel = new JPanel();
		panel.add(this.closeButton = DataBlock.createButton("OK",Color.BLUE));

		panel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5,30,30,30);
		this.getContentPane().add(panel,constraints);
		
		/*
		 * Evts Boutons.
		 */
		this.closeButton.addActionListener(this);	
	}
	
	/**
	 * Charge la liste des alertes.
	 * 
	 */
	@Override
	protected final void loadUsers() {
		try {
			// Appends to whatever the model already holds without clearing it first. If loading
			// throws, nothing is added and an error box is shown.
			ContextHolder[] alerts = AlertLoader.loadAlerts(this.user);
			
			for(int i=0; i < alerts.length; i++)
				((DefaultListModel)this.alertList.getModel()).addElement(alerts[i]);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this,"Impossible de récupérer la liste des alertes","Alertes",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Clique sur bouton.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if(this.closeButton.equals(event.getSource())) {
			this.setVisible(false);
			this.dispose();
		} else {
			if(this.hideMenuItem.equals(event.getSource())) {
				// Assumes an entry is selected when the menu item fires.
				ContextHolder alert = (ContextHolder)this.alertList.getSelectedValue();
			
				// Alerts whose context is neither AccessRight nor HistoryEntry fall through both
				// branches, so nothing happens.
				if(alert.context instanceof AccessRight)
					JOptionPane.showMessageDialog(this,"Impossible de masquer les alertes concernant les droits !","Alertes",JOptionPane.ERROR_MESSAGE);
				else {
					// The entry is removed from the list before the update runs, so if the update
					// fails it is gone from view but the -1 delay is not saved.
					if(alert.context instanceof HistoryEntry) {
						((DefaultListModel)this.alertList.getModel()).removeElement(alert);
			
						((HistoryEntry)alert.context).alertDelay = -1;
							
						try {
							((HistoryEntry)alert.context).update();
						} catch(Exception e) {
							AppLogger.instance.severe("Impossible de mettre l'alerte à jour !");
							JOptionPane.showMessageDialog(this,"Erreur lors du masquage de cette alerte !","Alertes",JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		}
	}
}
