/*
 * Logs every step-listener callback that Spring Batch makes on a step. Each log line carries the
 * step name, a degraded-mode flag kept in the step's execution context, and the call's arguments.
 * createListener wraps a new instance in a Spring AOP proxy whose advice is that instance's own
 * inner interceptor, so each proxied listener method runs through invoke around the empty support
 * method. beforeStep must come first: it stores the StepExecution that the interceptor reads and
 * sets the flag to false. beforeRead resets the flag, and onWriteError sets it to true.
 */
package fr.ixneria.jk.soclebatch.spring.listener;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.StepListenerSupport;

/**
 * Listener de trace des appels aux methodes de listener d'un step.
 * 
 * @see org.springframework.batch.core.listener.StepListenerSupport
 */
public class SkTraceListener<I,O> extends StepListenerSupport<I, O> {

  /** instance de logger. */
  private static final Logger LOGGER = LoggerFactory.getLogger(SkTraceListener.class);

  /** clé du mode dégradé dans le context d'execution. */
  private static final String STARTER_KIT_MODE_DEGRADE = "starterKitModeDegrade";

  /**
   * Intercepteur.
   */
  private JkListenerInterceptor listenerInterceptor = new JkListenerInterceptor();

  /** l'étape qui contient le listener. */
  private StepExecution stepExecution;

  /**
   * Cree une instance de SkTraceListener.
   * 
   * @return SkTraceListener
   */
  public static SkTraceListener createListener() {
    SkTraceListener listenerInstance = new SkTraceListener();
    
    // With INFO logging off, the bare instance is returned unproxied, so the flag is only ever set
    // to false in beforeStep and is never changed by beforeRead or onWriteError.
    if (!LOGGER.isInfoEnabled()) {
      return listenerInstance;
    }
    

    ProxyFactory proxyFactory = new ProxyFactory();
    proxyFactory.setTarget(listenerInstance);
    // The interceptor is an inner class of the target, so it reads the target's stepExecution
    // field, which beforeStep fills when it is called through this proxy.
    proxyFactory.addAdvice(listenerInstance.getListenerInterceptor());
    return (SkTraceListener) proxyFactory.getProxy();
  }

  /**
   * getter Listener Interceptor.
   * 
   * @return JkListenerInterceptor
   */
  public JkListenerInterceptor getListenerInterceptor() {
    return this.listenerInterceptor;
  }

  /**
   * setter Listener Interceptor.
   * 
   * @param pListenerInterceptor
   */
  public void setListenerInterceptor(final JkListenerInterceptor pListenerInterceptor) {
    this.listenerInterceptor = pListenerInterceptor;
  }

  /**
   * Description: intercepeur de log.
   * 
   */
  private class JkListenerInterceptor implements MethodInterceptor {

    /*
     * (non-Javadoc)
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
     */
    @Override
    public Object invoke(final MethodInvocation pInvocation) throws Throwable {
    	// proceed runs before any logging, so for beforeStep the StepExecution is already stored
    	// when the log line reads it. Every other callback relies on beforeStep having run
    	// earlier, since the log line dereferences stepExecution.
    	Object returnObject =  pInvocation.proceed();
      // toString calls pass straight through, with no logging and no flag change.
      if (pInvocation.getMethod().getName().equals("toString")) {
				return returnObject;
			}
    	  // The reset happens before logging, so each beforeRead line shows mode degrade=false.
    	  if (pInvocation.getMethod().getName().equals("beforeRead")) {
			  stepExecution.getExecutionContext().put(STARTER_KIT_MODE_DEGRADE, false);
			}
      LOGGER.info("{} ----- {} ------ mode degrade={}\n{}"
        + "                                                                                    "
        + "Contexte du step:{}", pInvocation.getMethod().getName(),
                      stepExecution.getStepName(),
                      stepExecution.getExecutionContext().get(STARTER_KIT_MODE_DEGRADE),
                      getParams(pInvocation), stepExecution.getExecutionContext());
      
      // The flag is set after logging, so the onWriteError line still shows the previous value.
      // Later callbacks see true until the next beforeRead.
      if (pInvocation.getMethod().getName().equals("onWriteError")) {
		  stepExecution.getExecutionContext().put(STARTER_KIT_MODE_DEGRADE, true);
		}
      return returnObject;
    }

    /**
     * log listener.
     * 
     * @param pInvocation
     */
   @SuppressWarnings("unused")
   private void logListener(final MethodInvocation pInvocation) {
      if (pInvocation.getArguments().length > 0) {
        for (int i = 0; i < pInvocation.getArguments().length; i++) {
          if (!"afterStep".equals(pInvocation.getMethod().getName())
              && !"beforeStep".equals(pInvocation.getMethod().getName())) {
            LOGGER.info("------------------ parametre {} :{}" , i + 1,
                pInvocation.getArguments()[i]);
          }
        }
      }
    }

    /**
     * get Params List .
     * 
     * @param pInvocation
     * @return String
     */
    private String getParams(final MethodInvocation pInvocation) {
    	StringBuilder params = new StringBuilder();
      // Builds one padded line per argument, numbered from 1: for two arguments, "parametre 1 :a"
      // and "parametre 2 :b", each ending in a newline. A call with no arguments yields an empty
      // string.
      if (pInvocation.getArguments().length > 0) {
        for (int i = 0; i < pInvocation.getArguments().length; i++) {
          // beforeStep and afterStep get no parameter lines; their only argument is the
          // StepExecution, whose context the log line already prints.
          if (!"afterStep".equals(pInvocation.getMethod().getName())
              && !"beforeStep".equals(pInvocation.getMethod().getName())) {
            params.append("                                                                                    ");
            params.append("parametre ");
            params.append(i + 1);
            params.append(" :");
            params.append(pInvocation.getArguments()[i]);
            params.append(" \n");
          }
        }
      }
      return params.toString();
    }
  }

  /**
   * @see org.springframework.batch.core.listener.StepListenerSupport#beforeStep(StepExecution)
   */
  public void beforeStep(final StepExecution pStepExecution) {
    // The execution kept here is the one the interceptor reads and updates for the rest of the
    // step.
    this.stepExecution = pStepExecution;
    stepExecution.getExecutionContext().put(STARTER_KIT_MODE_DEGRADE, false);
  }

  /**
   * @return the stepExecution
   */
  public StepExecution getStepExecution() {
    return stepExecution;
  }

  /**
   * @param pStepExecution
   *            the stepExecution to set
   */
  public void setStepExecution(final StepExecution pStepExecution) {
    this.stepExecution = pStepExecution;
  }
}
