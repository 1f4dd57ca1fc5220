package fr.ixneria.jk.soclebatch.core.exception;

/**
 * Exception contrôlée du socle batch, levée par les accès aux référentiels.
 */
public class SkException extends Exception {

    /**
     * id de sérialisation.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instancie une exception du socle.
     * @param pMessage (String)
     * @param pCause (Throwable)
     */
    public SkException(final String pMessage, final Throwable pCause) {
        super(pMessage, pCause);
    }
}
