package fr.ixneria.jk.soclebatch.core.configuration;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.CombinedConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.DefaultConfigurationBuilder;
import org.apache.commons.configuration.beanutils.BeanHelper;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.log4j.Logger;

/**
 * Cette classe applique le Design pattern <b>Adaptateur</b> ayant pour role d'apporter une implementation commune a la construction des methodes
 * <i>getXXX()</i> et de sa/ses surcharge(s). {@link org.apache.commons.configuration.AbstractConfiguration} intègre déjà une telle implémentation, les
 * methodes getXXXProperty n'ont d'autres role que d'être des alias aux fonctions de la configuration sous-jacente.
 * <p>
 * Cette classe est un singleton.
 */
public final class CommonsConfiguration {
	/**
	 * Délimiteur utilisé entre les différentes parties d'une clé de propriété.
	 */
	public static final String PROPERTY_DELIMITER = ExtendedConfigurationKey.PROPERTY_DELIMITER;

	/**
	 * Valeur contenue dans la factory qui permet de créer un singleton.
	 */
	public static final String SINGLETON_FACTORY = "SINGLETON";

	/**
	 * Logger de cette classe.
	 */
	private static final Logger LOGGER = Logger.getLogger(CommonsConfiguration.class);

	/**
	 * Instance ThreadSafe de la classe.
	 */
	private static CommonsConfiguration singleton = null;

	/**
	 * Nom du fichier de configuration à utiliser.
	 */
	private static final String CONFIGURATION_FILE = "configuration.xml";

	/**
	 * Configuration soutenue.
	 */
	private transient ExtendedDataConfiguration configuration;

	/**
	 * Liste d'auditeurs pour les événements liés à la configuration.
	 */
	private List<Object> listeners;

	/**
	 * Constructeur de CommonsConfiguration.
	 */
	private CommonsConfiguration() {
		super();

		// The list must exist before initialiser runs, because the relay listener registered there
		// reads it. A synchronized list lets auditeurs be added or removed from any thread.
		setListeners(Collections.synchronizedList(new ArrayList<Object>()));
		// If loading fails, the exception leaves the constructor. singleton then stays null, so
		// the next getInstance call tries the whole load again.
		this.initialiser();
	}

	/**
	 * Renvoie l'instance unique de CommonsConfiguration.
	 * @return CommonsConfiguration <i>(Singleton)</i>
	 */
	public static CommonsConfiguration getInstance() {
		// This read of singleton happens outside the lock and only feeds the debug trace. The
		// create-or-reuse decision is taken inside the lock below.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("L'objet CommonsConfiguration est déjà vide ? " + (singleton == null));
		}

		// Every call takes the class lock, even once the instance exists. So at most one instance
		// is ever built, even when the first calls race from several threads.
		synchronized (CommonsConfiguration.class) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("On passe dans le bloc synchronized sur l'objet CommonsConfiguration");
			}
			if (singleton == null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("On instancie l'objet CommonsConfiguration");
				}
				singleton = new CommonsConfiguration();
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("On a correctement instancié l'objet CommonsConfiguration");
				}
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("L'objet CommonsConfiguration est bien remplit ? " + (singleton != null));
			}
			// The instance is returned while the lock is still held, so a caller never sees a
			// partly constructed object.
			return singleton;
		}
	}

	/**
	 * Retourne la liste des auditeurs pour les événements liés à la configuration.
	 * @return List
	 */
	private List<Object> getListeners() {
		return this.listeners;
	}

	/**
	 * Met àjour la liste des auditeurs pour les événements liés à la configuration.
	 * @param pListeners (List)
	 */
	private void setListeners(final List<Object> pListeners) {
		this.listeners = pListeners;
	}

	/**
	 * Intanciation de la configuration à partir du fichier {@link #CONFIGURATION_FILE}.
	 */
	private void initialiser() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("DEBUT CommonsConfiguration.initialiser"); //$NON-NLS-1$
		}
		final DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
		// The file is looked up through the context class loader of the calling thread, so which
		// configuration.xml is read depends on that thread's classpath. When the file is absent,
		// getResource gives null and that null URL is handed to the builder as is.
		final URL configURL = Thread.currentThread().getContextClassLoader().getResource(CONFIGURATION_FILE);
		builder.setURL(configURL);
		try {
			// Wrapping order: FiliationConfiguration wraps the builder output first and
			// ExtendedDataConfiguration is outermost. Every getter in this class goes through that
			// outermost layer only.
			this.configuration = new ExtendedDataConfiguration(new ReadOnlyConfiguration(new VerifiedConfiguration(new FiliationConfiguration(builder
					.getConfiguration()))));
		} catch (final ConfigurationException e) {
			// ConfigurationException is checked. Rewrapping it in an unchecked exception lets
			// getInstance and the constructor be called without a throws clause.
			throw new CommonsConfigurationException("Erreur de chargement de la configuration : ", e);
		}

		// On ajoute l'auditeur qui relaie les changements de configuration aux auditeurs enregistrés
		this.configuration.addConfigurationListener(new Listener());

		// On ajoute la BeanFactory utilisée par la gestion des Singletons
		BeanHelper.registerBeanFactory(SINGLETON_FACTORY, new SingletonDeclarationBeanFactory());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("FIN CommonsConfiguration.initialiser"); //$NON-NLS-1$
		}
	}

	/**
	 * Renvoie la propriete sous forme de {@link Class}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return Class
	 */
	public Class<?> getClass(final String pPrefixe, final String pCle, final String pSuffixe) {
		// Every three-part overload builds its key through
		// ExtendedConfigurationKey.creeFormeEtendue. The single-key overloads expect a key already
		// in that combined form and pass it through unchanged.
		return this.configuration.getClassProperty(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie la propriete sous forme de {@link Class}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (Class<?>)
	 * @return Class
	 */
	public Class<?> getClass(final String pPrefixe, final String pCle, final String pSuffixe, final Class<?> pDefaut) {
		return this.configuration.getClassProperty(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie la propriete sous forme de {@link Class}.
	 * @param pPropertyKey (String)
	 * @return Class
	 */
	public Class<?> getClass(final String pPropertyKey) {
		return this.configuration.getClassProperty(pPropertyKey);
	}

	/**
	 * Renvoie la propriété sous forme de {@link Class}.
	 * @param pPropertyKey (String)
	 * @param pDefaut (Class<?>)
	 * @return Class
	 */
	public Class<?> getClass(final String pPropertyKey, final Class<?> pDefaut) {
		return this.configuration.getClassProperty(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie l'instance d'une classe portee par une propriété.
	 * @param pPropertyKey (String)
	 * @param pDefaut (Class<?>)
	 * @return Object
	 */
	public Object createInstanceOfClass(final String pPropertyKey, final Class<?> pDefaut) {
		return this.configuration.createInstanceOfClass(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie l'instance d'une classe portee par une propriété.
	 * @param pPropertyKey (String)
	 * @return Object
	 */
	public Object createInstanceOfClass(final String pPropertyKey) {
		return this.configuration.createInstanceOfClass(pPropertyKey);
	}

	/**
	 * Renvoie l'instance d'une classe portee par une propriété.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (Class<?>)
	 * @return Object
	 */
	public Object createInstanceOfClass(final String pPrefixe, final String pCle, final String pSuffixe, final Class<?> pDefaut) {
		return this.configuration.createInstanceOfClass(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie l'instance d'une classe portee par une propriété.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return Object
	 */
	public Object createInstanceOfClass(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.createInstanceOfClass(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie les propriete sous forme de {@link Class}.
	 * @param pPropertyKey (String)
	 * @param pDefaut (List)
	 * @return List&lt;Class&gt;
	 */
	public List<?> getClassListProperty(final String pPropertyKey, final List<?> pDefaut) {
		return this.configuration.getClassListProperty(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie les propriete sous forme de {@link Class}.
	 * @param pPpropertyKey (String)
	 * @return List&lt;Class&gt;
	 */
	public List<?> getClassListProperty(final String pPpropertyKey) {
		return this.configuration.getClassListProperty(pPpropertyKey);
	}

	/**
	 * Renvoie les propriete sous forme de {@link Class}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (List)
	 * @return List&lt;Class&gt;
	 */
	public List<?> getClassListProperty(final String pPrefixe, final String pCle, final String pSuffixe, final List<?> pDefaut) {
		return this.configuration.getClassListProperty(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie les propriete sous forme de {@link Class}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return List&lt;Class&gt;
	 */
	public List<?> getClassListProperty(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getClassListProperty(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie la liste d'instances d'une classe portee par une propriété.
	 * @param pPropertyKey (String)
	 * @param pDefaut (List)
	 * @return List
	 */
	public List<?> createListInstanceOfClass(final String pPropertyKey, final List<Object> pDefaut) {
		return this.configuration.createListInstanceOfClass(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie la liste d'instances d'une classe portee par une propriété.
	 * @param pPropertyKey (String)
	 * @return List
	 */
	public List<?> createListInstanceOfClass(final String pPropertyKey) {
		return this.configuration.createListInstanceOfClass(pPropertyKey);
	}

	/**
	 * Renvoie la liste d'instances d'une classe portee par une propriété.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (List)
	 * @return List
	 */
	public List<?> createListInstanceOfClass(final String pPrefixe, final String pCle, final String pSuffixe, final List<Object> pDefaut) {
		return this.configuration.createListInstanceOfClass(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie la liste d'instances d'une classe portee par une propriété.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return List
	 */
	public List<?> createListInstanceOfClass(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.createListInstanceOfClass(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie le Bean qui porte le nom des propriétes commencant par pKey.
	 * @param pKey (String)
	 * @return Object
	 */
	public Object getBean(final String pKey) {
		return this.configuration.getBean(pKey);
	}

	/**
	 * Renvoie le Bean.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return Object
	 */
	public Object getBean(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getBean(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie la liste de Beans porte par des proprietes commencant par pKey.
	 * @param pKey (String)
	 * @return List
	 */
	public List<?> getListBean(final String pKey) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ENTREE dans CommonsConfiguration.getListBean[key=" + pKey + "]");
		}
		return this.configuration.getListBean(pKey);
	}

	/**
	 * Renvoie la liste de Beans portée par des proprietes commencant par pKey.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return List
	 */
	public List<?> getListBean(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getListBean(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie la valeur de la propriete sous forme de {@link String}.
	 * @param pPropertyKey (String)
	 * @param pDefaut (String)
	 * @return String
	 */
	public String getStringProperty(final String pPropertyKey, final String pDefaut) {
		return this.configuration.getString(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie la valeur de la propriete sous forme de {@link String}.
	 * @param pPropertyKey (String)
	 * @return String
	 */
	public String getStringProperty(final String pPropertyKey) {
		return this.configuration.getString(pPropertyKey);
	}

	/**
	 * Recherche une propriété et renvoie sa valeur en substituant les paramètres par leury equivalent pris dans pArgs selon l'ordre de ces derniers.
	 * @param pPropertyKey (String)
	 * @param pArgs (String[])
	 * @return String
	 */
	public String getStringPropertyParam(final String pPropertyKey, final String[] pArgs) {
		// A null key returns null at once, without querying the configuration.
		if (pPropertyKey == null) {
			return null;
		}
		String prop = this.configuration.getString(pPropertyKey);
		// A null argument array returns the raw value with its placeholders untouched, and an
		// absent key returns null.
		if ((pArgs == null) || (prop == null)) {
			return prop;
		}

		// Argument i replaces every "{i}". Example: the value "Fichier {0} absent de {1}" with
		// arguments ["a.txt", "/tmp"] gives "Fichier a.txt absent de /tmp".
		int index = 0;
		for (final String s : pArgs) {
			// Substitutions run one after another on the running result. Text inserted for {0}
			// that itself contains "{1}" is therefore replaced in turn by the next argument.
			prop = substitudePropertyParam(prop, s, index);
			index++;
		}
		return prop;
	}

	/**
	 * Renvoie la propriété en substituant le paramètre {pIndex} par pParam.
	 * @param pProperty valeur de la propriété
	 * @param pParam valeur de substitution
	 * @param pIndex index du paramètre à substituer
	 * @return la valeur après substitution
	 */
	private String substitudePropertyParam(final String pProperty, final String pParam, final int pIndex) {
		// A null argument leaves its placeholder in place. For example, the arguments ["a", null]
		// leave "{1}" in the result.
		if ((pParam == null) || (pIndex < 0)) {
			return pProperty;
		}
		final String paramPattern = "{" + pIndex + "}";
		// String.replace is literal, not a regular expression, and replaces all occurrences. For
		// example, "{0}-{0}" with "x" gives "x-x".
		return pProperty.replace(paramPattern, pParam);
	}

	/**
	 * Renvoie la propriété sous forme de {@link String}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (String)
	 * @return String
	 */
	public String getStringProperty(final String pPrefixe, final String pCle, final String pSuffixe, final String pDefaut) {
		return this.configuration.getString(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie la propriété sous forme de {@link String}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return String
	 */
	public String getStringProperty(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getString(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie la propriété sous forme d'entier.
	 * @param pPropertyKey (String)
	 * @param pDefaut (int)
	 * @return int
	 */
	public int getIntProperty(final String pPropertyKey, final int pDefaut) {
		return this.configuration.getInt(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie la propriété sous forme d'entier.
	 * @param pPropertyKey (String)
	 * @return int
	 */
	public int getIntProperty(final String pPropertyKey) {
		return this.configuration.getInt(pPropertyKey);
	}

	/**
	 * Renvoie la propriété sous forme d'entier.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (int)
	 * @return int
	 */
	public int getIntProperty(final String pPrefixe, final String pCle, final String pSuffixe, final int pDefaut) {
		return this.configuration.getInt(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie la propriété sous forme d'entier.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return int
	 */
	public int getIntProperty(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getInt(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie la propriété sous forme de long.
	 * @param pPropertyKey (String)
	 * @param pDefaut (long)
	 * @return long
	 */
	public long getLongProperty(final String pPropertyKey, final long pDefaut) {
		return this.configuration.getLong(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie la propriété sous forme de long.
	 * @param pPropertyKey (String)
	 * @return long
	 */
	public long getLongProperty(final String pPropertyKey) {
		return this.configuration.getLong(pPropertyKey);
	}

	/**
	 * Renvoie la propriété sous forme de long.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (long)
	 * @return long
	 */
	public long getLongProperty(final String pPrefixe, final String pCle, final String pSuffixe, final long pDefaut) {
		return this.configuration.getLong(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie la propriété sous forme de long.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return long
	 */
	public long getLongProperty(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getLong(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie la propriété sous forme de Boolean.
	 * @param pPropertyKey (String)
	 * @param pDefaut (boolean)
	 * @return boolean
	 */
	public boolean getBooleanProperty(final String pPropertyKey, final boolean pDefaut) {
		return this.configuration.getBoolean(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie la propriété sous forme de Boolean.
	 * @param pPropertyKey (String)
	 * @return boolean
	 */
	public boolean getBooleanProperty(final String pPropertyKey) {
		return this.configuration.getBoolean(pPropertyKey);
	}

	/**
	 * Renvoie la propriété sous forme de Boolean.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (boolean)
	 * @return boolean
	 */
	public boolean getBooleanProperty(final String pPrefixe, final String pCle, final String pSuffixe, final boolean pDefaut) {
		return this.configuration.getBoolean(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie la propriété sous forme de Boolean.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return boolean
	 */
	public boolean getBooleanProperty(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getBoolean(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie les propriete sous forme de {@link Boolean}.
	 * @param pKey (String)
	 * @return List&lt;Boolean&gt;
	 */
	public List<?> getBooleanList(final String pKey) {
		return this.configuration.getBooleanList(pKey);
	}

	/**
	 * Renvoie les propriete sous forme de {@link Boolean}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return List&lt;Boolean&gt;
	 */
	public List<?> getBooleanList(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getBooleanList(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie les propriete sous forme de {@link Boolean}.
	 * @param pKey (String)
	 * @param pDefaut (List)
	 * @return List&lt;Boolean&gt;
	 */
	public List<?> getBooleanList(final String pKey, final List<?> pDefaut) {
		return this.configuration.getBooleanList(pKey, pDefaut);
	}

	/**
	 * Renvoie les propriete sous forme de {@link Boolean}.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (List)
	 * @return List&lt;Boolean&gt;
	 */
	public List<?> getBooleanList(final String pPrefixe, final String pCle, final String pSuffixe, final List<?> pDefaut) {
		return this.configuration.getBooleanList(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie une {@link URL} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPropertyKey (String)
	 * @param pDefaut (URL)
	 * @return URL
	 */
	public URL getUrlProperty(final String pPropertyKey, final URL pDefaut) {
		return this.configuration.getURL(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie une {@link URL} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPropertyKey (String)
	 * @return URL
	 */
	public URL getUrlProperty(final String pPropertyKey) {
		return this.configuration.getURL(pPropertyKey);
	}

	/**
	 * Renvoie une {@link URL} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (URL)
	 * @return URL
	 */
	public URL getUrlProperty(final String pPrefixe, final String pCle, final String pSuffixe, final URL pDefaut) {
		return this.configuration.getURL(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie une {@link URL} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return URL
	 */
	public URL getUrlProperty(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getURL(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Renvoie une {@link List} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPropertyKey (String)
	 * @return List
	 */
	public List<?> getListProperty(final String pPropertyKey) {
		return this.configuration.getList(pPropertyKey);
	}

	/**
	 * Renvoie une {@link List} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPropertyKey (String)
	 * @param pDefaut (List)
	 * @return List
	 */
	public List<?> getListProperty(final String pPropertyKey, final List<?> pDefaut) {
		return this.configuration.getList(pPropertyKey, pDefaut);
	}

	/**
	 * Renvoie une {@link List} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @param pDefaut (List)
	 * @return List
	 */
	public List<?> getListProperty(final String pPrefixe, final String pCle, final String pSuffixe, final List<?> pDefaut) {
		return this.configuration.getList(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue(), pDefaut);
	}

	/**
	 * Renvoie une {@link List} construite par l'interprtation de la valeur associee a une clé.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return List
	 */
	public List<?> getListProperty(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.getList(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Indique si une propriété existe.
	 * @param pPrefixe (String)
	 * @param pCle (String)
	 * @param pSuffixe (String)
	 * @return boolean
	 */
	public boolean existePropriete(final String pPrefixe, final String pCle, final String pSuffixe) {
		return this.configuration.containsKey(new ExtendedConfigurationKey(pPrefixe, pCle, pSuffixe).creeFormeEtendue());
	}

	/**
	 * Indique si une propriété existe.
	 * @param pKey (String)
	 * @return boolean
	 */
	public boolean existePropriete(final String pKey) {
		return this.configuration.containsKey(pKey);
	}

	/**
	 * Ajoute un auditeur pour les d'événements de mise à jour de la configuration.
	 * @param pListener (ConfigurationAuditeur)
	 */
	public void ajouteAuditeur(final ConfigurationAuditeur pListener) {
		// The list is typed Object, but only ConfigurationAuditeur instances are added here, which
		// is what lets the relay cast without a check. The same auditeur added twice is notified
		// twice.
		this.listeners.add(pListener);
	}

	/**
	 * Retire un auditeur pour les d'événements de mise à jour de la configuration.
	 * @param pListener (ConfigurationAuditeur)
	 */
	public void retireAuditeur(final ConfigurationAuditeur pListener) {
		// List.remove matches with equals and drops only the first occurrence. Removing an
		// auditeur that was never added does nothing.
		this.listeners.remove(pListener);
	}

	/**
	 * Renvoie un itérateur sur la liste des clés commençant par pKeyName.
	 * @param pKeyName (String)
	 * @return - <code>Iterator</code> (iterateur sur la propriete)
	 */
	public Iterator<?> getKeys(final String pKeyName) {
		return this.configuration.getKeys(pKeyName);
	}

	/**
	 * Listener sur les modifications de la configuration. <br>
	 * Ce listener prévient les auditeurs enregistrés lorsque la configuration a changé.
	 */
	private class Listener implements ConfigurationListener {
		/**
		 * Constructeur
		 */
		Listener() {
			super();
		}

		/**
		 * @param pEvent (ConfigurationEvent)
		 * @see org.apache.commons.configuration.event.ConfigurationListener#configurationChanged(org.apache.commons.configuration.event.ConfigurationEvent)
		 */
		@Override
		public void configurationChanged(final ConfigurationEvent pEvent) {
			// Seuls les événements de type 40 sont relayés aux auditeurs
			if (CombinedConfiguration.EVENT_COMBINED_INVALIDATE == pEvent.getType()) {
				// Iterating a Collections.synchronizedList requires holding its lock by hand.
				// While notification runs, ajouteAuditeur and retireAuditeur from other threads
				// wait.
				synchronized (listeners) {
					// getListeners returns the same list object that was just locked, so the
					// iteration is covered by that lock.
					final Iterator<?> listenersIterator = getListeners().iterator();
					while (listenersIterator.hasNext()) {
						// configurationChangee runs on this thread. An auditeur that adds or
						// removes an auditeur from inside it re-enters the lock and makes this
						// iterator throw ConcurrentModificationException.
						final ConfigurationAuditeur auditeur = (ConfigurationAuditeur) listenersIterator.next();
						// Auditeurs are called in registration order. An exception thrown by one
						// ends the loop, and the remaining auditeurs are not notified.
						auditeur.configurationChangee();
					}
				}
			}
		}
	}
}
