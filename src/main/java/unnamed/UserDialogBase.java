package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Classe de base des dialogues modaux liés à un utilisateur.
 */
public abstract class UserDialogBase extends JDialog implements ActionListener{

	/**
	 * Objet de l'aide en ligne
	 * (attention, on ne crée pas ces objets si JavaHelp n'est pas dans le classpath).
	 */
	private static Object helpBroker,helpSet;

	static{
		// Initialisation de l'aide en ligne si javaHelp est présent
		try{
			// Loading the class by name makes a missing JavaHelp fail here as a caught exception,
			// so helpBroker and helpSet stay null and the dialogs still load.
			ClassLoader.getSystemClassLoader().loadClass("javax.help.HelpSet");
			URL u=HelpSet.findHelpSet(UserDialogBase.class.getClassLoader(),"JavaHelp/persocode.hs");
			helpSet=new HelpSet(null,u);
			helpBroker=((HelpSet)helpSet).createHelpBroker();

		}catch(Exception e){
			AppLogger.instance.warning("Aide en ligne introuvable !");
		}
	}

	public User user;

	/**
	 * Constructeur protégé, sans utilisateur ni fenêtre parente.
	 */
	protected UserDialogBase(){
		
		super(new JFrame(),true);
		this.setContentPane(new DialogBackgroundPanel());
		this.setUndecorated(true);
		buildUi();
		loadUsers();
		pack();

		// Centrer la fenêtre
		centerOnScreen();
	}

	protected abstract void loadUsers();

	protected abstract void buildUi();

	public UserDialogBase(User user,String title,JFrame frame){

		super(frame,title,true);
		setUserAndBuild(user);
	}

	public UserDialogBase(User user,String title,Dialog parent){

		super(parent,title,true);
		setUserAndBuild(user);
	}

	/**
	 * Order matters: user is set before buildUi and loadUsers, which may read it; pack needs the
	 * loaded content, and centering needs the packed size.
	 */
	private final void setUserAndBuild(User user){

		this.getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		this.user=user; // définir l'utilisateur "courant"
		this.setContentPane(new DialogBackgroundPanel());
		buildUi();
		loadUsers();
		pack(); // ajuster la taille des composants
		centerOnScreen();
		this.getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	protected final void enableHelp(String key){

		try{
			// When JavaHelp or the help set is absent, this fails and the method returns without
			// binding the key.
			ClassLoader.getSystemClassLoader().loadClass("javax.help.HelpSet");
			((HelpBroker)helpBroker).enableHelpKey(getRootPane(),key,(HelpSet)helpSet);
		}catch(Exception e){
			// Si JavaHelp n'est pas présent, ne rien faire
			return;
		}
	}

	protected final void centerOnScreen(){

		// Centrer la fenêtre
		Toolkit t=Toolkit.getDefaultToolkit();
		Dimension d=t.getScreenSize();
		// Example: on a 1920x1080 screen, a 400x300 dialog goes to (760, 390). A dialog larger
		// than the screen gets negative coordinates.
		int x=(int)((d.getWidth()-getWidth())/2d);
		int y=(int)((d.getHeight()-getHeight())/2d);
		setLocation(x,y);
	}

	public final void pack(){

		// The owner and then the dialog are made displayable first, so getPreferredSize is
		// computed with real peers.
		Container c=this.getParent();
		if(c!=null) {
			if (!c.isDisplayable())c.addNotify();
		}
		if (!isDisplayable()) addNotify();

		Dimension d=getPreferredSize();

		// Adds a 30-pixel margin, so a preferred size of 200x250 becomes 230x280.
		if (isDisplayable()) setSize(d.width+30,d.height+30);

		validate();
	}
}
