/*
 * Lets a user pick a profile from those User.listUsers returns, fills a form from it, then copies
 * the form back into that User and saves it. buildUi creates every component and makes the dialog
 * the listener of the user combo and three buttons; loadUsers dereferences those components, so it
 * needs buildUi first. loadUsers lists the profiles, sets what is enabled from the current user's
 * rights and fills the civilities. actionPerformed dispatches on the event source: a user
 * selection refills the form and groups, the photo button sets photoChanged, and the modify button
 * validates, copies and saves.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The component fields are assigned only in buildUi and are read by the other methods without null
 * checks. photoChanged starts false and is set true only by the photo branch of actionPerformed;
 * the modify branch copies the button icon into the user only while it is true.
 */
;public final class UserEditDialog extends UserDialogBase
{ private JComboBox civilityCombo
; private JComboBox userCombo
; private JTextField firstNameField
; private JTextField lastNameField
; private JTextField addressField
; private JTextField postalCodeField
; private JTextField cityField
; private JTextField phoneField
; private JTextField loginField
; private JTextField passwordField
; private JTextField mobilePhoneField
; private JTextField companyField
; private JCheckBox editableCheckBox
; private JCheckBox activeCheckBox
; private JButton modifyButton
; private JButton cancelButton
; private JButton photoButton
; private JList groupList
; private JPanel groupsPanel
; private boolean photoChanged = false
; public UserEditDialog(User u, JFrame owner) 
 { super(u, "Modification d'un utilisateur", owner)
 ; enableHelp("ModUserBox");
 }

/**
 * One GridBagConstraints is reused for every add: fill BOTH and the 2-pixel insets are set once
 * and shared, while gridx, gridy, gridwidth and gridheight are set before each add because
 * GridBagLayout keeps its own copy of the constraints at add time. The content pane stacks four
 * rows: the user chooser, the civil-status grid, the groups and properties panels side by side,
 * and the buttons. In the civil-status grid the photo sits in column 0 with gridheight 8, spanning
 * rows 0 to 7 beside the labels and fields in columns 1 to 3.
 */
; @Override
  protected final void buildUi()
 { GridBagConstraints g = new GridBagConstraints()
 ; g.fill = g.BOTH
 ; g.insets = new Insets(2,2,2,2)
 ; JPanel usersPanel = new JPanel(new GridBagLayout())
 ; usersPanel.setOpaque(false)
 ; usersPanel.setBorder(BorderFactory.createTitledBorder("Choisir l'utilisateur à modifier"))
 ; g.gridx = 0
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; usersPanel.add(userCombo = new JComboBox(), g)

 ; JPanel civilstatusPanel = new JPanel(new GridBagLayout())
 ; civilstatusPanel.setOpaque(false)
 ; civilstatusPanel.setBorder(BorderFactory.createTitledBorder("Etat civil"))
 ; g.gridx = 0
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 8
 ; civilstatusPanel.add(photoButton = new JButton(User.defaultPhoto), g)
 ; photoButton.setOpaque(false)
 ; photoButton.setBorderPainted(false)
 ; g.gridx = 1
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Civilité:"), g)
 ; g.gridx = 2
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Prénom:"), g)
 ; g.gridx = 3
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Nom:"), g)
 ; g.gridx = 1
 ; g.gridy = 1
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(civilityCombo = new JComboBox(), g)
 ; civilityCombo.setEditable(true)
 ; g.gridx = 2
 ; g.gridy = 1
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(firstNameField = new JTextField(15), g)
 ; g.gridx = 3
 ; g.gridy = 1
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(lastNameField = new JTextField(15), g)

 ; g.gridx = 1
 ; g.gridy = 2
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Société:"), g)
 ; g.gridx = 1
 ; g.gridy = 3
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(companyField = new JTextField(8), g)

 ; g.gridx = 2
 ; g.gridy = 2
 ; g.gridwidth = 2
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Adresse:"), g)
 ; g.gridx = 2
 ; g.gridy = 3
 ; g.gridwidth = 2
 ; g.gridheight = 1
 ; civilstatusPanel.add(addressField = new JTextField(31), g)
 ; g.gridx = 1
 ; g.gridy = 4
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Code Postal:"), g)
 ; g.gridx = 2
 ; g.gridy = 4
 ; g.gridwidth = 2
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Ville:"), g)
 ; g.gridx = 1
 ; g.gridy = 5
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(postalCodeField = new JTextField(8), g)
 ; g.gridx = 2
 ; g.gridy = 5
 ; g.gridwidth = 2
 ; g.gridheight = 1
 ; civilstatusPanel.add(cityField = new JTextField(20), g)
 ; g.gridx = 1
 ; g.gridy = 6
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Téléphone:"), g)
 ; g.gridx = 1
 ; g.gridy = 7
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(phoneField = new JTextField(8), g)
 ; g.gridx = 2
 ; g.gridy = 6
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(new JLabel("Tél. portable:"), g)
 ; g.gridx = 2
 ; g.gridy = 7
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; civilstatusPanel.add(mobilePhoneField = new JTextField(8), g)

 ; groupsPanel = new JPanel(new GridBagLayout())
 ; groupsPanel.setOpaque(false)
 ; groupsPanel.setBorder(BorderFactory.createTitledBorder("Groupe(s) d'appartenance"))
 ; g.gridx = 0
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; JScrollPane groupsScrollPane = new JScrollPane(groupList = new JList(new DefaultListModel()))
 ; groupsScrollPane.setPreferredSize(new Dimension(200, 150))
 ; groupsPanel.add(groupsScrollPane, g)

 ; JPanel othersPanel = new JPanel(new GridBagLayout())
 ; othersPanel.setOpaque(false)
 ; othersPanel.setBorder(BorderFactory.createTitledBorder("Propriétés"))
 ; g.gridx = 0
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; othersPanel.add(new JLabel("Identifiant:"), g)
 ; g.gridx = 1
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; othersPanel.add(new JLabel("Mot de passe:"), g)
 ; g.gridx = 0
 ; g.gridy = 1
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; othersPanel.add(loginField = new JTextField(15), g)
 ; g.gridx = 1
 ; g.gridy = 1
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; othersPanel.add(passwordField = new JTextField(20), g)
 ; g.gridx = 0
 ; g.gridy = 2
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; othersPanel.add(editableCheckBox = new JCheckBox("Profil modifiable"), g)
 ; editableCheckBox.setOpaque(false)
 ; g.gridx = 1
 ; g.gridy = 2
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; othersPanel.add(activeCheckBox = new JCheckBox("Actif"), g)
 ; activeCheckBox.setOpaque(false)

 ; JPanel gp = new JPanel(new GridBagLayout())
 ; gp.setOpaque(false)
 ; g.gridx = 0
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; gp.add(groupsPanel, g)
 ; g.gridx = 1
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; gp.add(othersPanel, g)

 ; JPanel buttonsPanel = new JPanel(new GridBagLayout())
 ; buttonsPanel.setOpaque(false)
 ; g.gridx = 0
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; buttonsPanel.add(modifyButton = DataBlock.createButton("Modifier", Color.ORANGE), g)
 ; g.gridx = 1
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; buttonsPanel.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), g)

 ; g.gridx = 0
 ; g.gridy = 0
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; getContentPane().add(usersPanel, g)

 ; g.gridx = 0
 ; g.gridy = 1
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; getContentPane().add(civilstatusPanel, g)

 ; g.gridx = 0
 ; g.gridy = 2
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; getContentPane().add(gp, g)

 ; g.gridx = 0
 ; g.gridy = 3
 ; g.gridwidth = 1
 ; g.gridheight = 1
 ; getContentPane().add(buttonsPanel, g)

 // events
 ; modifyButton.addActionListener(this)
 ; cancelButton.addActionListener(this)
 ; userCombo.addActionListener(this)
 ; photoButton.addActionListener(this)


 // tips
 ; userCombo.setToolTipText("Veuillez séléctionner l'utilisateur à modifier")
 ; photoButton.setToolTipText("Cliquez sur la photo pour la modifier")
 ; civilityCombo.setToolTipText("Veuillez préciser la civilité de l'utilisateur à modifier")
 ; firstNameField.setToolTipText("Veuillez préciser le prénom de l'utilisateur à modifier")
 ; lastNameField.setToolTipText("Veuillez préciser le nom de l'utilisateur à modifier")
 ; addressField.setToolTipText("Veuillez préciser l'adresse de l'utilisateur à modifier")
 ; postalCodeField.setToolTipText("Veuillez préciser le code postal de l'utilisateur à modifier")
 ; cityField.setToolTipText("Veuillez préciser la ville de l'utilisateur à modifier")
 ; phoneField.setToolTipText("Veuillez préciser le numéro de téléphone de l'utilisateur à modifier")
 ; loginField.setToolTipText("<HTML>Veuillez préciser l'identifiant de l'utilisateur à modifier<P>Cet identifiant sera utilisé pour obtenir des codes de façon autonomne")
 ; passwordField.setToolTipText("<HTML>Veuillez préciser le mot de passe de l'utilisateur à modifier<P>Ce mot de passe sera utilisé pour obtenir des codes de façon autonomne")
 ; mobilePhoneField.setToolTipText("Veuillez préciser le numéro de téléphone mobile de l'utilisateur à modifier")
 ; companyField.setToolTipText("Veuillez préciser la société de l'utilisateur à modifier")
 ; editableCheckBox.setToolTipText("Indique si l'utilisateur peut modifier ultérieurement son profil de façon autonomne")
 ; activeCheckBox.setToolTipText("Indique si l'utilisateur est autorisé à obtenir des codes (indépendament des droits)")
 ; groupList.setToolTipText("Affiche la liste des groupes auquels l'utilisateur appartient");
 }

 /**
  * On remplit userCombo avec l'utilisateur courant puis les profils de User.listUsers(user).
  *
 **/
; @Override
  protected final void loadUsers()
 { userCombo.setRenderer(null)
 ; User[] users = null
 ; try 
   { users = User.listUsers(user);
   }
  catch (Exception e)
   { JOptionPane.showMessageDialog(this
                                  , "Impossible de modifier cet utilisateur\n" + e.getMessage()
                                  , "Modification d'utilisateur"
                                  , JOptionPane.ERROR_MESSAGE)
   ; modifyButton.setEnabled(false)
   ; return;
   }

 // If listUsers threw, the method has already returned with the modify button disabled. Here the
 // current user is added first and any entry equal to it is skipped in the loop, so it appears
 // once and at the top. Adding to the emptied combo makes that first entry the selection, and
 // because the dialog listens to the combo, that selection reaches the userCombo branch of
 // actionPerformed, which fills the form with the current user's data.
 ; userCombo.removeAllItems()

 ; userCombo.addItem(user)
 ; for (int i = 0; i < users.length; i++)
    { if (!users[i].equals(user))
       userCombo.addItem(users[i]);
    }

 // Everything but cancel is disabled for a read-only user
 ; boolean editable = false
 ; try
    { if (user.isManager() || user.editable)
       editable = true;
    }
   catch (Exception e)
    { }
 // An exception from isManager leaves editable false, so a failed check counts as read-only. Only
 // the content pane's direct children, the four panels built in buildUi, are disabled here, which
 // does not reach their fields: the modify button is disabled too, so nothing can be saved. Cancel
 // is re-enabled afterwards so the dialog can always be closed.
 ; if (!editable)
    { Component[] components = getContentPane().getComponents()
    ; for (int i = 0; i < components.length; i++)
       components[i].setEnabled(false)
    ; modifyButton.setEnabled(false)
    ; cancelButton.setEnabled(true);
    }

 // Only managers may change these fields
 ; editable = false
 ; try
    { if (user.isManager())
       editable = true;
    }
   catch (Exception e)
    { }
 // These four controls follow the manager check alone, whatever the profile's editable flag says.
 // A non-manager whose profile is editable keeps the address, phone, login and other fields, but
 // cannot change names, the active flag or the editable flag. As in the check above, an exception
 // from isManager counts as not a manager. These calls enable controls only for managers, who
 // already passed the first check, so they never undo the read-only case.
 ; activeCheckBox.setEnabled(editable)
 ; editableCheckBox.setEnabled(editable)
 ; lastNameField.setEnabled(editable)
 ; firstNameField.setEnabled(editable)

 // On ajoute les civilités disponibles dans la combobox
 ; try
    { String[] civilities = User.getCivilities()
    ; boolean containsMR = false
    ; boolean containsMME = false
    ; boolean containsMELLE = false
    ; for (int i = 0; i < civilities.length; i++)
       { civilityCombo.addItem(civilities[i])
       ; if (civilities[i].equals("M.")) containsMR = true
       ; if (civilities[i].equals("Mme.")) containsMME = true
       ; if (civilities[i].equals("Melle.")) containsMELLE = true;
       }
    // Each civility returned is added in order, then any of the three standard ones missing from
    // that result is appended. After a successful call the combo therefore offers at least those
    // three, and because it is editable, other text can still be typed. Example: a result of Mme.
    // and Dr. gives Mme., Dr., M., Melle. in that order. If getCivilities throws, no civility is
    // added and the error is logged and shown, but loading continues.
    ; if (!containsMR)
       civilityCombo.addItem("M.")
    ; if (!containsMME)
       civilityCombo.addItem("Mme.")
    ; if (!containsMELLE)
       civilityCombo.addItem("Melle.");
    }
   catch (Exception e)
    { AppLogger.instance.severe("Impossible de récupérer la liste des civilités !")
    ; JOptionPane.showMessageDialog(this, "Impossible de récupérer la liste des civilités !", "Ajout d'un utilisateur", JOptionPane.ERROR_MESSAGE);
    }

 // ItemCellRenderer is installed only after the combo has been filled, since the renderer was
 // cleared at the start of the method. The same clear-then-restore pattern is used around the
 // group list in actionPerformed.
 ; userCombo.setRenderer(ItemCellRenderer.instance);
 }
 // Listeners ///////////////////////////////////////////////////////////////////
; @Override
  public final void actionPerformed(ActionEvent e)
 { if (cancelButton.equals(e.getSource()))
    { setVisible(false)
    ; dispose();
    }
   else
    if (modifyButton.equals(e.getSource()))
     { if ("".equals(lastNameField.getText()))
        { JOptionPane.showMessageDialog(this
                                       , "Vous devez remplir le champ 'Nom'"
                                       , "Saisie incorrecte"
                                       , JOptionPane.ERROR_MESSAGE)
        ; return;
        }

     // An empty postal code is replaced by 0 in the field itself, so 0 is what gets stored. Any
     // other text must parse as an int: 75001 passes, while 7500A shows an error. This check and
     // the last-name check both return before any assignment, so rejected input leaves the
     // selected User unchanged. The assignments below modify that User object directly before
     // save, so when save throws, the object already holds the edited values while the dialog
     // stays open.
     ; try
         { if (!"".equals(postalCodeField.getText()))
              Integer.parseInt(postalCodeField.getText());
              
            else 
             postalCodeField.setText("0");
         }
        catch (Exception ex)
         { JOptionPane.showMessageDialog(this
                                        , "Le code postal doit etre numérique"
                                        , "Saisie incorrecte"
                                        , JOptionPane.ERROR_MESSAGE)
         ; return;
         }

     // register changes
     ; User owner = (User)userCombo.getSelectedItem()
   
     ; owner.civility =        (String) civilityCombo.getSelectedItem()
     ; owner.lastName =  lastNameField.getText()
     ; owner.firstName =  firstNameField.getText()
     ; owner.address =   addressField.getText()
     ; owner.postalCode =     postalCodeField.getText()
     ; owner.city =   cityField.getText()
     ; owner.company =   companyField.getText()
     ; owner.phone =  phoneField.getText()
     ; owner.mobilePhone = mobilePhoneField.getText()
     ; if (photoChanged) owner.photo = (ImageIcon) photoButton.getIcon()
     ; owner.login =    loginField.getText()
     ; owner.password =    passwordField.getText()
     ; owner.editable =      editableCheckBox.isSelected()
     ; owner.active =     activeCheckBox.isSelected()
     ; try 
        { owner.save()

        ; JOptionPane.showMessageDialog(this
                                       , "Utilisateur modifié !"
                                       , "Modification d'utilisateur"
                                       , JOptionPane.INFORMATION_MESSAGE
                                       , null);
        }
       catch (Exception ee)
        { AppLogger.instance.severe("Impossible de mettre à jour l'utilisateur !")
        ; JOptionPane.showMessageDialog(this
                                       , "Erreur lors de la modification:\n"+ee.getMessage()
                                       , "Modification d'utilisateur"
                                       , JOptionPane.ERROR_MESSAGE)
        ; return;
        }
       // The dialog closes only when save succeeded. On failure the error message is shown and
       // the dialog stays open.
       setVisible(false)
     ; dispose();
     }
    else
     if (userCombo.equals(e.getSource()))
      { User owner = (User)userCombo.getSelectedItem()

      // Remplissage des champs
      ; civilityCombo.setSelectedItem(owner.civility)
      ; lastNameField.setText(owner.lastName)
      ; firstNameField.setText(owner.firstName)
      ; addressField.setText(owner.address)
      ; postalCodeField.setText(""+owner.postalCode)
      ; cityField.setText(owner.city)
      ; phoneField.setText(owner.phone)
      ; editableCheckBox.setSelected(owner.editable)
      ; loginField.setText((owner).login)
      ; passwordField.setText((owner).password)
      ; mobilePhoneField.setText(owner.mobilePhone)
      ; companyField.setText(owner.company)
      ; photoButton.setIcon(owner.photo)
      ; activeCheckBox.setSelected(owner.active)


      // On remplit la liste des groupes d'appartenance
      ; groupList.setCellRenderer(null)
      ; try
          { AbstractGroup[] gs = Group.listForElement(owner)
          ; if (gs.length != 0)
             { groupsPanel.setVisible(true)
             ; ((DefaultListModel)groupList.getModel()).removeAllElements()
             ; for (int i = 0; i < gs.length; i++)
                ((DefaultListModel)groupList.getModel()).addElement(gs[i]);
             }
            else
             { groupsPanel.setVisible(false);
             }
          // pack resizes the dialog after the groups panel is shown or hidden, so the window grows
          // or shrinks with it. Example: a user in two groups gets a list of exactly those two,
          // replacing the previous user's entries, while a user in none hides the panel without
          // clearing the list. When listForElement throws, the panel is hidden and pack is
          // skipped, so the dialog keeps its current size.
          ; pack();
          }
         catch (Exception ex)
          { AppLogger.instance.severe("Impossible de mettre à jour les groupes d'appartenance !")
          ; groupsPanel.setVisible(false);
          }
      // This line sits outside the try, so the list renderer is restored whether or not the group
      // lookup succeeded.
      ; groupList.setCellRenderer(ItemCellRenderer.instance);
      }
     else
      if (photoButton.equals(e.getSource()))
       { JFileChooser fc = new JFileChooser()
     ; fc.setFileFilter(new JpgFileFilter())
         
     ; int returnVal = fc.showOpenDialog(this) // ask user to choose the photo
         
     ; if (returnVal == JFileChooser.APPROVE_OPTION) 
         { ImageIcon photo = new ImageIcon(fc.getSelectedFile().getAbsolutePath())
           ;photo.setImage(photo.getImage().getScaledInstance(100, 150, Image.SCALE_FAST))
           
         ; if(photo.getIconWidth() == -1 || photo.getIconHeight() == -1)
           { JOptionPane.showMessageDialog(this, "Ceci n'est pas une photo valide", "Erreur", JOptionPane.ERROR_MESSAGE)
           ; return;
           }
         
         // The chosen file is scaled to 100 by 150 pixels with SCALE_FAST, without keeping its
         // proportions. A file that does not load as an image leaves a width or height of -1 and
         // is rejected before anything changes. Only an accepted picture replaces the button icon
         // and sets photoChanged. The selected User gets the picture only when modify is pressed,
         // and cancelling the chooser changes nothing.
         ; photoButton.setIcon(photo)
         ;photoChanged = true;
         }
        }
 }
}
