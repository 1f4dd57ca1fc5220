package fr.ixneria.jk.soclebatch.test.junit;

import org.junit.runners.model.InitializationError;
import org.springframework.test.context.ContextLoader;
import org.springframework.test.context.TestContextManager;
import org.springframework.test.context.cache.DefaultCacheAwareContextLoaderDelegate;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.support.DefaultBootstrapContext;
import org.springframework.test.context.support.DefaultTestContextBootstrapper;
import org.springframework.util.ClassUtils;

/**
 * Demande l'utilisation du loaderContext pour charger les fichiers de contexte par défault.<Br>
 * 
 * <Br>
 *
 */
public class SkJunitClassRunner extends SpringJUnit4ClassRunner {


	/**
	 * {@inheritDoc}
	 * @param pClazz la classe de test.
	 * @throws InitializationError en cas de problème de chargement du context.
	 */
    public SkJunitClassRunner(final Class<?> pClazz) throws InitializationError {
        super(pClazz);
    }

    /**
	 * Instancie le loader qui va être en charge de charger le context du test
	 */
	protected String getDefaultContextLoaderClassName(Class<?> pClazz) {
		// Resolved by name at runtime and used only when @ContextConfiguration names no loader.
		// Renaming that class breaks test startup, not compilation.
		return "fr.ixneria.jk.soclebatch.test.context.support.contextloader.SkSmartContextLoaderDecorator";
	}

	/**
	 * Spring 4 ne consulte plus getDefaultContextLoaderClassName : le chargeur par défaut est donné
	 * au bootstrapper du TestContextManager.
	 */
	@Override
	protected TestContextManager createTestContextManager(final Class<?> pClazz) {
		final String loaderClassName = getDefaultContextLoaderClassName(pClazz);
		final DefaultTestContextBootstrapper bootstrapper = new DefaultTestContextBootstrapper() {
			@Override
			@SuppressWarnings("unchecked")
			protected Class<? extends ContextLoader> getDefaultContextLoaderClass(final Class<?> pTestClass) {
				return (Class<? extends ContextLoader>) ClassUtils.resolveClassName(loaderClassName,
						pTestClass.getClassLoader());
			}
		};
		bootstrapper.setBootstrapContext(new DefaultBootstrapContext(pClazz, new DefaultCacheAwareContextLoaderDelegate()));
		return new TestContextManager(bootstrapper);
	}

}
