package fr.ixneria.sk.batch;

import fr.ixneria.jk.soclebatch.test.annotation.SkTrace;
import fr.ixneria.jk.soclebatch.test.junit.SkTestGenericXmlContextLoader;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.test.JobLauncherTestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Test charge par {@link SkTestGenericXmlContextLoader} : job.xml deduit du nom de la classe, classe
 * de test enregistree dans le contexte, SkTestListener ajoute aux steps par {@link SkTrace}.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(loader = SkTestGenericXmlContextLoader.class)
@TestPropertySource("classpath:/skJunitTest.properties")
@SkTrace
public class GeneriqueTest {

	@Autowired
	private ApplicationContext contexte;

	@Autowired
	private JobLauncherTestUtils jobLauncherTestUtils;

	/**
	 * Le SkTestListener ajoute au step du job marque son contexte d'execution.
	 */
	@Test
	public void testTrace() throws Exception {
		Assert.assertEquals(1, contexte.getBeanNamesForType(GeneriqueTest.class).length);
		final JobExecution execution = jobLauncherTestUtils.launchJob();
		Assert.assertEquals(BatchStatus.COMPLETED, execution.getStatus());
		Assert.assertTrue(contexte.containsBean("parentStepForTest"));
		Assert.assertTrue(execution.getStepExecutions().iterator().next().getExecutionContext()
				.containsKey("starterKitModeDegrade"));
	}
}
