/*
 * Loads a Spring test context from XML for a JUnit class, works out the batch's job.xml location
 * when none is given, and can add step tracing. The test framework calls modifyLocations first. It
 * records the test class, whether that class carries @SkTrace, and its step candidates.
 * customizeContext later reads those fields to register the tracing post-processor and to register
 * the test class itself as an annotated bean. The loader's state therefore belongs to one test
 * class at a time.
 */
package fr.ixneria.jk.soclebatch.test.junit;

import fr.ixneria.jk.soclebatch.test.annotation.SkTrace;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.springframework.context.annotation.AnnotatedBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.support.GenericXmlContextLoader;

public class SkTestGenericXmlContextLoader extends GenericXmlContextLoader {

    private static final Logger LOGGER = Logger.getLogger(SkTestGenericXmlContextLoader.class);

    private static final String XML_CONFIG_FOR_USE_CASE =
            "/fr/ixneria/<codeProjet>/batch/<idBatch>/job/job.xml";

    private boolean traceActivate;

    private String[] stepsCandidate;

    private transient Class<?> classJunit;

    @Override
    public void customizeContext(GenericApplicationContext pContext) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("trace active:" + traceActivate);
        }

        if (traceActivate) {
            enableTrace(pContext);
        }

        // The test class itself becomes a bean definition in the context, alongside the
        // definitions loaded from XML.
        AnnotatedBeanDefinitionReader annotatedBeanDefinitionReader = new AnnotatedBeanDefinitionReader(pContext);
        annotatedBeanDefinitionReader.register(classJunit);
    }

    private void enableTrace(GenericApplicationContext pSpringContext) {
        // Registered as a ready singleton rather than as a definition; being a
        // BeanFactoryPostProcessor, it runs when the context is refreshed and re-parents the
        // candidate steps onto the tracing parent.
        pSpringContext.getDefaultListableBeanFactory().registerSingleton("skTestBeanFactoryPostProcessor", new SkTestBeanFactoryPostProcessor(
                stepsCandidate));
    }

    @Override
    public boolean isGenerateDefaultLocations() {
        // Returning false keeps the superclass from generating default locations, so an empty
        // location list reaches modifyLocations, which derives the job.xml path instead.
        return false;
    }

    @Override
    public String[] modifyLocations(Class<?> pClass, String... pLocations) {

        // A null class fails here with a JUnit AssertionError before any field is changed.
        Assert.assertNotNull("la classe ne peut etre nulle.", pClass);

        classJunit = pClass;

        traceActivate = pClass.isAnnotationPresent(SkTrace.class);

        if (traceActivate) {
            stepsCandidate = pClass.getAnnotation(SkTrace.class).stepCandidates();
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("skTrace trouvé:" + traceActivate + " steps candidats:" + Arrays.toString(stepsCandidate));
        }

        // sans location fournie, on calcule celle de la configuration du batch
        String[] locationsForUseCaseContext;

        if (pLocations.length == 0) {
            locationsForUseCaseContext = new String[1];
            locationsForUseCaseContext[0] = getLocationsForUsecaseContext(pClass);
        } else {
            // Explicit locations are returned unchanged; tracing still depends only on @SkTrace.
            locationsForUseCaseContext = pLocations;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("locations renvoyées:" + Arrays.toString(locationsForUseCaseContext));
        }

        return locationsForUseCaseContext;
    }

    /**
     * Example: fr.ixneria.abc.batch.xyz.MonBatchTest gives
     * "/fr/ixneria/abc/batch/monbatch/job/job.xml". The batch name is the shortest prefix before
     * "Tes". A class name with no "Tes" after its first character, or a package not starting
     * "fr.ixneria.<x>.batch", makes group() fail, and that failure is rethrown as a
     * RuntimeException.
     */
    public String getLocationsForUsecaseContext(Class<?> pJunitClass) {
        String batchRegexp = "(.+?)Test*";

        try {
            String className = pJunitClass.getSimpleName();

            Pattern patternForBatch = Pattern.compile(batchRegexp);
            Matcher matcherForBatch = patternForBatch.matcher(className);
            matcherForBatch.find();
            String batchNameTmp = matcherForBatch.group(1);
            // A fixed locale keeps the lower-casing independent of the JVM default locale.
            String batchName = batchNameTmp.toLowerCase(Locale.FRENCH);

            String packageName = pJunitClass.getPackage().getName();

            Pattern patternForProjectName = Pattern.compile("^fr\\.ixneria\\.(.*)\\.batch");
            Matcher matcherForProjectName = patternForProjectName.matcher(packageName);
            // The greedy group runs up to the last ".batch": a package fr.ixneria.a.b.batch.job
            // gives "a.b", so the path becomes /fr/ixneria/a.b/batch/..., with the dots kept.
            matcherForProjectName.find();

            String xmlPathCOnfiguration = XML_CONFIG_FOR_USE_CASE.replace("<idBatch>", batchName);
            xmlPathCOnfiguration = xmlPathCOnfiguration.replace("<codeProjet>", matcherForProjectName.group(1));

            return xmlPathCOnfiguration;
        } catch (Exception e) {
            throw new RuntimeException(
                    "Impossible de localiser la configuration pour la classe :" + pJunitClass.getName() + ", verifiez que la classe respecte l'expressiopn reguliere:"
                            + batchRegexp,
                    e);
        }
    }

    public boolean isTraceActivate() {
        return traceActivate;
    }

    public void setTraceActivate(boolean pTraceActivate) {
        this.traceActivate = pTraceActivate;
    }

    public String[] getStepsCandidate() {
        return stepsCandidate.clone();
    }

    public void setStepsCandidate(String[] pStepsCandidate) {
        this.stepsCandidate = pStepsCandidate.clone();
    }

}
