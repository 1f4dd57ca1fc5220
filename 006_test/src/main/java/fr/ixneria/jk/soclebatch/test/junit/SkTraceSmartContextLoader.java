package fr.ixneria.jk.soclebatch.test.junit;

import fr.ixneria.jk.soclebatch.spring.beans.factory.config.SkTraceConfigurer;
import fr.ixneria.jk.soclebatch.test.annotation.SkTrace;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfigurationAttributes;

/**
 * SmartContextLoader qui enregistre un SkTraceConfigurer lorsque le Junit est
 * annote par {@link SkTrace}.
 * 
 * 
 */
public class SkTraceSmartContextLoader extends AbstractSkDelegatingSmartContextLoader {
	private static final Logger LOGGER = Logger.getLogger(SkTraceSmartContextLoader.class);
	private boolean traceActivate = false;
	private transient Class<?> classJunit;
	private String[] stepsCandidate;

	/**
	 * Phase de traitement des annotation de configuration
	 */
	@Override
	public void processContextConfiguration(final ContextConfigurationAttributes configAttributes) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("processContextConfiguration:" + configAttributes);
		}

		classJunit = configAttributes.getDeclaringClass();
		// Because of @Inherited, subclasses of an annotated test are detected as well. Once true,
		// traceActivate never goes back to false.
		if (classJunit.isAnnotationPresent(SkTrace.class)) {
			this.traceActivate = true;
			
//			utilisation des steps candidats du Junit particulier
			if (this.stepsCandidate == null) {
				this.stepsCandidate = classJunit.getAnnotation(SkTrace.class).stepCandidates();
			} else {
//		je rajoute au tableau existant le tableau issu de la derniere annotation Junit
				int oldLen = this.stepsCandidate.length;
				int currentLen = classJunit.getAnnotation(SkTrace.class).stepCandidates().length;
				String[] concatStepsCandidate = Arrays.copyOf(this.stepsCandidate, oldLen + currentLen);
				System.arraycopy(classJunit.getAnnotation(SkTrace.class).stepCandidates(), 0, concatStepsCandidate, oldLen, currentLen);
				this.stepsCandidate = concatStepsCandidate;
			}
			
		}
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("skTrace trouve:" + this.traceActivate + " steps candidats:" + Arrays.toString(this.stepsCandidate));
		}

		super.processContextConfiguration(configAttributes);
	}

	/**
	 * Launch business logic in order to customize context
	 * 
	 * @param context
	 *            : context
	 */
	@Override
	public void doCustomizeContext(final GenericApplicationContext context) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("doCustomizeContext trace active:" + this.traceActivate);
		}
		if (this.traceActivate) {
			// Registered under the fixed name "SkTraceConfigurer" with all accumulated candidates;
			// without @SkTrace nothing is registered.
			context.getDefaultListableBeanFactory().registerSingleton("SkTraceConfigurer", new SkTraceConfigurer(this.stepsCandidate));
		}
	}
}
