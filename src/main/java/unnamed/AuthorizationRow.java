package unnamed;

/****************************************************
 * Ligne de la table des autorisations de gestion   *
 * (Classe utilisée dans le modèle de la table)     *
 ***************************************************/
final class AuthorizationRow
{
	//Info gestionnaire
	GestionnaireAuthorization gestionnaire;
	//Info portier
	Access portier;
	//Info typecode
	CodeType typeCode;
	//Info sous-gestion autorisée
	boolean authorized;
	
	/**
	 * Constructeur
	 * @param gestionnaire gestionnaire concerné
	 * @param portier portier concerné
	 * @param typeCode type code géré
	 * @param authorized sous-gestion autorisée ?
	 */
	public AuthorizationRow(GestionnaireAuthorization gestionnaire, Access portier, CodeType typeCode, boolean authorized)
	{ this.gestionnaire = gestionnaire; this.portier = portier; this.typeCode = typeCode; this.authorized = authorized; }
}
