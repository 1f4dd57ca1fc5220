package fr.ixneria.jk.soclebatch.core.iad.ds;

import fr.ixneria.jk.soclebatch.core.exception.SkException;

import java.util.List;

/**
 * <p>
 * Interface définissant les traitements liés aux référentiels (tables de petites tailles, quasi immuables et répertoriant les éléments le plus souvent accédés).
 * </p>
 * 
 * @param <D>
 *            Le type de la donnée
 */
public interface ReferentielDS<D> {

	/**
	 * Retourne la liste des elements du référentiels.
	 * 
	 * @throws SkException
	 *             En cas d'erreur
	 * @return La liste des éléments de la table
	 */
	List<D> load() throws SkException;

	/**
	 * Retourne l'objet ayant les caractéristiques spécifiées dans l'objet donné en paramètre.
	 *
	 * @param pArgs
	 *            Les paramètres de la recherche
	 * @return L'objet trouvé
	 * @throws SkException
	 *             En cas d'erreur
	 */
	D cherche(final Object... pArgs) throws SkException;

}
