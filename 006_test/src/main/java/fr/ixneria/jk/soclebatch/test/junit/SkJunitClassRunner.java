package fr.ixneria.jk.soclebatch.test.junit;

import org.junit.runners.model.InitializationError;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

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
		return "fr.ixneria.jk.soclebatch.test.junit.SkSmartContextLoaderDecorator";
	}

}
