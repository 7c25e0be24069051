package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

/** Droits > Supprimer. */
public class RightDeleteDialogTest {
	@Test(timeout = 60000)
	public void deletesTheSelectedRights() throws Exception {
		RightsData.seed();
		for (int i = 0; i < 2; i++) {
			SqlAccessRight r = new SqlAccessRight();
			r.user = RightsData.alice;
			r.gateBox = i == 0 ? RightsData.entrance : RightsData.parking;
			r.typeCode = TypeCode.findByNumber(1);
			r.startDate = new DateTime();
			r.insert();
		}
		FutureTask<RightDeleteDialog> task = RightsData.open(new Callable<RightDeleteDialog>() {
			public RightDeleteDialog call() {
				return new RightDeleteDialog(RightsData.admin, RightsData.frame());
			}
		});
		final RightDeleteDialog d = (RightDeleteDialog) Gui.window(RightDeleteDialog.class);
		final JTable table = Gui.all(d, JTable.class).get(0);
		assertEquals(2, table.getRowCount());
		final String door = String.valueOf(table.getValueAt(0, 1));
		Gui.onEdt(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
			}
		});
		Gui.press(Gui.<AbstractButton>field(d, "deleteButton"));
		Gui.answer(0); // Oui
		assertEquals("Droit(s) supprimé(s) !", Gui.answer(0));
		task.get();
		AccessRight[] left = SqlAccessRight.findByHolder(RightsData.alice);
		assertEquals(1, left.length);
		assertFalse(door.equals(String.valueOf(left[0].gateBox)));
	}
}
