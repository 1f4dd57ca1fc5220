package fr.ixneria.jk.soclebatch.spring.item.reader;

import fr.ixneria.jb.ACIDBusiness;
import fr.ixneria.jb.Finder;
import fr.ixneria.jb.Query;
import fr.ixneria.jk.soclebatch.core.iad.toplink.ds.adapter.ToplinkAdapter;
import fr.ixneria.jk.soclebatch.spring.item.reader.toplink.SkStoreResultSet;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.database.AbstractCursorItemReader;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Lecteur dédié au TopLink afin de récupéré un cursor.
 * @param <I> BO TopLink a lire
 * @param <O> BO du modèle objet a retourner
 * @see AbstractCursorItemReader
 */
public class SkToplinkItemReader<I extends ACIDBusiness, O> extends AbstractCursorItemReader<O> implements InitializingBean {

	/** finderCursor. */
	private transient Finder<I> finderCursor;

	/** l'adapter. */
	private transient ToplinkAdapter<O, I> adapter;

	@Override
	@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
	public void open(final ExecutionContext executionContext) throws ItemStreamException {
		// This is overridden only to carry the read-only transaction. The annotation takes effect
		// only when open is called through a Spring proxy.
		super.open(executionContext);
	}

	/**
	 * Setter pour la propriete Adapter. Adapter qui convertit le BO TopLink en un BO du modele objet.
	 * @param pAdapter Déclaré dans le contexte Spring.
	 */
	public void setAdapter(final ToplinkAdapter<O, I> pAdapter) {
		this.adapter = pAdapter;
	}

	/**
	 * Constructeur par défaut qui nomme ce reader.
	 */
	public SkToplinkItemReader() {
		super();
		// The name is the prefix of this reader's keys in the execution context.
		setName(ClassUtils.getShortName(SkToplinkItemReader.class));
	}

	/**
	 * Accesseur pour le finder.
	 * @param pFinderCursor récupéré dans le context Spring
	 */
	public void setFinderCursor(final Finder<I> pFinderCursor) {
		this.finderCursor = pFinderCursor;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Both the finder and the adapter must be set before the step starts.
		Assert.notNull(finderCursor, "Le finderCursor doit \ufffdtre renseign\ufffd.");
		Assert.notNull(adapter, "Le mapper doit \ufffdtre renseign\ufffd.");
	}

	/**
	 * The connection stays null, so openCursor receives null and does not use it.
	 */
	@Override
	public void initializeConnection() {
		// Pas de connexion JDBC : le curseur est fourni par le Finder dans openCursor()
	}

	/**
	 * Récupére le code SQL dans la requete interne du Finder.
	 * @return SQL string
	 */
	public String getSql() {
		// The Finder exposes no accessor for its query, so its private "query" field is read by
		// reflection. Any failure is rethrown unchecked.
		final Field queryField = ReflectionUtils.findField(Finder.class, "query", Query.class);
		ReflectionUtils.makeAccessible(queryField);

		try {
			return ((Query) queryField.get(finderCursor)).getTopLinkQuery().getSQLString();
		} catch (final Exception pEx) {
			throw new RuntimeException("Impossible de recuperer la Query du Finder ", pEx);
		}
	}

	@Override
	protected void cleanupOnClose() throws Exception {
		// Rien à libérer
	}

	/**
	 * Ouvre le curseur de données.
	 * @param con Connecttion BDD
	 * @see AbstractCursorItemReader#openCursor(java.sql.Connection)
	 */
	@Transactional
	protected void openCursor(final Connection con) {
		// The Finder result is wrapped as a ResultSet so the parent's cursor loop can advance
		// through it row by row.
		this.rs = new SkStoreResultSet<I>(finderCursor.execute());
	}

	/**
	 * Read cursor.
	 * @param resultSet curseur
	 * @param currentRow row to read
	 * @return bean on the current row
	 * @throws SQLException in case of SQLError
	 */
	@Override
	protected O readCursor(final ResultSet resultSet, final int currentRow) throws SQLException {

		@SuppressWarnings("unchecked")
		final O myBuiness = adapter.copyToplinkToBO(((SkStoreResultSet<I>) resultSet).getCurrentObject());

		return myBuiness;
	}


}
