package fr.ixneria.jk.batch.usecase7;

import com.github.springtestdbunit.DbUnitTestExecutionListener;
import com.github.springtestdbunit.annotation.DatabaseSetup;
import com.github.springtestdbunit.annotation.DbUnitConfiguration;

import fr.ixneria.jk.batch.usecase7.mapping.BeneficiaireRowMapper;
import fr.ixneria.jk.soclebatch.test.annotation.SkActiveProfiles;
import fr.ixneria.jk.soclebatch.test.annotation.SkTrace;
import fr.ixneria.jk.soclebatch.test.junit.AAbstractSkTest;
import fr.ixneria.jk.soclebatch.test.junit.SkFlatXmlDataSetLoader;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Assert;
import org.junit.Test;
import org.kubek2k.springockito.annotations.WrapWithSpy;
import org.kubek2k.springockito.annotations.experimental.DirtiesMocks;
import org.kubek2k.springockito.annotations.experimental.DirtiesMocksTestContextListener;
import org.mockito.Mockito;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestExecutionListeners;

/**
 * Teste le job du cas d'utilisation 7 :
 * <ul>
 * <li>Pour les cas d'erreurs : vérifier que la reprise avec le skip fonctionne et les métriques correctes</li>
 * <li>Pour le fonctionnement classique : vérifier la trace dans caster</li>
 * </ul>
 * Les SkTrace permettent de logger sur le deuxième logger (destiné en production à caster) et de vérifier ce qui est logué.
 *
 */
@ContextConfiguration
@DbUnitConfiguration(databaseConnection = "dbConnection", //
dataSetLoader = SkFlatXmlDataSetLoader.class)
@SkActiveProfiles(prefix = "usecase7")
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
@DirtiesMocks(classMode = DirtiesMocks.ClassMode.AFTER_EACH_TEST_METHOD)
@TestExecutionListeners({ DirtiesMocksTestContextListener.class, DbUnitTestExecutionListener.class })
@SkTrace
public class UseCase7Test extends AAbstractSkTest {

	/** Le logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(UseCase7Test.class);

	/** rw wrappé. */
	@SuppressWarnings("javadoc")
	@Autowired
	@WrapWithSpy // Permet de modifier les tréfonds de la classe avec Mockito.
	private BeneficiaireRowMapper beneficiaireRowMapper;

	// Empty parameters give every launch the same job instance identity in Spring Batch, which
	// lets the reprise test resume the failed run rather than start a new instance.
	@Override
	protected JobParameters getJobParameters() { // NOSONAR
		return new JobParameters();
	}

	/**
	 * Vérifie l'option skip du job en cas d'erreur à chaque item pour les erreurs de lecture.
	 * 
	 * @throws Exception
	 *             en cas d'erreur non prévu.
	 */
	@Test
	@DatabaseSetup("classpath:init_db/init_db.xml")
	public void testErreursEtape0() throws Exception {
		LOGGER.info("   *******      --> Test :   testErreursEtape0()");
		LOGGER.info("   **********************************************************************");

		super.launchJob(false);
		Assert.assertEquals(BatchStatus.COMPLETED, super.getJobExecution().getStatus());
		// The 12 reads match the rows loaded from init_db.xml; all 12 are written with no rollback
		// and no skip, so this is the baseline for the other error tests.
		Assert.assertEquals(12, this.getFirstStepExecution().getReadCount());
		Assert.assertEquals(12, this.getFirstStepExecution().getWriteCount());
		Assert.assertEquals(4, this.getFirstStepExecution().getCommitCount());
		Assert.assertEquals(0, this.getFirstStepExecution().getRollbackCount());
		Assert.assertEquals(0, this.getFirstStepExecution().getSkipCount());
		Assert.assertEquals(0, this.getFirstStepExecution().getProcessSkipCount());
	}

	/**
	 * Vérifie l'option skip du job en cas d'erreur à chaque item pour les erreurs de processor.
	 * 
	 * @throws Exception
	 *             en cas d'erreur non prévu.
	 */
	@Test
	@DatabaseSetup("classpath:init_db/init_db.xml")
	public void testErreursEtape1() throws Exception {
		LOGGER.info("   *******      --> Test :   testErreursEtape1()");
		LOGGER.info("   **********************************************************************");

		super.launchJob(false);
		Assert.assertEquals(BatchStatus.COMPLETED, super.getJobExecution().getStatus());
		Assert.assertEquals(12, this.getFirstStepExecution().getReadCount());
		// One item fails and is skipped: 12 read, 1 skipped, 11 written, and the chunk holding it
		// is rolled back once before the retry.
		Assert.assertEquals(11, this.getFirstStepExecution().getWriteCount());
		Assert.assertEquals(4, this.getFirstStepExecution().getCommitCount());
		Assert.assertEquals(1, this.getFirstStepExecution().getRollbackCount());
		Assert.assertEquals(1, this.getFirstStepExecution().getSkipCount());
		Assert.assertEquals(1, this.getFirstStepExecution().getProcessSkipCount());
	}

	/**
	 * Vérifie l'option skip du job en cas d'erreur à chaque item pour les erreurs de writer.
	 * 
	 * @throws Exception
	 *             en cas d'erreur non prévu.
	 */
	@Test
	@DatabaseSetup("classpath:init_db/init_db.xml")
	public void testErreursEtape2() throws Exception {
		LOGGER.info("   *******      --> Test :   testErreursEtape2()");
		LOGGER.info("   **********************************************************************");

		super.launchJob(false);
		Assert.assertEquals(BatchStatus.COMPLETED, super.getJobExecution().getStatus());
		Assert.assertEquals(12, this.getFirstStepExecution().getReadCount());
		// Two failing items give 12 - 2 = 10 written, one rollback and one skip each; here the
		// skips are counted as process skips.
		Assert.assertEquals(10, this.getFirstStepExecution().getWriteCount());
		Assert.assertEquals(4, this.getFirstStepExecution().getCommitCount());
		Assert.assertEquals(2, this.getFirstStepExecution().getRollbackCount());
		Assert.assertEquals(2, this.getFirstStepExecution().getSkipCount());
		Assert.assertEquals(2, this.getFirstStepExecution().getProcessSkipCount());
	}

	/**
	 * Vérifie l'option skip du job jusqu'à dépasser le skip-limit.
	 * 
	 * @throws Exception
	 *             en cas d'erreur non prévu.
	 */
	@Test
	@DatabaseSetup("classpath:init_db/init_db.xml")
	public void testErreursEtape3() throws Exception {
		LOGGER.info("   *******      --> Test :   testErreursEtape3()");
		LOGGER.info("   **********************************************************************");

		super.launchJob(false);
		// Once the skip limit is exceeded the step stops and the job is FAILED, even though all 12
		// items were read.
		Assert.assertEquals(BatchStatus.FAILED, super.getJobExecution().getStatus());
		Assert.assertEquals(12, this.getFirstStepExecution().getReadCount());
		// Only 7 items reach a committed write in 2 commits; the 4 rollbacks include the chunks
		// retried around the 2 allowed skips and the final failure.
		Assert.assertEquals(7, this.getFirstStepExecution().getWriteCount());
		Assert.assertEquals(2, this.getFirstStepExecution().getCommitCount());
		Assert.assertEquals(4, this.getFirstStepExecution().getRollbackCount());
		// La dernière erreur n'est pas traitée par skip.
		Assert.assertEquals(2, this.getFirstStepExecution().getSkipCount());
		Assert.assertEquals(2, this.getFirstStepExecution().getProcessSkipCount());
	}

	/**
	 * Vérifie l'option skip du job en cas d'erreur à chaque item de lecture.
	 * 
	 * @throws Exception
	 *             en cas d'erreur non prévu.
	 */
	@Test
	@DatabaseSetup("classpath:init_db/init_db.xml")
	public void useCase7TestErrorInReader() throws Exception {
		LOGGER.info("   *******      --> Test :   useCase7TestErrorInReader()");
		LOGGER.info("   **********************************************************************");
		
		// The first two mapRow calls map the real row, and every later call throws, because
		// Mockito repeats the last stubbed answer.
		Mockito.when(this.beneficiaireRowMapper.mapRow(Mockito.any(ResultSet.class), Mockito.anyInt())) //
				.thenCallRealMethod() //
				.thenCallRealMethod() //
				.thenThrow(new SQLException("Test d'exception lors de la lecture d'un item."));
		super.launchJob(false);
		Assert.assertEquals(BatchStatus.FAILED, super.getJobExecution().getStatus());
		// Reading stops at the third row, so only the 2 rows mapped before the exception are
		// counted.
		Assert.assertEquals(2, this.getFirstStepExecution().getReadCount());
		Assert.assertEquals(2, this.getFirstStepExecution().getWriteCount());
		// Those 2 items are committed once before the failing read rolls back the next chunk; with
		// no skip, the job ends FAILED.
		Assert.assertEquals(1, this.getFirstStepExecution().getCommitCount());
		Assert.assertEquals(1, this.getFirstStepExecution().getRollbackCount());
		// Dans cette configuration l'erreur en lecture n'est pas traitée par skip
		Assert.assertEquals(0, this.getFirstStepExecution().getSkipCount());
		Assert.assertEquals(0, this.getFirstStepExecution().getProcessSkipCount());
	}

	/**
	 * Vérifie la reprise du job après un échec dû à une erreur de lecture.
	 * 
	 * @throws Exception
	 *             en cas d'erreur non prévu.
	 */
	@Test
	@DatabaseSetup("classpath:init_db/init_db.xml")
	public void useCase7TestErrorInReaderForReprise() throws Exception {
		// On vient de faire un job en échec car le rw est totalement KO.
		this.useCase7TestErrorInReader();
		LOGGER.info("   *******      --> Test :   useCase7TestRepriseAfterErrorInWriter()");
		LOGGER.info("   **********************************************************************");

		//On annule le mocking
		this.dirtyAndInjectDependenciesContext();

		//Reset des mocks
		Mockito.reset(this.beneficiaireRowMapper);
		
		// Reprise, le job est cense passer.
		super.launchJob(true);
		// The spy now calls the real mapper again, so the restart is expected to complete without
		// rollback.
		Assert.assertEquals(BatchStatus.COMPLETED, super.getJobExecution().getStatus());
		Assert.assertEquals(3, this.getFirstStepExecution().getReadCount());
		Assert.assertEquals(3, this.getFirstStepExecution().getWriteCount());
		Assert.assertEquals(2, this.getFirstStepExecution().getCommitCount());
		Assert.assertEquals(0, this.getFirstStepExecution().getRollbackCount());
	}

}
