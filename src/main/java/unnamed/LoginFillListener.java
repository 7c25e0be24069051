/*
 * When focus leaves the dialog's mobile phone field, a non-empty mobile number is copied into the
 * login field. This happens only while the login is still empty, so a login the person typed is
 * never overwritten.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class LoginFillListener
		extends FocusAdapter {
	private AddUserDialog dialog;

	LoginFillListener(AddUserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void focusLost(FocusEvent event) {
		if ((!this.dialog.mobilePhoneField.getText().equals("")) && (this.dialog.mobilePhoneField.getText() != null) && (this.dialog.loginField.getText().equals("")))
			this.dialog.loginField.setText(this.dialog.mobilePhoneField.getText());
	}
}
