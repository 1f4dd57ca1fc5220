package fr.ixneria.jk.soclebatch.core.configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CombinedConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.event.EventSource;
import org.apache.log4j.Logger;

/**
 * Configuration déléguée qui vérifie la présence des propriétés obligatoires.
 */
final class VerifiedConfiguration extends AbstractConfiguration {

	/**
	 * La clef du paramétrage des nom et type des propriétés obligatoires
	 */
	private static final String VERIFICATION_PROPRIETES_OBLIGATOIRES = "verification.obligatoires";

	/**
	 * Délimiteur utilisé dans le paramétrage des nom et type des propriétés
	 * obligatoires
	 */
	private static final String DELIMITEUR_PROPRIETES_OBLIGATOIRES = ",";

	/**
	 * LOGGER.
	 */
	private static final Logger LOGGER = Logger.getLogger(VerifiedConfiguration.class);

	/**
	 * La configuration vérifiée.
	 */
	private Configuration configuration;

	/** Interdit le constructeur par défaut. */
	private VerifiedConfiguration() {
		// Interdit le constructeur par défaut.
	}

	/**
	 * Crée une nouvelle instance de VerifiedConfiguration.
	 *
	 * @param pConfig
	 *            La configuration à vérifier
	 */
	VerifiedConfiguration(final Configuration pConfig) {
		this();

		// The wrapped configuration is stored before the first check and before any listener is
		// added, since the getters and the re-check listener both read it.
		setConfiguration(pConfig);
		// The first check runs once at construction; its boolean result is not kept and missing
		// properties are only logged at debug level.
		verifieConfiguration(pConfig);

		// Si l'objet est un EventSource
		if (configuration instanceof EventSource) {
			// Propage les évènements de l'EventSource si celle-ci est
			// dynamique
			((EventSource) configuration).addConfigurationListener(new ConfigurationListener() {

				/**
				 * {@inheritDoc}
				 */
				public void configurationChanged(final ConfigurationEvent pEvent) {
					// On évite que les écouteurs soient modifiés pendant
					// qu'on les notifie
					synchronized (getConfigurationListeners()) {
						// On notifie chacun des écouteurs
						Iterator<?> listenersIterator = getConfigurationListeners().iterator();
						// Forwards the wrapped configuration's event unchanged, so listeners of
						// this wrapper see the inner source and event type.
						while (listenersIterator.hasNext()) {
							ConfigurationListener listener = (ConfigurationListener) listenersIterator.next();
							listener.configurationChanged(pEvent);
						}
					}
				}

			});

			// Vérifie à nouveau la sous-configuration sur certains
			// évènements
			((EventSource) configuration).addConfigurationListener(new ConfigurationListener() {

				/**
				 * {@inheritDoc}
				 */
				public void configurationChanged(final ConfigurationEvent pEvent) {
					// On ne revérifie que pour les évènements de type 40
					if (CombinedConfiguration.EVENT_COMBINED_INVALIDATE == pEvent.getType()) {
						// Only events of type 40 re-run the check; all other events are only
						// forwarded by the first listener.
						verifieConfiguration(configuration);
					}
				}
			});
		}

	}

	/**
	 * Accesseur de la configuration.
	 *
	 * @return the configuration.
	 */
	private Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Accesseur de la configuration.
	 *
	 * @param pConfiguration
	 *            La configuration.
	 */
	private void setConfiguration(final Configuration pConfiguration) {
		this.configuration = pConfiguration;
	}

	/**
	 * Vérifie qu'une configuration contienne tous les paramètres obligatoires.
	 *
	 * @param pConfig
	 *            La configuration à vérifier
	 * @return vrai si la configuration est complete sinon faux
	 */
	private boolean verifieConfiguration(final Configuration pConfig) {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("DEBUT VerifiedConfiguration.verifieConfiguration");
		}

		// DataConfiguration supplies the typed getters looked up by name in verifiePropriete.
		DataConfiguration dataconfig = new DataConfiguration(pConfig);

		boolean verifie = true;
		String propriete = null;
		int indexDelimiteur = 0;
		// Each entry reads "name,type"; with the key absent the list is empty and the check
		// returns true.
		List<?> proprietes = dataconfig.getList(VERIFICATION_PROPRIETES_OBLIGATOIRES);

		// on vérifie chaque propriété obligatoire
		Iterator<?> iter = proprietes.iterator();
		while (iter.hasNext()) {

			propriete = (String) iter.next();
			// Splits at the first comma and capitalises the type: "batch.taille,int" checks
			// "batch.taille" with getInt. An entry with no comma, or with nothing after it, throws
			// StringIndexOutOfBoundsException.
			indexDelimiteur = propriete.indexOf(DELIMITEUR_PROPRIETES_OBLIGATOIRES);
			// The &= does not short-circuit, so every entry is checked and logged even after one
			// fails.
			verifie &= verifiePropriete(dataconfig, propriete.substring(0, indexDelimiteur), propriete.substring(indexDelimiteur + 1,
					indexDelimiteur + 2).toUpperCase()
					+ propriete.substring(indexDelimiteur + 2));

		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("FIN VerifiedConfiguration.verifieConfiguration[verifie=" + verifie + "]");
		}

		return verifie;

	}

	/**
	 * Vérifie la présence d'une propriété d'un type donné.
	 *
	 * @param pConfig
	 *            La configuration à vérifier
	 * @param pNom
	 *            Le nom de la propriété à vérifier
	 * @param pType
	 *            Le type de la propriété à vérifier
	 * @return vrai si la configuration contient la propriété du type donné
	 *         sinon faux
	 */
	private boolean verifiePropriete(final DataConfiguration pConfig, final String pNom, final String pType) {

		boolean verifie = false;
		// The getter must be a public DataConfiguration method taking one String, such as
		// getInt(String).
		String nomGetter = "get" + pType;

		// on déclare les paramètres de la méthode getter
		Class<?>[] typesParams = { String.class };
		Object[] valeurs = { pNom };

		try {
			// on récupère la méthode getter
			Method method = pConfig.getClass().getMethod(nomGetter, typesParams);
			// on lui donne les droits en accés
			method.setAccessible(true);
			// on invoque la méthode getter
			Object value = method.invoke(pConfig, valeurs);
			// si la valeur de la propriété est null
			if (value == null) {
				// A null value counts as a missing property.
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Parametre[nom=" + pNom + ";type= " + pType + "] manquant");
				}
			}
			// sinon, c'est que la propriété est ok
			else {
				verifie = true;
			}
		}
		// cas ou les paramètres sont pas valides
		catch (IllegalArgumentException e) {
			// Other reflection failures are rethrown as CommonsConfigurationException and stop the
			// whole check.
			throw new CommonsConfigurationException("Erreur lors de l'appel de la methode " + nomGetter + " avec le parametre " + pNom, e);
		}
		// cas ou la méthode n'a pas le droit d'être appelée
		catch (IllegalAccessException e) {
			throw new CommonsConfigurationException("Erreur lors de l'appel de la methode " + nomGetter, e);
		}
		// cas si le SecurityManager détecte une erreur
		catch (SecurityException e) {
			throw new CommonsConfigurationException("Erreur lors de l'appel de la methode " + nomGetter, e);
		}
		// cas si la méthode n'existe pas
		catch (NoSuchMethodException e) {
			// An unknown type gives false rather than an error; only the debug log tells it apart
			// from a missing value.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("parametre[nom=" + pNom + ";type= " + pType + "] : methode " + nomGetter + " inconnue - descripteur du type errone");
			}
		}
		// cas ou la méthode invoquée a levé une exception
		catch (InvocationTargetException e) {
			// si c'est parce que l'élément n'a pas été trouvé
			if (e.getCause() instanceof NoSuchElementException) {
				// Any failing getter gives false; causes other than these two also give false,
				// without a log.
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("parametre[nom=" + pNom + ";type= " + pType + "] manquant");
				}
			} else if  (e.getCause() instanceof ConversionException){
				// si c'est parce que l'élément n'a pas le bon type
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("parametre[nom=" + pNom + ";type= " + pType + "] de type incorrect");
				}
			}
		}

		return verifie;
	}



	/**
	 * @see org.apache.commons.configuration.AbstractConfiguration#addPropertyDirect(java.lang.String, java.lang.Object)
	 */
	@Override
	protected void addPropertyDirect(String pKey, Object pValue) {
		// Writes go to the wrapped configuration, which every read below also consults, so this
		// wrapper holds no values of its own.
		getConfiguration().addProperty(pKey, pValue);
	}

	/**
	 * @see org.apache.commons.configuration.AbstractConfiguration#clearPropertyDirect(java.lang.String)
	 */
	@Override
	protected void clearPropertyDirect(String pKey) {
		// Like writes, removals go to the wrapped configuration, so setProperty replaces the value.
		getConfiguration().clearProperty(pKey);
	}

	@Override
	public boolean containsKey(String pKey) {
		return getConfiguration().containsKey(pKey);
	}

	@Override
	public Iterator<?> getKeys() {
		return getConfiguration().getKeys();
	}

	@Override
	public Object getProperty(String pKey) {
		return getConfiguration().getProperty(pKey);
	}

	@Override
	public boolean isEmpty() {
		return getConfiguration().isEmpty();
	}

}
