package unnamed;

/**
 * Ce qui peut recevoir des droits et être membre d'un groupe : un utilisateur ou un portier.
 */
public interface AuthorizationHolder {
}
