package fr.ixneria.jk.soclebatch.test.junit;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.MergedContextConfiguration;
import org.springframework.test.context.SmartContextLoader;
import org.springframework.test.context.support.AbstractDelegatingSmartContextLoader;
import org.springframework.test.context.support.AnnotationConfigContextLoader;
import org.springframework.test.context.support.GenericXmlContextLoader;
import org.springframework.util.ObjectUtils;

/**
 * Déclare pour le déclenchement des loaders (xml et ou annotations) et de permettre la
 * customisation du context.<Br>
 *
 */
public abstract class AbstractSkDelegatingSmartContextLoader extends AbstractDelegatingSmartContextLoader {


	private final SmartContextLoader xmlLoader = new SkGenericXmlContextLoader();

	private final SmartContextLoader annotationConfigLoader = new SkAnnotationConfigContextLoader();

	private String[] locationsToMerge;

	
	/**
	 * Customisation du context spécifique par usecase.
	 * @param context
	 */
	abstract public void doCustomizeContext(GenericApplicationContext context);
	
	@Override
	protected SmartContextLoader getXmlLoader() {
		return this.xmlLoader;
	}

	@Override
	protected SmartContextLoader getAnnotationConfigLoader() {
		return this.annotationConfigLoader;
	}

	@Override
	public ApplicationContext loadContext(MergedContextConfiguration mergedConfig) throws Exception {
		//support de la combinaison annotation et xml
		if(!ObjectUtils.isEmpty(mergedConfig.getLocations()) && !ObjectUtils.isEmpty(mergedConfig.getClasses()))
		{
			// Locations are kept only when both XML locations and classes are declared, for the
			// annotation loader to add. Otherwise the value from a previous call is left as it is.
			this.locationsToMerge = mergedConfig.getLocations();			
			// Spring 4 refuse locations et classes ensemble : le chargeur de classes annotees est
			// appele directement.
			return this.annotationConfigLoader.loadContext(mergedConfig);
		}
		return super.loadContext(mergedConfig);
	}


	class SkGenericXmlContextLoader extends GenericXmlContextLoader{
		protected void customizeContext(GenericApplicationContext context) {
			// The XML path gets the same hook as the annotation path.
			doCustomizeContext(context);
		}
	}
	class SkAnnotationConfigContextLoader extends AnnotationConfigContextLoader{
		/**
		 * Les locations a fusionner sont acceptees : elles sont chargees par customizeContext.
		 */
		protected void validateMergedContextConfiguration(MergedContextConfiguration mergedConfig) {
			// locations acceptees
		}

		protected void customizeContext(GenericApplicationContext context) {
			// XML bean definitions are registered before the per-use-case hook, so
			// doCustomizeContext sees beans from both sources.
			if(!ObjectUtils.isEmpty(locationsToMerge))
			{
				XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
				reader.loadBeanDefinitions(locationsToMerge);				
			}
			doCustomizeContext(context);
		}		
	}
}
