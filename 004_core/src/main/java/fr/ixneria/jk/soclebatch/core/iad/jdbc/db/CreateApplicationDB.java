package fr.ixneria.jk.soclebatch.core.iad.jdbc.db;

import fr.ixneria.jk.soclebatch.core.exception.SkException;

/**
 * Interface de création de données en base.
 *
 * @param <D>
 *            La donnée à créer.
 */
public interface CreateApplicationDB<D> {

	/**
	 * Crée un objet dans la base.
	 *
	 * @param pDonnee
	 *            La donnée à créer
	 * @return L'identifiant de la nouvelle donnée
	 * @throws SkException
	 *             En cas d'erreur
	 */
	Object create(D pDonnee) throws SkException;
}
