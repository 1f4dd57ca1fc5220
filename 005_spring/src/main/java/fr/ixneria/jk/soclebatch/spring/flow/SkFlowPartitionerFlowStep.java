package fr.ixneria.jk.soclebatch.spring.flow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowStep;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.util.ReflectionUtils;

/**
 * Step FLOW dont le repository est intercepté pour rendre les noms de steps uniques par partition.<br>
 */
public class SkFlowPartitionerFlowStep extends FlowStep {

	/** logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SkFlowPartitionerFlowStep.class);

	/** jobRepositoryInterceptor. */
	private StepFlowInterceptor jobRepositoryInterceptor;

	/** Constructeur par defaut */
	public SkFlowPartitionerFlowStep() {
		super();
		this.jobRepositoryInterceptor = new StepFlowInterceptor();
	}

	@Override
	public void setJobRepository(final JobRepository jobRepository) {
		// Every repository call from this flow goes through the interceptor, so step names can be
		// made unique per partition.
		final ProxyFactory proxyFactory = new ProxyFactory();
		proxyFactory.setTarget(jobRepository);
		proxyFactory.addAdvice(jobRepositoryInterceptor);
		super.setJobRepository((JobRepository) proxyFactory.getProxy());
	}

	/**
	 * @param stepFlowInterceptor the jobRepositoryInterceptor to set
	 */
	public void setStepFlowInterceptor(final StepFlowInterceptor stepFlowInterceptor) {
		// The proxy keeps the interceptor that was in place when setJobRepository ran. Calling
		// this setter afterwards does not change that proxy.
		this.jobRepositoryInterceptor = stepFlowInterceptor;
	}

	@Override
	public void doExecute(final StepExecution stepExecution) throws Exception {
		// This step's name is stored per thread before the flow runs. Repository calls made on
		// this thread are then suffixed with it.
		jobRepositoryInterceptor.setThreadLocalPartitionStepName(stepExecution.getStepName());
		super.doExecute(stepExecution);
	}

	/**
	 * Interceptor du repository
	 */
	private class StepFlowInterceptor implements MethodInterceptor {

		/** List of methods whose stepName argument will be made unique */
		private final List<String> methodToIntercepts = new ArrayList<String>() { // NOPMD
			{
				add("getLastStepExecution");
				add("getStepExecutionCount");
			}
		};

		/** current partition step name executed. */
		private ThreadLocal<String> threadLocalPartitionStepName = new ThreadLocal<String>();

		/**
		 * Accesseur
		 * @param partitionStepName le nom du partitionStepName
		 */
		public void setThreadLocalPartitionStepName(final String partitionStepName) {
			this.threadLocalPartitionStepName.set(partitionStepName);
		}

		/**
		 * Interception
		 * @param pInvocation the MethodInvocation joinpoint
		 * @return the result of the call to {@link MethodInvocation#proceed()}
		 * @throws Throwable en cas d'erreur lors de l'appel intercepté
		 */
		@Override
		@SuppressWarnings("PMD")
		public Object invoke(final MethodInvocation pInvocation) throws Throwable {

			// Calls through this interceptor are serialized across threads. proceed() runs outside
			// the lock, so the repository call itself is not serialized.
			synchronized (this) {

				// changement du nom du step passé en argument si nécessaire
				if (methodToIntercepts.contains(pInvocation.getMethod().getName())) {
					// For these two methods the second argument is the step name. This rewrites
					// the lookup key to match the renamed executions stored below.
					pInvocation.getArguments()[1] = getUniqueStepName((String) pInvocation.getArguments()[1]);
				}

				// on passe le nom du step à unique
				for (final Object arg : pInvocation.getArguments()) {
					if (arg instanceof StepExecution) {
						final StepExecution execution = (StepExecution) arg;
						if (isTheParitionStep(execution.getStepName())) {
							// An execution of the partitioning step keeps its name, and the loop
							// stops at the first one found.
							break;
						}
						// accès par réflexion au champ stepName, sans setter public
						final Field stepNameField = ReflectionUtils.findField(StepExecution.class, "stepName");
						ReflectionUtils.makeAccessible(stepNameField);

						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("renommage du step:" + execution.getStepName() + ", new name=" + getUniqueStepName(execution.getStepName()));
						}
						// For example, "readStep" run under partition step "flow:partition0" is
						// stored as "readStep:flow:partition0".
						ReflectionUtils.setField(stepNameField, execution, getUniqueStepName(execution.getStepName()));
					}
				}
			}
			return pInvocation.proceed();
		}

		/**
		 * Renvoi True si c'est le step principal partitioné qui est en cours de traitement simple step ou step à l'exécution du WorkNode.
		 * @param stepName the future name of the step or current
		 * @return true si c'est le step qui execute la partition
		 */
		private synchronized boolean isTheParitionStep(final String stepName) {
			// La premiere mise a jour de l'execution (AbstractStep.execute) precede doExecute : le nom du step
			// ("worker" ou "worker:partitionN") la reconnait aussi.
			return stepName.equals(this.threadLocalPartitionStepName.get()) || (stepName + ":").startsWith(getName() + ":");
		}

		/**
		 * Determination du nom du step ajoutant au nom le nom du step de partitionnement concatene.
		 * @param stepName nom du step
		 * @return nom des steps uniques
		 */
		private synchronized String getUniqueStepName(final String stepName) {
			// On a thread where doExecute has not run, the suffix is the text "null".
			return stepName + ":" + this.threadLocalPartitionStepName.get();
		}

	}

}
