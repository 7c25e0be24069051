package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Agenda de fonctionnement (gabarit) d'un planning : les créneaux de l'activité de tag 0 et les
 * codes standards qu'il concerne. Les changements sont faits dans le Planning, qui est enregistré
 * par l'appelant.
 */
public final class ScheduleDialog extends UserDialogBase {
    private static final String[] LABELS = { "Codes personnels", "Codes périodiques horaires",
            "Codes périodiques journaliers", "Codes instantanés", "Codes à usage unique",
            "Codes paramétrables", "Entrées", "Codes permanents", "Codes occasionnels" };

    private Planning planning;
    // Créneaux et drapeaux du gabarit à l'ouverture, remis par Annuler.
    private SqlActivity template, saved;
    private boolean lockedFlag, enabledFlag;
    private GabaritPanel gabaritPanel;
    private JCheckBox[] codeChecks;
    private JButton okButton, cancelButton;

    public ScheduleDialog(User user, Planning planning, Dialog parent) {
        super(user, "Agenda de fonctionnement", parent);
        this.planning = planning;
        // loadUsers does nothing while planning is null, so it runs again here.
        loadUsers();
        pack();
        centerOnScreen();
    }

    private boolean[] flags() {
        return new boolean[] { planning.personalCodes, planning.hourlyCodes, planning.dailyCodes,
                planning.institutionCodes, planning.uniqueCodes, planning.paramCodes, planning.entries,
                planning.permanentCodes, planning.occasionalCodes };
    }

    @Override
    protected final void loadUsers() {
        if (planning == null) return;
        gabaritPanel.setPortier(planning);
        saved = (SqlActivity) (template = PlanningPanel.findOrCreateSlot(planning)).clone();
        lockedFlag = planning.lockedFlag;
        enabledFlag = planning.enabledFlag;
        boolean[] flags = flags();
        for (int i = 0; i < flags.length; i++)
            codeChecks[i].setSelected(flags[i]);
    }

    @Override
    protected final void buildUi() {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        getContentPane().setLayout(new GridBagLayout());

        JPanel codePanel = new JPanel(new GridBagLayout());
        codePanel.setOpaque(false);
        codePanel.setBorder(BorderFactory.createTitledBorder("Codes soumis à l'agenda de fonctionnement"));
        codeChecks = new JCheckBox[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            c.gridx = i % 3; c.gridy = i / 3;
            codePanel.add(codeChecks[i] = new JCheckBox(LABELS[i]), c);
            codeChecks[i].setOpaque(false);
        }

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        c.gridx = 0; c.gridy = 0;
        buttonPanel.add(okButton = DataBlock.createButton("OK", Color.GREEN), c);
        c.gridx = 1;
        buttonPanel.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), c);

        c.gridx = 0; c.gridy = 0; c.weightx = 1; c.weighty = 5;
        c.insets = new Insets(30, 30, 5, 30);
        getContentPane().add(gabaritPanel = new GabaritPanel(), c);
        c.gridy = 1; c.weighty = 0;
        c.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(codePanel, c);
        c.gridy = 2;
        c.insets = new Insets(5, 30, 30, 30);
        getContentPane().add(buttonPanel, c);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    public final void actionPerformed(ActionEvent e) {
        if (okButton.equals(e.getSource())) {
            boolean[] flags = flags();
            boolean changed = false;
            for (int i = 0; i < flags.length; i++)
                changed |= flags[i] != codeChecks[i].isSelected();
            if (changed) {
                planning.personalCodes = codeChecks[0].isSelected();
                planning.hourlyCodes = codeChecks[1].isSelected();
                planning.dailyCodes = codeChecks[2].isSelected();
                planning.institutionCodes = codeChecks[3].isSelected();
                planning.uniqueCodes = codeChecks[4].isSelected();
                planning.paramCodes = codeChecks[5].isSelected();
                planning.entries = codeChecks[6].isSelected();
                planning.permanentCodes = codeChecks[7].isSelected();
                planning.occasionalCodes = codeChecks[8].isSelected();
                planning.lockedFlag = true;
                planning.enabledFlag = false;
            }
            setVisible(false);
            dispose();
        } else if (cancelButton.equals(e.getSource())) {
            template.slots = saved.slots;
            planning.lockedFlag = lockedFlag;
            planning.enabledFlag = enabledFlag;
            setVisible(false);
            dispose();
        }
    }
}
