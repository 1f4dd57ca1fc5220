package fr.ixneria.jk.soclebatch.test.junit;

import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Sous le profil H2, les schemas de metadonnees et metier ne sont crees que sur une base vide, et le
 * script metier est obligatoire.
 */
public class H2DatasourceConfigTest {

	private static final String CLE_SCRIPT = "junit.createBusiness.script.H2";

	private final DriverManagerDataSource dataSource = new DriverManagerDataSource(
			"jdbc:h2:mem:skvide;DB_CLOSE_DELAY=-1", "sa", "");

	private void chargerContexte(final String pScriptMetier) {
		final AnnotationConfigApplicationContext contexte = new AnnotationConfigApplicationContext();
		contexte.getEnvironment().setActiveProfiles("H2");
		contexte.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
				Collections.<String, Object>singletonMap(CLE_SCRIPT, pScriptMetier)));
		contexte.getBeanFactory().registerSingleton("dataSource", dataSource);
		contexte.register(AAbstractSkTestWithDB.H2DatasourceConfig.class);
		try {
			contexte.refresh();
		} finally {
			contexte.close();
		}
	}

	/**
	 * Base vide : les deux scripts sont joues ; base non vide : aucun (le script metier, sans IF NOT
	 * EXISTS, echouerait).
	 */
	@Test
	public void testCreationSurBaseVide() {
		chargerContexte("sql/skVide-h2.sql");
		chargerContexte("sql/skVide-h2.sql");
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		Assert.assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SK_VIDE", Integer.class));
		Assert.assertEquals(Integer.valueOf(0),
				jdbcTemplate.queryForObject("SELECT COUNT(*) FROM BATCH_JOB_INSTANCE", Integer.class));
	}

	/**
	 * Sans script metier, le chargement du contexte echoue en nommant la propriete.
	 */
	@Test
	public void testScriptMetierAbsent() {
		try {
			chargerContexte(null);
		} catch (final BeanCreationException e) {
			Assert.assertTrue(e.getMessage(), e.getMessage().contains(CLE_SCRIPT));
			return;
		}
		Assert.fail("script metier absent accepte");
	}
}
