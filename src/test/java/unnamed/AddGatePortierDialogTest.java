package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration > Portiers > Ajouter, with a licence of two doors.
 */
public class AddGatePortierDialogTest {

	@BeforeClass
	public static void base() throws Exception {
		// The licensed door count is stored on its first read, with this default.
		AppConfig.pageSize = 2;
		Doors.base();
	}

	@Test
	public void addsTwoDoorsWithKeySerialAndTypeUpToTheLicenceLimit() throws Exception {
		BoxCounter licence = new BoxCounter();
		assertTrue(licence.isUnderLimit());
		GateBox entrance = Doors.add("Entrée", 1234, 1);
		assertTrue(licence.isUnderLimit());
		GateBox garage = Doors.add("Garage", 5678, 3);
		// Sesame disables Portiers > Ajouter on this answer.
		assertFalse(licence.isUnderLimit());

		CodeGenerator gen = new CodeGenerator();
		gen.init("0", 0, null);
		assertEquals("Entrée", entrance.boxName);
		assertEquals(1234, entrance.serialNumber);
		assertEquals(1234, entrance.iv);
		assertEquals("Pro", entrance.pack.name);
		assertEquals(gen.deriveKey(Doors.key(1234, 1).substring(0, 15)), entrance.key);
		assertEquals(5678, garage.serialNumber);
		assertEquals("Immeuble", garage.pack.name);
		assertEquals(gen.deriveKey(Doors.key(5678, 3).substring(0, 15)), garage.key);
		// The session manages both doors, for every code type their pack offers.
		assertEquals(2, GateBox.getBoxesForManager(Doors.admin).length);
		assertEquals(TypeCode.loadAll().length, Gui.count("SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_BOITIER = ?", garage.boxNumber));
	}

	@Test
	public void refusesAnEmptyNameAndWrongKeysWithoutStoringAnything() throws Exception {
		int before = new BoxCounter().getLimit();
		assertEquals("Vous devez remplir le champ 'Nom'", Doors.add(Doors.admin, "", "Porte", Doors.key(42, 1)));
		String key = Doors.key(42, 1);
		assertEquals("<HTML>Clef incorrecte ! <P> 18 caractères attendus", Doors.add(Doors.admin, "Cour", "Porte", key.substring(0, 17)));
		String badSum = key.substring(0, 16) + (key.charAt(16) == '0' ? "1" : "0") + key.charAt(17);
		assertEquals("<HTML>Clef incorrecte ! <P> Checksum invalide", Doors.add(Doors.admin, "Cour", "Porte", badSum));
		assertEquals("Format de clef incorrect", Doors.add(Doors.admin, "Cour", "Porte", "E" + key.substring(1)));
		// Type 9 is a base-14 digit but no pack.
		assertEquals("Type de boitier inconnu", Doors.add(Doors.admin, "Cour", "Porte", Doors.key(42, 9)));
		assertEquals(before, new BoxCounter().getLimit());
	}
}
