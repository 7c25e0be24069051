/*
 * Builds a new user group owned by the current user by moving users between two lists and then
 * saving the result. loadUsers fills the "Ne contient pas" list with the users returned for the
 * current user, while the "Contient" list starts empty. The arrow buttons move the selected
 * entries from one list model to the other. On "Ajouter", actionPerformed rejects an empty name,
 * saves a new group, and then adds each user left in the member list, closing the dialog only when
 * all of that succeeds. buildUi creates every widget the other methods read, so it has to run
 * before loadUsers or any click.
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

public final class AddGroupDialog
        extends UserDialogBase {

    private JButton addButton;
    private JButton cancelButton;
    private JButton moveLeftButton;
    private JButton moveRightButton;

    private JTextField nameField;
    private JList memberList;
    private JList nonMemberList;

    /**
     * Appelle le constructeur parent puis active l'aide du dialogue.
     */
    public AddGroupDialog(User user, JFrame parent) {
        // The parent gets the current user, the window title and the owning frame; the help key is
        // registered afterwards.
        super(user, "Ajout d\'un groupe d\'utilisateurs", parent);
        enableHelp("AddGroupeUserBox");
    }

    /**
     * Replaces the whole non-member list with the users returned for the current user; the member
     * list is left as it is.
     */
    protected final void loadUsers() {
        // The renderer is removed while elements are added and set back afterwards.
        nonMemberList.setCellRenderer(null);
        try {
            User users[] = User.listUsers(user);
            ((DefaultListModel) nonMemberList.getModel())
                    .removeAllElements();
            for (int i = 0; i < users.length; i++) {
                ((DefaultListModel) nonMemberList.getModel())
                        .addElement(users[i]);
            }
        } catch (Exception e) {
            // On failure, the error is logged and shown, and the list keeps whatever was added
            // before the exception.
            AppLogger.instance.severe(
                    "impossible de r\u00e9cup\u00e9rer la liste des utilisateurs !");
            JOptionPane.showMessageDialog(this,
                    "Impossible de r\u00e9cup\u00e9rer la liste des utilisateurs !",
                    "Ajout d\'un groupe", JOptionPane.ERROR_MESSAGE);
        }
        // This line is reached on success and after a caught failure, so the list always gets its
        // renderer back.
        nonMemberList.setCellRenderer(ItemCellRenderer.instance);
    }

    /**
     * Cette m\u00e9thode se charge de fabriquer l'interface graphique.
     */
    protected final void buildUi() {

        // configuration du gridbaglayout
        GridBagConstraints cts = new GridBagConstraints();
        cts.fill = GridBagConstraints.BOTH;
        cts.insets = new Insets(5, 5, 5, 5);

        // la section Nom
        JPanel panel1 = new JPanel(new GridBagLayout());

        panel1.setOpaque(false);

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel1.add(new JLabel("Nom du groupe:"), cts);

        cts.gridx = 1;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel1.add(nameField = new JTextField(20), cts);

        // la section Contient
        JPanel panel4 = new JPanel(new GridBagLayout());

        panel4.setOpaque(false);
        panel4.setBorder(BorderFactory.createTitledBorder("Contient"));

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        JScrollPane sPane;
        // Both lists are backed by DefaultListModel; loadUsers and the move buttons cast their
        // models to that type.
        panel4.add(sPane =
                new JScrollPane(memberList = new JList(
                            new DefaultListModel())), cts);
        // The same sPane variable is reused for the second list, so each preferred size is set
        // right after its own scroll pane is created.
        sPane.setPreferredSize(new Dimension(200, 150));

        // la section Ne contient pas
        JPanel panel2 = new JPanel(new GridBagLayout());

        panel2.setOpaque(false);
        panel2.setBorder(BorderFactory.createTitledBorder("Ne contient pas"));

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel2.add(sPane =
                new JScrollPane(nonMemberList =
                        new JList(new DefaultListModel())), cts);
        sPane.setPreferredSize(new Dimension(200, 150));

        // la section des boutons de d\u00e9placement
        JPanel panel3 = new JPanel(new GridBagLayout());

        panel3.setOpaque(false);

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel3.add(moveRightButton =
                DataBlock.createButton("-->", Color.BLUE), cts);

        cts.gridx = 0;
        cts.gridy = 1;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel3.add(moveLeftButton =
                DataBlock.createButton("<--", Color.BLUE), cts);

        // la section bouton
        JPanel panel5 = new JPanel(new GridBagLayout());

        panel5.setOpaque(false);

        cts.gridx = 0;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel5.add(addButton =
                DataBlock.createButton("Ajouter", Color.GREEN), cts);

        cts.gridx = 1;
        cts.gridy = 0;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        panel5.add(cancelButton =
                DataBlock.createButton("Annuler", Color.GRAY), cts);


        // la section principale
        cts.gridx = 0;
        cts.gridy = 0;
        // Rows 0 and 2 span all three columns. Row 1 holds, from left to right, the non-members,
        // the arrow buttons and the members.
        cts.gridwidth = 3;
        cts.gridheight = 1;
        getContentPane().add(panel1, cts);

        // la section principale
        cts.gridx = 0;
        cts.gridy = 1;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        getContentPane().add(panel2, cts);

        // la section principale
        cts.gridx = 1;
        cts.gridy = 1;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        getContentPane().add(panel3, cts);

        // la section principale
        cts.gridx = 2;
        cts.gridy = 1;
        cts.gridwidth = 1;
        cts.gridheight = 1;
        getContentPane().add(panel4, cts);

        // la section principale
        cts.gridx = 0;
        cts.gridy = 2;
        cts.gridwidth = 3;
        cts.gridheight = 1;
        getContentPane().add(panel5, cts);

        // Les \u00e9couteurs
        addButton.addActionListener(this);
        cancelButton.addActionListener(this);
        moveRightButton.addActionListener(this);
        moveLeftButton.addActionListener(this);
        addButton.setOpaque(false);
        cancelButton.setOpaque(false);
        moveRightButton.setOpaque(false);
        moveLeftButton.setOpaque(false);

    }

    /**
     * Traite les clics sur les boutons du dialogue.
     */
    public final void actionPerformed(ActionEvent ev) {
        if (cancelButton.equals(ev.getSource())) {
            this.setVisible(false);
            this.dispose();
            return;
        } else if (addButton.equals(ev.getSource())) {
            try {
                // Only an exactly empty name is refused; a name made only of spaces passes this
                // check.
                if (nameField.getText().equals("") ||
                        nameField.getText() == null) {
                    JOptionPane.showMessageDialog(this,
                            "Vous devez pr\u00e9ciser le nom !",
                            "Ajout d\'un groupe", JOptionPane.ERROR_MESSAGE);
                    nameField.requestFocus();
                    return;
                }
                // The group gets the User class name, its owner and its name, and it is saved
                // before any member is added. Adding members therefore works on a group that
                // already exists.
                Group g = new Group(User.class.getName());
                g.owner = this.user;
                g.name = nameField.getText();
                g.save();
                Object us[] = ((DefaultListModel) memberList.getModel())
                        .toArray();
                // Users are added in the order they appear in the member list; an empty member
                // list gives a group with no users.
                for (int i = 0; i < us.length; i++) {
                    g.addElement(((User) us[i]));
                }

                JOptionPane.showMessageDialog(this, "Groupe ajout\u00e9 !",
                        "Ajout d\'un groupe",
                        JOptionPane.INFORMATION_MESSAGE, null);
                this.setVisible(false);
                this.dispose();
            } catch (Exception e) {
                AppLogger.instance.severe("Impossible de cr\u00e9er le groupe !");
                JOptionPane.showMessageDialog(this,
                        "Impossible de cr\u00e9er le groupe !", "Ajout d\'un groupe",
                        JOptionPane.ERROR_MESSAGE);
            }
            return;
        } else if (moveRightButton.equals(ev.getSource())) {
            // les listes
            memberList.setCellRenderer(null);
            nonMemberList.setCellRenderer(null);
            // getSelectedValues returns the selected users in list order. Each one is removed from
            // the non-member model and appended to the end of the member model, so selecting the
            // first and third entries moves both, keeping their order. An empty selection changes
            // nothing.
            Object m[] = nonMemberList.getSelectedValues();
            for (int i = 0; i < m.length; i++) {
                ((DefaultListModel) nonMemberList.getModel())
                        .removeElement(m[i]);
                ((DefaultListModel) memberList.getModel())
                        .addElement(m[i]);
            }
            memberList.setCellRenderer(ItemCellRenderer.instance);
            nonMemberList.setCellRenderer(ItemCellRenderer.instance);
            return;
        } else if (moveLeftButton.equals(ev.getSource())) {
            // les listes
            memberList.setCellRenderer(null);
            nonMemberList.setCellRenderer(null);
            // Moves the selection the other way: each selected member is removed from the member
            // model and appended to the end of the non-member model.
            Object m[] = memberList.getSelectedValues();
            for (int i = 0; i < m.length; i++) {
                ((DefaultListModel) memberList.getModel())
                        .removeElement(m[i]);
                ((DefaultListModel) nonMemberList.getModel())
                        .addElement(m[i]);
            }
            memberList.setCellRenderer(ItemCellRenderer.instance);
            nonMemberList.setCellRenderer(ItemCellRenderer.instance);
            return;
        }
    }
}
