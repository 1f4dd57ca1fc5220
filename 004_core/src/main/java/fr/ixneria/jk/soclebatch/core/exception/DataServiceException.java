package fr.ixneria.jk.soclebatch.core.exception;

/**
 * Exception non contrôlée signalant l'échec d'un accès à un service de données.
 */
public class DataServiceException extends RuntimeException {

    /**
     * id de sérialisation.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instancie une exception d'accès aux données.
     * @param pMessage (String)
     * @param pCause (Throwable)
     */
    public DataServiceException(final String pMessage, final Throwable pCause) {
        super(pMessage, pCause);
    }
}
