/*
 * Shows each detected key device as a top-level row under a hidden root, with its zones, portiers
 * and codes below it. The constructor builds the model, the renderer and a popup menu, then starts
 * a DeviceRefreshWorker that adds and removes device rows while the volatile polling flag is true.
 * A right click goes through PopupMouseListener, which selects the row and shows only the items
 * that fit its node type; actionPerformed then edits the model under that selected node.
 * waitForData and finalize clear the same flag to end the polling loop.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class MemoCodeTree extends JTree implements ActionListener
{
  /**
   * Background task started in the constructor and cancelled in finalize.
   */
  private BackgroundTask poller;
  /**
   * Package-visible so that PopupMouseListener can show or hide each item for the node type under
   * the mouse.
   */
  JPopupMenu popupMenu;
  JMenuItem addZoneItem;
  JMenuItem deleteZoneItem;
  JMenuItem addPortierItem;
  JMenuItem deletePortierItem;
  JMenuItem addCodeItem;
  JMenuItem deleteCodeItem;
  JMenuItem clearItem;
  JMenuItem updateFirmwareItem;
  /**
   * Compared case-insensitively with each device's readKeyName to flag an available update, and
   * also names the firmware resource loaded as version + ".hex".
   */
  static String version = "memocode v1.07";
  
  /**
   * Volatile because it is written on the event thread and read by the worker's loop on another
   * thread; the worker sets it to true when it starts and stops looping once it turns false.
   */
  volatile boolean polling = false;
  /**
   * Constructeur
   */
  public MemoCodeTree()
  {
    super();
    // The root, a DeviceRootNode, keeps only KeyDeviceNode children and is hidden below, so
    // devices appear as top-level rows.
    setModel(new DefaultTreeModel(new DeviceRootNode()));
    setCellRenderer(new DeviceTreeCellRenderer());
    setRootVisible(false);
    //Création du menu contextuel et ajout des items
    popupMenu = new JPopupMenu();
    popupMenu.add(updateFirmwareItem = new JMenuItem("Mettre à jour le micrologiciel"));
    popupMenu.add(clearItem = new JMenuItem("Supprimer tout le contenu"));
    popupMenu.add(addZoneItem = new JMenuItem("Ajouter une zone"));
    popupMenu.add(deleteZoneItem = new JMenuItem("Supprimer la zone"));
    popupMenu.add(addPortierItem = new JMenuItem("Ajouter un portier"));
    popupMenu.add(deletePortierItem = new JMenuItem("Supprimer le portier"));
    popupMenu.add(addCodeItem = new JMenuItem("Ajouter un code"));
    popupMenu.add(deleteCodeItem = new JMenuItem("Supprimer le code"));
    //Ajout du listener de menu popup
    addMouseListener(new PopupMouseListener(this));    
    //Ajout des listeners
    addCodeItem.addActionListener(this);
    addPortierItem.addActionListener(this);
    addZoneItem.addActionListener(this);
    deleteCodeItem.addActionListener(this);
    deletePortierItem.addActionListener(this);
    deleteZoneItem.addActionListener(this);
    clearItem.addActionListener(this);
    updateFirmwareItem.addActionListener(this);
    //Démarrage du polling périodique
    poller = new DeviceRefreshWorker(this);
    poller.start();
    //Ajout du gestionnaire de drag and drop
    new TreeDragHandler(this);
    new TreeDropListener(this);
    
  }
  
  /**
   * Arrête le polling et attend la fin de la tâche (2 secondes au plus)
   */
  public final void waitForData()
  {
    // Clearing the flag lets the worker leave its loop after its current pass, which ends with a
    // sleep of up to 200 ms.
    polling = false;
    long t = System.currentTimeMillis();
    // Spins until the task's get() yields a non-null result or 2000 ms have passed, whichever
    // comes first.
    while ((poller.get() == null) && ((System.currentTimeMillis() - t) < 2000))
    {
    }
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    // Each branch matches the event source against one menu item; the menu only offers items that
    // fit the selected node's type.
    if (addCodeItem.equals(e.getSource()))
    {
      //On crée une boite de dialogue
      String value = null;
      
      // A cancelled dialog returns null, so length() throws and the catch returns with nothing
      // added; e.g. "a1b" is rejected as too short, while "a1b2" is stored as "A1B2".
      value = JOptionPane.showInputDialog(this, 
                                          "Entrez la valeur du code à ajouter :", 
                                          "Saisie du code",
                                          JOptionPane.QUESTION_MESSAGE);    
      
      try
      {
        if (value.length() < 4)
        {
          JOptionPane.showMessageDialog(this, "Ceci n'est pas un code valide !", "Erreur", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      catch (Exception a)
      {
        return;
      }
      value = value.toUpperCase();
      //On procède à l'ajout
      TreePath parentPath;
      // The selection is the row the popup was opened on, because PopupMouseListener selects it
      // first. Index 0 is passed, but a PortierNode parent appends the child and also adds its key
      // to the Portal.
      MutableTreeNode parent = (MutableTreeNode) (parentPath = this.getSelectionPath()).getLastPathComponent();
      KeyTreeNode n = new KeyTreeNode(new HexKey(value));
      ((DefaultTreeModel)this.treeModel).insertNodeInto(n, parent, 0);
      ((DefaultTreeModel)this.treeModel).nodeStructureChanged(new DefaultMutableTreeNode(""));
      ((DefaultTreeModel)this.treeModel).reload(parent);
      // Expanding the parent's path keeps the new child visible after the reload collapses the
      // branch.
      this.expandPath(parentPath);
    }
    else if (addPortierItem.equals(e.getSource()))
    {
      //On crée une boite de dialogue
      String value = null;
      // -1 is the sentinel for "not yet valid": the dialog repeats after each parse failure, and
      // an entry of -1 itself is also asked again.
      int v = -1;
      while (v == -1)
      {
      value = JOptionPane.showInputDialog(this, 
                                          "Entrez le numéro de série du portier à ajouter :", 
                                          "Saisie du portier",
                                          JOptionPane.QUESTION_MESSAGE);    
      if (value == null)
        return;
      try
      {
        v = Integer.parseInt(value);
      }
      catch (Exception a)
      {
        JOptionPane.showMessageDialog(this, "Ceci n'est pas un numéro de série valide !", "Erreur", JOptionPane.ERROR_MESSAGE);          
        continue;
      }
      }
      //On procède à l'ajout
      TreePath parentPath;
      MutableTreeNode parent = (MutableTreeNode) (parentPath = this.getSelectionPath()).getLastPathComponent();
      // The parsed serial number becomes the Portal wrapped by the new node.
      PortierNode n = new PortierNode(new Portal(v));
      ((DefaultTreeModel)this.treeModel).insertNodeInto(n, parent, 0);
      ((DefaultTreeModel)this.treeModel).nodeStructureChanged(new DefaultMutableTreeNode(""));
      ((DefaultTreeModel)this.treeModel).reload(parent);
      this.expandPath(parentPath);
    }
    else if (addZoneItem.equals(e.getSource()))
    {
      //On procède à l'ajout
      TreePath parentPath;
      MutableTreeNode parent = (MutableTreeNode) (parentPath = this.getSelectionPath()).getLastPathComponent();
      ZoneNode n = new ZoneNode(new Zone(0,0));
      ((DefaultTreeModel)this.treeModel).insertNodeInto(n, parent, 0);
      ((DefaultTreeModel)this.treeModel).nodeStructureChanged(new DefaultMutableTreeNode(""));
      ((DefaultTreeModel)this.treeModel).reload(parent);
      this.expandPath(parentPath);
    }
    else if (deleteCodeItem.equals(e.getSource()))
    {
      // The parent is read before removeNodeFromParent detaches the node, since it is needed
      // afterwards for the reload.
      MutableTreeNode current;
      TreePath selectedPath = this.getSelectionPath();
      current = (MutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode parent = current.getParent();
      ((DefaultTreeModel)this.treeModel).removeNodeFromParent(current);
      ((DefaultTreeModel)this.treeModel).nodeStructureChanged(new DefaultMutableTreeNode(""));
      ((DefaultTreeModel)this.treeModel).reload(parent);
      // Re-expands the parent so the remaining siblings stay visible.
      this.expandPath(selectedPath.getParentPath());
    }
    else if (deletePortierItem.equals(e.getSource()))
    {
      MutableTreeNode current;
      TreePath selectedPath = this.getSelectionPath();
      current = (MutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode parent = current.getParent();
      ((DefaultTreeModel)this.treeModel).removeNodeFromParent(current);
      ((DefaultTreeModel)this.treeModel).nodeStructureChanged(new DefaultMutableTreeNode(""));
      ((DefaultTreeModel)this.treeModel).reload(parent);
      this.expandPath(selectedPath.getParentPath());      
    }
    else if (deleteZoneItem.equals(e.getSource()))
    {
      MutableTreeNode current;
      TreePath selectedPath = this.getSelectionPath();
      current = (MutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode parent = current.getParent();
      ((DefaultTreeModel)this.treeModel).removeNodeFromParent(current);
      ((DefaultTreeModel)this.treeModel).nodeStructureChanged(new DefaultMutableTreeNode(""));
      ((DefaultTreeModel)this.treeModel).reload(parent);
      this.expandPath(selectedPath.getParentPath());      
    }
    else if (clearItem.equals(e.getSource()))
    {
      if (JOptionPane.showConfirmDialog(this, "Etes vous sûr de vouloir supprimer tout le contenu de cette clef ?", "Confirmation", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      {
        MutableTreeNode current;
        TreePath selectedPath = this.getSelectionPath();
        // Children are removed through the node's own remove, not through the model, so the view
        // is told afterwards with nodeStructureChanged and reload.
        current = (MutableTreeNode) selectedPath.getLastPathComponent();
        for (Enumeration e2 = current.children(); e2.hasMoreElements();)
        {
          current.remove((MutableTreeNode) e2.nextElement());
        }
        ((DefaultTreeModel)this.treeModel).nodeStructureChanged(current);
        ((DefaultTreeModel)this.treeModel).reload(current);
      }      
    }
    else if (updateFirmwareItem.equals(e.getSource()))
    {
      // The update replaces the device's firmware and erases its content, hence the confirmation
      // first.
      if (JOptionPane.showConfirmDialog(
            this, 
            "<HTML>Vous vous apprêtez à mettre à jour le micrologiciel de cette MemoCode USB.<BR>Ceci va effacer tout son contenu.<BR><BR>Voulez-vous réellement continuer ?</HTML>",
            "Mise à jour",
            JOptionPane.YES_NO_OPTION
          ) == JOptionPane.YES_OPTION)
      {
        SplashDialog sd = new SplashDialog("<HTML><H2>Mise à jour de la MemoCode en cours.</H2>Veuillez patienter...");
        sd.setAlwaysOnTop(false);
        try
        {
          JOptionPane.showMessageDialog(null, 
            "<HTML><UL><LI>Maintenez appuyé le bouton de la Memocode<LI>Cliquez sur OK<LI>Relâchez le bouton de la MemoCode USB<LI><FONT COLOR=#FF0000>NE RETIREZ PAS LA MEMOCODE USB avant d'y être invité</FONT></UL></HTML>",
            "Mise à jour", 
            JOptionPane.PLAIN_MESSAGE);
          ((KeyDeviceNode)getSelectionPath().getLastPathComponent()).data.programFromResource(version + ".hex");
          sd.setVisible(false);
          JOptionPane.showMessageDialog(null, "<HTML>Mise à jour effectuée !<BR><FONT COLOR=#008000>Veuillez extraire la MemoCode du port USB</FONT>", "Mise à jour", JOptionPane.PLAIN_MESSAGE);
        }
        catch (Exception ex)
        {
          // The splash is hidden on the failure path too, and the exception's message is shown to
          // the user.
          sd.setVisible(false);
          JOptionPane.showMessageDialog(null, 
            "Erreur lors de la mise à jour !\n" + ex.getMessage(),
            "Mise à jour",
            JOptionPane.ERROR_MESSAGE
          );
        }
      }      
    }
  }
  
  /**
   * Stops polling, waits up to 2 seconds for the loop to end, then cancels the task, whose cancel
   * also clears the flag.
   */
  public final void finalize()
  {
    waitForData();
    poller.cancel();
  }
  
}
