/*
 * Dialog for editing the planning currently in force on the doorkeeper. The constructor fetches
 * that planning from the GateBox, warns that changes must be synchronised, and hands it to the
 * DoorkeeperPlanningPanel created in buildUi. OK stores the planning, then, for a locked planning,
 * offers synchronisation either by function codes (AccessCodeListDialog) or by a serial export.
 * Both buttons end by hiding and disposing the dialog, including after a failed save or export.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class PlanningDialog extends UserDialogBase
{
   /**
    * Source of the current planning, read once in the constructor.
    */
   private final GateBox planningManager;
   private JButton okButton;
   private JButton cancelButton;
   private DoorkeeperPlanningPanel planningView;
   /**
    * Stays null when the fetch fails or no current planning exists; the constructor then disables
    * OK and the view instead of loading it.
    */
   private Planning currentPlanning;

   public PlanningDialog(User user, JFrame frame, GateBox planningManager)
   {
      super(user, "Planning de la période en cours", frame);
      enableHelp("PlanningBox");

      this.planningManager = planningManager;
      try
      {
         currentPlanning = this.planningManager.getPlanning(true);
      }
      catch (Exception e)
      {
         AppLogger.instance.severe("Impossible de récupérer le planning en cours !");
      }

      // Covers both an exception from getPlanning and a null result, since the catch above only
      // logs.
      if (currentPlanning == null)
      {
         JOptionPane.showMessageDialog
         (
            this,
            "Aucun planning en cours !\nVeuillez créer d'abord un \"planning en préparation\",\npuis le convertir en planning en cours",
            "Erreur",
            JOptionPane.ERROR_MESSAGE
         );
         okButton.setEnabled(false);
         planningView.setEnabled(false);
         return;
      }

      // Shown on every successful opening, before the planning is handed to the view.
      JOptionPane.showMessageDialog
      (
         this,
         "Attention !\nToute modification du planning en cours devra être synchronisée avec le portier\nsoit par une transmission infrarouge, soit grâce à des codes fonctions.",
         "Information",
         JOptionPane.INFORMATION_MESSAGE
      );

      // préparation du planning transmit au système de planning
      planningView.setPortier(currentPlanning);
   }

   @Override
   protected final void loadUsers()
   {
   }

   @Override
   protected final void buildUi()
   {
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;

      JPanel buttonPanel = new JPanel(new GridBagLayout());
      buttonPanel.setOpaque(false);

      gbc.gridx = 0;
      // A single GridBagConstraints is reused for the button panel and the dialog, so weights and
      // insets set later must be set explicitly for each add.
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      buttonPanel.add(okButton = DataBlock.createButton("OK", Color.GREEN), gbc);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      buttonPanel.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), gbc);

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1;
      gbc.weighty = 5;
      gbc.insets = new Insets(30,30,5,30);
      add(planningView = new DoorkeeperPlanningPanel(), gbc);
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.insets = new Insets(5,30,30,30);
      add(buttonPanel, gbc);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      // Compared by source component, so each button needs this dialog registered as its listener,
      // which buildUi does.
      if (cancelButton.equals(e.getSource()))
      {
         setVisible(false);
         dispose();
         return;
      }
      if (okButton.equals(e.getSource()))
      {
         // enregistre le planning
         try
         {
            // A planningNumber of -1 marks a planning not yet in storage, so it is inserted, and
            // otherwise updated.
            if (currentPlanning.planningNumber == -1) currentPlanning.insert();
            else currentPlanning.update();

            // Only a locked planning prompts for synchronisation; an unlocked one is simply saved.
            if (currentPlanning.lockedFlag)
            {
               // The enabled flag picks between offering two sync methods and a single yes/no
               // question about exporting.
               if (currentPlanning.enabledFlag)
               {
                  // format des deux choix possible :
                  final int result = JOptionPane.showOptionDialog
                                             (
                                                this,
                                                new StringBuilder
                                                (
                                                   "Les modifications effectuées DOIVENT être transmises au portier.\nCeci peut-être fait en y saisisant une série de ").append(currentPlanning.pendingActivities.size()).append(" code(s) fonction,\nou par un tranfert IrDA via un Palm.\n\nQuelle solution préférez-vous ?"
                                                ).toString(),
                                                "Synchronisation des modifications",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                null,
                                                new String[]{"Codes fonction", "Tranfert IrDA"},
                                                null
                                             );
                  if (result == 0)
                  {
                     // The prompt above quotes pendingActivities.size() as the number of codes to
                     // enter; this dialog is given the same planning.
                     new AccessCodeListDialog(user, this, currentPlanning).setVisible(true);
                  }
                  else if (result == 1)
                  {
                     // An export failure is caught here so it is reported as an export error, not
                     // as a save error by the outer catch.
                     try
                     {
                        SerialTransport.exportPlanning(currentPlanning);
                     }
                     catch (Exception ex)
                     {
                        AppLogger.instance.severe("Impossible d'exporter le planning en cours !");
                        JOptionPane.showMessageDialog(this, "Erreur lors de l'export !", "Erreur", JOptionPane.ERROR_MESSAGE);
                     }
                  }
                  // cancel ignoré (équivalent en fermer la fenêtre)
               }
               else
               {
                  // question unique
                  final int result = JOptionPane.showConfirmDialog(this, "Vous devez synchroniser ce planning avec le portier pour que les codes fonctionnent !\n\nVoulez-vous réaliser l'export maintenant ?", "Modifications effectuées", JOptionPane.YES_NO_OPTION);
                  // Any answer other than yes, including closing the box, skips the export.
                  if (result == JOptionPane.YES_OPTION)
                  {
                     try
                     {
                        SerialTransport.exportPlanning(currentPlanning);
                     }
                     catch (Exception ex)
                     {
                        AppLogger.instance.severe("Impossible d'exporter le planning !");
                        JOptionPane.showMessageDialog(this, "Erreur lors de l'export !", "Erreur", JOptionPane.ERROR_MESSAGE);
                     }
                  }
                  // no ignoré
               }
            }
         }
         catch (Exception ex)
         {
            // Reached when insert or update throws; the synchronisation prompts are then skipped.
            ex.printStackTrace();
            AppLogger.instance.severe("Impossible de sauvegarder le planning !");
            JOptionPane.showMessageDialog(this, "Impossible de sauvegarder le planning !", "Erreur", JOptionPane.ERROR_MESSAGE);
         }

         // Runs after both success and failure, so OK always closes the dialog.
         setVisible(false);
         dispose();
      }
   }

}
