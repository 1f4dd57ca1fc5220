package fr.ixneria.jk.soclebatch.test.junit;

import fr.ixneria.jk.soclebatch.spring.launch.SkReportBatchFormater;
import fr.ixneria.jk.soclebatch.test.annotation.SkActiveProfiles;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockitoAnnotations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowJob;
import org.springframework.batch.test.JobLauncherTestUtils;
import org.springframework.batch.test.MetaDataInstanceFactory;
import org.springframework.batch.test.StepScopeTestExecutionListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.BootstrapWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.TestExecutionListeners;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.support.AbstractTestExecutionListener;
import org.springframework.test.context.support.DependencyInjectionTestExecutionListener;
import org.springframework.test.context.support.DirtiesContextTestExecutionListener;

/**
 * Gestion d'un test d'intégration d'un ou plusieurs jobs batchs correspondant à une fonctionnalité.
 *
 *
 */
@RunWith(SpringJUnit4ClassRunner.class)
@BootstrapWith(SkTestBootstrapper.class)
@TestExecutionListeners( {
    // Order matters: SkTestContextListener runs after dependency injection, so the shared context
    // is captured once the instance is fully injected.
    DependencyInjectionTestExecutionListener.class,
    DirtiesContextTestExecutionListener.class,
    StepScopeTestExecutionListener.class,
    AAbstractSkTest.SkTestContextListener.class
})
@ContextConfiguration(locations = "/fr/ixneria/jk/soclebatch/test/socleTestConfig.xml",
    initializers = AAbstractSkTest.SkMethodProfileInitializer.class)
@TestPropertySource("classpath:/skJunitTest.properties")
public abstract class AAbstractSkTest {

	// Log
    private static final Logger LOGGER = LoggerFactory.getLogger(AAbstractSkTest.class);

    /** L'environnement. */
    @Autowired
    private transient Environment environment;

    // Static and shared by every test instance; only SkTestContextListener sets it, so it holds
    // the context of the last prepared instance.
    protected static TestContext springTestContext;

    /** Prefixe des proprietes du test en cours, positionne avant le chargement de son contexte. */
    protected static String propertyKeyPrefix;

    /** Profil &lt;prefix&gt;.&lt;methode&gt; de la methode de test en cours, null hors d'une methode. */
    private static String methodProfile;

    private final transient SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.FRENCH);

    @Autowired
    private transient JobLauncherTestUtils jobLauncherTestUtils;

	private JobExecution jobExecution;

	private StepExecution stepExecution;

	protected abstract JobParameters getJobParameters();

    /**
     * Gets the step execution.
     * @return the step execution
     */
    @SuppressWarnings("javadoc")
    public StepExecution getStepExecution() {
        return MetaDataInstanceFactory.createStepExecution();
    }


    /**
     * Sets the step execution.
     * @param pStepExecution the new step execution
     */
    @SuppressWarnings("javadoc")
    public void setStepExecution(StepExecution pStepExecution) {
        this.stepExecution = pStepExecution;
    }

    // Runs before each test, so fields annotated for Mockito in subclasses are new for every test.
    @Before
    public void beforeJob() throws IOException {
        MockitoAnnotations.initMocks(this);

        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(" **********************************************************************");
            LOGGER.info(" *******      Execution d'un test Junit pour le job : " + jobLauncherTestUtils.getJob().getName());
        }
    }

    // Saves the execution and its first step so assertions and the report after the test can read
    // them.
    public void launchJob(boolean pRestartable) throws Exception {
		JobParameters jobParameters = getJobParameters();
		if (LOGGER.isInfoEnabled()) {
    		LOGGER.info(" ************");
            LOGGER.info(" ************ Lancement du job : " + jobLauncherTestUtils.getJob().getName());
            LOGGER.info(" ************  --> Parametres : " + jobParameters);
    		LOGGER.info(" ************");
    	}
		// Rend le job redémarrable si demandé
		if (pRestartable) {
			// The job must be a FlowJob; any other Job type makes this cast throw
			// ClassCastException.
			FlowJob job = (FlowJob) jobLauncherTestUtils.getJob();
			job.setRestartable(true);
			jobLauncherTestUtils.setJob(job);
		}
		// With no parameters, JobLauncherTestUtils generates unique ones, so each launch creates a
		// new job instance.
		if (jobParameters == null) {
			this.jobExecution = jobLauncherTestUtils.launchJob();
		} else {
			this.jobExecution = jobLauncherTestUtils.launchJob(jobParameters);
		}
		Collection<StepExecution> stepExecutions = this.jobExecution.getStepExecutions();
		if (stepExecutions != null) {
			Iterator<StepExecution> iterator = stepExecutions.iterator();
			// Takes the first step in the collection's iteration order and leaves null when the
			// job ran no step.
			this.stepExecution = iterator.hasNext() ? iterator.next() : null;
		}
	}


    /**
     * Rapport du batch.
     */
    @After
    public void reportBatch() {
        // Runs after every test, including tests that never called launchJob, in which case the
        // execution is null.
        SkReportBatchFormater.reportBatch(this.jobExecution);
    }

    /**
     * Gets the step execution by name.
     *
     * @param pStepName the step name
     * @return the step execution by name
     */
    public StepExecution getStepExecutionByName(String pStepName) {
        // Requires a prior launchJob or setJobExecution; returns the first step with this exact
        // name, or null if there is none.
        StepExecution[] steps = this.jobExecution.getStepExecutions().toArray(new StepExecution[0]);
        for (StepExecution execution : steps) {
            if (execution.getStepName().equals(pStepName)) {
                return execution;
            }
        }
        return null;
    }

	/**
	 * @return the jobExecution
	 */
	@SuppressWarnings("javadoc")
	public JobExecution getJobExecution() {
		return jobExecution;
	}

	/**
	 * Sets the job execution.
	 *
	 * @param pJobExecution
	 *            the pJobExecution to set
	 */
	@SuppressWarnings("javadoc")
	public void setJobExecution(JobExecution pJobExecution) {
		this.jobExecution = pJobExecution;
	}

	/**
	 * @return the stepExecution
	 */
	@SuppressWarnings("javadoc")
	public StepExecution getFirstStepExecution() {
		return stepExecution;
	}

    /**
     * @return the environment
     */
    @SuppressWarnings("javadoc")
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Prefixe des proprietes du test : celui de {@link SkActiveProfiles}, sinon
     * &lt;package&gt;.&lt;classe test&gt;.
     *
     * @return le prefixe
     */
    protected String getPropertyKeyPrefix() {
        return getPropertyKeyPrefix(getClass());
    }

    private static String getPropertyKeyPrefix(final Class<?> pTestClass) {
        final SkActiveProfiles skActiveProfiles = AnnotationUtils.findAnnotation(pTestClass, SkActiveProfiles.class);
        return skActiveProfiles == null ? pTestClass.getName() : skActiveProfiles.prefix();
    }

    /**
     * Lecture d'une propriete de test dans l'environnement.
     *
     * @param pKey la cle de la propriete
     * @param pMandatory fait echouer le test si la propriete est absente
     * @return la valeur, null si elle est absente
     */
    protected String getSkTestProperty(final String pKey, final boolean pMandatory) {
        final String value = environment.getProperty(pKey);
        if (pMandatory && value == null) {
            Assert.fail("La propriete de test " + pKey + " est introuvable");
        }
        return value;
    }

    /**
     * Vérification de l'activation d'un profil.
     *
     * @param profile le profil à vérifier
     * @return vrai si le Profile est actif
     */
    protected boolean isProfileActivate(final String profile) {
        return environment.acceptsProfiles(profile);
    }

    /**
     * Ré-injection des dépendances du contexte en cours.
     *
     * @throws Exception
     *             Exception.
     */
    @SuppressWarnings("javadoc")
    protected void dirtyAndInjectDependenciesContext() throws Exception {
        // Marking the context dirty first makes the next getApplicationContext call load a new
        // context, which the injection below then uses.
        springTestContext.markApplicationContextDirty(DirtiesContext.HierarchyMode.CURRENT_LEVEL);
        springTestContext.setAttribute(DependencyInjectionTestExecutionListener.REINJECT_DEPENDENCIES_ATTRIBUTE, Boolean.TRUE);
        final Object bean = springTestContext.getTestInstance();
        final AutowireCapableBeanFactory beanFactory = springTestContext.getApplicationContext().getAutowireCapableBeanFactory();
        // AUTOWIRE_NO limits injection to annotated members and leaves plain setters untouched.
        beanFactory.autowireBeanProperties(bean, AutowireCapableBeanFactory.AUTOWIRE_NO, false);
        // Runs aware callbacks and post-processors on the test instance, using the test class name
        // as its bean name.
        beanFactory.initializeBean(bean, springTestContext.getTestClass().getName());
        // The flag is only meant for this call, so it is cleared to keep later tests from
        // injecting again.
        springTestContext.removeAttribute(DependencyInjectionTestExecutionListener.REINJECT_DEPENDENCIES_ATTRIBUTE);
    }

    /**
     * Initialisation du TestContext.
     */
    static class SkTestContextListener extends AbstractTestExecutionListener {

        @Override
        public void beforeTestClass(final TestContext testContext) {
            AAbstractSkTest.propertyKeyPrefix = getPropertyKeyPrefix(testContext.getTestClass());
        }

        @Override
        public void prepareTestInstance(final TestContext testContext) throws Exception {
            // Stores the context so dirtyAndInjectDependenciesContext can reach it from an
            // instance method.
            AAbstractSkTest.springTestContext = testContext;
        }

        /**
         * Avec {@link SkActiveProfiles}, recharge le contexte avec le profil &lt;prefix&gt;.&lt;methode&gt; actif.
         */
        @Override
        public void beforeTestMethod(final TestContext testContext) throws Exception {
            if (AnnotationUtils.findAnnotation(testContext.getTestClass(), SkActiveProfiles.class) != null) {
                methodProfile = propertyKeyPrefix + "." + testContext.getTestMethod().getName();
                ((AAbstractSkTest) testContext.getTestInstance()).dirtyAndInjectDependenciesContext();
            }
        }

        @Override
        public void afterTestMethod(final TestContext testContext) {
            methodProfile = null;
        }
    }

    /**
     * Active le profil de la methode de test en cours dans le contexte charge.
     */
    static class SkMethodProfileInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

        @Override
        public void initialize(final ConfigurableApplicationContext applicationContext) {
            if (methodProfile != null) {
                applicationContext.getEnvironment().addActiveProfile(methodProfile);
            }
        }
    }

}
