package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Ajout ou modification d'un créneau horaire d'un planning. Pour un ajout sans activité donnée,
 * l'activité est choisie parmi celles du planning. Les changements sont faits dans le Planning,
 * qui est enregistré par son dialogue.
 */
final class CreneauDialog extends UserDialogBase {
    private static final String[] DAYS = { "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche" };

    /** L'indice de chaque liste est la valeur : jour 0 à 6, heure 0 à 23, minute 0 à 59. */
    JComboBox startDayBox, startHourBox, startMinuteBox, endDayBox, endHourBox, endMinuteBox;
    private JComboBox activityBox;
    private JLabel activityLabel;
    private JButton okButton, cancelButton;
    private Slot slot;
    private SqlActivity activity;
    private Planning planning;

    /**
     * @param slot créneau à modifier, null pour un ajout
     * @param activity activité qui reçoit le nouveau créneau, null pour la choisir
     * @param planning planning modifié
     */
    CreneauDialog(Slot slot, SqlActivity activity, Planning planning) {
        super();
        this.slot = slot;
        this.activity = activity;
        this.planning = planning;
        loadUsers();
        pack();
        centerOnScreen();
    }

    @Override
    protected final void loadUsers() {
        if (planning == null) return;
        boolean choose = slot == null && activity == null;
        activityLabel.setVisible(choose);
        activityBox.setVisible(choose);
        if (choose) {
            activityBox.removeAllItems();
            for (Enumeration e = planning.activities.elements(); e.hasMoreElements();) {
                SqlActivity a = (SqlActivity) e.nextElement();
                if (a.tagId != 0) activityBox.addItem(a);
            }
        }
        if (slot != null) {
            startDayBox.setSelectedIndex(slot.start.day);
            startHourBox.setSelectedIndex(slot.start.hour);
            startMinuteBox.setSelectedIndex(slot.start.minute);
            endDayBox.setSelectedIndex(slot.end.day);
            endHourBox.setSelectedIndex(slot.end.hour);
            endMinuteBox.setSelectedIndex(slot.end.minute);
        }
    }

    @Override
    protected final void buildUi() {
        String[] hours = new String[24], minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 24) hours[i] = String.format("%1$02dh", new Integer(i));
            minutes[i] = String.format("%1$02d", new Integer(i));
        }
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 5, 5);

        JPanel slotPanel = new JPanel(new GridBagLayout());
        slotPanel.setOpaque(false);
        slotPanel.setBorder(BorderFactory.createTitledBorder("Créneau horaire"));
        c.gridx = 0; c.gridy = 0;
        slotPanel.add(activityLabel = new JLabel("Activité"), c);
        c.gridx = 1; c.gridwidth = 3;
        slotPanel.add(activityBox = new JComboBox(), c);
        c.gridwidth = 1;
        c.gridx = 0; c.gridy = 1;
        slotPanel.add(new JLabel("Début"), c);
        c.gridx = 1;
        slotPanel.add(startDayBox = new JComboBox(DAYS), c);
        c.gridx = 2;
        slotPanel.add(startHourBox = new JComboBox(hours), c);
        c.gridx = 3;
        slotPanel.add(startMinuteBox = new JComboBox(minutes), c);
        c.gridx = 0; c.gridy = 2;
        slotPanel.add(new JLabel("Fin"), c);
        c.gridx = 1;
        slotPanel.add(endDayBox = new JComboBox(DAYS), c);
        c.gridx = 2;
        slotPanel.add(endHourBox = new JComboBox(hours), c);
        c.gridx = 3;
        slotPanel.add(endMinuteBox = new JComboBox(minutes), c);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        c.gridx = 0; c.gridy = 0;
        buttonPanel.add(okButton = DataBlock.createButton("OK", Color.GREEN), c);
        c.gridx = 1;
        buttonPanel.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), c);

        getContentPane().setLayout(new GridBagLayout());
        c.gridx = 0; c.gridy = 0;
        c.insets = new Insets(30, 30, 5, 30);
        getContentPane().add(slotPanel, c);
        c.gridy = 1;
        c.insets = new Insets(5, 30, 30, 30);
        getContentPane().add(buttonPanel, c);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    public final void actionPerformed(ActionEvent e) {
        if (cancelButton.equals(e.getSource())) {
            setVisible(false);
            dispose();
        } else if (okButton.equals(e.getSource())) {
            if (slot == null) {
                SqlActivity target = activity != null ? activity : (SqlActivity) activityBox.getSelectedItem();
                if (target == null) {
                    JOptionPane.showMessageDialog(this, "Aucune activité dans ce planning !\nVeuillez d'abord ajouter une activité.", "Erreur", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                slot = new Slot();
                target.slots.add(slot);
            }
            slot.start.day = startDayBox.getSelectedIndex();
            slot.start.hour = startHourBox.getSelectedIndex();
            slot.start.minute = startMinuteBox.getSelectedIndex();
            slot.end.day = endDayBox.getSelectedIndex();
            slot.end.hour = endHourBox.getSelectedIndex();
            slot.end.minute = endMinuteBox.getSelectedIndex();
            // No function code describes a new or moved slot: a current planning must then be
            // sent by infrared.
            planning.lockedFlag = true;
            if (planning.isCurrent()) planning.enabledFlag = false;
            setVisible(false);
            dispose();
        }
    }
}
