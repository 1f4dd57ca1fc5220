package fr.ixneria.jk.soclebatch.core.configuration;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertyConverter;
import org.apache.commons.configuration.beanutils.BeanDeclaration;

/**
 * Classe de déclaration d'un Bean à partir d'une configuration.<br>
 * Cette classe conserve les 3 attributs du fichier de configuration qui sont utilisés pour la construction d'un Bean (à savoir le nom de la classe, le
 * nom de la factory et la valeur pour la factory). Ces attributs sont préfixés afin d'éviter une collision avec les propriétés du Bean lors de l'appel
 * des méthodes qui permettent d'obtenir la description d'un Bean (par exemple getBeanProperties).
 * <p>
 * Les propriétés d'un bean peuvent être, soit :
 * <ul>
 * <li>
 * définies directement dans le bloc du fichier de configuration qui contient la description d'un Bean avec les valeurs suivantes : nom de l'attribut du
 * Bean, valeur de l'attribut du Bean;</li>
 * <li>définies dans le cadre d'un Bean imbriqué dans le bloc du fichier de configuration qui contient la description du Bean avec les valeurs suivantes
 * : nom de l'attribut du Bean, nom de la classe imbriquée, nom de la factory imbriquée et valeur pour la factory imbriquée;</li>
 * <li>définies à l'aide d'une liste de Beans dans le bloc du fichier de configuration qui contient la description du Bean.</li>
 * </ul>
 * Un Bean - quelconque - peut contenir plus d’un Bean imbriqué.
 */
public final class ConfigurationBeanDeclaration implements BeanDeclaration {
	/**
	 * Préfixe des attributs réservés à la construction d'un Bean.
	 */
	private static final String PREFIXE = "config-";

	/**
	 * Nom de l'attribut stockant le nom de la classe nécessaire à la construction d'un Bean.
	 */
	private static final String ATTR_BEAN_CLASS = PREFIXE + "class";

	/**
	 * Nom de l'attribut stockant le nom de la factory nécessaire à la construction d'un Bean.
	 */
	private static final String ATTR_BEAN_FACTORY = PREFIXE + "factory";

	/**
	 * Nom de l'attribut stockant la valeur qui sera utilisée par la factory du Bean (attribut ATTR_BEAN_FACTORY).
	 */
	private static final String ATTR_FACTORY_PARAM = PREFIXE + "factoryParam";

	/**
	 * Nom de la propriété "class" des Beans, ignorée lors de la lecture des propriétés.
	 */
	private static final String CLASS_ATTRIBUTE = "class";

	/**
	 * Configurations du Bean (cette configuration ne contient que les lignes associées strictement au Bean).
	 */
	private Configuration configurationFiltree;

	/**
	 * Configuration de base (la configuration en entier).
	 */
	private Configuration configuration;

	/**
	 * Clé du Bean dans la configuration.
	 */
	private String key;

	/**
	 * Construit une instance vide.
	 */
	private ConfigurationBeanDeclaration() {
		super();
	}

	/**
	 * Construit une instance à partir de la configuration associée au Bean (pConfig) et de la clé correspondante dans la configuration
	 * (pKey).
	 * @param pConfig (Configuration)
	 * @param pKey (String)
	 * @pre pConfig != null
	 */
	ConfigurationBeanDeclaration(final Configuration pConfig, final String pKey) {
		// The configuration is checked before anything is stored, so an instance never holds a
		// null configuration.
		this();
		if (pConfig == null) {
			throw new IllegalArgumentException("ConfigurationBeanDeclaration: la configuration passee en parametre ne peut etre nulle.");
		}
		// The key must be set before the subset is taken, because the next line reads this.key.
		setKey(pKey);
		// subset keeps only the entries under the bean key, with that prefix removed. The reserved
		// config- attributes and the bean attributes are read from it by their short names.
		setConfigurationFiltree(pConfig.subset(this.key));
		setConfiguration(pConfig);
	}

	/**
	 * Recupere la configuration filtree du bean.
	 * @return {@link Configuration}
	 */
	private Configuration getConfigurationFiltree() {
		return this.configurationFiltree;
	}

	/**
	 * Modifie la configuration filtree du bean.
	 * @param pConfigurationFiltree {@link Configuration}
	 */
	private void setConfigurationFiltree(final Configuration pConfigurationFiltree) {
		this.configurationFiltree = pConfigurationFiltree;
	}

	/**
	 * Renvoie la configuration brute.
	 * @return Configuration
	 */
	private Configuration getConfiguration() {
		return this.configuration;
	}

	/**
	 * Met à jour la configuration brute.
	 * @param pConfiguration (Configuration)
	 */
	private void setConfiguration(final Configuration pConfiguration) {
		this.configuration = pConfiguration;
	}

	/**
	 * Renvoie la clé littérale du Bean.
	 * @return String
	 */
	private String getKey() {
		return this.key;
	}

	/**
	 * Modifie la clé littérale.
	 * @param pKey (String)
	 */
	private void setKey(final String pKey) {
		this.key = pKey;
	}

	/**
	 * Renvoie le nom de la classe à partir de l'attribut ATTR_BEAN_CLASS.
	 * @return String
	 */
	public String getBeanClassName() {
		return getConfigurationFiltree().getString(ATTR_BEAN_CLASS);
	}

	/**
	 * Renvoie le nom de la factory à partir de l'attribut ATTR_BEAN_FACTORY.
	 * @return String
	 */
	public String getBeanFactoryName() {
		return getConfigurationFiltree().getString(ATTR_BEAN_FACTORY);
	}

	/**
	 * Renvoie la valeur nécessaire à la création d'un Bean via la factory associée au Bean dans la configuration.
	 * @return Object
	 */
	public Object getBeanFactoryParameter() {
		return getConfigurationFiltree().getProperty(ATTR_FACTORY_PARAM);
	}

	/**
	 * Renvoie les attributs du Bean sous forme d'une Map<String Object>.
	 * @return Map[String, Object]
	 */
	public Map<String, Object> getBeanProperties() {
		try {
			// The class is loaded with Class.forName. A missing class name is looked up as "null", so
			// it becomes a CommonsConfigurationException like a class that cannot be found.
			final PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(Class.forName(String.valueOf(this.getBeanClassName())));
			final Map<String, Object> result = new HashMap<String, Object>();
			if (descriptors != null) {
				for (int i = 0; i < descriptors.length; i++) {
					final String name = descriptors[i].getDisplayName();
					// The "class" property inherited from getClass is skipped, so it is never
					// offered as a bean attribute.
					if (!CLASS_ATTRIBUTE.equals(name)) {
						if (getConfigurationFiltree().containsKey(name)) {
							// Only a property whose declared type is exactly List receives every
							// value. Any other type, including a List subtype, gets the single
							// stored property.
							if (List.class.equals(descriptors[i].getPropertyType())) {
								// Values are interpolated against the whole configuration, so
								// references may point outside the bean's own subset.
								result.put(name, interpolate(getConfigurationFiltree().getList(name)));
							} else {
								result.put(name, interpolate(getConfigurationFiltree().getProperty(name)));
							}
						} else {
							// An attribute absent from the subset is looked up as a list of beans
							// under key, delimiter and attribute name. If no such list exists, the
							// attribute is left out of the map.
							final ExtendedDataConfiguration extendedDataConfiguration = this.transformeConfiguration(this.getConfiguration());
							final String completeAttributKey = getKey() + CommonsConfiguration.PROPERTY_DELIMITER + name;
							if (extendedDataConfiguration.containsListKeyStartingWith(completeAttributKey)) {
								result.put(name, extendedDataConfiguration.getListBean(completeAttributKey));
							}
						}
					}
				}
			}
			return result;
		} catch (final ClassNotFoundException e) {
			throw new CommonsConfigurationException("Erreur lors de la recuperation de l'objet Class pour " + getBeanClassName(), e);
		}
	}

	/**
	 * Renvoie les Beans imbriqués dans le Bean associé.
	 * @return Map[String, Object]
	 */
	public Map<String, Object> getNestedBeanDeclarations() {
		try {
			final PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(Class.forName(String.valueOf(getBeanClassName())));
			final Map<String, Object> result = new HashMap<String, Object>();
			if (descriptors != null) {
				for (int i = 0; i < descriptors.length; i++) {
					final String name = descriptors[i].getDisplayName();
					// An attribute counts as a nested bean only when its own config-class entry
					// exists under it in the subset.
					if (!CLASS_ATTRIBUTE.equals(name) && isNestedBean(name)) {
						final String completeAttributKey = this.key + CommonsConfiguration.PROPERTY_DELIMITER + name;
						// The nested declaration is built from the whole configuration with the
						// extended key, so its own subset is scoped to that attribute.
						result.put(name, new ConfigurationBeanDeclaration(getConfiguration(), completeAttributKey));
					}
				}
			}
			return result;
		} catch (final ClassNotFoundException e) {
			throw new CommonsConfigurationException("Erreur lors de la recuperation de l'objet Class pour " + getBeanClassName(), e);
		}
	}

	/**
	 * Prépare une valeur à partir de la configuration associée à la classe.
	 * @param pValue (Object)
	 * @return Object
	 */
	private Object interpolate(final Object pValue) {
		// The cast requires the stored configuration to be an AbstractConfiguration. Any other
		// Configuration implementation fails here with ClassCastException.
		return PropertyConverter.interpolate(pValue, (AbstractConfiguration) getConfiguration());
	}

	/**
	 * Indique si un attribut est un Bean imbriqué.
	 * @param pName (String)
	 * @return boolean
	 */
	private boolean isNestedBean(final String pName) {
		return getConfigurationFiltree().containsKey(pName + '.' + ATTR_BEAN_CLASS);
	}

	/**
	 * Implémentation congruente de la méthode hashCode.
	 * @return int
	 */
	@Override
	public int hashCode() {
		// This combines the same five parts that equals compares, so equal declarations get equal
		// hashes. Each call reloads the class and rebuilds the property and nested-bean maps.
		return (getBeanClassName().hashCode() + (getBeanFactoryName() == null ? 0 : getBeanFactoryName().hashCode()) + (getBeanFactoryParameter() == null
				? 0
				: getBeanFactoryParameter().hashCode()) + getBeanProperties().hashCode() + getNestedBeanDeclarations().hashCode()) % Integer.MAX_VALUE;
	}

	/**
	 * Teste l'égalité de pObject avec une instance de ConfigurationBeanDeclaration.
	 * @param pObject (Object)
	 * @return boolean
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(final Object pObject) {
		final boolean retour;
		if (pObject instanceof ConfigurationBeanDeclaration) {
			final ConfigurationBeanDeclaration conf = (ConfigurationBeanDeclaration) pObject;
			// Comparisons short-circuit in this order, so the costly property and nested-bean maps
			// are built only when class name, factory and parameter already match.
			retour = equalsClassName(conf) && equalsFactory(conf) && equalsFactoryParam(conf) && equalsBeanProperties(conf) && equalsNestedBean(conf);
		} else {
			retour = false;
		}
		return retour;
	}

	/**
	 * Indique si les noms des classes sont identiques dans les 2 ConfigurationBeanDeclaration.
	 * @param pConf (ConfigurationBeanDeclaration)
	 * @return boolean
	 */
	private boolean equalsClassName(final ConfigurationBeanDeclaration pConf) {
		return getBeanClassName().equals(pConf.getBeanClassName());
	}

	/**
	 * Indique si les noms des factories sont identiques dans les 2 ConfigurationBeanDeclaration.
	 * @param pConf (ConfigurationBeanDeclaration)
	 * @return boolean
	 */
	private boolean equalsFactory(final ConfigurationBeanDeclaration pConf) {
		// Two absent factories count as equal. One absent and one present count as different.
		return (getBeanFactoryName() == null && pConf.getBeanFactoryName() == null) || (getBeanFactoryName() != null && getBeanFactoryName().equals(
				pConf.getBeanFactoryName()));
	}

	/**
	 * Indique si les noms des factory param sont identiques dans les 2 ConfigurationBeanDeclaration.
	 * @param pConf (ConfigurationBeanDeclaration)
	 * @return boolean
	 */
	private boolean equalsFactoryParam(final ConfigurationBeanDeclaration pConf) {
		return (getBeanFactoryParameter() == null && pConf.getBeanFactoryParameter() == null) || (getBeanFactoryParameter() != null && getBeanFactoryParameter()
				.equals(pConf.getBeanFactoryParameter()));
	}

	/**
	 * Indique si les attributs des 2 Bean sont identiques.
	 * @param pConf (ConfigurationBeanDeclaration)
	 * @return boolean
	 */
	private boolean equalsBeanProperties(final ConfigurationBeanDeclaration pConf) {
		// The attribute maps are compared by value, after interpolation and after any lists of
		// beans have been resolved.
		return getBeanProperties() != null && getBeanProperties().equals(pConf.getBeanProperties());
	}

	/**
	 * Indique si les Beans imbriqués des 2 Bean sont identiques.
	 * @param pConf (ConfigurationBeanDeclaration)
	 * @return boolean
	 */
	private boolean equalsNestedBean(final ConfigurationBeanDeclaration pConf) {
		return getNestedBeanDeclarations() != null && getNestedBeanDeclarations().equals(pConf.getNestedBeanDeclarations());
	}

	/**
	 * Renvoie pConfig sous forme de configuration étendue.
	 * @param pConfig (Configuration)
	 * @return ExtendedDataConfiguration
	 */
	private ExtendedDataConfiguration transformeConfiguration(final Configuration pConfig) {
		final ExtendedDataConfiguration retour;
		// An already extended configuration is reused. Any other configuration is wrapped in a new
		// ExtendedDataConfiguration on each call.
		if (pConfig instanceof ExtendedDataConfiguration) {
			retour = (ExtendedDataConfiguration) pConfig;
		} else {
			retour = new ExtendedDataConfiguration(pConfig);
		}
		return retour;
	}
}
