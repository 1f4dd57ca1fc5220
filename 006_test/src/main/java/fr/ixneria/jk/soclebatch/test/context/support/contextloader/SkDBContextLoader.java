/*
 * Adds the bean definitions of one fixed classpath XML test database configuration to every
 * context this loader customizes, by reading that file into the context's bean registry.
 */
package fr.ixneria.jk.soclebatch.test.context.support.contextloader;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfigurationAttributes;

/**
 * Charge la configuration de base de donnees de test dans le context.
 */
public class SkDBContextLoader extends AbstractSkDelegatingSmartContextLoader {

	private static final String H2_CONTEXT = "/fr/ixneria/jk/soclebatch/test/dbConfig.xml";
	
	/**
	 * Leaves the attributes untouched and skips the parent's handling, so this loader adds no
	 * locations or classes of its own.
	 */
	@Override
	public void processContextConfiguration(
			ContextConfigurationAttributes configAttributes) {
		// DO NOTHING
	}

	@Override
	public void doCustomizeContext(GenericApplicationContext context) {
		
		final XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(
				 context);
		reader.loadBeanDefinitions(H2_CONTEXT);
		
	}

}
