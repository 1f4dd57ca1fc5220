package fr.ixneria.sk.batch;

import fr.ixneria.jk.soclebatch.test.junit.AAbstractSkTestWithDB;

import org.junit.Assert;
import org.junit.Test;
import org.kubek2k.springockito.annotations.ReplaceWithMock;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/**
 * Second test sur base a cote de {@link DemoTest}, sans la propriete &lt;prefixe&gt;.junit.database.H2 :
 * son propre job.xml, le profil ORACLE et un mock springockito sur un bean du job.
 */
@ContextConfiguration
public class AvoirTest extends AAbstractSkTestWithDB {

	@Autowired
	private Job job;

	@Autowired
	@ReplaceWithMock
	private Tasklet avoirTasklet;

	@Override
	protected JobParameters getJobParameters() {
		return null;
	}

	/**
	 * Le contexte n'est pas celui d'un autre test sur base de la meme JVM.
	 */
	@Test
	public void testJobEtProfilPropres() {
		Assert.assertEquals("avoirJob", job.getName());
		Assert.assertTrue(isProfileActivate("ORACLE"));
		Assert.assertFalse(isProfileActivate("H2"));
	}

	/**
	 * Le job execute le mock et non la tasklet du job.xml.
	 */
	@Test
	public void testMockUtiliseParLeJob() throws Exception {
		launchJob(false);
		Assert.assertEquals(BatchStatus.COMPLETED, getJobExecution().getStatus());
		Mockito.verify(avoirTasklet).execute(Matchers.any(StepContribution.class), Matchers.any(ChunkContext.class));
	}
}
