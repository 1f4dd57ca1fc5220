package fr.ixneria.jk.soclebatch.core.configuration;

/**
 * Classe qui spécialise la {@link RuntimeException} dans le cas des erreurs provoquées
 * par la configuration.
 */
public class CommonsConfigurationException extends RuntimeException {

    /**
     * id de sérialisation.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construit une instance.
     */
    public CommonsConfigurationException() {
    }

    /**
     * Instancie une exception de configuration.
     * @param pMessage (String)
     * @param pCause (Throwable)
     */
    public CommonsConfigurationException(final String pMessage, final Throwable pCause) {
        // Keeps the original exception as cause, so the underlying loading failure stays visible
        // in the stack trace.
        super(pMessage, pCause);
    }

    /**
     * Instancie une exception de configuration.
     * @param pMessage (String)
     */
    public CommonsConfigurationException(final String pMessage) {
        super(pMessage);
    }
}
