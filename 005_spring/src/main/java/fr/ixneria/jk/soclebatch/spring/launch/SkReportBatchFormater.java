/*
 * Writes framed text reports of a Spring Batch run to the log: reportBatch logs one block for each
 * step execution that has an id, then one block for the job. Each block is a single INFO message
 * built from the execution's status, counters, exit code and context. The elapsed time is end
 * minus start, printed as a time of day by one shared formatter. For example, 90 500 ms prints as
 * 00:01:30.500.
 */
package fr.ixneria.jk.soclebatch.spring.launch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;

/**
 * Classe de reporting de batch.
 */
public final class SkReportBatchFormater
{
	/**
	 * Valeur d'indention d'un debut de ligne.
	 */
	private static final String INDENT = " \n\t\t I \t";

	/**
	 * Valeur pour la genration du cadre.
	 */
	private static final String CADRE =
			"\n\t\t IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII";

	/**
	 * Logger general.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SkReportBatchFormater.class);

	/**
	 * Fomrmat d'heure pour afficher le compte rendu de batch.
	 */
	private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.FRENCH);
	static
	{
		// GMT keeps the milliseconds from formatting as a clock time offset by the local zone;
		// with a UTC+1 default zone, 90 500 ms would print as 01:01:30.500.
		DATEFORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Constructeur privée.
	 */
	private SkReportBatchFormater()
	{
		// Constructeur privée
	}

	/**
	 * reportBatch.
	 * 
	 * @param pJobExecution : jobExecution.
	 */
	public static void reportBatch(final JobExecution pJobExecution)
	{

		// A null job execution produces only a notice and no report.
		if (pJobExecution == null)
		{
			if (LOGGER.isInfoEnabled())
			{
				LOGGER.info("Impossible de generer le rapport sans execution du job !");
			}
			return;
		}

		// The loop walks an array copy of the step executions, not the collection itself.
		final StepExecution[] steps = pJobExecution.getStepExecutions().toArray(new StepExecution[0]);
		for (final StepExecution stepExecution : steps)
		{
			// A step execution whose id is null gets no report.
			if (stepExecution.getId() != null)
			{
				reportBatchForStep(stepExecution);
			}
		}
		// The job block is logged only after every step block.
		reportBatchForJob(pJobExecution);
	}

	/**
	 * reportBatchForStep.
	 * 
	 * @param pStepExecution pStepExecution.
	 */
	public static void reportBatchForStep(final StepExecution pStepExecution)
	{
		// When INFO is off, the check skips building the long message and computing the time.
		if (LOGGER.isInfoEnabled())
		{
			// Both start and end times must be set; a step that has not ended throws a
			// NullPointerException here.
			final long elapsedTimeForStep = pStepExecution.getEndTime().getTime() - pStepExecution.getStartTime().getTime();
			// The formatter is a shared static SimpleDateFormat, which is not thread-safe, so
			// every format call locks on it.
			synchronized (DATEFORMAT)
			{
				LOGGER.info(CADRE +

						INDENT + "Rapport Execution du STEP                :" + pStepExecution.getStepName() +
						INDENT + "Status                                   :" + pStepExecution.getStatus() +
						INDENT + "Id                                       :" + pStepExecution.getId() +
						INDENT + "Version                                  :" + pStepExecution.getVersion() +
						INDENT + "Nombre enregistrement lus                :" + pStepExecution.getReadCount() +
						INDENT + "Nombre enregistrement ecrits             :" + pStepExecution.getWriteCount() +
						INDENT + "Nombre de commits                        :" + pStepExecution.getCommitCount() +
						INDENT + "Nombre de rollbacks                      :" + pStepExecution.getRollbackCount() +
						INDENT + "Nombre enregistrement filtres            :" + pStepExecution.getFilterCount() +
						INDENT + "Nombre total enregistrement skippes      :" + pStepExecution.getSkipCount() +
						INDENT + "Nombre enregistrement skippes en lecture :" + pStepExecution.getReadSkipCount() +
						INDENT + "Nombre enregistrement skippes en ecriture:" + pStepExecution.getWriteSkipCount() +
						INDENT + "Nombre enregistrement skippes en process :" + pStepExecution.getProcessSkipCount() +
						INDENT + "Temps execution                          :" + DATEFORMAT.format(new Date(elapsedTimeForStep)) +
						INDENT + "ExitCode                                 :" + pStepExecution.getExitStatus().getExitCode() +
						INDENT + "context                                  :" + pStepExecution.getExecutionContext() +

						CADRE);
			}
		}
	}

	/**
	 * reportBatchForJob.
	 * 
	 * @param pJobExecution pJobExecution.
	 */
	public static void reportBatchForJob(final JobExecution pJobExecution)
	{
		// Same duration rule as for steps: the job must have both start and end times. Unlike the
		// step report, there is no INFO check.
		final long elapsedTimeForJob = pJobExecution.getEndTime().getTime() - pJobExecution.getStartTime().getTime();
		synchronized (DATEFORMAT)
		{
			LOGGER.info(CADRE +

					INDENT + "Rapport Execution du JOB                 :" + pJobExecution.getJobInstance().getJobName() +
					INDENT + "Status                                   :" + pJobExecution.getStatus() +
					INDENT + "Parametre                                :" + pJobExecution.getJobParameters() +
					INDENT + "id                                       :" + pJobExecution.getId() +
					INDENT + "Version                                  :" + pJobExecution.getVersion() +
					INDENT + "Temps execution                          :" + DATEFORMAT.format(new Date(elapsedTimeForJob)) +
					INDENT + "ExitCode                                 :" + pJobExecution.getExitStatus().getExitCode() +
					INDENT + "context                                  :" + pJobExecution.getExecutionContext() +

					CADRE);
		}

	}
}
