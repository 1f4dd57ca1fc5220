package fr.ixneria.jk.soclebatch.test.junit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;

/**
 * Affiche les informations d'execution d'un job batch {@link JobExecution}
 * ainsi que celles de chacun de ses steps. Une attention toute particuliere a
 * simplifier ce qui apparait dans la console.
 * 
 * 
 */
public final class SkReportBatchFormater {
	private static final Logger LOGGER = Logger.getLogger(SkReportBatchFormater.class);
	/** Format pour afficher le cout d'un job ou d'un step */
	private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.FRENCH);

	static {
		// Durations are formatted as if they were dates, and GMT keeps the epoch at 00:00:00.000
		// whatever the local zone. For example, 83456 ms gives 00:01:23.456. Because the pattern
		// uses HH, 25 hours shows as 01:00:00.000.
		DATEFORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private static final String INDENT = " \n\t\t I \t";
	private static final String CADRE = "\n\t\t IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII";

	private SkReportBatchFormater() {
	}

	/**
	 * Affiche sur un debut ligne des informations sur le job et chaque step
	 * executes.
	 * 
	 * @param pJobExecution
	 *            information d'execution d'un job
	 * @param pReportSteps
	 *            non utilise, les steps sont toujours affiches
	 * 
	 */
	public static void reportBatch(final JobExecution pJobExecution, final boolean pReportSteps) {
		// A null execution only logs and returns. pReportSteps is never read, so steps are
		// reported in every case.
		if (pJobExecution == null) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Impossible de generer le rapport sans execution du job !");
			}
			return;
		}

		// Steps are iterated over an array copy of the collection, and a step whose id is null is
		// not reported.
		StepExecution[] steps = pJobExecution.getStepExecutions().toArray(new StepExecution[0]);
		for (StepExecution stepExecution : steps) {
			if (stepExecution.getId() != null) {
				reportBatchForStep(stepExecution);
			}
		}
		// The job summary is logged only after all step summaries.
		reportBatchForJob(pJobExecution);

	}

	/**
	 * Affiche sur un debut ligne des informations sur un step executes.
	 * 
	 * @param pStepExecution
	 *            step devant etre trace
	 * 
	 */
	public static void reportBatchForStep(final StepExecution pStepExecution) {
		if (LOGGER.isInfoEnabled()) {
			// Start and end times must both be set, so only finished steps can be reported; a
			// missing time throws here before anything is logged.
			long elapsedTimeForStep = pStepExecution.getEndTime().getTime() - pStepExecution.getStartTime().getTime();
			// SimpleDateFormat is not thread-safe, so the shared static instance is only used
			// while holding its lock.
			synchronized (DATEFORMAT) {
				LOGGER.info(new StringBuilder()
						.append(CADRE).append(INDENT)
						.append("Rapport Execution du STEP                :").append(pStepExecution.getStepName()) // step name
						.append(INDENT).append("Status                                   :").append(pStepExecution.getStatus()) // status
						.append(INDENT).append("Id                                       :").append(pStepExecution.getId()) // id
						.append(INDENT).append("Version                                  :").append(pStepExecution.getVersion()) // version
						.append(INDENT).append("Nombre enregistrement lus                :").append(pStepExecution.getReadCount()) // lus
						.append(INDENT).append("Nombre enregistrement ecrits             :").append(pStepExecution.getWriteCount()) // ecrit
						.append(INDENT).append("Nombre de commits                        :").append(pStepExecution.getCommitCount()) // commit
						.append(INDENT).append("Nombre de rollbacks                      :").append(pStepExecution.getRollbackCount()) // rollbacks
						.append(INDENT).append("Nombre enregistrement filtres            :").append(pStepExecution.getFilterCount()) // filtres
						.append(INDENT).append("Nombre total enregistrement skippes      :").append(pStepExecution.getSkipCount()) // skippes
						.append(INDENT).append("Nombre enregistrement skippes en lecture :").append(pStepExecution.getReadSkipCount()) // skips en
						// lecture
						.append(INDENT).append("Nombre enregistrement skippes en ecriture:").append(pStepExecution.getWriteSkipCount()) // skips
						// en
						// ecriture
						.append(INDENT).append("Nombre enregistrement skippes en process :").append(pStepExecution.getProcessSkipCount()) // skips
						// en
						// traitement
						.append(INDENT).append("Temps execution                          :").append(DATEFORMAT.format(new Date(elapsedTimeForStep)))
						.append(INDENT).append("ExitCode                                 :").append(pStepExecution.getExitStatus().getExitCode())
						.append(INDENT).append("context                                  :").append(pStepExecution.getExecutionContext())
						.append(CADRE).toString());
			}
		}
	}

	/**
	 * Affiche sur un debut ligne des informations sur un job termine.
	 * 
	 * @param pJobExecution
	 *            job devant etre trace
	 * 
	 */
	public static void reportBatchForJob(final JobExecution pJobExecution) {
		// This is computed before the log level check, so a job without a start or end time fails
		// even when INFO is disabled.
		long elapsedTimeForJob = pJobExecution.getEndTime().getTime() - pJobExecution.getStartTime().getTime();
		if (LOGGER.isInfoEnabled()) {
			// Same lock as for steps, guarding the shared formatter.
			synchronized (DATEFORMAT) {
				LOGGER.info(new StringBuilder()
						.append(CADRE).append(INDENT)
						.append("Rapport Execution du JOB                 :").append(pJobExecution.getJobInstance().getJobName()) // job name
						.append(INDENT).append("Status                                   :").append(pJobExecution.getStatus()) // status
						.append(INDENT).append("Parametre                                :").append(pJobExecution.getJobParameters()) // parameter
						.append(INDENT).append("id                                       :").append(pJobExecution.getId()) // id
						.append(INDENT).append("Version                                  :").append(pJobExecution.getVersion()) // version
						.append(INDENT).append("Temps execution                          :").append(DATEFORMAT.format(new Date(elapsedTimeForJob))) // temps
						.append(INDENT).append("ExitCode                                 :").append(pJobExecution.getExitStatus().getExitCode()) // exitcode
						.append(CADRE).toString());
			}
		}
	}

}
