package unnamed;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

/**
 * Configuration > Certificats: the certificates are listed, this machine's in green; deleting one
 * deletes the machines registered under it.
 */
public class CertificateManagerDialogTest {
	@Test
	public void certificatesAreListedAndOneIsDeletedWithItsHosts() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		new PreferencesKeyGenerator(AppConfig.maxRetries, AppConfig.pageLimit).saveKey(0x5EA3E1L);
		try {
			String here = CodeUtils.toRadix(0x5EA3E1L, 16);
			Gui.sql("INSERT INTO CERTIFICATS (CERTIFICAT, REGKEY) VALUES ('ABCDEFGHIJ', ?)", here);
			Gui.sql("INSERT INTO CERTIFICATS (CERTIFICAT, REGKEY) VALUES ('KLMNOPQRST', 'A1B2C3')");
			for (String host : new String[] { here, "A1B2C3", "A1B2C3", "FFFF" })
				Gui.sql("INSERT INTO HOSTS (REGKEY) VALUES (?)", host);

			CertificateManagerDialog dialog = Gui.show(() -> new CertificateManagerDialog(User.getUser(1), RightsData.frame()));
			JList list = Gui.field(dialog, "certificateList");
			ListModel model = list.getModel();
			assertEquals(2, model.getSize());
			assertTrue(model.getElementAt(0).toString(), model.getElementAt(0).toString().contains("<FONT COLOR=#00FF00>1 - <B><FONT SIZE=4>ABCDE-FGHIJ"));
			assertFalse(model.getElementAt(1).toString(), model.getElementAt(1).toString().contains("#00FF00"));
			assertEquals("the host of no certificate is purged", 3, Gui.count("SELECT COUNT(*) FROM HOSTS"));

			Gui.onEdt(() -> list.setSelectedIndex(1));
			Gui.press(Gui.<JButton>field(dialog, "deleteButton"));
			Gui.answer(0);
			for (int i = 0; i < 100 && list.getModel().getSize() > 1; i++)
				Thread.sleep(50);
			assertEquals(1, list.getModel().getSize());
			assertEquals(0, Gui.count("SELECT COUNT(*) FROM HOSTS WHERE REGKEY = 'A1B2C3'"));
			assertEquals(1, Gui.count("SELECT COUNT(*) FROM HOSTS WHERE REGKEY = ?", here));
			Gui.press(Gui.<JButton>field(dialog, "closeButton"));
			Gui.closed(dialog);
		} finally {
			Gui.PREFS.remove("regkey");
		}
	}
}
