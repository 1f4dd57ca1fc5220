package fr.ixneria.jk.soclebatch.test.junit;

import fr.ixneria.jk.soclebatch.test.context.support.contextloader.SkSmartContextLoaderDecorator;

import org.springframework.test.context.ContextLoader;
import org.springframework.test.context.support.AbstractTestContextBootstrapper;

/**
 * Class SkTestBootstrapper, permet de remplacer le chargeur de contexte par défaut.
 */
public class SkTestBootstrapper extends AbstractTestContextBootstrapper {

	/** {@inheritDoc} */
    @Override
    protected Class<? extends ContextLoader> getDefaultContextLoaderClass(Class<?> testClass) {
        // Used whenever a test's @ContextConfiguration names no loader of its own.
        return SkSmartContextLoaderDecorator.class;
    }

}
