/*
 * Step listener that, once wrapped by createListener, logs every listener call made on it,
 * together with the step name, the call's arguments and the step execution context. It also keeps
 * a boolean "starterKitModeDegrade" flag in that context. The interceptor runs each call on the
 * real listener first, so beforeStep has already stored the StepExecution before anything is
 * logged, and every later call reads that stored execution. The flag is reset to false by
 * beforeStep and after each beforeRead, and set to true after an onWriteError has been logged.
 */
package fr.ixneria.jk.soclebatch.test.junit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.StepListenerSupport;

public class SkTestListener<I, O> extends StepListenerSupport<I, O> {

    private static final Logger LOGGER = Logger.getLogger(SkTestListener.class);

    private static final String STARTER_KIT_MODE_DEGRADE = "starterKitModeDegrade";

    /** interceptor pour determiner les appels des methode du listenener. */
    private SkTestListener<I, O>.JkListenerInterceptor listenerInterceptor = new JkListenerInterceptor();

    /** step execution courant. */
    private StepExecution stepExecution;

    public SkTestListener<I, O>.JkListenerInterceptor getListenerInterceptor() {
        return this.listenerInterceptor;
    }

    @SuppressWarnings("rawtypes")
    public static SkTestListener createListener() {

        SkTestListener<?, ?> listenerInstance = new SkTestListener<Object, Object>();
        // No proxy interfaces are set, so Spring AOP builds a subclass proxy, which is what allows
        // the cast to SkTestListener; the advice is the target's own interceptor, so it reads the
        // target's stepExecution.
        ProxyFactory proxyFactory = new ProxyFactory();
        proxyFactory.setTarget(listenerInstance);
        proxyFactory.addAdvice(listenerInstance.getListenerInterceptor());

        return (SkTestListener)proxyFactory.getProxy();
    }

    /**
     * Class JkListenerInterceptor.
     * interceptor pour logguer les appels sur les listeners.
     * level: INFO
     */
    private class JkListenerInterceptor implements MethodInterceptor {
        @Override
        public Object invoke(MethodInvocation pInvocation) throws Throwable {

            Object returnObject = pInvocation.proceed();

            // Reset after proceed, so the line logged for beforeRead already shows false.
            if (pInvocation.getMethod().getName().equals("beforeRead")) {
                stepExecution.getExecutionContext().put(STARTER_KIT_MODE_DEGRADE, false);
            }

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("-- SKTRACE -- " + pInvocation.getMethod().getName() + " ----- " + stepExecution.getStepName() + " ------ mode degrade="
                        + stepExecution.getExecutionContext().get(STARTER_KIT_MODE_DEGRADE));
            }

            // log des listeners
            logListener(pInvocation);

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("-- SKTRACE -------------------- Contexte du step:" + stepExecution.getExecutionContext());
            }

            // passage en mode degradé sur erreur d'écriture
            if (pInvocation.getMethod().getName().equals("onWriteError")) {
                // Set after the logging, so the line logged for onWriteError still shows the
                // previous flag value.
                stepExecution.getExecutionContext().put(STARTER_KIT_MODE_DEGRADE, true);
            }

            return returnObject;

        }

        private void logListener(MethodInvocation pInvocation) {
            if (pInvocation.getArguments().length > 0) {

                for (int i = 0; i < pInvocation.getArguments().length; i++) {
                    // Arguments of beforeStep and afterStep are not logged; for other calls each
                    // argument is logged with a 1-based position, e.g. "parametre 1 :" for the
                    // first.
                    if (LOGGER.isInfoEnabled() && !"afterStep".equals(pInvocation.getMethod().getName()) && !"beforeStep".equals(pInvocation.getMethod().getName())) {
                        LOGGER.info("-- SKTRACE -------------------- parametre " + (i + 1) + " :"
                                + pInvocation.getArguments()[i]);
                    }
                }
            }

        }
    }

    @Override
    public void beforeStep(StepExecution pStepExecution) {
        this.stepExecution = pStepExecution;
        this.stepExecution.getExecutionContext().put(STARTER_KIT_MODE_DEGRADE, false);
    }

    public StepExecution getStepExecution() {
        return stepExecution;
    }

    public void setStepExecution(StepExecution pStepExecution) {
        this.stepExecution = pStepExecution;
    }

    public void setListenerInterceptor(SkTestListener<I, O>.JkListenerInterceptor pListenerInterceptor) {
        this.listenerInterceptor = pListenerInterceptor;
    }

}
