package fr.ixneria.jk.soclebatch.spring;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Outils communs des tests de jobs : contexte d'un job XML sur l'infrastructure H2, lancement, traces capturees.
 */
public final class BatchTestSupport {

	/** Dossier des contextes de test. */
	private static final String DIR = "classpath:fr/ixneria/jk/soclebatch/spring/";

	/** Traces log4j capturees : nom du logger, puis message. */
	private static final List<String[]> LOGS = new CopyOnWriteArrayList<String[]>();

	static {
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(final LoggingEvent pEvent) {
				LOGS.add(new String[] {pEvent.getLoggerName(), pEvent.getRenderedMessage()});
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
				// rien a liberer
			}
		});
	}

	/** Constructeur prive. */
	private BatchTestSupport() {
	}

	/**
	 * Charge l'infrastructure et le contexte du job, apres avoir vide les traces et les enregistrements.
	 * @param pXml fichier du job dans le dossier des contextes de test
	 * @param pProfiles profils actifs
	 * @return le contexte demarre
	 */
	public static GenericXmlApplicationContext context(final String pXml, final String... pProfiles) {
		LOGS.clear();
		Recorder.RECORDS.clear();
		final GenericXmlApplicationContext ctx = new GenericXmlApplicationContext();
		ctx.getEnvironment().setActiveProfiles(pProfiles);
		ctx.load(DIR + "infra.xml", DIR + pXml);
		ctx.refresh();
		return ctx;
	}

	/**
	 * Lance un job du contexte.
	 * @param pCtx contexte
	 * @param pJob nom du job
	 * @param pParams parametres
	 * @return l'execution terminee
	 * @throws Exception en cas d'echec du lancement
	 */
	public static JobExecution run(final ApplicationContext pCtx, final String pJob, final JobParameters pParams) throws Exception {
		return pCtx.getBean(JobLauncher.class).run(pCtx.getBean(pJob, Job.class), pParams);
	}

	/**
	 * @param pSource classe dont le logger a emis les traces
	 * @return les messages captures de ce logger, dans l'ordre
	 */
	public static List<String> logs(final Class<?> pSource) {
		final List<String> messages = new ArrayList<String>();
		for (final String[] log : LOGS) {
			if (log[0].equals(pSource.getName())) {
				messages.add(log[1]);
			}
		}
		return messages;
	}

	/**
	 * Tasklet enregistrant le nom de son step et son contexte (hors cles "batch."), en echec une fois sur le step {@link #failOn}.
	 */
	public static class Recorder implements Tasklet {

		/** Enregistrements, un par execution. */
		public static final List<String> RECORDS = new CopyOnWriteArrayList<String>();

		/** Nom du step a faire echouer une fois. */
		public static volatile String failOn;

		@Override
		public RepeatStatus execute(final StepContribution pContribution, final ChunkContext pChunkContext) {
			final StepExecution execution = pChunkContext.getStepContext().getStepExecution();
			if (execution.getStepName().equals(failOn)) {
				failOn = null;
				throw new IllegalStateException("echec voulu de " + execution.getStepName());
			}
			final Map<String, Object> values = new TreeMap<String, Object>();
			for (final Map.Entry<String, Object> entry : execution.getExecutionContext().entrySet()) {
				if (!entry.getKey().startsWith("batch.")) {
					values.put(entry.getKey(), entry.getValue());
				}
			}
			RECORDS.add(execution.getStepName() + " " + values);
			return RepeatStatus.FINISHED;
		}
	}
}
