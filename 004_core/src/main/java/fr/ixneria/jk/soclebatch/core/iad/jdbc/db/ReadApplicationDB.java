package fr.ixneria.jk.soclebatch.core.iad.jdbc.db;

import fr.ixneria.jk.soclebatch.core.exception.SkException;

/**
 * Interface de lecture de données en base.
 * 
 * @param <D>
 *            La donnée à lire.
 */
public interface ReadApplicationDB<D> {

	/**
	 * Lit une donnée à partir de sa clef primaire.
	 * 
	 * @param pPrimaryKey
	 *            La clef du bean à rechercher.
	 * @return Le bean trouvé.
	 * @throws SkException
	 *             En cas d'erreur
	 */
	D readByPrimaryKey(Object pPrimaryKey) throws SkException;

}
