/*
 * Runs the job with its item writer replaced by a mock and its item processor wrapped in a spy,
 * then checks the calls each received. The name-ascending method order makes test1 run before
 * test2 in the same cached context, so test2 sees both beans only after the listener has reset
 * them at the end of test1.
 */
package fr.ixneria.sk.batch;

import fr.ixneria.jk.soclebatch.test.junit.AAbstractSkTest;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.kubek2k.springockito.annotations.ReplaceWithMock;
import org.kubek2k.springockito.annotations.WrapWithSpy;
import org.kubek2k.springockito.annotations.experimental.DirtiesMocks;
import org.kubek2k.springockito.annotations.experimental.DirtiesMocksTestContextListener;
import org.mockito.Mockito;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestExecutionListeners;

/**
 * Mock et spy springockito sur les beans du job, remis a zero apres chaque methode.
 */
@ContextConfiguration
@DirtiesMocks(classMode = DirtiesMocks.ClassMode.AFTER_EACH_TEST_METHOD)
@TestExecutionListeners(DirtiesMocksTestContextListener.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MockTest extends AAbstractSkTest {

	/**
	 * The mock only records the writer's calls and writes nothing, so the output is checked
	 * through Mockito.verify.
	 */
	@Autowired
	@ReplaceWithMock
	private ItemWriter<Object> ligneWriter;

	/**
	 * The spy keeps the real processor's behaviour while recording each item passed to it.
	 */
	@Autowired
	@WrapWithSpy
	private ItemProcessor<Object, Object> ligneProcessor;

	@Override
	protected JobParameters getJobParameters() {
		return null;
	}

	/**
	 * Le job ecrit dans le mock les lignes passees par le spy.
	 */
	@Test
	public void test1MockEtSpy() throws Exception {
		launchJob(false);
		Assert.assertEquals(BatchStatus.COMPLETED, getJobExecution().getStatus());
		Mockito.verify(ligneProcessor).process("b");
		// All three items must reach the writer in one call, in read order.
		Mockito.verify(ligneWriter).write(Arrays.asList("a", "b", "c"));
	}

	/**
	 * Apres la methode precedente, les appels enregistres ont ete effaces.
	 */
	@Test
	public void test2MocksRemisAZero() {
		// This relies on the reset after test1, since the job is not launched here.
		Mockito.verifyZeroInteractions(ligneWriter, ligneProcessor);
	}
}
