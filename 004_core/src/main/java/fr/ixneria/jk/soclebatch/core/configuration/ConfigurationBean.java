package fr.ixneria.jk.soclebatch.core.configuration;

/**
 * Classe donnant accès aux valeurs de la configuration.
 */
public final class ConfigurationBean {
	/**
	 * Constructeur par défaut de ConfigurationBean.
	 */
	public ConfigurationBean() {
		super();
	}

	/**
	 * Renvoie la valeur de la propriété dont la clé est passée en paramètre.
	 * @param pKey (String)
	 * @return String
	 */
	public String getValeur(final String pKey) {
		// Goes through the singleton on every call, so the first call triggers loading of
		// configuration.xml.
		return CommonsConfiguration.getInstance().getStringProperty(pKey);
	}
}
