package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// Définir la boîte de dialogue de modification des périodes de congés
public final class OpenPeriodsDialog extends UserDialogBase
{
    // Définir les composants d'interface
    private Planning   owner;
    /**
     * Each holiday period is packed into one int: start day in bits 24-31, start month in 16-23,
     * end day in 8-15 and end month in 0-7. A value of 0 marks an unused row.
     */
    private JComboBox  startDayBoxes[];
    private JComboBox  startMonthBoxes[];
    private JComboBox  endDayBoxes[];
    private JComboBox  endMonthBoxes[];
    private JCheckBox  enabledBoxes[];
    private JButton    okButton;
    private JButton    cancelButton;
    private static final String[] DAYS = { "01", "02", "03", "04", "05", "06", "07", "08",
                                           "09", "10", "11", "12", "13", "14", "15", "16",
                                           "17", "18", "19", "20", "21", "22", "23", "24",
                                           "25", "26", "27", "28", "29", "30", "31"
                                         };
    private static final String[] MONTHS = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet",
                                             "août", "septembre", "octobre", "novembre", "décembre"
                                           };

    // Définir le constructeur
    public OpenPeriodsDialog(User creator, Planning owner, Dialog parent)
    {
        // The owner must be assigned before loadUsers runs, since loadUsers does nothing while it
        // is null.
        super(creator, "Périodes de congés", parent);

        // Définir le propriétaire
        this.owner = owner;

        // Charger les données
        this.loadUsers();
    }

    @Override
    protected final void loadUsers()
    {
        // With no owner, the rows keep their initial state and OK is not disabled.
        if (this.owner == null)
            return;

        // Charger les données du code
        int startDay, startMonth, endDay, endMonth;

        // Construire les périodes et les afficher
        for (int i=0; i<10; i++)
        {
            // The unsigned shift keeps a start day above 127 from turning negative. For example,
            // 0x0F070102 reads as 15 July to 1 February.
            startDay   = this.owner.holidayPeriods[i] >>> 24;
            startMonth = this.owner.holidayPeriods[i] >> 16 & 0xFF;
            endDay     = this.owner.holidayPeriods[i] >> 8 & 0xFF;
            endMonth   = this.owner.holidayPeriods[i] & 0xFF;

            // Vérifier la cohérence des jours et des mois
            if (startDay < 32 && startDay > 0 && startMonth < 13 && startMonth > 0 && endDay < 32 && endDay > 0 && endMonth < 13 && endMonth > 0)
            {
                // Enclencher les boîtes de sélection
                this.enabledBoxes[i].setSelected(true);

                // Indexes are one less than the values because DAYS starts at "01" and MONTHS at
                // janvier. Each setSelectedIndex that changes the selection fires an action event
                // into actionPerformed.
                this.startDayBoxes[i].setSelectedIndex(startDay-1);
                this.startMonthBoxes[i].setSelectedIndex(startMonth-1);
                this.endDayBoxes[i].setSelectedIndex(endDay-1);
                this.endMonthBoxes[i].setSelectedIndex(endMonth-1);

                // Activer les lignes
                this.startDayBoxes[i].setEnabled(true);
                this.startMonthBoxes[i].setEnabled(true);
                this.endDayBoxes[i].setEnabled(true);
                this.endMonthBoxes[i].setEnabled(true);
            }
            else
            {
                // Désenclencher les boîtes de sélection
                this.enabledBoxes[i].setSelected(false);

                // Désactiver toutes les lignes
                this.startDayBoxes[i].setEnabled(false);
                this.startMonthBoxes[i].setEnabled(false);
                this.endDayBoxes[i].setEnabled(false);
                this.endMonthBoxes[i].setEnabled(false);
            }
        }

        // Désactiver le bouton
        this.okButton.setEnabled(false);
    }

    // Définir l'interface graphique
    @Override
    protected final void buildUi()
    {
        // The ten slots must match the loop bounds in loadUsers and actionPerformed, and
        // holidayPeriods needs at least ten entries.
        this.enabledBoxes   = new JCheckBox[10];
        this.startDayBoxes  = new JComboBox[10];
        this.startMonthBoxes= new JComboBox[10];
        this.endDayBoxes    = new JComboBox[10];
        this.endMonthBoxes  = new JComboBox[10];

        // Remplir les lignes
        GridBagConstraints   gc = null;
        JPanel               rowsPanel = null,
                             linePanel = null;
        JScrollPane          scroller = null;

        // One constraints object is shared. GridBagLayout stores a copy on each add, so the fields
        // set before an add apply to that component only.
        gc = new GridBagConstraints();
        gc.fill        = GridBagConstraints.BOTH;
        gc.insets      = new Insets(5, 5, 5, 5);
        gc.anchor      = GridBagConstraints.CENTER;

        rowsPanel = new JPanel(new GridBagLayout());
        rowsPanel.setOpaque(false);
        for (int i=0; i<10; i++)
        {
            // Construire la ligne
            linePanel = new JPanel(new GridBagLayout());
            linePanel.setOpaque(false);

            // Ajouter la boîte concernant l'activation de la ligne
            gc.gridx = 0; gc.gridy = 0;
            gc.gridwidth = 1; gc.gridheight = 1;
            linePanel.add(this.enabledBoxes[i] = new JCheckBox(), gc);
            // Every checkbox and combo box reports to actionPerformed, so any change enables OK.
            this.enabledBoxes[i].addActionListener(this);

            // Ajouter l'étiquette du jour de début (du)
            gc.gridx = 1; gc.gridy = 0;
            gc.gridwidth = 1; gc.gridheight = 1;
            linePanel.add(new JLabel("du"), gc);

            // Ajouter la liste déroulante du jour de début
            gc.gridx = 2; gc.gridy = 0;
            gc.gridwidth = 1; gc.gridheight = 1;
            linePanel.add(this.startDayBoxes[i] = new JComboBox(OpenPeriodsDialog.DAYS), gc);
            this.startDayBoxes[i].addActionListener(this);

            // Ajouter la liste déroulante du mois de début
            gc.gridx = 3; gc.gridy = 0;
            gc.gridwidth = 1; gc.gridheight = 1;
            linePanel.add(this.startMonthBoxes[i] = new JComboBox(OpenPeriodsDialog.MONTHS), gc);
            this.startMonthBoxes[i].addActionListener(this);

            // Ajouter l'étiquette du jour de fin (au)
            gc.gridx = 4; gc.gridy = 0;
            gc.gridwidth = 1; gc.gridheight = 1;
            linePanel.add(new JLabel("au"), gc);

            // Ajouter la liste déroulante du jour de fin
            gc.gridx = 5; gc.gridy = 0;
            gc.gridwidth = 1; gc.gridheight = 1;
            linePanel.add(this.endDayBoxes[i] = new JComboBox(OpenPeriodsDialog.DAYS), gc);
            this.endDayBoxes[i].addActionListener(this);

            // Ajouter la liste déroulante du mois de fin
            gc.gridx = 6; gc.gridy = 0;
            gc.gridwidth = 1; gc.gridheight = 1;
            linePanel.add(this.endMonthBoxes[i] = new JComboBox(OpenPeriodsDialog.MONTHS), gc);
            this.endMonthBoxes[i].addActionListener(this);

            // Ajouter cette ligne dans la liste
            gc.gridx = 0; gc.gridy = i;
            gc.gridwidth = 1; gc.gridheight = 1;
            rowsPanel.add(linePanel, gc);
        }

        // Ajouter la liste des lignes sur un JScrollPane
        scroller = new JScrollPane(rowsPanel);
        // Only part of the ten rows fits in 200x150; the rest scroll.
        scroller.setPreferredSize(new Dimension(200, 150));
        scroller.setOpaque(false);

        // Insérer les boutons OK, Annuler
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.setOpaque(false);

        gc.gridx = 0; gc.gridy = 0;
        gc.gridwidth = 1; gc.gridheight = 1;
        buttonsPanel.add(this.okButton = DataBlock.createButton("OK", Color.BLUE), gc);

        gc.gridx = 1; gc.gridy = 0;
        gc.gridwidth = 1; gc.gridheight = 1;
        buttonsPanel.add(this.cancelButton = DataBlock.createButton("Annuler", Color.GRAY), gc);


        // Ajouter les objets sur le tableau
        gc.gridx = 0; gc.gridy = 0;
        gc.gridwidth = 1; gc.gridheight = 1;
        gc.weightx = 1.0; gc.weighty = 1.0;
        gc.insets = new Insets(30, 30, 5, 30);
        this.getContentPane().add(new JLabel("<HTML><B>Note:</B> Les codes inactifs pendant les périodes de congés ci-dessous sont:<UL><LI>Les codes MultiActivités si les droits ont été fixés ainsi</LI><LI>Les codes standards qui ont été cochés dans la fenêtre de l'agenda de fonctionnement</LI></UL>"), gc);

        gc.gridx = 0; gc.gridy = 1;
        gc.gridwidth = 1; gc.gridheight = 1;
        gc.weightx = 1.0; gc.weighty = 1.0;
        gc.insets = new Insets(5, 30, 5, 30);
        this.getContentPane().add(scroller, gc);

        gc.gridx = 0; gc.gridy = 2;
        gc.gridwidth = 1; gc.gridheight = 1;
        // Zero weights keep the button row compact, and the extra space goes to the note and the
        // row list.
        gc.weightx = 0.0; gc.weighty = 0.0;
        gc.insets = new Insets(5, 30, 30, 30);
        this.getContentPane().add(buttonsPanel, gc);

        // Greffer les actions sur les composants graphiques
        this.cancelButton.addActionListener(this);
        this.okButton.addActionListener(this);
    }

    // Définir les actions sur les composants graphiques
    public final void actionPerformed(ActionEvent act)
    {
        // Cliquer sur "Annuler"
        if (this.cancelButton.equals(act.getSource()))
        {
            // Masquer puis détruire la boîte de dialogue
            this.setVisible(false);
            this.dispose();
        }
        else if (this.okButton.equals(act.getSource()))
        {
            // Mettre à jour les indicateurs de l'agenda
            this.owner.lockedFlag  = true;
            this.owner.enabledFlag = false;

            // Parcourir chaque ligne
            for (int i=0; i<10; i++)
            {
                // Si la ligne est sélectionnée, alors l'ajouter
                if (this.enabledBoxes[i].isSelected())
                    this.owner.holidayPeriods[i] = ((this.startDayBoxes[i].getSelectedIndex()+1) << 24) |
                                                   ((this.startMonthBoxes[i].getSelectedIndex()+1) << 16) |
                                                   ((this.endDayBoxes[i].getSelectedIndex()+1) << 8) |
                                                   (this.endMonthBoxes[i].getSelectedIndex()+1);
                else
                    this.owner.holidayPeriods[i] = 0;
            }

            // Masquer puis détruire la boîte de dialogue
            this.setVisible(false);
            this.dispose();
        }
        else
        {
            // Enclencher le bouton
            this.okButton.setEnabled(true);

            // Activer ou désactiver les lignes
            for (int i=0; i<10; i++)
            {
                // Only the checkbox that fired the event toggles its own row; combo-box events
                // leave the enabling unchanged.
                if (this.enabledBoxes[i].equals(act.getSource()))
                {
                    this.startDayBoxes[i].setEnabled(this.enabledBoxes[i].isSelected());
                    this.startMonthBoxes[i].setEnabled(this.enabledBoxes[i].isSelected());
                    this.endDayBoxes[i].setEnabled(this.enabledBoxes[i].isSelected());
                    this.endMonthBoxes[i].setEnabled(this.enabledBoxes[i].isSelected());

                    break;
                }
            }
        }
    }
}
