/*
 * Upper-cases each character of every inserted string, typed or pasted, before PlainDocument
 * stores it; a null insert is ignored.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document en majuscules.
 * 
 */
final class UpperCaseDocument extends PlainDocument {
	/**
	 * Modification du comportement.
	 */
	@Override
	public final void insertString(int offset,String string,AttributeSet attributes) throws BadLocationException {
		if(string == null)
			return;

		char[] chars = string.toCharArray();
		
		for(int i=0; i < chars.length; i++)
			chars[i] = Character.toUpperCase(chars[i]);
	
		super.insertString(offset,new String(chars),attributes);
	}
}
