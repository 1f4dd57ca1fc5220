package fr.ixneria.sk.batch;

import fr.ixneria.jk.soclebatch.test.annotation.SkTrace;
import fr.ixneria.jk.soclebatch.test.junit.SkSmartContextLoaderDecorator;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.test.JobLauncherTestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Test charge par l'ancienne chaine de chargeurs (test.junit) nommee par le test : job.xml deduit du
 * nom de la classe, classe de test {@link Configuration} avec les locations heritees de sa base, trace des
 * steps par {@link SkTrace}.
 */
@Configuration
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(loader = SkSmartContextLoaderDecorator.class)
@TestPropertySource("classpath:/skJunitTest.properties")
@SkTrace
public class AncienTest extends AAbstractAncienTest {

	@Autowired
	private JobLauncherTestUtils jobLauncherTestUtils;

	@Autowired
	private String libelleAncienTest;

	/**
	 * Bean de la classe de configuration du test.
	 *
	 * @return le libelle
	 */
	@Bean
	public String libelleAncienTest() {
		return "ancien";
	}

	/**
	 * Le bean de la classe de test est charge avec le job ; le listener de trace ajoute au step
	 * marque son contexte d'execution.
	 */
	@Test
	public void testTrace() throws Exception {
		Assert.assertEquals("ancien", libelleAncienTest);
		final JobExecution execution = jobLauncherTestUtils.launchJob();
		Assert.assertEquals(BatchStatus.COMPLETED, execution.getStatus());
		Assert.assertTrue(execution.getStepExecutions().iterator().next().getExecutionContext()
				.containsKey("starterKitModeDegrade"));
	}
}
