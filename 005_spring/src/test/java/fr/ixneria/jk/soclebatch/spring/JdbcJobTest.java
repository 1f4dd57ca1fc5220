package fr.ixneria.jk.soclebatch.spring;

import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.context;
import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.run;
import static org.junit.Assert.assertEquals;

import fr.ixneria.jk.soclebatch.spring.jdbc.AbstractJdbcConnector;
import fr.ixneria.jk.soclebatch.spring.jdbc.incrementer.SequenceIncrementer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.incrementer.DataFieldMaxValueIncrementer;

/**
 * Cles de {@link SequenceIncrementer} dans un step transactionnel et relecture par un {@link AbstractJdbcConnector} (jdbc-job.xml).
 */
public class JdbcJobTest {

	/** Client insere. */
	public static class Client {
		/** cle. */
		private final long id;
		/** nom. */
		private final String nom;

		/**
		 * @param pId cle
		 * @param pNom nom
		 */
		public Client(final long pId, final String pNom) {
			id = pId;
			nom = pNom;
		}

		public long getId() {
			return id;
		}

		public String getNom() {
			return nom;
		}

		@Override
		public String toString() {
			return id + "=" + nom;
		}
	}

	/** Donne une cle a chaque nom ; echoue sur "boom", cle prise. */
	public static class KeyProcessor implements ItemProcessor<String, Client> {
		/** incrementer. */
		private DataFieldMaxValueIncrementer incrementer;

		public void setIncrementer(final DataFieldMaxValueIncrementer pIncrementer) {
			incrementer = pIncrementer;
		}

		@Override
		public Client process(final String pNom) {
			final Client client = new Client(incrementer.nextLongValue(), pNom);
			if ("boom".equals(pNom)) {
				throw new IllegalStateException(pNom);
			}
			return client;
		}
	}

	/** Connecteur des clients. */
	public static class ClientConnector extends AbstractJdbcConnector<Client> {

		/** @return les clients par cle */
		public List<Client> findAll() {
			return jdbcTemplate.query("SELECT ID, NOM FROM CLIENT ORDER BY ID", this);
		}

		@Override
		public Client mapRow(final ResultSet pRs, final int pRowNum) throws SQLException {
			return new Client(pRs.getLong("ID"), pRs.getString("NOM"));
		}
	}

	@Test
	public void keysComeByBlocksReservedOutsideTheChunkTransactionAndTheConnectorMapsTheRows() throws Exception {
		try (GenericXmlApplicationContext ctx = context("jdbc-job.xml")) {
			assertEquals(BatchStatus.FAILED, run(ctx, "clientJob", new JobParameters()).getStatus());

			// chunks 1 et 2 valides (cles 41 a 50) ; le 3e, annule, a reserve le bloc 51-60 qui reste consomme
			assertEquals("[41=c1, 42=c2, 43=c3, 44=c4, 45=c5, 46=c6, 47=c7, 48=c8, 49=c9, 50=c10]",
					ctx.getBean(ClientConnector.class).findAll().toString());
			assertEquals(Long.valueOf(60), ctx.getBean(JdbcTemplate.class).queryForObject(
					"SELECT SEQ_VALEUR FROM CLIENT_SEQUENCE WHERE SEQ_NOM = ?", Long.class, "CLIENT_SEQ"));
		}
	}
}
