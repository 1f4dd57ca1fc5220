package fr.ixneria.jk.soclebatch.core.exception;

/**
 * Exception non contrôlée signalant le rejet d'une donnée par une règle métier.
 */
public class BusinessException extends RuntimeException {

    /**
     * id de sérialisation.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instancie une exception métier.
     * @param pMessage (String)
     * @param pCause (Throwable)
     * @param pEnableSuppression (boolean) active ou non la suppression
     * @param pWritableStackTrace (boolean) la pile d'appel est-elle renseignée
     */
    public BusinessException(final String pMessage, final Throwable pCause, final boolean pEnableSuppression,
            final boolean pWritableStackTrace) {
        super(pMessage, pCause, pEnableSuppression, pWritableStackTrace);
    }
}
