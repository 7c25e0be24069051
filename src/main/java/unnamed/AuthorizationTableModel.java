package unnamed;

import javax.swing.table.AbstractTableModel;

/****************************************************
 * Modèle de la table des autorisations de gestion  *
 ***************************************************/
final class AuthorizationTableModel extends AbstractTableModel
{
	//Tableau des autorisations de gestion
	AuthorizationRow[] rows;
	
	/**
	 * Constructeur
	 * @param rows tableau des autorisations de gestion utilisé
	 */
	public AuthorizationTableModel(AuthorizationRow[] rows)
	{ this.rows = rows; }
	
	/**
	 * @return le nombre de colonnes de la table (4)
	 */
	@Override
	public final int getColumnCount()
	{ return 4; }
	
	/**
	 * @return le nombre de lignes de la table
	 */
	@Override
	public final int getRowCount()
	{ if (rows != null) return rows.length; return 0; }
	
	/**
	 * Nomme les colonnes de la table
	 * @param column colonne à nommer
	 * @return le nom de la colonne
	 */
	@Override
	public final String getColumnName(int column)
	{ return new String[] {"Utilisateur", "Portier", "Type Code", "Sous-Gestion"}[column]; }

	/**
	 * Donne la valeur d'une cellule du tableau
	 * @param row ligne de la cellule concernée
	 * @param col colonne de la cellule concernée
	 * @return la valeur de la cellule concernée
	 */
	@Override
	public final Object getValueAt(int row, int col)
	{
		// Column indexes follow the order in getColumnName. Column 3 gives text rather than a
		// Boolean. Any other column gives null. getRowCount returns 0 when rows is null, so no
		// cell is asked for then.
		switch(col)
		{
			case 0: return rows[row].gestionnaire;
			case 1: return rows[row].portier;
			case 2: return rows[row].typeCode;
			case 3: if (rows[row].authorized) return "Autorisée";
					else return "Interdite";
		}
		return null;
	}
}
