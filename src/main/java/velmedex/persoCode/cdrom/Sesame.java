/*
 * Main window and launcher of a desktop application that manages users, doors, access rights,
 * managers and codes. main sends console output to a log file unless AppConfig.debugConsole is
 * set, shrinks fonts on narrow screens and opens the database. It registers a preferences key and
 * this host in HOSTS, and exits when host, door or manager licence limits are exceeded; it then
 * logs a user in and builds the frame. The constructor builds the menus with this frame as
 * listener and enables items from the session user's rights. actionPerformed opens one dialog per
 * item, re-checks licence counters around door and manager changes, and handles quit, backup and
 * restore, refreshing the shared mainPanel after door changes.
 */
package velmedex.persoCode.cdrom;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Locale;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import unnamed.AboutDialog;
import unnamed.AddGatePortierDialog;
import unnamed.AddGroupDialog;
import unnamed.AddRightDialog;
import unnamed.AddUserDialog;
import unnamed.AccessRightEditor;
import unnamed.AlertConfigDialog;
import unnamed.AlertLoader;
import unnamed.AlertsDialog;
import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.BackupManager;
import unnamed.BatchCodeDialog;
import unnamed.BoxCounter;
import unnamed.CertificateManagerDialog;
import unnamed.ClientLimit;
import unnamed.CodeRequestPanel;
import unnamed.CodeUtils;
import unnamed.DatabaseManager;
import unnamed.DateTime;
import unnamed.DeleteUserDialog;
import unnamed.DoorDeleteDialog;
import unnamed.DoorGroupDeleteDialog;
import unnamed.FunctionCodeDialog;
import unnamed.GestionnaireAuthorization;
import unnamed.GestionnaireCodeDialog;
import unnamed.GestionnaireCountLimit;
import unnamed.GroupeBoitierDialog;
import unnamed.HistoryDialog;
import unnamed.InstallerCodeDialog;
import unnamed.InstantCodeDialog;
import unnamed.JournalFrame;
import unnamed.KeyExplorerFrame;
import unnamed.LicenseKeyBase;
import unnamed.LoginFrame;
import unnamed.ManagerDeleteDialog;
import unnamed.ManagerDialog;
import unnamed.ManagerEditDialog;
import unnamed.ModifyBoxGroupDialog;
import unnamed.ModifyPortierDialog;
import unnamed.ModifyUserGroupDialog;
import unnamed.PreferencesKeyGenerator;
import unnamed.PrinterWarmUp;
import unnamed.PrintConfigDialog;
import unnamed.ProgressDialog;
import unnamed.Rs485ConfigDialog;
import unnamed.RightDeleteDialog;
import unnamed.SimpleCodeDialog;
import unnamed.User;
import unnamed.UserEditDialog;
import unnamed.UserGroupDeleteDialog;
import unnamed.UserImportDialog;
import unnamed.WelcomePanel;
import unnamed.MainWindowListener;

/**
 * The frame is the ActionListener of every menu item except helpItem, whose only listener is the
 * JavaHelp action added by the constructor, and only when the help set loads.
 */
public final class Sesame extends JFrame implements ActionListener
{
private JMenuItem userAdd; 
private JMenuItem userDelete, userEdit, userImport;
private JMenuItem doorAdd, doorDelete, doorEdit;
private JMenuItem rightAdd, rightDelete, rightEdit;
/**
 * helpItem never reaches actionPerformed, which has no branch for it; about and quit are handled
 * there.
 */
private JMenuItem aboutItem,helpItem , quitItem;
private JMenuItem userGroupAdd, userGroupEdit, userGroupDelete, doorGroupAdd, doorGroupEdit, doorGroupDelete;
private JMenuItem managerAdd, managerDelete, managerEdit;
private JMenuItem userCodeSimple, userCodeBatch; // Génération codes utilisateurs
private JMenuItem codeManager, codeInstaller, codeFunctions;
/**
 * journalItem is labelled "Journal" but opens Rs485ConfigDialog, while doorHistory ("Des
 * portiers") is the item that opens JournalFrame.
 */
private JMenuItem softwareHistory, alertConfigure ,alertShow ,printItem, journalItem, doorHistory, saveItem, restoreItem, memoExplorer; 
private JMenuItem certificatesItem;
private JMenuItem instantCode;
/**
 * Each image field stays null when its resource is not on the classpath; these two are public,
 * unlike demoImage and teachingImage.
 */
public Image logoImage, backgroundImage;
private Image demoImage, teachingImage;
private CodeRequestPanel mainPanel;
/**
 * Set by the constructor and replaced in place after a restore, so dialogs opened later get the
 * reloaded user rather than the one passed in.
 */
public User session;

/**
 * Builds and shows the whole window: native serial library, images, menus, rights-based enabling,
 * look and feel, tooltips and help, then a maximized frame.
 */
public Sesame(User session)
     {super();
         // mise en place du driver RXTX en fonction de la plateforme JVM (32 ou 64 bits), sous Windows
   if(System.getProperty("os.name").startsWith("Windows") && !(new File("rxtxSerial.dll").exists())){
   String arch = System.getProperties().getProperty("sun.arch.data.model");    
   // A data model of "64" selects rxtxSerial64.dll; any other value, "32" included, selects
   // rxtxSerial32.dll, and the chosen file is copied under the common name.
   String path = arch.equals("64") ? "rxtxSerial64.dll" : "rxtxSerial32.dll";
        try (FileInputStream in = new FileInputStream(path);
             FileOutputStream out = new FileOutputStream("rxtxSerial.dll")) {
            // Byte-by-byte copy until read returns -1 at end of stream; the try-with-resources
            // closes both streams even when a read or write throws.
            for (int c; (c = in.read()) != -1;) {
                out.write(c);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            
            e.printStackTrace();
            // A failed copy is reported in a dialog and printed, but construction goes on and the
            // window still opens.
            JOptionPane.showMessageDialog(this,e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
        }
   }
   this.setTitle("PersoCode Multi-Activités");
   // Sets the JVM-wide default locale to French, so dialogs and formatting created afterwards use
   // it.
   Locale.setDefault(Locale.FRENCH);
   this.session=session;
   addWindowListener(new MainWindowListener());

   java.net.URL logoURL;
   // AppConfig.verbose picks logo.gif, otherwise logo_persocode.gif; both lookups go through the
   // context class loader, so resources come from the classpath, not the working directory.
   if ((logoURL=Thread.currentThread().getContextClassLoader().getResource
   (AppConfig.verbose?"Icones/logo.gif":"Icones/logo_persocode.gif"))!=null) logoImage=Toolkit.getDefaultToolkit().getImage(logoURL);   
         java.net.URL backgroundURL;
   if ((backgroundURL=Thread.currentThread().getContextClassLoader().getResource("Fond/fond.gif"))!=null) backgroundImage=Toolkit.getDefaultToolkit().getImage(backgroundURL);
   if ((backgroundURL=Thread.currentThread().getContextClassLoader().getResource("Fond/demo.gif"))!=null) demoImage=Toolkit.getDefaultToolkit().getImage(backgroundURL);
   if ((backgroundURL=Thread.currentThread().getContextClassLoader().getResource("Fond/enseignement.gif"))!=null) teachingImage=Toolkit.getDefaultToolkit().getImage(backgroundURL);
   // Kept local because the icon is only used to set the frame icon once loading has finished.
   Image iconImage=null;
   java.net.URL iconURL;
   if ((iconURL=Thread.currentThread().getContextClassLoader().getResource
   ("Icones/sesame.gif"))!=null) iconImage=Toolkit.getDefaultToolkit().getImage(iconURL);
      try
   {MediaTracker mediatracker = new MediaTracker(this);
   mediatracker.addImage(logoImage,0);
   mediatracker.addImage(backgroundImage,1);
   mediatracker.addImage(iconImage,2);
   mediatracker.addImage(demoImage,3);
   mediatracker.addImage(teachingImage,4);
   mediatracker.waitForAll();
   }
   catch (Exception e){AppLogger.instance.warning("Impossible de charger les images/logos !");}
   if (iconImage!=null) this.setIconImage(iconImage);   
   
   // The welcome panel is given this frame and a GridBagLayout; it becomes the content pane, so
   // the code panel added for managers is laid out inside it.
   JPanel main = new WelcomePanel(this,new GridBagLayout());
   main.setOpaque(false);
   // 800 by 600 is also the frame's minimum and preferred size, set at the end of the constructor
   // before pack.
   main.setPreferredSize(new Dimension(800,600));
	this.setContentPane(main);   
   GridBagConstraints gbc= new GridBagConstraints();
   
   
   JMenuBar jMenuBar = new JMenuBar();
   JMenu fileMenu, configMenu, userMenu, groupMenu, doorMenu, rightMenu, managerMenu, alertMenu;
   
   fileMenu = new JMenu("Fichier");
   jMenuBar.add(fileMenu);
       fileMenu.add(saveItem = new JMenuItem("Sauvegarder"));
       saveItem.addActionListener(this);
       fileMenu.add(restoreItem = new JMenuItem("Restaurer"));
       restoreItem.addActionListener(this);
       fileMenu.add(new JSeparator());
       fileMenu.add(quitItem = new JMenuItem("Quitter"));
       quitItem.addActionListener(this);
    // Backup and restore work only on a local database; the non-manager branch below disables both
    // items whatever the database mode.
    saveItem.setEnabled(!DatabaseManager.remote);
    restoreItem.setEnabled(!DatabaseManager.remote);

   configMenu = new JMenu("Configuration");
   jMenuBar.add(configMenu);
   
       userMenu = new JMenu("Utilisateurs");
       configMenu.add(userMenu);
           userMenu.add(userAdd = new JMenuItem("Ajouter"));
           userAdd.addActionListener(this);
           userMenu.add(userDelete = new JMenuItem("Supprimer"));
           userDelete.addActionListener(this);
           userMenu.add(userEdit = new JMenuItem("Modifier"));
           userEdit.addActionListener(this);
           userMenu.add(userImport = new JMenuItem("Importer"));
           userImport.addActionListener(this);
           // The local groupMenu is reused for the door groups submenu further down; the item
           // fields keep both sets of group items apart.
           groupMenu = new JMenu("Groupes");
           userMenu.add(groupMenu);
               groupMenu.add(userGroupAdd = new JMenuItem("Ajouter"));
               userGroupAdd.addActionListener(this);
               groupMenu.add(userGroupEdit = new JMenuItem("Modifier"));
               userGroupEdit.addActionListener(this);
               groupMenu.add(userGroupDelete = new JMenuItem("Supprimer"));
               userGroupDelete.addActionListener(this);
       doorMenu =new JMenu("Portiers");
       configMenu.add(doorMenu);
           doorMenu.add(doorAdd = new JMenuItem("Ajouter"));
           doorAdd.addActionListener(this);
           doorMenu.add(doorDelete = new JMenuItem("Supprimer"));
           doorDelete.addActionListener(this);
           doorMenu.add(doorEdit = new JMenuItem("Modifier"));
           doorEdit.addActionListener(this);
           groupMenu = new JMenu("Groupes");
           doorMenu.add(groupMenu);
               groupMenu.add(doorGroupAdd = new JMenuItem("Ajouter"));
               doorGroupAdd.addActionListener(this);
               groupMenu.add(doorGroupEdit = new JMenuItem("Modifier"));
               doorGroupEdit.addActionListener(this);
               groupMenu.add(doorGroupDelete = new JMenuItem("Supprimer"));
               doorGroupDelete.addActionListener(this); 
       rightMenu =new JMenu("Droits");
       configMenu.add(rightMenu);
           rightMenu.add(rightAdd = new JMenuItem("Ajouter"));
           rightAdd.addActionListener(this);
           rightMenu.add(rightDelete = new JMenuItem("Supprimer"));
           rightDelete.addActionListener(this);
           rightMenu.add(rightEdit = new JMenuItem("Modifier"));
           rightEdit.addActionListener(this);
       managerMenu =new JMenu("Gestionnaire");
       configMenu.add(managerMenu);
           managerMenu.add(managerAdd = new JMenuItem("Ajouter"));
           managerAdd.addActionListener(this);
           managerMenu.add(managerDelete = new JMenuItem("Supprimer"));
           managerDelete.addActionListener(this);
           managerMenu.add(managerEdit = new JMenuItem("Modifier"));
           managerEdit.addActionListener(this); 
       alertMenu = new JMenu("Alertes");
       configMenu.add(alertMenu);
           alertMenu.add(alertConfigure = new JMenuItem("Configurer"));
           alertConfigure.addActionListener(this);
           alertMenu.add(alertShow = new JMenuItem("Afficher"));
           alertShow.addActionListener(this);                
       configMenu.add(printItem=new JMenuItem("Impression"));
       printItem.addActionListener(this);
       configMenu.add(journalItem=new JMenuItem("Journal"));
       journalItem.addActionListener(this);
       configMenu.add(certificatesItem=new JMenuItem("Certificats"));
       certificatesItem.addActionListener(this);
       

   JMenu codeMenu = new JMenu("Codes");
   jMenuBar.add(codeMenu);
       JMenu userCode = new JMenu("Utilisateur");
       codeMenu.add(userCode);
           userCode.add(userCodeSimple = new JMenuItem("Simple"));
           userCode.add(userCodeBatch = new JMenuItem("Par lot"));
           userCodeSimple.addActionListener(this);
           userCodeBatch.addActionListener(this);
       codeMenu.add(instantCode = new JMenuItem("Instantané"));
       instantCode.addActionListener(this);
       codeMenu.add(codeInstaller = new JMenuItem("Installateur"));
       codeInstaller.addActionListener(this);
       codeMenu.add(codeManager = new JMenuItem("Gestionnaire"));
       codeManager.addActionListener(this);
       codeMenu.add(codeFunctions = new JMenuItem("Fonctions"));
       codeFunctions.addActionListener(this);
       
   JMenu historyMenu = new JMenu("Historique");
   jMenuBar.add(historyMenu);
       historyMenu.add(softwareHistory = new JMenuItem("Du logiciel"));
       softwareHistory.addActionListener(this);
       historyMenu.add(doorHistory = new JMenuItem("Des portiers"));
       doorHistory.addActionListener(this);

   JMenu memoMenu = new JMenu("MemoCode USB");
   jMenuBar.add(memoMenu);
       memoMenu.add(memoExplorer = new JMenuItem("Explorer"));
       memoExplorer.addActionListener(this);

   JMenu helpMenu = new JMenu("Aide");
   jMenuBar.add(helpMenu);
       // No `this` listener here: the help action is attached only after the JavaHelp set has been
       // found.
       helpMenu.add(helpItem = new JMenuItem("Aide"));
       helpMenu.add(aboutItem = new JMenuItem("A propos"));
       aboutItem.addActionListener(this);

   // Ctrl, Alt and Ctrl+Shift with A, M and D give add, modify and delete for users, doors and
   // rights respectively; batch codes, instant codes, groups, alerts, print, journal and
   // certificates have no shortcut.
   saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK));
   restoreItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_MASK));
   quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,KeyEvent.ALT_MASK));
   userAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.CTRL_MASK));
   userEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.CTRL_MASK));
   userDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK));
   doorAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.ALT_MASK));
   doorEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.ALT_MASK));
   doorDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.ALT_MASK));
   rightAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
   rightEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
   rightDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
   userCodeSimple.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,KeyEvent.CTRL_MASK));
   codeInstaller.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.CTRL_MASK));
   codeManager.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,KeyEvent.CTRL_MASK));
   codeFunctions.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_MASK));
   softwareHistory.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK));
   doorHistory.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J,KeyEvent.CTRL_MASK));
   memoExplorer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK));
   // F1 is also bound on the root pane by enableHelpKey further down when the help set loads;
   // Alt+F1 opens the about dialog.
   helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
   aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,KeyEvent.ALT_MASK));
   setJMenuBar(jMenuBar);

       // Rights setup and the look-and-feel change share this try, so an exception while reading
       // rights skips the rest of the enabling and the look-and-feel call, and logs only the
       // look-and-feel warning.
       try
   {
           if (this.session.isManager())
           {gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The code panel sits in cell 0,0, pushed down by a sixth of the screen height, e.g.
            // 1080 px gives a 180 px top inset, and 40 px in from the left.
            gbc.insets.top=(int)(screenSize.getHeight()/6);
            gbc.insets.left=40;
            // mainPanel is only created for managers and stays null otherwise. Every handler that
            // calls mainPanel.loadBoxes() (door add, delete, edit and restore) is reached through an
            // item disabled for non-managers, so keep those items disabled if this branch changes.
            mainPanel = new CodeRequestPanel(this.session);
            main.add(mainPanel,gbc);
            // Rights array mapping: 0 user add and import, 1 user edit, 2 user delete, 3 to 5 door
            // add, edit, delete, 6 installer codes, 7 manager codes, 8 function codes; it needs at
            // least nine entries. Every other item stays as built for managers.
            boolean r[] = new GestionnaireAuthorization(this.session).getMenuRights();
            userAdd.setEnabled(r[0]);
            userImport.setEnabled(r[0]);
            userEdit.setEnabled(r[1]);
            userDelete.setEnabled(r[2]);
            doorAdd.setEnabled(r[3]);
            doorEdit.setEnabled(r[4]);
            doorDelete.setEnabled(r[5]);
            codeInstaller.setEnabled(r[6]);
            codeManager.setEnabled(r[7]);
            codeFunctions.setEnabled(r[8]);
           }
           else
           {
               // For non-managers the enabled items are user edit, simple user code, instant code,
               // the MemoCode explorer, help, about and quit; instant code and the explorer are
               // enabled because nothing here touches them.
               userAdd.setEnabled(false);
               userImport.setEnabled(false);
               userDelete.setEnabled(false);
               userImport.setEnabled(false);
               userEdit.setEnabled(true);
               doorAdd.setEnabled(false);
               doorDelete.setEnabled(false);
               doorEdit.setEnabled(false);
               rightAdd.setEnabled(false);
               rightDelete.setEnabled(false);
               rightEdit.setEnabled(false);
               aboutItem.setEnabled(true);
               helpItem.setEnabled(true);
               quitItem.setEnabled(true);
               userGroupAdd.setEnabled(false);
               userGroupEdit.setEnabled(false);
               userGroupDelete.setEnabled(false);
               doorGroupAdd.setEnabled(false);
               doorGroupEdit.setEnabled(false);
               doorGroupDelete.setEnabled(false);
               managerAdd.setEnabled(false);
               managerDelete.setEnabled(false);
               managerEdit.setEnabled(false);
               userCodeSimple.setEnabled(true);
               userCodeBatch.setEnabled(false);
               codeManager.setEnabled(false);
               codeFunctions.setEnabled(false);
               codeInstaller.setEnabled(false);
               softwareHistory.setEnabled(false);
               alertConfigure.setEnabled(false);
               alertShow.setEnabled(false);
               printItem.setEnabled(false);
               journalItem.setEnabled(false);
               doorHistory.setEnabled(false);
               saveItem.setEnabled(false);
               restoreItem.setEnabled(false);
               certificatesItem.setEnabled(false);
           }
            // Installing Metal at this point affects components created afterwards, such as the
            // dialogs opened from the menus; the menus built above keep the UI delegates they
            // already have.
            UIManager.setLookAndFeel(new MetalLookAndFeel());
   }
   catch (Exception e){AppLogger.instance.warning("Impossible de mettre en place le look&feel !");}
   // Tooltips appear after 2 seconds of hover and stay 10 seconds.
   ToolTipManager.sharedInstance().setDismissDelay(10000);
   ToolTipManager.sharedInstance().setInitialDelay(2000);
   try
   {java.net.URL hsURL=HelpSet.findHelpSet(Thread.currentThread().getContextClassLoader(),"JavaHelp/persocode.hs");
       HelpSet hs = new HelpSet(null,hsURL);
   HelpBroker hb = hs.createHelpBroker();
   hb.enableHelpKey(this.getRootPane(),"RapidoPanel",hs);
   helpItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
   }
   catch(Exception e){System.out.println("persocode.hs introuvable");}
   this.setMinimumSize(new Dimension(800,600));
   this.setPreferredSize(new Dimension(800,600));
   // pack runs before maximizing, and setVisible comes last so the frame is shown only after menus
   // and rights are settled.
   pack();
   setExtendedState(MAXIMIZED_BOTH);
   this.setVisible(true);
   }




/**
 * Each branch compares the event source with an item field and handles the first match; every
 * branch opens a new dialog with the session user and this frame as owner, and the door branches
 * then reload the manager's code panel.
 */
@Override
public final void actionPerformed(ActionEvent e)
    {   
        // appel des différents dialog
        if (quitItem.equals(e.getSource()))
        {
            try
            {
                 // The database is shut down only when local; any shutdown error is ignored so the
                 // log is still flushed and the JVM exits.
                 if (!DatabaseManager.remote) DatabaseManager.shutdown();
            }
            catch (Exception ex){}
            AppLogger.instance.flushAndClose();
            System.exit(0);
        }
        
        else if(aboutItem.equals(e.getSource()))
        {
            new AboutDialog(this).setVisible(true);
        }
        
        else if(userAdd.equals(e.getSource()))
        {boolean b = true;
         // Opens a fresh AddUserDialog after each one that sets userAdded, so several users can be
         // added in a row; the first dialog that leaves userAdded false ends the loop.
         while (b)
         {   AddUserDialog aud = new AddUserDialog(session,this);
            aud.setVisible(true);
            b = aud.userAdded;   
         }
        }
        
        else if(userDelete.equals(e.getSource()))
        {
            new DeleteUserDialog(session,this).setVisible(true);
         }
        else if(userEdit.equals(e.getSource()))
        {
          new UserEditDialog(session,this).setVisible(true);
         }
        else if (doorAdd.equals(e.getSource())) {
            try {
                // BoxCounter compares the current door count with the licence; a new counter is
                // built each time rather than reused across events.
                BoxCounter pc = new BoxCounter();
                // isUnderLimit is checked before the dialog opens and again after it closes, because the
                // door just added may have used the last licensed slot.
                if (!pc.isUnderLimit()) {
                    JOptionPane.showMessageDialog(this,"Votre licence ne vous permet pas d'ajouter un portier suplémentaire","Ajout d'un portier",JOptionPane.ERROR_MESSAGE);
                    doorAdd.setEnabled(false);
                    // Returning here skips mainPanel.loadBoxes(). On an exception below, the refresh
                    // still runs.
                    return;
                } else {
                  new AddGatePortierDialog(session, this).setVisible(true);
                  // Disables the item once the door just added fills the licence, e.g. a licence
                  // of 10 doors with 9 before the dialog and 10 after.
                  if (!pc.isUnderLimit())
                      doorAdd.setEnabled(false);
                }
            } catch (Exception x) {AppLogger.instance.severe("Vérification de la licence impossible !");
                // A failed licence check only logs and warns; doorAdd keeps its current state.
                JOptionPane.showMessageDialog(this,"Vérification de la licence impossible","Ajout d'un portier",JOptionPane.ERROR_MESSAGE);
            }

                        
            // Reached after the dialog path and after a failed licence check, so the panel shows
            // doors added before any error.
            mainPanel.loadBoxes();
        } else if (doorDelete.equals(e.getSource())) {
        // The dialog runs first; the count is checked afterwards so that a deletion that frees a
        // licence slot re-enables door add. Nothing in this branch disables it.
        new DoorDeleteDialog(session, this).setVisible(true);
            try{
                BoxCounter pc=new BoxCounter();
                Object gateSum;
                gateSum = null;
                if (pc.isUnderLimit()) {
                    doorAdd.setEnabled(true);
                }
        }catch (Exception x) {AppLogger.instance.severe("Vérification de la licence impossible !");
             JOptionPane.showMessageDialog(this,"Vérification de la licence impossible","Ajout d'un portier",JOptionPane.ERROR_MESSAGE);}
            // Runs whether or not the licence check failed, so the panel drops deleted doors in
            // both cases.
            mainPanel.loadBoxes();
        }


        else if(doorEdit.equals(e.getSource()))
        {
         new ModifyPortierDialog(session,this).setVisible(true);
         // Reloads the panel so renamed or changed doors appear without reopening the window.
         mainPanel.loadBoxes();
        }
        else if(rightAdd.equals(e.getSource()))
        {boolean b = true;
         // Same repeat pattern as adding users, driven by the dialog's confirmed flag.
         while (b)
         {   AddRightDialog ard = new AddRightDialog(session,this);
            ard.setVisible(true);
            b = ard.confirmed;   
         }
        }
        else if(rightDelete.equals(e.getSource()))
        {
         new RightDeleteDialog(session,this).setVisible(true);
         }
        else if(rightEdit.equals(e.getSource()))
        {AccessRightEditor re = new AccessRightEditor(session,this);
	  re.setVisible(true);        
         }
        
        else if(managerAdd.equals(e.getSource()))
        {   try
        {
            // Same limit handling as door add, checked before the dialog and again after it;
            // manager changes do not refresh the code panel.
            GestionnaireCountLimit ggs = new GestionnaireCountLimit();
            if (!ggs.isUnderLimit())  
                    {
                        JOptionPane.showMessageDialog(this,"Votre licence ne vous permet pas d'ajouter un gestionnaire suplémentaire","Ajout d'un gestionnaire",JOptionPane.ERROR_MESSAGE);
                        managerAdd.setEnabled(false);
                    }
                else 
            { new ManagerDialog(session,this).setVisible(true);
                if (!ggs.isUnderLimit()) managerAdd.setEnabled(false);
            }
        }
        catch (Exception x){
        AppLogger.instance.severe("Vérification de la licence impossible !");
        JOptionPane.showMessageDialog(this,"Vérification de la licence impossible","Ajout d'un gestionnaire",JOptionPane.ERROR_MESSAGE);
        }
        }
        else if(managerDelete.equals(e.getSource()))
        {
            // After the dialog, a manager count below the limit re-enables manager add; as with
            // doors, this branch never disables it.
            new ManagerDeleteDialog(session,this).setVisible(true);
            try
                    {GestionnaireCountLimit ggs = new GestionnaireCountLimit();
                      Object gs = null;
                      if (ggs.isUnderLimit()) managerAdd.setEnabled(true);
                    }
        catch (Exception x){
        AppLogger.instance.severe("Vérification de la licence impossible !");
        JOptionPane.showMessageDialog(this,"Vérification de la licence impossible","Ajout d'un Gestionnaire",JOptionPane.ERROR_MESSAGE);
        }
        }
        else if(managerEdit.equals(e.getSource()))
        {   new ManagerEditDialog(session,this).setVisible(true);
         }
        else if(codeManager.equals(e.getSource()))
        {
        new GestionnaireCodeDialog(session,this).setVisible(true);
         }
        else if(codeInstaller.equals(e.getSource()))
        {
         new InstallerCodeDialog(session,this).setVisible(true);
         }
        else if(instantCode.equals(e.getSource()))
        {
         new InstantCodeDialog(session,this).setVisible(true);
         }
        else if(userCodeSimple.equals(e.getSource()))
        {
         new SimpleCodeDialog(session,this).setVisible(true);
         }
        else if(userCodeBatch.equals(e.getSource()))
        {
         new BatchCodeDialog(session,this).setVisible(true);
         }
        else if(codeFunctions.equals(e.getSource()))
          {
         new FunctionCodeDialog(session,this).setVisible(true);
         }
        else if(softwareHistory.equals(e.getSource()))
        { new HistoryDialog(session,this).setVisible(true);
         }
        else if(alertConfigure.equals(e.getSource()))
        {
        // The alert configuration and alert list dialogs are separate items; main also opens the
        // list at startup when the session user has alerts.
        new AlertConfigDialog(session,this).setVisible(true);
        }

        else if(alertShow.equals(e.getSource()))
        {new AlertsDialog(session,this).setVisible(true);
       }
        else if (userGroupAdd.equals(e.getSource()))
        { new AddGroupDialog(session,this).setVisible(true);
         }
        else if (userGroupEdit.equals(e.getSource()))
        { new ModifyUserGroupDialog(session,this).setVisible(true);
         }
        else if (userGroupDelete.equals(e.getSource()))
        { new UserGroupDeleteDialog(session,this).setVisible(true);
         }
        else if (doorGroupAdd.equals(e.getSource()))
        {new GroupeBoitierDialog(session,this).setVisible(true);
         }
        else if (doorGroupEdit.equals(e.getSource()))
        {new ModifyBoxGroupDialog(session,this).setVisible(true);
         }
        else if (doorGroupDelete.equals(e.getSource()))
        {new DoorGroupDeleteDialog(session,this).setVisible(true);
         }

        else if (printItem.equals(e.getSource()))
        {new PrintConfigDialog(session,this).setVisible(true);
         }

        else if (journalItem.equals(e.getSource()))
        {new Rs485ConfigDialog(session,this).setVisible(true);
         }
        else if (doorHistory.equals(e.getSource()))
        {new JournalFrame(session,this).setVisible(true);
         }
        else if (saveItem.equals(e.getSource()))
        {
            try { 
                // exportBackup returning false is reported as a cancelled save, not as an error;
                // any exception is logged as severe and shown as a save error.
                if (BackupManager.exportBackup())
                    JOptionPane.showMessageDialog(this,"Sauvegarde effectuée !","Sauvegarde",JOptionPane.INFORMATION_MESSAGE,null);
                else
                    JOptionPane.showMessageDialog(this,"Sauvegarde annulée !","Sauvegarde",JOptionPane.ERROR_MESSAGE);
            } catch (Exception x) {AppLogger.instance.severe("Sauvegarde de la base de données impossible !");
                JOptionPane.showMessageDialog(this,"Erreur lors de la sauvegarde !","Erreur",JOptionPane.ERROR_MESSAGE);
            }
        } else if (restoreItem.equals(e.getSource())) {
            try {
                // A true result means the base was replaced; the session user must then be
                // re-validated against the restored data before the window is used.
                if (BackupManager.importBackup()) {
                    try {
                        // After a restore, the session user is reloaded by id from the restored
                        // base. A different login or password, or a failed load, sends the user
                        // through the login frame again.
                        // getUser updates the loaded user in place, which may be the session itself.
                        String login = session.login, password = session.password;
                        // The login and password are copied to locals first because the loaded
                        // user may be the session object itself and overwrite them.
                        User auxUser = User.getUser(session.id);
                        // Any mismatch in login or password is turned into an exception so that it
                        // takes the same re-login path as a user missing from the restored base.
                        if ((!login.equals(auxUser.login)) || (!password.equals(auxUser.password)))
                            throw new Exception();
                        session = auxUser;
                        // Repaints so that anything drawn from the session reflects the reloaded
                        // user.
                        this.repaint();
                    } catch (Exception x) {
                        JOptionPane.showMessageDialog(this,
                                "<HTML>L'utilisateur ayant effectué la restauration est inconnu dans la base restaurée,<BR> ou n'a pas les mêmes identifiant et mot de passe.<BR>Veuillez vous identifier à nouveau.","Identification",JOptionPane.WARNING_MESSAGE);
                        this.setVisible(false);
                        // The new user returned by the login frame replaces this frame's session
                        // and is passed to a newly built frame.
                        session = new LoginFrame().user;
                        // Menus and code panel follow the rights of the user a frame is built
                        // for, so the new user gets a frame of his own, with main's licence limits.
                        // This one stays hidden, not disposed: finalize would shut the base down.
                        Sesame memo = new Sesame(session);
                        // The same licence limits that main applies to its own frame, recomputed
                        // from the restored base.
                        if (!new BoxCounter().isUnderLimit()) memo.doorAdd.setEnabled(false);
                        if (!new GestionnaireCountLimit().isUnderLimit()) memo.managerAdd.setEnabled(false);
                    }
                    
                    // Reloads this frame's panel on both the success and the re-login paths; an
                    // exception raised while logging in again reaches the outer catch instead.
                    mainPanel.loadBoxes();
                    JOptionPane.showMessageDialog(this,"Restauration effectuée !","Restauration",JOptionPane.INFORMATION_MESSAGE,null);
                } else {
                    JOptionPane.showMessageDialog(this,"Restauration annulée !","Restauration",JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception x) {AppLogger.instance.severe("Restauration de la base de données impossible !");
                // Logged as severe and shown as a restore error; this also covers an exception
                // from the re-login steps after importBackup had returned true.
                JOptionPane.showMessageDialog(this,"Erreur lors de la restauration !","Erreur",JOptionPane.ERROR_MESSAGE);
            }
        } else if(memoExplorer.equals(e.getSource()))
          {
         (new KeyExplorerFrame(session,this)).setVisible(true);
         }
        else if (userImport.equals(e.getSource()))
        {
        new UserImportDialog(session,this).setVisible(true);
        }
        else if (certificatesItem.equals(e.getSource()))
        {
        // Opened like the other dialogs, with the session user and this frame as owner.
        final CertificateManagerDialog cmd = new CertificateManagerDialog(session,this);
        cmd.setVisible(true);
        }
     }



/**
 * Startup sequence: log redirection, font scaling, database, preferences key, host registration,
 * door and manager limits, login, frame and alerts. Each licence overflow shows a message, shuts
 * down a local database, flushes the log and exits.
 */
public static final void main(String args[])
   {	if (!AppConfig.debugConsole)
            {
                try
                {
                 // Opened in append mode, so every run adds a dated header to the same log; stdout
                 // and stderr both go there. If opening fails the exception is ignored and the
                 // console stays in use.
                 PrintStream war = new PrintStream(new FileOutputStream("PersoCodeErr.log",true));
                 System.setOut(war);
                 System.setErr(war);
                 System.err.println("\n\n\n******************************");
                 System.err.println("PersoCode");
                 System.err.println(new DateTime());
                 System.err.println("******************************\n\n");
                }catch(Exception ex){}
            }
           // On screens narrower than 1000 px, e.g. 800 px wide, every font default becomes Arial
           // plain 9; this runs before any window is created, so all later components use it.
           if (Toolkit.getDefaultToolkit().getScreenSize().getWidth()<1000.0)
       {Enumeration e = UIManager.getDefaults().keys();
           while (e.hasMoreElements())
           { Object key = e.nextElement();
               Object value = UIManager.get(key);
               if (value instanceof FontUIResource)
               {
                   UIManager.put(key,new FontUIResource("Arial",Font.PLAIN,9));
               }
           }
        }
           
		// The progress dialog stays up through the database and licence checks and is closed
		// before the login frame appears.
		ProgressDialog progress = new ProgressDialog();
		progress.setVisible(true);
		progress.showMessage("Initialisation...");
		try
		{
			progress.showMessage("Ouverture de la base de données...");
			// Taken out of always-on-top before the database opens, so the message boxes shown
			// during the checks are not covered by it.
			progress.setAlwaysOnTop(false);
			// Opens the connection; a failure goes straight to the outer catch, which shows the
			// unrecoverable error message.
			DatabaseManager.getConnection();
            // The printer warm-up is started and not waited on here, so it proceeds alongside the
            // remaining checks.
            PrinterWarmUp warmUp = new PrinterWarmUp();
            warmUp.start();

                    PreferencesKeyGenerator pkg = new PreferencesKeyGenerator(AppConfig.maxRetries,AppConfig.pageLimit);
                // A result of -1 means no key has been saved yet: one is decoded from the raw key,
                // saved, read back and stored in HOSTS in base 16.
                long k = pkg.loadKey();
                if (k == -1) {
                    pkg.saveKey(LicenseKeyBase.decodeKey(pkg.getRawKey()));
                    PreparedStatement prep = DatabaseManager.getConnection().prepareStatement("INSERT INTO HOSTS (REGKEY) VALUES (?)");
                    prep.setString(1,CodeUtils.toRadix(pkg.loadKey(),16));
                    prep.executeUpdate();
                }

            progress.showMessage("Vérification de la licence...");
			progress.showMessage("Vérification du certificat d'authenticité...");
            progress.showMessage("Vérification des licences hosts...");
            ClientLimit hl = new ClientLimit();
			// COUNT(*) returns exactly one row, so next() is not checked; only a count of exactly
			// 1 means this host is registered, and 0 or 2 both lead to the registration branch.
			PreparedStatement prep = DatabaseManager.getConnection().prepareStatement("SELECT COUNT(*) FROM HOSTS WHERE REGKEY = ?");
			prep.setString(1,ClientLimit.secret);
			ResultSet res = prep.executeQuery();
			res.next();
			boolean contains = res.getInt(1)==1;
                if (!contains) {
                    
                    // An unregistered host is added only while the host licence has room;
                    // otherwise startup stops before any window opens.
                    if (hl.isUnderLimit()) {
                        PreparedStatement prep1 = DatabaseManager.getConnection().prepareStatement("INSERT INTO HOSTS (REGKEY) VALUES (?)");
                        prep1.setString(1,ClientLimit.secret);
                        prep1.executeUpdate();
                    } else {
                        JOptionPane.showMessageDialog(null,"Nombre de machines enregistrées supérieur à la limite fixée par la licence !","PersoCode CD",JOptionPane.ERROR_MESSAGE);
                        try
				{
					if (!DatabaseManager.remote) DatabaseManager.shutdown();
				}
				catch (Exception ex){}
                        AppLogger.instance.flushAndClose();
                        System.exit(0);
                    }
                }

			progress.showMessage("Vérification du nombre de portiers...");
			BoxCounter phl = new BoxCounter();
                // Startup stops only when isOverLimit is true; a count exactly at the limit
                // continues, and then the door add item is disabled once the frame exists.
                if (phl.isOverLimit()) {
                    JOptionPane.showMessageDialog(null,"Nombre de portiers supérieur à la limite fixée par la licence !","PersoCode CD",JOptionPane.ERROR_MESSAGE);
                    try
				{
					if (!DatabaseManager.remote) DatabaseManager.shutdown();
				}
				catch (Exception ex){}
                    AppLogger.instance.flushAndClose();
                    System.exit(0);
                }

			progress.showMessage("Vérification du nombre de gestionnaires...");
			GestionnaireCountLimit ggs = new GestionnaireCountLimit();
                // Same rule as doors: overflow exits, while reaching the limit only disables
                // manager add later.
                if (ggs.isOverLimit()) 
			{
                JOptionPane.showMessageDialog(null,"Nombre de gestionnaires supérieur à la limite fixée par la licence !","PersoCode CD",JOptionPane.ERROR_MESSAGE);
				try
				{
					if (!DatabaseManager.remote) DatabaseManager.shutdown();
				}
				catch (Exception ex){}
                       AppLogger.instance.flushAndClose();
                    System.exit(0);
            }
	  progress.setVisible(false);
	  progress.dispose();

       // The login result goes straight into the frame; the frame decides the enabled menus from
       // it.
       Sesame memo = new Sesame(new LoginFrame().user);

                // Reuses the door and manager counters created before login instead of building
                // new ones.
                if (!phl.isUnderLimit()) memo.doorAdd.setEnabled(false);
                if (!ggs.isUnderLimit()) memo.managerAdd.setEnabled(false);
                // The alerts dialog opens right after the main window only when at least one alert
                // is loaded for the session user.
                if (AlertLoader.loadAlerts(memo.session).length > 0) {
                    (new AlertsDialog(memo.session, memo)).setVisible(true);
                }
        }
        catch(Exception e)
        {
            try
            {progress.setVisible(false);
             progress.dispose();
            }
            catch (Exception yy){}
		
		// The exception text is appended directly after the fixed message, and a null message
		// appears as "null"; no exit call follows on this path.
		JOptionPane.showMessageDialog(null,"Erreur irrécupérable !"+e.getMessage(),"PersoCode CD",JOptionPane.ERROR_MESSAGE);
		AppLogger.instance.severe("Erreur irrécupérable !");

	}

   }

@Override
protected final void finalize() throws Throwable
    {
        // Called only if the garbage collector collects this frame, which the JVM does not
        // guarantee before exit; unlike quit and the exits in main, it calls shutdown without
        // checking DatabaseManager.remote.
        try {DatabaseManager.shutdown();
            AppLogger.instance.flushAndClose();
        }
        catch (Exception ex)
        {
            
        }
        finally {
            // In finally so that the superclass finalizer runs even when shutdown or the log flush
            // throws, those errors being swallowed above.
            super.finalize();
            
        }
    
    
}
}
