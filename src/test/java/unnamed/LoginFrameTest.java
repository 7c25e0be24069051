package unnamed;

import static org.junit.Assert.*;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

public class LoginFrameTest {
	static void type(final Window w, final String login, final String password) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				Gui.all(w, JPasswordField.class).get(0).setText(password);
				for (JTextField f : Gui.all(w, JTextField.class))
					if (!(f instanceof JPasswordField))
						f.setText(login);
			}
		});
	}

	@Test
	public void adminLogsInAfterAWrongPasswordAndAnEmptyIdentifier() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		FutureTask<User> login = new FutureTask<User>(new Callable<User>() {
			public User call() throws Exception {
				return new LoginFrame().user;
			}
		});
		new Thread(login).start();
		final Window w = Gui.window(JPasswordField.class);

		type(w, "admin", "wrong");
		final JButton ok = Gui.all(w, JButton.class).get(0); // OK, then Quitter
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ok.doClick();
			}
		});
		assertEquals("Login ou mot de passe erroné !", Gui.answer(0));

		type(w, "", "admin");
		final JPasswordField password = Gui.all(w, JPasswordField.class).get(0);
		Gui.onEdt(new Runnable() {
			public void run() {
				password.requestFocusInWindow();
				password.postActionEvent();
			}
		});
		for (int i = 0; i < 100 && !(focusOwner() instanceof JTextField && !(focusOwner() instanceof JPasswordField)); i++)
			Thread.sleep(50);
		assertTrue("the focus moves to the identifier", focusOwner() instanceof JTextField && !(focusOwner() instanceof JPasswordField));
		assertFalse(login.isDone());

		type(w, "admin", "admin");
		Gui.click(ok);
		User user = login.get();
		assertEquals(1, user.id);
		assertTrue(user.isManager());
		DatabaseManager.shutdown();
	}

	private static Object focusOwner() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}
}
