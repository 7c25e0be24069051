/*
 * Lets the current user build a named group of gate boxes by moving boxes between two lists and
 * then saving the group. buildUi creates the name field, both lists and four buttons, and routes
 * every button to actionPerformed. loadUsers then fills the "Ne contient pas" list, so it can only
 * run after buildUi has created that list. The arrow buttons move the selected entries from one
 * list model to the other. When Ajouter saves the group, only the contents of the "Contient" list
 * are written into it. Annuler and a successful save both hide and dispose the dialog, while a
 * failed save leaves it open.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public final class GroupeBoitierDialog
    extends UserDialogBase
{
    private JButton addButton;
    private JButton cancelButton;
    private JButton leftButton;
    private JButton rightButton;

    private JTextField nameField;
    /**
     * Both lists are built on a DefaultListModel, and the casts throughout the class rely on that.
     * An entry moved by an arrow button is removed from one model and added to the other, never
     * copied.
     */
    private JList containsList;
    private JList notContainsList;

    //==================================================================================================================

    public GroupeBoitierDialog(User aUser, JFrame aFrame)
    {
        super(aUser, "Ajout d'un groupe de boitiers", aFrame);

        enableHelp("AddGroupeBoitierBox");
    }

    //==================================================================================================================

    @Override
    protected final void loadUsers()
    {
        try {
            notContainsList.setCellRenderer(null);

            // The boxes come from GateBox.getBoxesForManager for the current user. The loop below
            // keeps only the boxes whose cloneSource is null.
            Access[] boxes = GateBox.getBoxesForManager(user);

            ((DefaultListModel)notContainsList.getModel()).removeAllElements();

            // For example, with boxes A, B and C, where B has a non-null cloneSource, only A and C
            // are listed.
            for (int i=0; i < boxes.length; i++)
                if (boxes[i].cloneSource == null)       /* On ne prend pas en compte les unités enfant */
                    ((DefaultListModel)notContainsList.getModel()).addElement(boxes[i]);

            // The renderer was set to null while the model was rebuilt, and the shared
            // ItemCellRenderer instance is attached again here, once the list is full.
            notContainsList.setCellRenderer(ItemCellRenderer.instance);
        }
        catch(Exception e) {
            // A failure while fetching or filling leaves the list as far as it was filled. The
            // error is logged and shown, and the dialog stays open.
            AppLogger.instance.severe("Impossible de récupérer la liste des boitiers !");
            JOptionPane.showMessageDialog(GroupeBoitierDialog.this,
                                          "Impossible de récupérer la liste des boitiers !",
                                          "Ajout d'un groupe", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    @Override
    protected final void buildUi()
    {
        // One GridBagConstraints object is reused for every add. fill and insets are set once
        // here, so each later add only resets the grid position and size. GridBagLayout copies the
        // constraints when a component is added, so changing them afterwards does not move earlier
        // components.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);

        /* Contient le nom du nouveau groupe */
        JPanel pnlName = new JPanel(new GridBagLayout());
        pnlName.setOpaque(false);

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlName.add(new JLabel("Nom du groupe:"), gbc);

        gbc.gridx=1;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlName.add(nameField = new JTextField(20), gbc);

        /* Contient la liste des boitiers qui _vont_ entrer dans le groupe */
        JPanel pnlWithin = new JPanel(new GridBagLayout());
        pnlWithin.setOpaque(false);
        pnlWithin.setBorder(BorderFactory.createTitledBorder("Contient"));

        // Each sub-panel has its own GridBagLayout, so its grid coordinates start again at 0,0.
        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;

        JScrollPane scrollPane = new JScrollPane(containsList = new JList(new DefaultListModel()));
        scrollPane.setPreferredSize(new Dimension(200, 150));
        pnlWithin.add(scrollPane, gbc);

        /* Contient la liste des boitiers qui _ne vont pas_ entrer dans le groupe */
        JPanel pnlOut = new JPanel(new GridBagLayout());
        pnlOut.setOpaque(false);
        pnlOut.setBorder(BorderFactory.createTitledBorder("Ne contient pas"));

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;

        scrollPane = new JScrollPane(notContainsList = new JList(new DefaultListModel()));
        scrollPane.setPreferredSize(new Dimension(200, 150));
        pnlOut.add(scrollPane, gbc);

        /* Contient les boutons --> / <-- */
        JPanel pnlArrow = new JPanel(new GridBagLayout());
        pnlArrow.setOpaque(false);

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlArrow.add(rightButton = DataBlock.createButton("-->", Color.BLUE), gbc);
        gbc.gridx=0;gbc.gridy=1; gbc.gridwidth=1;gbc.gridheight=1;
        pnlArrow.add(leftButton = DataBlock.createButton("<--", Color.BLUE), gbc);

        /* Contient les boutons Ajouter / Annuler */
        JPanel pnlButton = new JPanel(new GridBagLayout());
        pnlButton.setOpaque(false);

        gbc.gridx=0;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlButton.add(addButton = DataBlock.createButton("Ajouter", Color.GREEN), gbc);
        gbc.gridx=1;gbc.gridy=0; gbc.gridwidth=1;gbc.gridheight=1;
        pnlButton.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), gbc);


        //------------------------------------------------------------------------------------------------------------
        // On remplit maintenant le panel principal
        //------------------------------------------------------------------------------------------------------------

        gbc.gridx=0; gbc.gridy=0; gbc.gridwidth=3; gbc.gridheight=1;
        // These constraints lay out three columns. The name row and the button row span all three.
        // Row 1 holds "Ne contient pas", the arrows and "Contient" from left to right, so -->
        // moves entries toward the right-hand list.
        getContentPane().add(pnlName, gbc);

        gbc.gridx=0; gbc.gridy=1; gbc.gridwidth=1; gbc.gridheight=1;
        getContentPane().add(pnlOut, gbc);

        gbc.gridx=1; gbc.gridy=1; gbc.gridwidth=1; gbc.gridheight=1;
        getContentPane().add(pnlArrow, gbc);

        gbc.gridx=2; gbc.gridy=1; gbc.gridwidth=1; gbc.gridheight=1;
        getContentPane().add(pnlWithin, gbc);

        gbc.gridx=0; gbc.gridy=2; gbc.gridwidth=3; gbc.gridheight=1;
        getContentPane().add(pnlButton, gbc);

        /* Les listeners */
        addButton.addActionListener(this);
        cancelButton.addActionListener(this);
        rightButton.addActionListener(this);
        leftButton.addActionListener(this);

        addButton.setOpaque(false);
        cancelButton.setOpaque(false);
        rightButton.setOpaque(false);
        leftButton.setOpaque(false);
    }

    //==================================================================================================================

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Each branch compares the event source with one button and returns, so at most one branch
        // runs for each event.
        if (cancelButton.equals(event.getSource())) {
            setVisible(false);
            dispose();
            return;
        }

        /**
         * Crée le groupe et ajoute les boitiers spécifiés, puis ferme la boite de dialogue
         * En cas d'erreur, elle reste ouverte et retourne un diagnostique
         */
        if (addButton.equals(event.getSource())) {
            try {
                // An empty name stops the save before anything is written. Focus goes back to the
                // name field so the user can type a name.
                if (nameField.getText().equals("") || nameField.getText() == null) {
                    JOptionPane.showMessageDialog(GroupeBoitierDialog.this,
                                                  "Vous devez préciser le nom !",
                                                  "Ajout d'un groupe", JOptionPane.ERROR_MESSAGE);
                    nameField.requestFocus();
                    return;
                }

                // The group's type is GateBox's class name. ManagerDialog lists only groups whose
                // typeName equals that same name.
                Group aGroup = new Group(GateBox.class.getName());
                aGroup.owner = user;
                aGroup.name = nameField.getText();
                // The group is saved before any box is added. A box refused in the loop below
                // deletes it again, so a refused group is not kept half made.
                aGroup.save();

                // Every entry in the "Contient" model is added, whether it is selected or not. If
                // that list is empty, the saved group has no boxes.
                Object[] cUsers = ((DefaultListModel)containsList.getModel()).toArray();

                try {
                    for (int i=0; i < cUsers.length; i++)
                        aGroup.addElement((GateBox)cUsers[i]);
                }
                catch(GroupException e) {
                    aGroup.delete();
                    // Rethrowing hands the error to the outer catch, which shows its message and
                    // keeps the dialog open.
                    throw e;
                }

                // The dialog closes only after the group and all its boxes have been saved without
                // an exception.
                JOptionPane.showMessageDialog(GroupeBoitierDialog.this,"Groupe ajouté !",
                                              "Ajout d'un groupe", JOptionPane.INFORMATION_MESSAGE, null);

                setVisible(false);
                dispose();
                return;
            }
            catch(Exception e) {
                // Any failure is logged and shown together with the exception's message, including
                // one from the name check or the first save. The dialog stays open so the user can
                // try again.
                AppLogger.instance.severe("Impossible de créer le groupe !");
                JOptionPane.showMessageDialog(GroupeBoitierDialog.this, "Impossible de créer le groupe !\n"+e.getMessage(),
                                              "Ajout d'un groupe", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        /////////////////////////////////////

        /**
         * Ajoute les boitiers sélèctionnés dans la liste de qui dit "Ne contient pas",
         * Dans celle qui dit "Contient"
         */
        if (rightButton.equals(event.getSource())) {
            notContainsList.setCellRenderer(null);
            containsList.setCellRenderer(null);

            /* On ajoute les boitiers sélectionnés de la liste de 'Ne contient pas' dans l'autre liste */
            Object[] users = notContainsList.getSelectedValues();

            // Several boxes can move at once, in selection order. removeElement removes the first
            // equal entry, and addElement appends it at the end. For example, selecting B and D in
            // [A,B,C,D] leaves [A,C], and B then D are added to the end of "Contient".
            for (int i=0; i < users.length; i++) {
                ((DefaultListModel)notContainsList.getModel()).removeElement(users[i]);
                ((DefaultListModel)containsList.getModel()).addElement(users[i]);
            }

            notContainsList.setCellRenderer(ItemCellRenderer.instance);
            containsList.setCellRenderer(ItemCellRenderer.instance);
            return;
        }

        /////////////////////////////////////

        /**
         * Ajoute les boitiers sélèctionnés dans la liste de qui dit "Contient",
         * Dans celle qui dit "Ne contient pas"
         */
        if (leftButton.equals(event.getSource())) {
            notContainsList.setCellRenderer(null);
            containsList.setCellRenderer(null);

            /* On ajoute les boitiers sélectionnés de la liste de 'Contient' dans l'autre liste */
            Object[] users = containsList.getSelectedValues();

            // This is the reverse of the --> branch. Entries move back to the end of "Ne contient
            // pas", so a box sent back this way does not return to its first position.
            for (int i=0; i < users.length; i++) {
                ((DefaultListModel)containsList.getModel()).removeElement(users[i]);
                ((DefaultListModel)notContainsList.getModel()).addElement(users[i]);
            }

            notContainsList.setCellRenderer(ItemCellRenderer.instance);
            containsList.setCellRenderer(ItemCellRenderer.instance);
            return;
        }
    }
}
