package fr.ixneria.sk.batch;

import com.github.springtestdbunit.DbUnitTestExecutionListener;
import com.github.springtestdbunit.annotation.DatabaseSetup;
import com.github.springtestdbunit.annotation.DbUnitConfiguration;

import fr.ixneria.jk.soclebatch.test.junit.AAbstractSkTestWithDB;
import fr.ixneria.jk.soclebatch.test.junit.SkFlatXmlDataSetLoader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestExecutionListeners;

/**
 * Test d'un batch sur la base H2 (propriete &lt;prefixe&gt;.junit.database.H2 a true) : job.xml deduit
 * du nom de la classe, jeu DbUnit, scripts d'initialisation et de peuplement nommes par les proprietes.
 */
@ContextConfiguration
@DbUnitConfiguration(databaseConnection = "dbConnection", dataSetLoader = SkFlatXmlDataSetLoader.class)
@TestExecutionListeners(DbUnitTestExecutionListener.class)
public class DemoTest extends AAbstractSkTestWithDB {

	@Autowired
	private ApplicationContext contexte;

	@Override
	protected JobParameters getJobParameters() {
		return null;
	}

	/**
	 * Le job lit les lignes du jeu DbUnit (MONTANT [null] : ligne ignoree) et du script de peuplement
	 * et les ecrit dans la table creee par le script d'initialisation metier.
	 */
	@Test
	@DatabaseSetup("classpath:demo/demo.xml")
	public void testDemo() throws Exception {
		initDataBaseFromProperty();
		populateDataBaseFromProperty();
		launchJob(false);
		Assert.assertEquals(BatchStatus.COMPLETED, getJobExecution().getStatus());
		Assert.assertEquals(2, getFirstStepExecution().getWriteCount());
		Assert.assertEquals(Integer.valueOf(40),
				getJdbcTemplate().queryForObject("SELECT SUM(MONTANT) FROM SK_DEMO_SORTIE", Integer.class));
		// l'initialisation des metadonnees supprime les executions du job
		initDataBaseFromProperty();
		Assert.assertEquals(Integer.valueOf(0), getJdbcTemplate().queryForObject(
				"SELECT COUNT(*) FROM BATCH_JOB_INSTANCE WHERE JOB_NAME = ?", Integer.class, "demoJob"));
	}

	/**
	 * Profil H2 : configuration H2 (datasourceH2.properties, initialisation des schemas) chargee.
	 */
	@Test
	public void testProfilH2() {
		Assert.assertTrue(isProfileActivate("H2"));
		Assert.assertFalse(isProfileActivate("ORACLE"));
		Assert.assertEquals("localH2", System.getProperty("local.default.configuration.target"));
		Assert.assertTrue(contexte.containsBean("datasourceH2PlaceholderConfigurer"));
		Assert.assertTrue(contexte.containsBean("datasourceH2Initializer"));
	}

	/**
	 * Initialisation avec les traces INFO : la connexion ouverte pour le nom du pilote est rendue.
	 */
	@Test
	public void testInitialisationRendSaConnexion() throws Exception {
		final String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		final Integer avant = getJdbcTemplate().queryForObject(sessions, Integer.class);
		Logger.getLogger(AAbstractSkTestWithDB.class).setLevel(Level.INFO);
		try {
			initProperties();
		} finally {
			Logger.getLogger(AAbstractSkTestWithDB.class).setLevel(null);
		}
		Assert.assertEquals(avant, getJdbcTemplate().queryForObject(sessions, Integer.class));
	}
}
