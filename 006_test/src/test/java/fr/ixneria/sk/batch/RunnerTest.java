package fr.ixneria.sk.batch;

import fr.ixneria.jk.soclebatch.test.junit.SkJunitClassRunner;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.test.JobLauncherTestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;

/**
 * Test lance par {@link SkJunitClassRunner} sans chargeur declare : job.xml deduit du nom de la
 * classe, base de test ajoutee par le chargeur.
 */
@RunWith(SkJunitClassRunner.class)
@ContextConfiguration
@TestPropertySource("classpath:/skJunitTest.properties")
public class RunnerTest {

	@Autowired
	private JobLauncherTestUtils jobLauncherTestUtils;

	/**
	 * Le job du contexte charge par la chaine de chargeurs Sk s'execute.
	 */
	@Test
	public void testChargeurParDefaut() throws Exception {
		Assert.assertEquals(BatchStatus.COMPLETED, jobLauncherTestUtils.launchJob().getStatus());
	}
}
