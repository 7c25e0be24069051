package unnamed;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * A code letter with the default texts; Configuration > Impression, then a code letter and a list
 * of function codes printed on the CUPS PDF queue; with no printer the program says so.
 */
public class PrintCodeTest {
	@Test
	public void letterAndFunctionCodeListPrintWithTheConfiguredTexts() throws Exception {
		RightsData.seed();
		Gui.printer(false);

		// Before any configuration, the letter has the default opening and closing texts
		PrintCodeDialog unset = Gui.show(() -> new PrintCodeDialog(RightsData.admin, RightsData.alice, RightsData.entrance,
				"Votre code :", "12345678", "Code valable", RightsData.frame()));
		assertTrue(Gui.<JTextArea>field(unset, "headerArea").getText().startsWith("\tVeuillez trouver ci-dessous le code"));
		assertTrue(Gui.<JTextArea>field(unset, "closingArea").getText().endsWith("\n\n\tVeuillez recevoir mes sinc\u00e8res salutations."));
		Gui.click(Gui.<JButton>field(unset, "cancelButton"));
		Gui.closed(unset);

		PrintConfigDialog config = Gui.show(() -> new PrintConfigDialog(RightsData.admin, RightsData.frame()));
		Gui.onEdt(() -> {
			try {
				Gui.<JTextArea>field(config, "headerArea").setText("Voici votre code personnel.");
				Gui.<JTextArea>field(config, "closingArea").setText("Bien à vous.");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Gui.press(Gui.<JButton>field(config, "okButton"));
		assertEquals("Configuration sauvegardée !", Gui.answer(0));
		Gui.closed(config);
		assertEquals("Voici votre code personnel.", User.getUser(1).header);

		PrintCodeDialog letter = Gui.show(() -> new PrintCodeDialog(RightsData.admin, RightsData.alice, RightsData.entrance,
				"Votre code pour le portier Entrée (Porte) est le :", "12345678", "Code valable du 01/01/2024", RightsData.frame()));
		assertTrue(Gui.<JTextArea>field(letter, "headerArea").getText().startsWith("Voici votre code personnel."));
		JButton print = Gui.field(letter, "printButton");
		Gui.press(print);
		assertEquals("Pas d'imprimante installée sur le système !", Gui.answer(0));
		assertTrue("the letter stays open", letter.isShowing());

		Gui.printer(true);
		Gui.press(print);
		Gui.pressPrint();
		Gui.closed(letter);
		String pdf = Gui.printed();
		assertTrue(pdf, pdf.contains("Voicivotrecodepersonnel.") && pdf.contains("12345678") && pdf.contains("Bienàvous."));

		Planning planning = new Planning();
		planning.boxId = RightsData.entrance.boxNumber;
		planning.pendingActivities.add(new String[] { "5A3C81B0D4", "Piscine" });
		AccessCodeListDialog list = Gui.show(() -> new AccessCodeListDialog(RightsData.admin, config, planning));
		Gui.press(Gui.<JButton>field(list, "printButton"));
		Gui.pressPrint();
		pdf = Gui.printed();
		assertTrue(pdf, pdf.contains("Entrée") && pdf.contains("5A3C81B0D4(Piscine)"));
		Gui.press(Gui.<JButton>field(list, "quitButton"));
		Gui.closed(list);
	}
}
