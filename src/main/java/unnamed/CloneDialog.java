package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog that makes the target porter a clone of another porter in the same pack, so that the
 * target answers the source's codes.
 */
public final class CloneDialog extends UserDialogBase {
    private GateBox porterToClone;
    private JComboBox sourcePorterCombo;
    private JButton cloneButton, cancelButton;

    public CloneDialog(final GateBox porterToClone, final User currentUser, final Dialog owner) {
        super(currentUser, "Clonage d'un portier", owner);
        super.enableHelp("CloneBox");
        // The combo and the buttons used below are created in buildUi, which must have run before
        // this point.
        this.porterToClone = porterToClone;
        // renderer is detached while the items are added
        sourcePorterCombo.setRenderer(null);
        try {
            // Any failure while listing or adding candidates is caught below: an error is shown
            // and the dialog stays open.
            final Access[] potentialSourcePorters = GateBox.getBoxesForManager(user);
            // Walks the array backwards, so the combo lists candidates in the reverse of the
            // returned order.
            for (int i = (potentialSourcePorters.length - 1); i >= 0; --i) {
                // Only porters that are not clones themselves and belong to the same pack qualify.
                // A clone is therefore never offered as a source.
                if (potentialSourcePorters[i].cloneSource == null &&
                    potentialSourcePorters[i].pack.equals(this.porterToClone.pack)) {
                    // The target is left out so it cannot be chosen as its own source.
                    if (!this.porterToClone.equals(potentialSourcePorters[i])) {
                        this.sourcePorterCombo.addItem(potentialSourcePorters[i]);
                    }
                }
            }
            // Enabled only when a candidate remains in the combo, so no clone without a source.
            this.cloneButton.setEnabled(sourcePorterCombo.getItemCount() > 0);
        } catch (final Exception ex) {
            AppLogger.instance.severe("Impossible de récupérer la liste des portiers source potentiels !");
            JOptionPane.showMessageDialog(this, "Impossible de récupérer la liste des portiers source",
                                          "Erreur", JOptionPane.ERROR_MESSAGE);
        }
        sourcePorterCombo.setRenderer(ItemCellRenderer.instance);
    }

    /**
     * This dialog edits a porter, not users, so there is nothing to load.
     */
    @Override
    protected final void loadUsers() {
    }

    @Override
    protected final void buildUi() {
        // One constraints object is reused for every add, so each placement sets all of its grid
        // fields again.
        final GridBagConstraints constrs = new GridBagConstraints();
        constrs.fill = GridBagConstraints.BOTH;
        constrs.insets = new Insets(1, 5, 1, 5);
        constrs.anchor = GridBagConstraints.WEST;
        JPanel sourcePanel = new JPanel(new GridBagLayout());
        sourcePanel.setOpaque(false);
        sourcePanel.setBorder(BorderFactory.createTitledBorder("Choisir le portier source"));

        sourcePorterCombo = new JComboBox();
        constrs.gridx = 0;
        constrs.gridy = 0;
        constrs.gridwidth = 1;
        constrs.gridheight = 1;
        sourcePanel.add(sourcePorterCombo, constrs);

        final JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);

        constrs.gridx = 0;
        constrs.gridy = 0;
        constrs.gridwidth = 1;
        constrs.gridheight = 1;
        cloneButton = DataBlock.createButton("Cloner", Color.GREEN);
        buttonPanel.add(cloneButton, constrs);
        constrs.gridx = 1;
        constrs.gridy = 0;
        constrs.gridwidth = 1;
        constrs.gridheight = 1;
        cancelButton = DataBlock.createButton("Annuler", Color.GRAY);
        buttonPanel.add(cancelButton, constrs);
        // Stays disabled until the constructor has loaded the candidate list.
        cloneButton.setEnabled(false);

        constrs.gridx = 0;
        constrs.gridy = 0;
        constrs.gridwidth = 1;
        constrs.gridheight = 1;
        super.getContentPane().add(sourcePanel, constrs);
        constrs.gridx = 0;
        constrs.gridy = 1;
        constrs.gridwidth = 1;
        constrs.gridheight = 1;
        super.getContentPane().add(buttonPanel, constrs);

        cancelButton.addActionListener(this);
        cloneButton.addActionListener(this);
        sourcePorterCombo.setToolTipText("<HTML>Choisir le portier source.<P>Ce portier ne sera pas modifié.<P>Le portier cloné répondra désormais<P>aux codes du portier source.");
        // Same text on the panel, so hovering the titled border also shows it.
        sourcePanel.setToolTipText("<HTML>Choisir le portier source.<P>Ce portier ne sera pas modifié.<P>Le portier cloné répondra désormais<P>aux codes du portier source.");
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        if (this.cancelButton.equals(evt.getSource())) {
            // Both branches hide and dispose the dialog. After a clone attempt this happens
            // whether it succeeded or failed.
            this.setVisible(false);
            this.dispose();
        } else if (this.cloneButton.equals(evt.getSource())) {
            try {
                // The selected item is cast to GateBox. A failed cast or update ends in the error
                // message below.
                porterToClone.cloneSource = (GateBox) sourcePorterCombo.getSelectedItem();
                porterToClone.update();
                JOptionPane.showMessageDialog(this, "Portier cloné !", "Clonage effectué !",
                                              JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception ex) {
                AppLogger.instance.severe("Impossible d'effectuer le clonage !");
                JOptionPane.showMessageDialog(this, "Impossible d'effectuer le clonage !", "Erreur",
                                              JOptionPane.ERROR_MESSAGE);
            }
            this.setVisible(false);
            this.dispose();
        }
    }
}
