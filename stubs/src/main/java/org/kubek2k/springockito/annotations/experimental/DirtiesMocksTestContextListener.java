/*
 * Remplacement (stub) : le DirtiesMocksTestContextListener de springockito-annotations 1.0.8 est compile
 * pour Spring 3, ou TestContext etait une classe ; sous Spring 4 (interface) il echoue a chaque appel.
 * Cette classe du meme nom, placee avant springockito dans le classpath, fait le meme travail sur Spring 4 :
 * elle remet a zero les mocks et spies springockito du contexte selon le mode de @DirtiesMocks.
 */
package org.kubek2k.springockito.annotations.experimental;

import org.kubek2k.springockito.annotations.internal.ResettableMock;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;

/**
 * Remet a zero les mocks du contexte apres chaque methode ou apres la classe, selon {@link DirtiesMocks}.
 */
public class DirtiesMocksTestContextListener extends AbstractTestExecutionListener {

	@Override
	public void afterTestMethod(final TestContext pTestContext) {
		if (classMode(pTestContext) == DirtiesMocks.ClassMode.AFTER_EACH_TEST_METHOD) {
			resetMocks(pTestContext);
		}
	}

	@Override
	public void afterTestClass(final TestContext pTestContext) {
		if (classMode(pTestContext) == DirtiesMocks.ClassMode.AFTER_CLASS) {
			resetMocks(pTestContext);
		}
	}

	private DirtiesMocks.ClassMode classMode(final TestContext pTestContext) {
		final DirtiesMocks dirtiesMocks = AnnotationUtils.findAnnotation(pTestContext.getTestClass(), DirtiesMocks.class);
		return dirtiesMocks == null ? null : dirtiesMocks.classMode();
	}

	private void resetMocks(final TestContext pTestContext) {
		for (final ResettableMock mock : pTestContext.getApplicationContext().getBeansOfType(ResettableMock.class).values()) {
			mock.resetMock();
		}
	}
}
