/*
 * Runs trace-job.xml under different profiles and checks the log lines captured for each class.
 * Trace tests keep only the first line of each trace-listener entry. These heads show the
 * callback, the step and whether degraded mode is on. The report test builds a batch report from a
 * finished execution and checks the order of its blocks.
 */
package fr.ixneria.jk.soclebatch.spring;

import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.context;
import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.logs;
import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ixneria.jk.soclebatch.spring.beans.factory.config.SkTraceConfigurer;
import fr.ixneria.jk.soclebatch.spring.launch.SkReportBatchFormater;
import fr.ixneria.jk.soclebatch.spring.listener.SkTraceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.item.ItemWriter;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Trace des steps ({@link SkTraceConfigurer}, {@link SkTraceListener}) et rapport d'execution ({@link SkReportBatchFormater})
 * sur le job trace-job.xml.
 */
public class TraceAndReportJobTest {

	/** Writer en echec sur l'item "bad". */
	public static class Writer implements ItemWriter<String> {
		@Override
		public void write(final List<? extends String> pItems) {
			// Fails any chunk that holds "bad"; the report test expects one write skip, and the
			// job still ends COMPLETED.
			if (pItems.contains("bad")) {
				throw new IllegalStateException("bad");
			}
		}
	}

	/**
	 * @param pProfile profil du contexte
	 * @return premiere ligne de chaque trace du listener ("methode ----- step ------ mode degrade=..."), apres un run termine
	 * @throws Exception en cas d'echec du lancement
	 */
	private static List<String> traceOf(final String pProfile) throws Exception {
		// The context is closed before the logs are read, so every entry of the run is already
		// captured.
		try (GenericXmlApplicationContext ctx = context("trace-job.xml", pProfile)) {
			assertEquals(BatchStatus.COMPLETED, run(ctx, "traceJob", new JobParameters()).getStatus());
		}
		final List<String> heads = new ArrayList<String>();
		for (final String log : logs(SkTraceListener.class)) {
			// Each trace entry must dump the step context with the degraded-mode key; only its
			// first line is kept.
			assertTrue(log, log.contains("Contexte du step:{starterKitModeDegrade="));
			heads.add(log.substring(0, log.indexOf('\n')));
		}
		return heads;
	}

	@Test
	public void everyChunkStepIsTracedAndAWriteErrorSwitchesToDegradedModeUntilTheNextRead() throws Exception {
		final List<String> heads = traceOf("all");
		assertTrue(heads.contains("beforeStep ----- step1 ------ mode degrade=false"));
		assertTrue(heads.contains("afterStep ----- step2 ------ mode degrade=false"));

		// The write-error callback itself still logs degraded mode off, and it cannot be the first
		// entry.
		final int error = heads.indexOf("onWriteError ----- step1 ------ mode degrade=false");
		assertTrue(error > 0);
		// Every entry after the error up to the next beforeRead must show degraded mode on; the
		// loop needs a later beforeRead to stop.
		int next = error + 1;
		while (!heads.get(next).startsWith("beforeRead")) {
			assertTrue(heads.get(next), heads.get(next).endsWith("mode degrade=true"));
			next++;
		}
		// At least one degraded entry must sit between the error and that read.
		assertTrue(next > error + 1);
		assertEquals("beforeRead ----- step1 ------ mode degrade=false", heads.get(next));
	}

	@Test
	public void onlyTheCandidatesAreTracedAndAnUnknownNameIsSkipped() throws Exception {
		// Under "candidates" only step1 is traced; an unknown step name in the list is logged by
		// the configurer and skipped.
		final List<String> heads = traceOf("candidates");
		assertTrue(heads.contains("beforeStep ----- step1 ------ mode degrade=false"));
		for (final String head : heads) {
			assertTrue(head, head.contains(" step1 "));
		}
		assertTrue(logs(SkTraceConfigurer.class).contains("Le step unknownStep est inexistant dans le contexte, il est ignore !"));
	}

	@Test
	public void reportHasOneBlockPerSavedStepThenTheJobs() throws Exception {
		final JobExecution execution;
		try (GenericXmlApplicationContext ctx = context("trace-job.xml")) {
			execution = run(ctx, "traceJob", new JobParameters());
		}
		// This step execution is added after the run and never saved; the expected report has no
		// block for it.
		execution.createStepExecution("neverSaved");
		SkReportBatchFormater.reportBatch(execution);

		final List<String> reports = new ArrayList<String>();
		for (final String log : logs(SkReportBatchFormater.class)) {
			// Captures the block kind (STEP or JOB) and its name from each report entry.
			final Matcher matcher = Pattern.compile("Rapport Execution du (\\w+) +:(\\w+)").matcher(log);
			assertTrue(log, matcher.find());
			reports.add(matcher.group(1) + " " + matcher.group(2));
		}
		assertEquals(Arrays.asList("STEP step1", "STEP step2", "JOB traceJob"), reports);
		// The first block is step1's, where the "bad" item was skipped on write.
		assertTrue(logs(SkReportBatchFormater.class).get(0).contains("Nombre enregistrement skippes en ecriture:1"));
	}
}
