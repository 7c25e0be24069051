/*
 * Computes access codes in bulk. loadUsers fills btList with gate boxes and box groups and
 * otherList with the other groups and users. On OK, actionPerformed gets the rights for every
 * selected pair, then expands user groups and box groups so that each right names one user and one
 * box. filterRights drops unusable rights and rewrites the dates of the others from the chosen
 * day. The survivors are shown as pre-ticked check boxes, and the ticked ones go to
 * calculateCodes, which picks a free index and variant for each right, generates its code and
 * passes it to CodeHistoryDao.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class BatchCodeDialog extends UserDialogBase {


    //
    // Propriétés
    //
    private JList       btList;
    /**
     * buildUi creates these lists and loadUsers fills them. btList gets box groups and the
     * manager's boxes, and otherList gets the remaining groups and the users. The OK handler pairs
     * every selection in one list with every selection in the other.
     */
    private JList       otherList;
    /**
     * The chosen day drives filterRights: rights that start after it are dropped, and every
     * remaining right gets its start and end recomputed from it.
     */
    private DatePickerButton startDatePicker;
    private JButton     okButton;
    private JButton     cancelButton;


    //
    // Constructeur
    //
    public BatchCodeDialog(final User user, final JFrame parent) {
        super(user, "Codes utilisateurs par lot", parent);
    }


    //
    // Implémentation des méthodes héritées
    //
    @Override
    protected final void loadUsers() {
        try {
            // Renderers come off while the models are refilled and go back only once everything
            // has loaded. After a failure they are put back as well.
            btList.setCellRenderer(null);
            otherList.setCellRenderer(null);
            ((DefaultListModel) btList.getModel()).removeAllElements();
            ((DefaultListModel) otherList.getModel()).removeAllElements();
            // A group whose typeName equals the GateBox class name is a box group and goes to
            // btList. Every other group goes to otherList.
            final AbstractGroup[] groups = Group.listForPerson(user); 
            int i;
            for ( i=0 ; i<groups.length ; i++ ) {
                if ( groups[i].typeName.equals(GateBox.class.getName()) )
                    ((DefaultListModel) btList.getModel()).addElement(groups[i]);
                else
                    ((DefaultListModel) otherList.getModel()).addElement(groups[i]);
            }
            final Access[] accesses = GateBox.getBoxesForManager(user);
            for ( i=0 ; i<accesses.length ; i++ ) {
                // Accesses with a non-null cloneSource are left out, so only the others are
                // offered in btList.
                if ( accesses[i].cloneSource != null ) continue;
                ((DefaultListModel) btList.getModel()).addElement(accesses[i]);
            }
            // A manager is offered every user that User.listUsers returns for them. Any other
            // operator is offered only themself.
            if ( user.isManager() ) {
                User[] managers = User.listUsers(user);
                for ( i=0 ; i<managers.length ; i++ )
                    ((DefaultListModel) otherList.getModel()).addElement(managers[i]);
            }
            else {
                ((DefaultListModel) otherList.getModel()).addElement(user);
            }
            btList.setCellRenderer(ItemCellRenderer.instance);
            otherList.setCellRenderer(ItemCellRenderer.instance);
        }
        catch (Exception e) {
            // Both models keep whatever entries were added before the failure.
            AppLogger.instance.severe("Impossible de récupérer la liste des boitiers !");
            btList.setCellRenderer(ItemCellRenderer.instance);
            otherList.setCellRenderer(ItemCellRenderer.instance);
            JOptionPane.showMessageDialog(
                this,
                "Impossible de récupérer la liste des boitiers !",
                "Traitement par lots",
                JOptionPane.ERROR_MESSAGE);
        }
    }


    @Override
    protected final void buildUi() {
        // One constraints object is reused for every add. GridBagLayout keeps a copy of the
        // constraints at each add, so later changes don't move components already placed. Any
        // value not reset before the next add carries over to it, such as fill, insets and
        // weights.
        final GridBagConstraints constraints = new GridBagConstraints();
        // paramètres de base
        constraints.fill             = GridBagConstraints.BOTH;
        constraints.insets           = new Insets( 5, 5, 5, 5);
        // liste des boitiers & managers
        final JPanel listsPanel = new JPanel(new GridBagLayout());
        listsPanel.setOpaque(false);
        listsPanel.setBorder(BorderFactory.createTitledBorder("Concernant"));
        final JScrollPane btListPane = new JScrollPane(
            btList = new JList(new DefaultListModel()));
        final JScrollPane otherListPane = new JScrollPane(
            otherList = new JList(new DefaultListModel()));
        btList.setCellRenderer(ItemCellRenderer.instance);
        otherList.setCellRenderer(ItemCellRenderer.instance);
        btListPane.setPreferredSize(new Dimension(300, 150));
        otherListPane.setPreferredSize(new Dimension(300, 150));
        // The two lists sit side by side with equal weights, so they share extra space evenly in
        // both directions.
        constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.weightx = 1.0; constraints.weighty = 1.0;
        listsPanel.add(btListPane, constraints);
        constraints.gridx = 1; constraints.gridy = 0; constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.weightx = 1.0; constraints.weighty = 1.0;        
        listsPanel.add(otherListPane, constraints);
        // date de début
        final JPanel startPanel = new JPanel(new GridBagLayout());
        startPanel.setOpaque(false);
        // Zero weights keep the label and the picker at their preferred size. The insets of 5 and
        // fill BOTH still carry over from the lists panel.
        constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.weightx = 0.0; constraints.weighty = 0.0;
        startPanel.add(new JLabel("débutant le: "), constraints);
        constraints.gridx = 1; constraints.gridy = 0; constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.weightx = 0.0; constraints.weighty = 0.0;
        startPanel.add(startDatePicker = new DatePickerButton(), constraints);
        // boutons OK & Cancel
        final JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        // The weights are still 0 from the start panel, so the buttons also stay at their
        // preferred size.
        constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1; constraints.gridheight = 1;
        buttonPanel.add(okButton = DataBlock.createButton("OK", Color.BLUE), constraints);
        constraints.gridx = 1; constraints.gridy = 0; constraints.gridwidth = 1; constraints.gridheight = 1;
        buttonPanel.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), constraints);
        // Agencement de tous les éléments
        constraints.insets = new Insets( 30, 30, 5, 30);
        constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.weightx = 1.0; constraints.weighty = 1.0;
        getContentPane().add(listsPanel, constraints);

        constraints.insets = new Insets( 5, 30, 5, 30);
        constraints.gridx = 0; constraints.gridy = 1; constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.weightx = 0.0; constraints.weighty = 0.0;
        getContentPane().add(startPanel, constraints);

        constraints.insets = new Insets( 5, 30, 30, 30);
        constraints.gridx = 0; constraints.gridy = 2; constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.weightx = 0.0; constraints.weighty = 0.0;
        getContentPane().add(buttonPanel, constraints);
        // Écoute du clic sur les boutons
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }


    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Gestion du bouton Annuler
        if ( cancelButton.equals(e.getSource()) ) {
            setVisible(false);
            dispose();
            return;
        }
        // Gestion du bouton OK
        else if ( okButton.equals(e.getSource()) ) {
            try {
                // Récupération des droits
                final Object[] users = otherList.getSelectedValues();
                final Object[] doors = btList.getSelectedValues();
                // findByBoxAndUser returns AccessRight arrays, but the elements are cast to
                // SqlAccessRight below, so each must be of that class at run time.
                Vector rights = new Vector();
                int i, j;
                for ( i=0 ; i<users.length ; i++ )
                    for ( j=0 ; j<doors.length ; j++ ) {
                        final AccessRight[] dids = SqlAccessRight.findByBoxAndUser(doors[j], users[i]);
                        for ( int k=0 ; k<dids.length ; k++ )
                            rights.addElement(dids[k]);
                    }
                // Gestion des personnes issues d'un groupe
                final Vector flatUsers = new Vector();
                Enumeration enu = rights.elements();
                while (enu.hasMoreElements()) {
                    // A right that already has a user, or that has no user group, passes through
                    // unchanged. Only rights held by a user group are expanded.
                    SqlAccessRight aright = (SqlAccessRight) enu.nextElement();
                    // Personne isolée
                    if ( aright.user != null || aright.userGroup == null ) {
                        flatUsers.addElement(aright);
                        continue;
                    }
                    // Groupe de personnes
                    AuthorizationHolder[] members = aright.userGroup.getElements();
                    // Each member gets a clone of the group right, with userGroup cleared and user
                    // set. Members are cast to User, so a user group may only hold users.
                    for ( int k=0 ; k<members.length ; k++ ) {
                        SqlAccessRight irt = (SqlAccessRight) aright.clone();
                        irt.userGroup = null;
                        irt.user = (User) members[k];
                        // contains uses SqlAccessRight equality, so a member already reached through
                        // another group is not added twice.
                        if ( !flatUsers.contains(irt) ) {
                            flatUsers.addElement(irt);
                        }
                    }
                }
                // Gestion des boitiers issus d'un groupe
                final Vector flatDoors = new Vector();
                // Boxes are flattened after users, so a right held by a group of 2 users on a box
                // group of 3 boxes ends as 6 rights, one for each user and box.
                enu = flatUsers.elements();
                while (enu.hasMoreElements()) {
                    SqlAccessRight aright = (SqlAccessRight) enu.nextElement();
                    // Boitier isolé
                    if ( aright.gateBox != null || aright.gateBoxGroup == null ) {
                        flatDoors.addElement(aright);
                        continue;
                    }
                    // Groupe de boitiers
                    AuthorizationHolder[] boxes = aright.gateBoxGroup.getElements();
                    // Each box gets a clone that keeps the user set by the first pass. Members are
                    // cast to Access.
                    for ( int k=0 ; k<boxes.length ; k++ ) {
                        SqlAccessRight irt = (SqlAccessRight) aright.clone();
                        irt.gateBoxGroup = null;
                        irt.gateBox = (Access) boxes[k];
                        if ( !flatDoors.contains(irt) ) {
                            flatDoors.addElement(irt);
                        }
                    }
                }
                SqlAccessRight[] allRights = new SqlAccessRight[flatDoors.size()];
                j = 0;
                enu = flatDoors.elements();
                while (enu.hasMoreElements()) {
                    allRights[j++] = (SqlAccessRight) enu.nextElement();
                }
                // Affichage des codes qui vont être calculés
                JCheckBox[] choice = new JCheckBox[(allRights = filterRights(allRights)).length];
                for ( i=0 ; i<allRights.length ; i++ ) {
                    // filterRights stored startDate one minute before the computed start and
                    // endDate one minute after the computed end. The label takes start plus 1
                    // minute, and for types that are not multi-activity end minus 2 minutes.
                    // Periodic example: a start at 00:00 with periodStartHour 8 shows 08:00. With
                    // periodDurationHours 10, an end at 00:00 is shifted by 8 + 10 - 24 = -6 hours
                    // and shows 17:59 of the previous day.
                    DateTime d1 = allRights[i].startDate;
                    DateTime d2 = allRights[i].endDate;
                    if ( allRights[i].typeCode.isPeriodic() ) {
                        d1 = d1.plusHours(allRights[i].periodStartHour);
                        d2 = d2.plusHours(allRights[i].periodStartHour+allRights[i].periodDurationHours-24);
                    }
                    d1 = d1.plusMinutes(1);
                    if ( !allRights[i].typeCode.isMultiActivity() ) d2 = d2.minusMinutes(2);
                    choice[i] = new JCheckBox("Code  "+allRights[i].typeCode+" de "+allRights[i].user+" sur le portier "+allRights[i].gateBox+" (valable du "+d1+" au "+d2+")");
                    // Every computed right starts ticked, so accepting at once computes all of
                    // them.
                    choice[i].setSelected(true);
                }
                JList theList = new JList(choice);
                theList.setCellRenderer(ItemCellRenderer.instance);
                // A click on a row toggles its check box. The boxes are what is read back after
                // the dialog closes.
                theList.addMouseListener(new BatchListClickListener(theList));
                int r = JOptionPane.showConfirmDialog(
                    this,
                    new JScrollPane(theList),
                    "Les codes suivants vont être calculés",
                    JOptionPane.OK_CANCEL_OPTION);
                // Any answer other than OK, including closing the window, ends the batch before
                // any code is computed.
                if ( r != JOptionPane.OK_OPTION ) return;

                // choice[i] matches allRights[i], so counting first sizes checkedRights exactly
                // and the copy keeps the list order.
                int nbChecked = 0;
                for ( j=0 ; j<choice.length ; j++ )
                    if ( choice[j].isSelected() ) nbChecked++;
                final SqlAccessRight[] checkedRights = new SqlAccessRight[nbChecked];
                j = 0;
                for ( i=0 ; i<choice.length ; i++ ) {
                    if ( choice[i].isSelected() ) {
                        checkedRights[j++] = allRights[i];
                    }
                }
                // Calcul les codes
                final Vector skipped = calculateCodes(checkedRights, user);
                // The dialog is not closed after a batch, whatever the outcome, so another batch
                // can be run at once.
                if ( skipped.size() == 0 )
                    JOptionPane.showMessageDialog(
                        this,
                        "<HTML>Les codes ont été calculés correctement.<P>Veuillez consulter l'historique pour les afficher,<P>les imprimer ou les transférer dans une MemoCode.",
                        "Traitement par lots",
                        JOptionPane.INFORMATION_MESSAGE);
                else {
                    JOptionPane.showMessageDialog(
                        this,
                        "<HTML><FONT SIZE=5 COLOR=#FF0000>Attention !<FONT><P>" +
                        "Certains codes n'ont pu être calculés (trop d'utilisateurs dans la même plage)." +
                        "<P>Veuillez consulter l'historique pour consulter ceux qui ont pu être calculés," +
                        "<P>les imprimer ou les transférer dans une MemoCode",
                        "Traitement par lots",
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
            catch (Exception exc) {
                Object badVar = null;
                // Any exception from the lookups, the filtering or the code computation ends here,
                // and the dialog stays open.
                exc.printStackTrace();
                JOptionPane.showMessageDialog(
                    this,
                    "<HTML>Une erreur s'est produite lors du traitement par lots.<P>Impossible de calculer les codes.",
                    "Traitement par lots",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }



    //
    // Méthodes privées
    //

    /**
     * Enlève les droits inutilisables et recalcule leurs dates de début et de fin à partir de la date choisie :
     * - les droits d'utilisateurs inactifs sont enlevés,
     * - les droits dont le type de code est incompatible sont enlevés,
     * - les droits avec des sorties à choix sont enlevés,
     * - les droits dont le début est postérieur à la date choisie sont enlevés,
     * - les droits dont l'anticipation est insuffisante ou dont la fin est incohérente sont enlevés,
     * - les dates des droits restants sont recalculées avec une marge d'une minute,
     * - les doublons sont supprimés.
     */
    private SqlAccessRight[] filterRights(final SqlAccessRight[] rights) {
        System.err.println("nbDroits = "+rights.length);
        // The tests form one else-if chain, so each right is dropped for the first reason that
        // applies. Only a right that passes all four tests reaches the date block.
        for ( int i=0 ; i<rights.length ; i++ ) {
            if ( rights[i].user.active == false ) {
                if ( AppConfig.debugConsole ) System.err.println("Droit "+i+" supprimé pour cause d'utilisateur inactif");
                rights[i] = null;
            }
            else
                if ( rights[i].typeCode.isRecurring() ||
                    rights[i].typeCode.isInstant() ||
                    rights[i].typeCode.isDateToDate() ) {
                    // Recurring, instant and date-to-date code types are dropped here.
                    if ( AppConfig.debugConsole ) System.err.println("Droit "+i+" supprimé pour cause de type de code incompatible");
                    rights[i] = null;
                }
            else
                if ( (rights[i].s0Active==2) || (rights[i].s1Active==2) || (rights[i].s2Active==2) ) {
                    // An output state of 2 on any of the three outputs drops the right.
                    // calculateCodes, which counts only the value 1 as on, therefore never sees a
                    // 2.
                    if ( AppConfig.debugConsole ) System.err.println("Droit "+i+" supprimé pour cause de sorties à choix");
                    rights[i] = null;
                }
            else
                if ( rights[i].startDate.isAfter(startDatePicker.getDate()) ) {
                    // A right that only starts after the chosen date is dropped.
                    if ( AppConfig.debugConsole ) System.err.println("Droit "+i+" supprimé pour cause de début incohérent");
                    rights[i] = null;
                }
            else {
                final int anticipation;
                // A negative anticipation disables this check. The right stores it in hours. Example:
                // anticipation 168 and a computed start 10 days from now drops the right.
                if ( (anticipation = rights[i].delayDays) >= 0 ) { // On a une anticipation de x heures, le droit ne sera retenu que si la date de début
                    try {                       // est au plus x heures dans le futur
                        final DateTime startTime = computeStartDate(startDatePicker.getDate(), rights[i]);
                        if ( startTime.isAfter(new DateTime().plusHours(anticipation)) ) {
                            if ( AppConfig.debugConsole ) System.err.println("Droit "+i+" supprimé pour cause d'anticipation insuffisante");
                            rights[i] = null;
                            continue;
                        }
                    }
                    catch ( Exception e ) {
                        // If the start can't be computed for the anticipation check, the right is
                        // dropped too.
                        rights[i] = null;
                        continue;
                    }
                }
                // Rights without an end date skip this check. Example: with a type adding 7 days,
                // a computed end past the right's own end drops it. The type test runs first, so
                // endTime, which is null for type 67, is never dereferenced.
                if ( rights[i].endDate != null ) {
                    try {
                        final DateTime oldStart = computeStartDate(startDatePicker.getDate(), rights[i]);
                        DateTime endTime = computeEndDate(oldStart, rights[i]);
                        // Une date de fin calculée postérieure à celle du droit exclut le droit,
                        // sauf pour les modules-blocs
                        if ( (rights[i].typeCode.number != 67) && endTime.isAfter(rights[i].endDate) ) {
                            if ( AppConfig.debugConsole ) System.err.println("Droit "+i+" supprimé pour cause de fin incohérente");
                            rights[i] = null;
                            continue;
                        }
                    }
                    catch (Exception e) {
                        // If the start or end can't be computed here, the right is dropped.
                        rights[i] = null;
                        continue;
                    }
                }
                try {
                    // The dates are rewritten last because the default case of computeStartDate
                    // reads right.startDate, which every check above needs unchanged. Example: a
                    // computed 08:00 to 18:00 is stored as 07:59 to 18:01. actionPerformed and
                    // calculateCodes undo that margin.
                    final DateTime oldStart = computeStartDate(startDatePicker.getDate(), rights[i]);
                    rights[i].startDate = oldStart.minusMinutes(1);
                    rights[i].endDate = computeEndDate(oldStart, rights[i]).plusMinutes(1);
                }
                catch (Exception e) {
                }
            }
        }
        // contains uses SqlAccessRight equality to find duplicates; the first occurrence is kept and
        // the order is preserved.
        Vector uniqueRights = new Vector();
        for ( int i=0 ; i<rights.length ; i++ ) {
            if ( (rights[i] != null) && !uniqueRights.contains(rights[i]) ) {
                uniqueRights.addElement(rights[i]);
            }
        }
        SqlAccessRight[] finalRights = new SqlAccessRight[uniqueRights.size()];
        int h = 0;
        Enumeration enu = uniqueRights.elements();
        while (enu.hasMoreElements()) finalRights[h++] = (SqlAccessRight) enu.nextElement();
        return finalRights;
    }

    /**
     * Derives a right's period start from a reference date. The time is cleared to midnight, then
     * the code type number sets the month, the day or the hour. filterRights calls it with the
     * picker's date, and calculateCodes with the stored start plus three minutes. A null right
     * returns the reference date as given.
     */
    private static final DateTime computeStartDate(final DateTime startTime, final AccessRight right) throws DateException {
        DateTime startBase = new DateTime(startTime);
        if ( right == null ) return startTime;
        // Ne garde que la partie date, à 00:00:00
        startBase.setHour(0);
        startBase.setMinute(0);
        startBase.setSecond(0);
        // right.gateBox must be set for every code type, since jChg is read before the switch. It
        // becomes the day of month for cases 1 to 6.
        final int jChg = right.gateBox.jChg;
        // Java takes the default branch only when no case matches, even though it is written
        // first.
        switch ( right.typeCode.number ) {
            // The default case keeps the chosen day and takes only the hour from the right's own
            // start. filterRights moves that start one minute earlier, so the minute is added back
            // before reading the hour (08:00 became 07:59).
            default: startBase.setHour(right.startDate.plusMinutes(1).hour);
        break;
            case 1: startBase.setMonth(1);
                    startBase.setDay(jChg);
        break;
            // Moves to the first month of the half-year: month 8 gives 1 + 6*(7/6) = 7, and month
            // 5 gives 1.
            case 2: startBase.setMonth(1 + 6*((startBase.month-1)/6));
                    startBase.setDay(jChg);
        break;
            // Blocks of four months: month 8 gives 1 + 4*(7/4) = 5, and month 12 gives 9.
            case 3: startBase.setMonth(1 + 4*((startBase.month-1)/4));
                    startBase.setDay(jChg);
        break;
            // Quarters: month 8 gives 1 + 3*(7/3) = 7, and month 3 gives 1.
            case 4: startBase.setMonth(1 + 3*((startBase.month-1)/3));
                    startBase.setDay(jChg);
        break;
            // Two-month blocks: month 8 gives 1 + 2*(7/2) = 7.
            case 5: startBase.setMonth(1 + 2*((startBase.month-1)/2));
                    startBase.setDay(jChg);
        break;
            // Keeps the current month and moves only to day jChg.
            case 6: startBase.setDay(jChg);
        break;
            // Types 63 and 64 both start on the first day of the year, at midnight.
            case 63:
                startBase.setMonth(1);
                startBase.setDay(1);
            break;
            case 64:
                startBase.setMonth(1);
                startBase.setDay(1);
            break;
        // Pour un module-bloc, la date de début de période est celle de l'export
        case 67:
            try {
                // The whole date comes from the activity's export date and replaces the midnight
                // value. If loading throws, the trace is printed and the midnight date is
                // returned.
                startBase = new SqlActivity(right.activityId).exportDate;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        break;
        }
        return startBase;
    }

    /**
     * Type 63 adds whole quarters, type 67 has no end, and every other type adds the type code's
     * minute, hour, day, month and year offsets, in that order.
     */
    private static DateTime computeEndDate(final DateTime startDate, final AccessRight right) {
        DateTime endDate;
        // Date de fin pour un permanent = début + x trimestres
        if ( right.typeCode.number == 63 ) {
            // trimesterCount 0 gives 3 months, and 2 gives 9.
            endDate = startDate.plusMonths(3*(right.trimesterCount+1));
        }
        // Pas de date de fin pour un module-bloc
        else if ( right.typeCode.number == 67 ) endDate = null;
        else {
            endDate = startDate.plusMinutes(right.typeCode.minutesOffset)
                                    .plusHours(right.typeCode.hoursOffset)
                                    .plusDays(right.typeCode.daysOffset)
                                    .plusMonths(right.typeCode.monthsOffset)
                                    .plusYears(right.typeCode.yearsOffset);
        }
        return endDate;
    }

    /**
     * Calcule et enregistre les codes des droits donnés.
     * Retourne les droits dont le code n'a pu être calculé (aucune variante disponible).
     */
    private static final Vector calculateCodes(final SqlAccessRight[] rights, final User operator) throws SQLException, DecodeException, DatabaseException, DateException, CodeException {
        // Numéro de variante
        int variantNum;
        // Date de début & de fin
        DateTime startTime, endTime;
        CodeGenerator codeItem;
        Vector skipped = new Vector();
        String computedCode;

        // Each right is handled on its own. A right whose type matches none of the four branches
        // below produces no code and is not added to skipped either.
        for ( int i=0 ; i<rights.length ; i++ ) {
            // A fresh generator for each right, so the state from one box's init never reaches the
            // next right.
            final CodeGenerator generator = new CodeGenerator();
            // Numéro de variante : bits 1, 2 et 4 selon les sorties A, B et C
            variantNum = ((rights[i].s0Active==1)?1:0) + ((rights[i].s1Active==1)?2:0) + ((rights[i].s2Active==1)?4:0);

            // filterRights stored startDate one minute before the computed start. Adding three
            // minutes puts the reference back on the right day before computeStartDate clears the
            // time. Example: a start at 00:00 was stored as 23:59 of the previous day, +3 gives
            // 00:02 of the right day, and the default case then restores hour 0.
            final DateTime startDate = rights[i].startDate.plusMinutes(3);
            startTime = computeStartDate(startDate, rights[i]);
            endTime = computeEndDate(startTime, rights[i]);

            // ==== Code standard avec date de début ====
            if ( rights[i].typeCode.isShared() ) {
                // Reaching the pack limit for this type index means the current variant has no
                // free user index for the period.
                int nux = CodeHistoryDao.nextUserIndex(rights[i], variantNum, startTime, endTime);
                if ( nux >= rights[i].gateBox.pack.limits[rights[i].typeCode.typeIndex()] ) {
                    // In multi-user mode the search restarts at variant 2 and replaces the
                    // outputs-derived value. The right is kept only when a variant from 2 to 7 is
                    // under the limit: the loop ends at 8 if variant 8 has room and at 9 if it
                    // doesn't, and both are skipped. nux keeps the index found for the winning
                    // variant.
                    if ( ((GateBox) rights[i].gateBox).multiUserMode ) {
                        variantNum = 2;
                        // Cherche la première variante utilisable
                        while ( (nux=CodeHistoryDao.nextUserIndex(rights[i], variantNum, startTime, endTime)) >= rights[i].gateBox.pack.limits[rights[i].typeCode.typeIndex()] )
                            if ( variantNum++ >= 8 ) break;
                        if ( variantNum >= 8 ) {
                            skipped.addElement(rights[i]);
                            continue;
                        }
                    }
                    else {
                        // Without multi-user mode, a full variant means the right is skipped.
                        skipped.addElement(rights[i]);
                        continue;
                    }
                }
                // init runs before every generate call. The start is passed as an ISO string, and
                // the single-use flag is the inverse of multiple.
                generator.init(rights[i].gateBox.key, rights[i].gateBox.iv, rights[i].gateBox.pack.limits);
                computedCode = generator.generate(startTime.toIsoString(), nux, rights[i].typeCode.typeIndex(), !rights[i].multiple, variantNum, rights[i].gateBox.baseNum);
                CodeHistoryDao.loadOrStoreValue(rights[i], operator, !rights[i].multiple, variantNum, startTime, endTime, nux, computedCode);
            }
            // ==== Code permanent ====
            else if ( rights[i].typeCode.number == 63 ) {
                // Permanent codes need an index below 64 for the period, and the variant search
                // runs as in the shared branch.
                int index = CodeHistoryDao.nextUserIndexForPeriod(rights[i], startTime, endTime, variantNum);
                if ( index >= 64 ) {
                    if ( ((GateBox) rights[i].gateBox).multiUserMode ) {
                        variantNum = 2;
                        // Cherche la première variante utilisable
                        while ( (index=CodeHistoryDao.nextUserIndexForPeriod(rights[i], startTime, endTime, variantNum)) >= 64 ) if ( variantNum++ >= 8 ) break;
                        if ( variantNum >= 8 ) {
                            skipped.addElement(rights[i]);
                            continue;
                        }
                    }
                    else {
                        skipped.addElement(rights[i]);
                        continue;
                    }
                }
                // This branch sets up the generator through its constructor and fields instead of
                // init. start is the period start plus periodStartHour, so midnight plus 6 gives
                // 06:00.
                codeItem = new CodeGenerator(rights[i].gateBox.key, rights[i].gateBox.iv);
                codeItem.index = index;
                codeItem.duration = rights[i].periodDurationHours;
                codeItem.quarter = rights[i].trimesterCount;
                codeItem.dayKind = rights[i].periodDayIndex;
                codeItem.outputs = variantNum;
                codeItem.start = startTime.plusHours(rights[i].periodStartHour);
                computedCode = codeItem.generate(rights[i].gateBox.baseNum);
                CodeHistoryDao.loadOrStoreValueForPeriod(rights[i], operator, variantNum, startTime, endTime, index, computedCode);
            }
            // ==== Code à départ/fin fixe ====
            else if ( rights[i].typeCode.number == 64 ) {
                // Fixed start/end codes need an index below 2 for the period.
                int nux = CodeHistoryDao.nextUserIndexForPeriod(rights[i], startTime, endTime, variantNum);
                if ( nux >= 2 ) {
                    if ( ((GateBox) rights[i].gateBox).multiUserMode ) {
                        variantNum = 2;
                        while ( (nux=CodeHistoryDao.nextUserIndexForPeriod(rights[i], startTime, endTime, variantNum)) >= 2 ) if ( variantNum++ >= 8 ) break;
                        if ( variantNum >= 8 ) {
                            skipped.addElement(rights[i]);
                            continue;
                        }
                    }
                    else {
                        skipped.addElement(rights[i]);
                        continue;
                    }
                }
                generator.init(rights[i].gateBox.key, rights[i].gateBox.iv, rights[i].gateBox.pack.limits);
                computedCode = generator.generatePeriodic(startTime.toIsoString(), rights[i].periodStartHour, rights[i].periodDurationHours, rights[i].weekStartDay, nux, !rights[i].multiple, variantNum, rights[i].gateBox.baseNum);
                CodeHistoryDao.loadOrStoreValueForPeriod(rights[i], operator, variantNum, startTime, endTime, nux, computedCode);
            }
            // ==== Code temporel ====
            else if ( rights[i].typeCode.isMultiActivity() ) {
                // Multi-activity indices are looked up from the start date alone, with no end, and
                // must stay below 16.
                int nux = CodeHistoryDao.nextIndexForUser(rights[i], variantNum, startTime);
                if ( nux >= 16 ) {
                    if ( ((GateBox) rights[i].gateBox).multiUserMode ) {
                        variantNum = 2;
                        // Cherche la première variante valable
                        while ( (nux=CodeHistoryDao.nextIndexForUser(rights[i], variantNum, startTime)) >= 16 )
                            if ( variantNum++ >= 8 ) break;
                        if ( variantNum >= 8 ) {
                            skipped.addElement(rights[i]);
                            continue;
                        }
                    }
                    else {
                        skipped.addElement(rights[i]);
                        continue;
                    }
                }
                generator.init(rights[i].gateBox.key, rights[i].gateBox.iv, rights[i].gateBox.pack.limits);
                // The activity is loaded again to read its tag id. versionGab is read from the box
                // cast to GateBox.
                computedCode = generator.generateActivity(nux, rights[i].closedDaysAllowed, rights[i].holidaysAllowed, new SqlActivity(rights[i].activityId).tagId, ((GateBox) rights[i].gateBox).versionGab, variantNum, rights[i].gateBox.baseNum);
                CodeHistoryDao.loadOrStoreActivityValue(rights[i], operator, variantNum, startTime, nux, computedCode);
            }
        }
        // actionPerformed only checks whether this is empty.
        return skipped;
    }
}
