package fr.ixneria.jk.soclebatch.core.iad.pat.service;

import com.cnam.pat.service.facade.ServiceResponse;

import fr.ixneria.jk.soclebatch.core.iad.pat.service.exception.SfrServiceException;

import java.lang.reflect.Method;

/**
 * Appels service PAT.
 * 
 * 
 */
public class SfrServiceResponse {

    /** Reponse service PAT. */
    private ServiceResponse serviceResponse;

    /**
     * Définition de la serviceResponse.
     * 
     * @param pServiceResponse
     *            la serviceResponse à définir.
     */
    protected void setServiceResponse(final ServiceResponse pServiceResponse) {
        serviceResponse = pServiceResponse;
    }

    /**
     * Accesseur des champs élémentaires de la serviceResponse.
     * 
     * @param pField
     *            le champs que l'on souahite récupérer.
     * @return sa valeur.
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    public String getValueForNativeField(final ResponseFields pField) throws SfrServiceException {
        try {
            // The getter is looked up as "get" plus the constant's toString(), with no argument,
            // and its result is cast to String; a non-String getter or an unset response fails as
            // a technical SfrServiceException.
            final Method getMethod = ServiceResponse.class.getMethod("get" + pField.toString());
            return (String) getMethod.invoke(serviceResponse);
        } catch (final Exception e) {
            throw new SfrServiceException(e);
        }
    }

    /**
     * Accéssseurs au champs composés de la reponse.
     * 
     * @param pField
     *            nom du champs que l'on souhaite récupérer.
     * @return la valeur du champs.
     * @throws SfrServiceException
     *             si une erreur intervient.
     */
    public String getValue(final String pField) throws SfrServiceException {
        try {
            // Composite fields are read by name; any failure, including no response set, is
            // wrapped.
            return serviceResponse.get(pField);
        } catch (final Exception e) {
            throw new SfrServiceException(e);
        }
    }

    /**
     * Accesseur premier objet de la reponse.
     */
    public void first() {
        // Unlike the getters, first() and next() wrap nothing, so setServiceResponse must have
        // been called before.
        serviceResponse.goFirst();
    }

    /**
     * Accesseur du next.
     * 
     * @return true si next trouvé, false sinon.
     */
    public boolean next() {
        return serviceResponse.goNext();
    }

    /**
     * @return the serviceResponse
     */
    public ServiceResponse getServiceResponse() {
        return serviceResponse;
    }

}
