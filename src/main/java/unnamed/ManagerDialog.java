/*
 * Gives another user management rights over chosen boxes or box groups for chosen code types,
 * together with nine menu permissions. buildUi creates the combo box, both lists, ten check boxes
 * and two buttons. loadUsers then fills the combo with the other users and the box list with
 * top-level boxes and GateBox groups. It also enables only the menu check boxes whose rights the
 * current user holds. Selecting entries in the box list refills the code-type list through
 * valueChanged, and selecting a code type enables OK. OK writes one authorization for each
 * selected box and code type pair, then replaces the manager's GERE_MENU rows with a single row of
 * the nine check-box values.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ManagerDialog
    extends UserDialogBase
    implements ListSelectionListener
{
    private JButton okButton;
    private JButton cancelButton;

    private JComboBox managerComboBox;
    private JList boitiersList;
    private JList codeTypesList;
    /**
     * Its value is passed as the third argument to every setAuthorization call made by OK. It
     * starts checked.
     */
    private JCheckBox subManagementCheckBox;
    /**
     * The nine menu check boxes, from addUserCheckBox to functionCodesCheckBox, match by position
     * in three places: indexes 0 to 8 of getMenuRights in loadUsers, the menuRights array in
     * actionPerformed, and the GERE_MENU columns CAN_ADD_USER to CAN_GET_CODE_FCT. Reordering one
     * without the others attaches rights to the wrong menus.
     */
    private JCheckBox addUserCheckBox;
    private JCheckBox modifyUserCheckBox;
    private JCheckBox deleteUserCheckBox;
    private JCheckBox addPortierCheckBox;
    private JCheckBox modifyPortierCheckBox;
    private JCheckBox deletePortierCheckBox;
    private JCheckBox installerCodeCheckBox;
    private JCheckBox managerCodeCheckBox;
    private JCheckBox functionCodesCheckBox;

    //==================================================================================================================

    public ManagerDialog(User aUser, JFrame aFrame)
    {
        super(aUser, "Gestionnaire", aFrame);

        enableHelp("AddGestionnaireBox");
    }

    //==================================================================================================================

    @Override
    protected final void loadUsers()
    {
        // The renderers are set to null while the models are refilled. ItemCellRenderer.instance
        // is attached again at the end, and also on the box-fetch failure path before it returns.
        managerComboBox.setRenderer(null);
        boitiersList.setCellRenderer(null);
        codeTypesList.setCellRenderer(null);

        /* Combo Utilisateurs gestionnaires */
        User [] users = null;
        try {
            users = User.listUsers(user);
        }
        catch(Exception e) {
            AppLogger.instance.severe("Impossible de récupérer la liste des utilisateurs !");
            JOptionPane.showMessageDialog(null, "Impossible de récupérer la liste des utilisateurs",
                                          "Ajout d'un gestionnaire", JOptionPane.ERROR_MESSAGE);
            // If the users cannot be read, nothing else is loaded, so the boxes, groups and menu
            // rights stay as they were.
            return;
        }
        managerComboBox.removeAllItems();

        // The current user is never offered in the combo. The message below appears only when the
        // returned array is empty. So if the only user returned is the current user, the combo
        // stays empty and no message is shown.
        if (users.length != 0) {
            for (int i=0; i < users.length; i++)
                if (! users[i].equals(user))
                    managerComboBox.addItem(users[i]);
        }
        else {
            JOptionPane.showMessageDialog(ManagerDialog.this,
                                          "Vous devez d'abord créer un utilisateur avant de pouvoir\n"+
                                          "lui confier la gestion de boitiers !",
                                          "Ajout d'un gestionnaire", JOptionPane.ERROR_MESSAGE);
            // With no users at all, both lists are disabled, but loading goes on and still fills
            // the box list.
            boitiersList.setEnabled(false);
            codeTypesList.setEnabled(false);
        }

        /* Liste Boitiers gérés par cet utilisateur (les unités enfant de ses boitiers ne l'intéressent pas) */
        Access[] boitiers;
        try {
            boitiers = GateBox.getBoxesForManager(user);
        }
        catch(Exception e) {
            AppLogger.instance.severe("Impossible d'obtenir la liste des boitiers !");
            JOptionPane.showMessageDialog(ManagerDialog.this,
                                          "Impossible d'obtenir la liste des boitiers\n"+e.getMessage(),
                                          "Ajout d'un gestionnaire", JOptionPane.ERROR_MESSAGE);
            managerComboBox.setRenderer(ItemCellRenderer.instance);
            boitiersList.setCellRenderer(ItemCellRenderer.instance);
            codeTypesList.setCellRenderer(ItemCellRenderer.instance);
            return;
        }

        ((DefaultListModel)boitiersList.getModel()).removeAllElements();

        // As in the group dialog, only boxes whose cloneSource is null are listed, so child units
        // never appear.
        for (int i=0; i < boitiers.length; i++)
            if (boitiers[i].cloneSource == null)
                ((DefaultListModel)boitiersList.getModel()).addElement(boitiers[i]);

        /* Liste Groupes de boitiers gérés par cet utilisateur */
        try {
            AbstractGroup[] groups = Group.listForPerson(user);
            // Groups go into the same list as boxes, so boitiersList holds both Access and
            // AbstractGroup entries. Only groups whose typeName is GateBox are added.
            for (int i=0; i < groups.length; i++)
                if (!groups[i].typeName.equals(User.class.getName()) 
				   && groups[i].typeName.equals(GateBox.class.getName()))
                    ((DefaultListModel)boitiersList.getModel()).addElement(groups[i]);
        }
        catch(Exception e) {
            // A failure on the groups is reported but does not stop loading. The boxes already
            // listed stay, and the menu rights are still read.
            AppLogger.instance.severe("Impossible de récupérer la liste des groupes !");
            JOptionPane.showMessageDialog(ManagerDialog.this, "Impossible de récupérer la liste des groupes !",
                                          "Modification d'un groupe", JOptionPane.ERROR_MESSAGE);
        }

        /* Liste des menus accessibles pour cet utilisateur */
        try {
            // The rights are read for the current user, not for the future manager. So a check box
            // can be used only for a menu the granting user can reach.
            boolean[] allowedMenus = new GestionnaireAuthorization(user).getMenuRights();
            addUserCheckBox.setEnabled(allowedMenus[0]);
            modifyUserCheckBox.setEnabled(allowedMenus[1]);
            deleteUserCheckBox.setEnabled(allowedMenus[2]);
            addPortierCheckBox.setEnabled(allowedMenus[3]);
            modifyPortierCheckBox.setEnabled(allowedMenus[4]);
            deletePortierCheckBox.setEnabled(allowedMenus[5]);
            installerCodeCheckBox.setEnabled(allowedMenus[6]);
            managerCodeCheckBox.setEnabled(allowedMenus[7]);
            functionCodesCheckBox.setEnabled(allowedMenus[8]);
        }
        catch(Exception e) {
            // If getMenuRights fails or returns fewer than nine entries, the error is only
            // printed. The check boxes set before the failing index keep their new state, and the
            // rest keep their default enabled state.
            e.printStackTrace();
        }

        managerComboBox.setRenderer(ItemCellRenderer.instance);
        boitiersList.setCellRenderer(ItemCellRenderer.instance);
        codeTypesList.setCellRenderer(ItemCellRenderer.instance);
    }

    @Override
    protected final void buildUi()
    {
        // As in the group dialog, one set of constraints is reused, and fill and insets are set
        // once.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);

        /* Contient l'utilisateur qui se verra confier la gestion */
        JPanel pnlManager = new JPanel(new GridBagLayout());
        pnlManager.setOpaque(false);
        pnlManager.setBorder(BorderFactory.createTitledBorder("Nouveau gestionnaire"));

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        // The combo is added without gbc, so it gets the panel's default constraints and the gridx
        // and gridy set above are not applied to it.
        pnlManager.add(managerComboBox = new JComboBox());
        managerComboBox.addActionListener(this);

        /* Contient la liste des boitiers et types de code concernés */
        JPanel pnlConcernant = new JPanel(new GridBagLayout());
        pnlConcernant.setOpaque(false);
        pnlConcernant.setBorder(BorderFactory.createTitledBorder("Concernant"));

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;

        JScrollPane scrollPane = new JScrollPane(boitiersList = new JList(new DefaultListModel()));
        scrollPane.setPreferredSize(new Dimension(200, 100));
        pnlConcernant.add(scrollPane, gbc);

        // The code-type list sits in column 1, to the right of the box list in column 0.
        gbc.gridx=1;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;

        scrollPane = new JScrollPane(codeTypesList = new JList(new DefaultListModel()));
        scrollPane.setPreferredSize(new Dimension(200, 100));
        pnlConcernant.add(scrollPane, gbc);

        /* Contient les autorisations d'accès aux menus */
        JPanel pnlMEnusAutorises = new JPanel(new GridBagLayout());
        pnlMEnusAutorises.setOpaque(false);
        pnlMEnusAutorises.setBorder(BorderFactory.createTitledBorder("Accède aux menus"));

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(addUserCheckBox = new JCheckBox("Ajout d'utilisateur"), gbc);
        gbc.gridx=1;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(modifyUserCheckBox = new JCheckBox("Modification d'utilisateur"), gbc);
        gbc.gridx=2;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(deleteUserCheckBox = new JCheckBox("Suppression d'utilisateur"), gbc);

        gbc.gridx=0;gbc.gridy=1; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(addPortierCheckBox = new JCheckBox("Ajout de portier"), gbc);
        gbc.gridx=1;gbc.gridy=1; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(modifyPortierCheckBox = new JCheckBox("Modification de portier"), gbc);
        gbc.gridx=2;gbc.gridy=1; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(deletePortierCheckBox = new JCheckBox("Suppression de portier"), gbc);

        gbc.gridx=0;gbc.gridy=2; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(installerCodeCheckBox = new JCheckBox("Code installateur"), gbc);
        gbc.gridx=1;gbc.gridy=2; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(managerCodeCheckBox = new JCheckBox("Code gestionnaire"), gbc);
        gbc.gridx=2;gbc.gridy=2; gbc.gridwidth=1;gbc.gridheight=1;
        pnlMEnusAutorises.add(functionCodesCheckBox = new JCheckBox("Codes fonction"), gbc);

        addUserCheckBox.setOpaque(false);
        modifyUserCheckBox.setOpaque(false);
        deleteUserCheckBox.setOpaque(false);
        addPortierCheckBox.setOpaque(false);
        modifyPortierCheckBox.setOpaque(false);
        deletePortierCheckBox.setOpaque(false);
        installerCodeCheckBox.setOpaque(false);
        managerCodeCheckBox.setOpaque(false);
        functionCodesCheckBox.setOpaque(false);

        /* Contient la case à cocher autorisant le gestionnaire à déléguer tout ou partie de sa gestion */
        JPanel pnlSousGestion = new JPanel(new GridBagLayout());
        pnlSousGestion.setOpaque(false);

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlSousGestion.add(subManagementCheckBox = new JCheckBox("Sous-gestion autorisée", true), gbc);
        subManagementCheckBox.setOpaque(false);

        /* Contient les boutons OK / Annuler */
        JPanel pnlButton = new JPanel(new GridBagLayout());
        pnlButton.setOpaque(false);

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlButton.add(okButton = DataBlock.createButton("OK", Color.BLUE), gbc);
        gbc.gridx=1;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlButton.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), gbc);


        /* On remplit le panel principal */

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        // The five panels are stacked in one column, in rows 0 to 4.
        getContentPane().add(pnlManager, gbc);
        gbc.gridx=0;gbc.gridy=1; gbc.gridwidth=1;gbc.gridheight=1;
        getContentPane().add(pnlConcernant, gbc);
        gbc.gridx=0;gbc.gridy=2; gbc.gridwidth=1;gbc.gridheight=1;
        getContentPane().add(pnlMEnusAutorises, gbc);
        gbc.gridx=0;gbc.gridy=3; gbc.gridwidth=1;gbc.gridheight=1;
        getContentPane().add(pnlSousGestion, gbc);
        gbc.gridx=0;gbc.gridy=4; gbc.gridwidth=1;gbc.gridheight=1;
        getContentPane().add(pnlButton, gbc);

        /* Les listeners */
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Both lists report to valueChanged. A change in boitiersList rebuilds codeTypesList, and
        // a change in codeTypesList turns OK on or off.
        boitiersList.addListSelectionListener(this);
        codeTypesList.addListSelectionListener(this);

        /* Les tooltips */
        managerComboBox.setToolTipText("Veuillez séléctionner l'utilisateur a qui vous voulez confier la sous gestion de certains boitiers");
        boitiersList.setToolTipText("Veuillez séléctionner les boitiers dont vous souhaitez confier la gestion");
        codeTypesList.setToolTipText("Veuillez séléctionner les types de codes dont vous souhaitez confier la gestion");
        subManagementCheckBox.setToolTipText("Indique si le nouveau gestionnaire peut a son tour déléguer tout ou partie de la gestion que vous lui confiez");
    }

    //==================================================================================================================

    /* Gestion de l'action sur les boutons, elle est déléguée a 'actionPerformed' car implémentation de l'interface */
    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        if (cancelButton.equals(ae.getSource())) {
            setVisible(false);
            dispose();
            return;
        }

        if (okButton.equals(ae.getSource())) {
            try {
                // The selected combo item becomes the new manager. aut.id is used below as NO_GEST
                // in both menu statements.
                GestionnaireAuthorization aut = new GestionnaireAuthorization((User)managerComboBox.getSelectedItem());
                Object[] boitiers = boitiersList.getSelectedValues();
                Object[] typesCode = codeTypesList.getSelectedValues();

                // Every selected box or group is paired with every selected code type. For
                // example, 2 entries and 3 types give 6 setAuthorization calls, all with the same
                // sub-management flag. If either list has no selection, no authorization is
                // written and only the menu rights are saved.
                for (int i=0; i < boitiers.length; i++) {
                    for (int j=0; j < typesCode.length; j++) {
                        aut.setAuthorization(boitiers[i], (CodeType)typesCode[j], subManagementCheckBox.isSelected());
                    }
                }

                /* Autorisations aux menus */
                boolean[] menuRights = { addUserCheckBox.isSelected(), modifyUserCheckBox.isSelected(),
                                         deleteUserCheckBox.isSelected(), addPortierCheckBox.isSelected(),
                                         modifyPortierCheckBox.isSelected(), deletePortierCheckBox.isSelected(),
                                         installerCodeCheckBox.isSelected(), managerCodeCheckBox.isSelected(),
                                         functionCodesCheckBox.isSelected() };

                /* Les anciennes autorisations aux menus sont remplacées par les nouvelles */
                PreparedStatement deleteStatement = DatabaseManager.getConnection().prepareStatement("DELETE FROM GERE_MENU WHERE NO_GEST = ?");
                // The delete and the insert each close their statement in their own finally. If
                // the insert fails after the delete has succeeded, the manager has no GERE_MENU
                // row and the error goes to the catch below.
                try {
                    deleteStatement.setInt(1, aut.id);
                    deleteStatement.executeUpdate();
                }
                finally {
                    deleteStatement.close();
                }

                PreparedStatement insertStatement = DatabaseManager.getConnection().prepareStatement(
                    "INSERT INTO GERE_MENU (NO_GEST,CAN_ADD_USER,CAN_MOD_USER,CAN_DEL_USER,CAN_ADD_BOITIER,CAN_MOD_BOITIER,CAN_DEL_BOITIER,CAN_GET_CODE_INSTALL,CAN_GET_CODE_GEST,CAN_GET_CODE_FCT) VALUES(?,?,?,?,?,?,?,?,?,?)");
                try {
                    insertStatement.setInt(1, aut.id);
                    // Parameter 1 is NO_GEST, so menuRights[i] goes to parameter i + 2. For
                    // example, index 0 (add user) fills parameter 2, CAN_ADD_USER, and index 8
                    // (function codes) fills parameter 10, CAN_GET_CODE_FCT.
                    for (int i=0; i < 9; i++)
                        insertStatement.setBoolean(i + 2, menuRights[i]);
                    insertStatement.executeUpdate();
                }
                finally {
                    insertStatement.close();
                }

                JOptionPane.showMessageDialog(ManagerDialog.this,"Gestionnaire ajouté !",
                                              "Ajout d'un gestionnaire", JOptionPane.INFORMATION_MESSAGE);

                setVisible(false);
                dispose();
                return;
            }
            catch(Exception e) {
                // Any failure, in an authorization or in either statement, is printed, logged and
                // reported. Authorizations already written before the failure are not undone here,
                // and the dialog stays open.
                e.printStackTrace();
                AppLogger.instance.severe("Impossible d'ajouter les autorisations de gestion !");
                JOptionPane.showMessageDialog(ManagerDialog.this,"Impossible d'ajouter les autorisations de gestion",
                                              "Ajout d'un gestionnaire", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }

    /**
     * Si l'utilisateur a sélectionné au moins un boitier dont il a le droit de déléguer la gestion, alors la liste
     * 'codeTypesList' affiche les codes sur lequels il a le droit de déléguer la gestion.
     * Si aucun de ces type n'est sélectionné alors le bouton 'OK' est inactif
     */
    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        // Events fired while the selection is still changing, such as during a drag, are skipped.
        // The code acts only once the selection has settled.
        if (event.getValueIsAdjusting()) return;

        if (codeTypesList.equals(event.getSource())) {
            // OK is enabled exactly when at least one code type is selected in the list.
            okButton.setEnabled(codeTypesList.getSelectedIndex() != -1);
            return;
        }

        if (boitiersList.equals(event.getSource())) {
            // The code-type list is emptied every time, so when no box is selected it starts out
            // empty.
            codeTypesList.setCellRenderer(null);
            ((DefaultListModel)codeTypesList.getModel()).removeAllElements();

            try {
                /* La liste des types de codes est vidée puis remplie avec les types sur lesquels l'utilisateur s'occupe */
                Object[] boxes = boitiersList.getSelectedValues();

                // The candidates come from findCommonTypeCodes over the selected entries. A
                // candidate is kept only if isSousGestionAuthorized holds for each selected entry.
                // For example, with boxes A and B, a type allowed on A but not on B is dropped,
                // because the &= turns isAutorise false. With no entry selected the inner loop
                // never runs, so every candidate returned for the empty selection is kept.
                CodeType[] codeTypes = (new GestionnaireAuthorization(user)).findCommonTypeCodes(boxes);

                boolean isAutorise;
                for (int i=0; i < codeTypes.length; i++) {
                    isAutorise = true;
                    for (int j=0; j < boxes.length; j++)
                        isAutorise &= (new GestionnaireAuthorization(user)).
                            isSousGestionAuthorized(boxes[j], codeTypes[i]);

                    /* Le type de code de valeur 65 n'est jamais proposé */
                    isAutorise = isAutorise && (codeTypes[i].number != 65);

                    if (isAutorise)
                        ((DefaultListModel)codeTypesList.getModel()).addElement(codeTypes[i]);
                }
            }
            catch(Exception e) {
                // On failure the list keeps whatever was added before the error, and the renderer
                // is still attached again below.
                AppLogger.instance.severe("Impossible de récupérer les types de codes valides !");
                JOptionPane.showMessageDialog(ManagerDialog.this,
                                              "Impossible de récuperer les types de codes valides",
                                              "Ajout d'un gestionnaire", JOptionPane.ERROR_MESSAGE);
            }

            codeTypesList.setCellRenderer(ItemCellRenderer.instance);
        }
    }
}
