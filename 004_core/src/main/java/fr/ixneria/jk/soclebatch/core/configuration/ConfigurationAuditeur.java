package fr.ixneria.jk.soclebatch.core.configuration;

/**
 * Auditeur d'événements de changement de la configuration.
 */
public interface ConfigurationAuditeur {
	/**
	 * Méthode appelée lorsque la configuration a changé.
	 */
	void configurationChangee();
}
