package fr.ixneria.sk.batch;

import fr.ixneria.jk.soclebatch.test.junit.AAbstractSkTestWithDB;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;

/**
 * Test de configuration {@link Configuration} qui declare ses propres locations, sans la propriete
 * &lt;prefixe&gt;.junit.database.H2 : profil ORACLE.
 */
@Configuration
@ContextConfiguration("/fr/ixneria/sk/batch/ligne.xml")
public class OracleTest extends AAbstractSkTestWithDB {

	@Autowired
	private ApplicationContext contexte;

	@Autowired
	private Job job;

	@Override
	protected JobParameters getJobParameters() {
		return null;
	}

	/**
	 * Bean de la classe de configuration du test.
	 *
	 * @return le libelle
	 */
	@Bean
	public String libelleOracleTest() {
		return "configuration du test";
	}

	/**
	 * Le contexte contient le bean de la classe de test et le job de la location declaree.
	 */
	@Test
	public void testConfigurationEtLocations() {
		Assert.assertEquals("configuration du test", contexte.getBean("libelleOracleTest"));
		Assert.assertEquals("ligneJob", job.getName());
	}

	/**
	 * Profil ORACLE : ni configuration H2, ni cible de configuration locale.
	 */
	@Test
	public void testProfilOracle() {
		Assert.assertTrue(isProfileActivate("ORACLE"));
		Assert.assertFalse(isProfileActivate("H2"));
		Assert.assertNull(System.getProperty("local.default.configuration.target"));
		Assert.assertFalse(contexte.containsBean("datasourceH2Initializer"));
	}

	/**
	 * Les :cle du script de peuplement sont remplacees par leurs valeurs.
	 */
	@Test
	public void testPopulateAvecBinds() throws Exception {
		final Map<String, String> binds = new HashMap<String, String>();
		binds.put("ID", "9");
		binds.put("MONTANT", "90");
		populateDataBaseWithBindsFromProperty(binds);
		Assert.assertEquals(Integer.valueOf(90),
				getJdbcTemplate().queryForObject("SELECT MONTANT FROM SK_DEMO WHERE ID = ?", Integer.class, 9));
	}

	/**
	 * Une propriete obligatoire absente fait echouer le test en la nommant.
	 */
	@Test
	public void testProprieteObligatoireAbsente() {
		final String cle = getPropertyKeyPrefix() + ".absente";
		try {
			getSkTestProperty(cle, true);
		} catch (final AssertionError e) {
			Assert.assertTrue(e.getMessage(), e.getMessage().contains(cle));
			return;
		}
		Assert.fail("propriete obligatoire absente acceptee");
	}
}
