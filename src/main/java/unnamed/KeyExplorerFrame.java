/*
 * Dialog that shows the keys held under a tree root and ends the session in one of three ways.
 * buildUi creates the tree and the OK, Nettoyer and Annuler buttons, and loadUsers installs
 * KeyTreeCellRenderer on that tree. OK uploads then disconnects each key; Annuler and the window's
 * close event (through ExplorerWindowListener) only disconnect them, in closeWindow. Nettoyer
 * purges each key and keeps the dialog open. OK and closeWindow call waitForData on the tree
 * before walking the root's children.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

public final class KeyExplorerFrame extends UserDialogBase {

	private JButton okButton;
	private JButton cancelButton;
	private JButton cleanButton;
	private MemoCodeTree keyTree;
	private JScrollPane treeScroll;

	public KeyExplorerFrame(User owner, JFrame parent) {
		super(owner, "MemoCode USB explorer", parent);
		this.addWindowListener(new ExplorerWindowListener(this));
	}

	/* (non-Javadoc)
	 * @see unnamed.UserDialogBase#loadUsers()
	 */
	@Override
	protected final void loadUsers() {
		// keyTree is assigned only in buildUi, so this needs buildUi to have run first. The
		// renderer fills in each key's label the first time its node is drawn.
		this.keyTree.setCellRenderer(new KeyTreeCellRenderer());
	}

	/* (non-Javadoc)
	 * @see unnamed.UserDialogBase#buildUi()
	 */
	@Override
	protected final void buildUi() {
		System.gc();

		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;

		// The tree cell has weight 1.0 on both axes, so it takes all extra space on resize, and
		// the 250x250 minimum keeps it from collapsing in a small dialog.
		this.treeScroll = new JScrollPane(
				this.keyTree = new MemoCodeTree());
		this.treeScroll.setPreferredSize(new Dimension(250, 250));
		this.treeScroll.setMinimumSize(new Dimension(250, 250));
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(30, 30, 5, 30);
		this.getContentPane().add(this.treeScroll, c);

		// The buttons sit in a nested panel so their three columns don't split the tree's single
		// column. The panel is transparent so the dialog background shows through.
		JPanel pane = new JPanel(new GridBagLayout());
		pane.setOpaque(false);

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		// These zero weights stay in c and also apply when the panel is added to row 1, so the
		// button row gets no extra space.
		c.weighty = 0.0;
		c.insets = new Insets(5, 5, 5, 5);
		pane.add(this.okButton = DataBlock.createButton("OK", Color.GREEN), c);

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		pane.add(this.cleanButton = DataBlock.createButton("Nettoyer", Color.RED), c);

		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		pane.add(this.cancelButton = DataBlock.createButton("Annuler", Color.GRAY), c);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 30, 30, 30);
		this.getContentPane().add(pane, c);

		// All three buttons go to actionPerformed, which tells them apart by event source.
		this.cancelButton.addActionListener(this);
		this.okButton.addActionListener(this);
		this.cleanButton.addActionListener(this);
	}

	/**
	 * Disconnects every key without uploading, then hides and disposes the dialog. A failing
	 * disconnect is logged and shown with the key number, and the loop moves on to the next key,
	 * so one bad key leaves neither the others connected nor the dialog open.
	 */
	final void closeWindow() {
		this.keyTree.waitForData();

		for (Enumeration iterator =
			((DeviceRootNode)this.keyTree.getModel().getRoot()).children.elements();
			iterator.hasMoreElements(); ) {

			SerialKeyProgrammer key = ((KeyDeviceNode)iterator.nextElement()).data;

			try {
				key.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.instance.severe("Impossible de fermer proprement la MemoCode !");
				JOptionPane.showMessageDialog(this, "Impossible de fermer proprement la clef " + key.keyNumber, "Erreur", JOptionPane.ERROR_MESSAGE);
			}
		}

		this.setVisible(false);
		this.dispose();
	}

	/* (non-Javadoc)
	 * @see unnamed.UserDialogBase#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (this.cancelButton.equals(e.getSource())) {
			this.closeWindow();
		} else if (this.okButton.equals(e.getSource())) {
			// Each key is uploaded before it is disconnected. If upload throws, that key is still
			// disconnected and the loop moves on to the next key.
			this.keyTree.waitForData();

			for (Enumeration iterator =
				((DeviceRootNode)this.keyTree.getModel().getRoot()).children.elements();
				iterator.hasMoreElements(); ) {

				SerialKeyProgrammer key = ((KeyDeviceNode)iterator.nextElement()).data;

				try {
					try {
						key.upload();
					} finally {
						key.disconnect();
					}
				} catch (Exception e2) {
					AppLogger.instance.severe("Impossible de fermer proprement la MemoCode !");
					JOptionPane.showMessageDialog(this, "Impossible de fermer proprement la clef " + key.keyNumber, "Erreur", JOptionPane.ERROR_MESSAGE);
				}
			}

			// The dialog closes even if some uploads failed, because each failure has already been
			// reported.
			this.setVisible(false);
			this.dispose();
		} else if (this.cleanButton.equals(e.getSource())) {
			// Purging asks for confirmation first. Cancelling or closing the prompt leaves the
			// keys untouched.
			if (JOptionPane.showConfirmDialog(this, "<HTML>Voulez-vous r\u00e9ellement suprimer les<BR>codes expir\u00e9s des clefs MemoCode USB ?", "Nettoyage", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
				// A copy of the children is walked: each purged node is removed and a fresh one
				// appended, which would otherwise bring the first key back and skip the others.
				for (Enumeration iterator =	new Vector(((DeviceRootNode)this.keyTree.getModel().getRoot()).children).elements(); iterator.hasMoreElements(); ) {
					try {
						KeyDeviceNode child = (KeyDeviceNode)iterator.nextElement();
						SerialKeyProgrammer key = child.data;
						// After purging, the node is replaced by a fresh one at the end of the root
						// (insert ignores the index), and the reload below makes the tree show the
						// change. Failures are reported per key.
						ModbusClient.purgeDuplicates(key);
						((DeviceRootNode)this.keyTree.getModel().getRoot()).remove(child);
						((DeviceRootNode)this.keyTree.getModel().getRoot()).insert(new KeyDeviceNode(key), 0);
					} catch (Exception e2) {
						AppLogger.instance.severe("Impossible de nettoyer la MemoCode !");
						JOptionPane.showMessageDialog(this, "Impossible de nettoyer la clef !", "Erreur", JOptionPane.ERROR_MESSAGE);
					}
				}

				((DefaultTreeModel)this.keyTree.getModel()).reload();

				// This message is shown even when some keys failed to purge.
				JOptionPane.showMessageDialog(this, "Nettoyage effectu\u00e9 !", "Nettoyage", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

}
