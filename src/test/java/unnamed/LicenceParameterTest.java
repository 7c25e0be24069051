package unnamed;

import static org.junit.Assert.*;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

public class LicenceParameterTest {
	@BeforeClass
	public static void freshBase() throws Exception {
		Gui.freshFolder(true);
	}

	@Test
	public void freshBasePassesTheStartChecksAndTooManyDoorsStopsThem() throws Exception {
		BoxCounter doors = new BoxCounter();
		GestionnaireCountLimit managers = new GestionnaireCountLimit();
		assertFalse(doors.isOverLimit());
		assertFalse(managers.isOverLimit());

		Statement st = DatabaseManager.getConnection().createStatement();
		for (int i = 0; i < AppConfig.pageSize; i++)
			Gui.sql("INSERT INTO BOITIER (NOM_BOITIER) VALUES (?)", "P" + i);
		assertFalse(doors.isOverLimit());
		st.executeUpdate("INSERT INTO BOITIER (NOM_BOITIER) VALUES ('one too many')");
		assertTrue(doors.isOverLimit());
		DatabaseManager.shutdown();
	}

	@Test
	public void aStoredLimitPastTheMaximumCountsAsTampered() throws Exception {
		DatabaseManager.getConnection().createStatement().executeUpdate("DELETE FROM BOITIER");
		assertFalse(new BoxCounter().isOverLimit());
		java.sql.PreparedStatement ps = DatabaseManager.getConnection()
				.prepareStatement("UPDATE PARAMETRES SET VALUE_I = ? WHERE LIBELLE = 'portierLimit'");
		ps.setInt(1, new Cipher("EF4FBC0C0F3C6C95FAECCDC49BBB22CB", 1601191184).encrypt(5000));
		assertEquals(1, ps.executeUpdate());
		assertTrue(new BoxCounter().isOverLimit());
		DatabaseManager.shutdown();
	}
}
