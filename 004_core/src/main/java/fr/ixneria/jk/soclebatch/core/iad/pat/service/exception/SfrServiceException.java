package fr.ixneria.jk.soclebatch.core.iad.pat.service.exception;

import com.cnam.pat.infra.exceptions.BusinessException;

/**
 * Appels service PAT.
 * 
 * 
 */
public class SfrServiceException extends Exception {

    /** Numéro de version. */
    private static final long serialVersionUID = 1L;
    /** Préfix du message concernant les exceptions lancées par PAT. */
    private static final String PREFIX_EXCEPTION_MESSAGE = "Appel Service PAT en erreur de type ";

    /** Indicateur d'exception fonctionnelle. */
    private boolean functionalException;

    /**
     * Constructeur vide.
     */
    public SfrServiceException() {
        super();
    }

    /**
     * Constructeur.
     * 
     * @param pMessage
     *            message de l'exception.
     * @param pIsfunctionalException
     *            si c'est une exception fonctionnelle.
     */
    public SfrServiceException(final String pMessage, final boolean pIsfunctionalException) {
        // The flag is set by the caller alone, since no cause is attached.
        super(pMessage);
        functionalException = pIsfunctionalException;

    }

    /**
     * 
     * Constructeur.
     * 
     * @param pMessage
     *            le message explicatif de l'erreur.
     * @param pCause
     *            la cause de l'erreur.
     */
    public SfrServiceException(final String pMessage, final Throwable pCause) {
        super(pMessage, pCause);
        // The functional flag is true only when the direct cause is a BusinessException; a cause
        // that wraps one, or a functional SfrServiceException used as cause, gives false.
        functionalException = isAFunctionalfException(pCause);
    }

    /**
     * 
     * Constructeur.
     * 
     * @param pCause
     *            la cause de l'erreur.
     */
    public SfrServiceException(final Throwable pCause) {
        // The message comes from a static helper because this(...) must be the first statement; it
        // ends in "metier" or "technique" according to the cause.
        this(getLibelleException(pCause), pCause);
    }

    /**
     * @return the functionalException
     */
    public boolean isFunctionalException() {
        return functionalException;
    }

    private static String getLibelleException(final Throwable pCause) {
        if (isAFunctionalfException(pCause)) {
            return PREFIX_EXCEPTION_MESSAGE + "metier";
        } else {
            return PREFIX_EXCEPTION_MESSAGE + "technique";
        }
    }

    private static boolean isAFunctionalfException(final Throwable pCause) {
        boolean functionalException = false;
        if (pCause instanceof BusinessException) {
            functionalException = true;
        }
        return functionalException;
    }
}
