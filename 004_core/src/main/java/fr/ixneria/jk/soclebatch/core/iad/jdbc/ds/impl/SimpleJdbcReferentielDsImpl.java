package fr.ixneria.jk.soclebatch.core.iad.jdbc.ds.impl;

import fr.ixneria.jk.soclebatch.core.exception.SkException;
import fr.ixneria.jk.soclebatch.core.iad.ds.ReferentielDS;
import fr.ixneria.jk.soclebatch.core.iad.jdbc.db.ReferentielDB;

import java.util.List;

/**
 * Implémentation d'un référentiel qui délègue à un objet d'accès DB.
 *
 * @param <D>
 *            Le type de donnée pointée par cette classe.
 */
public class SimpleJdbcReferentielDsImpl<D> implements ReferentielDS<D> {

	/** L'objet d'accès aux données DB de la table */
	private transient ReferentielDB<D> referentielDB;

	/**
	 * {@inheritDoc}
	 */
	public List<D> load() throws SkException {
		// referentielDB must be set through setReferentielDB first; otherwise load and cherche
		// throw NullPointerException.
		return referentielDB.listAll();
	}

	/**
	 * Accesseur de referentielDB.
	 *
	 * @param pReferentielDB
	 *            le referentielDB.
	 */
	public void setReferentielDB(final ReferentielDB<D> pReferentielDB) {
		this.referentielDB = pReferentielDB;
	}

	/**
	 * {@inheritDoc}
	 */
	public D cherche(Object... pArgs) throws SkException {
		// The varargs array is passed through as is, so the DB layer receives the same search
		// arguments.
		return referentielDB.findWithPrimaryKey(pArgs);
	}

}
