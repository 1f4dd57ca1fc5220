/*
 * Gathers step candidates from the SkTrace annotation of each processed test class and, once any
 * such class was seen, registers an SkTraceConfigurer built from them in the context. State
 * accumulates across processContextConfiguration calls, so those calls must come before
 * doCustomizeContext.
 */
package fr.ixneria.jk.soclebatch.test.context.support.contextloader;

import fr.ixneria.jk.soclebatch.spring.beans.factory.config.SkTraceConfigurer;
import fr.ixneria.jk.soclebatch.test.annotation.SkTrace;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfigurationAttributes;

public class SkTraceSmartContextLoader extends
		AbstractSkDelegatingSmartContextLoader {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(SkTraceSmartContextLoader.class);

	/**
	 * Once set true by an annotated class, it stays true for the loader's lifetime.
	 */
	private boolean traceActivate = false;

	private String[] stepsCandidate;

	private transient Class<?> classJunit;

	@Override
	public void processContextConfiguration(
			final ContextConfigurationAttributes configAttributes) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("processContextConfiguration:" + configAttributes);
		}
		classJunit = configAttributes.getDeclaringClass();
		if (classJunit.isAnnotationPresent(SkTrace.class)) {
			traceActivate = true;
			// Candidates from successive annotated classes are appended in processing order, e.g.
			// a first class giving [a] then a second giving [b, c] leaves [a, b, c].
			if (stepsCandidate == null) {
				stepsCandidate = classJunit.getAnnotation(SkTrace.class)
						.stepCandidates();
			} else {
				final int oldLen = stepsCandidate.length;
				final int currentLen = classJunit.getAnnotation(SkTrace.class)
						.stepCandidates().length;
				final String[] concatStepsCandidate = Arrays.copyOf(
						stepsCandidate, oldLen + currentLen);
				System.arraycopy(classJunit.getAnnotation(SkTrace.class)
						.stepCandidates(), 0, concatStepsCandidate, oldLen,
						currentLen);
				stepsCandidate = concatStepsCandidate;
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("skTrace trouve:" + traceActivate
					+ " steps candidats:" + Arrays.toString(stepsCandidate));
		}

		super.processContextConfiguration(configAttributes);
	}

	@Override
	public void doCustomizeContext(final GenericApplicationContext context) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("doCustomizeContext trace active:" + traceActivate);
		}
		if (traceActivate) {
			// Registered as a ready instance under a fixed name; stepsCandidate is set whenever
			// traceActivate is true.
			context.getDefaultListableBeanFactory().registerSingleton(
					"SkTraceConfigurer", new SkTraceConfigurer(stepsCandidate));
		}
	}
}
