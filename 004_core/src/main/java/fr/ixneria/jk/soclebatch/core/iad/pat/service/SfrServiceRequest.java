package fr.ixneria.jk.soclebatch.core.iad.pat.service;

import com.cnam.pat.service.facade.ServiceRequest;
import com.cnam.pat.service.repository.Champ;
import com.cnam.pat.service.repository.Champs;

import fr.ixneria.jk.soclebatch.core.iad.pat.service.exception.SfrServiceException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Appels service PAT.
 * 
 * 
 */
public class SfrServiceRequest {

    /**
     * Valeur par défaut des champs.
     */
    public static final String BLANK_VALUE = "@";

    /** Requête service PAT. */
    private ServiceRequest serviceRequest;

    /**
     * Constructeur.
     * 
     * @param pServiceRequest.
     *            la service request.
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    protected SfrServiceRequest(final ServiceRequest pServiceRequest) throws SfrServiceException {
        serviceRequest = pServiceRequest;
    }

    /**
     * Initialisations par défaut. Remplissage des champs par "@".
     * 
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    public void initZonTech() throws SfrServiceException {
        initZonTech(BLANK_VALUE);
    }

    /**
     * Initialisations des champs de la cle à "@".
     * 
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    public void initKey() throws SfrServiceException {
        try {
            initKey(BLANK_VALUE);
        } catch (final Exception e) {
            // Reflection or field errors are wrapped with a fixed message; the functional flag
            // comes from the direct cause only.
            throw new SfrServiceException("Initialisation des champs KEY en echec", e);
        }
    }

    /**
     * Initialisations des champs de la data à "@".
     * 
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    public void initData() throws SfrServiceException {
        try {
            initData(BLANK_VALUE);
        } catch (final Exception e) {
            throw new SfrServiceException("Initialisation des champs DATA en echec", e);
        }
    }

    /**
     * Initialisations des champs de la data avec la valeur saisie en
     * parametre.
     * 
     * @param pValue
     *            la valeur a mettre dans les champs.
     * @throws Exception
     *             en cas d'erreur.
     */
    private void initData(final String pValue) throws Exception {
        initChamps(pValue, serviceRequest.currentData);
    }

    /**
     * Initialisations des champs de la cle avec la valeur saisie en parametre.
     * 
     * @param pValue
     *            la valeur a mettre dans les champs.
     * @throws Exception
     *             en cas d'erreur.
     */
    private void initKey(final String pValue) throws Exception {
        initChamps(pValue, serviceRequest.currentCle);
    }

    /**
     * Initialisations des champs de cle ou de la data avec la valeur saisie en
     * parametre.
     * 
     * @param pValue
     *            la valeur a mettre dans les champs.
     * @param champs
     *            la zon dont il faut intialiser les champs.
     * @throws Exception
     *             en cas d'erreur.
     */
    @SuppressWarnings("unchecked")
    private void initChamps(final String pValue, final Champs champs) throws Exception {
        // A missing zone is not an error: nothing is filled and no exception is thrown.
        if (champs == null) {
            return;
        }
        // Field names and their order come from the private members orderedChamps and champs of
        // Champs; renaming either there makes this throw NoSuchFieldException, which the public
        // callers wrap.
        final Field listChampsNomField = Champs.class.getDeclaredField("orderedChamps");
        listChampsNomField.setAccessible(true);

        final List<String> listChampsNom = (List<String>) listChampsNomField.get(champs);

        final Field mapChampsField = Champs.class.getDeclaredField("champs");
        mapChampsField.setAccessible(true);

        final Map<String, Champ> mapChamps = (Map<String, Champ>) mapChampsField.get(champs);

        // Every name in the ordered list needs an entry in the map; a name without one ends the
        // loop with a NullPointerException after earlier fields were already set.
        for (int i = 0; i < listChampsNom.size(); i++) {
            final Champ champ = mapChamps.get(listChampsNom.get(i));
            champ.setValue(pValue);
        }
    }

    /**
     * Initialisations.
     * 
     * @param pValue
     *            valeur.
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    public void initZonTech(final String pValue) throws SfrServiceException {
        // Every constant of RequestZonTechFields is visited, but only wrappable ones receive
        // pValue.
        for (final RequestZonTechFields zonTechField : RequestZonTechFields.values()) {
            addToZonTech(zonTechField, pValue);
        }
    }

    /**
     * Remplissage des champs des zones technique de la requête.
     * 
     * @param pField
     *            champs.
     * @param pValue
     *            valeur du champs.
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    public void addToZonTech(final RequestZonTechFields pField, final String pValue) throws SfrServiceException {
        // Non-wrappable fields are skipped silently rather than rejected.
        if (pField.isWrappable()) {
            try {
                // The setter is found by name: "set" followed by the constant's toString(), taking
                // one String. A constant with no matching setter on ServiceRequest fails here with
                // NoSuchMethodException.
                final Method setMethod = ServiceRequest.class.getMethod("set" + pField.toString(), String.class);
                setMethod.invoke(serviceRequest, pValue);
            } catch (final Exception e) {
                // Exceptions thrown by the setter arrive wrapped in InvocationTargetException, so
                // this wrapper is always flagged technical, even when the setter threw a
                // BusinessException.
                throw new SfrServiceException(e);
            }
        }
    }

    /**
     * Ajout d'un champ à une zone.
     * 
     * @param pPaddingStrategy
     *            la stratégie de remplissage.
     * @param pZonTyp
     *            la zone.
     * @param pKey
     *            le nom du champ.
     * @param pValue
     *            la valeur du champ à ajouter (à remplisser).
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    private void addToRequest(final PaddingStrategy pPaddingStrategy, final RequestZonTyp pZonTyp, final String pKey,
            final String pValue) throws SfrServiceException {
        try {
            switch (pZonTyp) {
            case KEY_ZON:
                // The value is formatted to the size the current key zone gives for pKey before it
                // is stored; with no current key zone, the NullPointerException is rethrown as a
                // technical SfrServiceException.
                addToRequest(pZonTyp, pKey, pPaddingStrategy.getFormatValue(serviceRequest.currentCle.getSize(pKey),
                        pValue));
                break;
            case DATA_ZON:
                addToRequest(pZonTyp, pKey, pPaddingStrategy.getFormatValue(serviceRequest.currentData.getSize(pKey),
                        pValue));
                break;
            default:
                break;
            }

        } catch (final Exception e) {
            throw new SfrServiceException(e);
        }

    }

    /**
     * Ajout d'un champ à une zone.
     * 
     * @param pZonTyp
     *            la zon à mettre à jour.
     * @param pKey
     *            le nom du champ.
     * @param pValue
     *            la valeur du champ à ajouter (à remplisser).
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    private void addToRequest(final RequestZonTyp pZonTyp, final String pKey, final String pValue)
            throws SfrServiceException {
        try {
            switch (pZonTyp) {

            case KEY_ZON:
                serviceRequest.setCLE(pKey, pValue);
                break;
            case DATA_ZON:
                serviceRequest.setDATA(pKey, pValue);
                break;
            default:
                break;
            }

        } catch (final Exception e) {
            throw new SfrServiceException(e);
        }
    }

    /**
     * Faciliter pour accéder et remplir les zon de la requete de manière
     * homogene.
     * 
     * @param pRequestZonTyp
     *            le type de zon.
     * @return une requete au type de donnée paramètré.
     * @throws SfrServiceException
     *             en cas d'erreur.
     */
    private SfrChampsRequest getNewZon(final RequestZonTyp pRequestZonTyp) throws SfrServiceException {
        final RequestZonTyp zonTyp = pRequestZonTyp;
        // The returned object reads the serviceRequest field on every call, so it writes through
        // whichever request is set at that moment, even after setServiceRequest.
        return new SfrChampsRequest() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void addChamp(final String pNomChamp, final String pValue) throws SfrServiceException {
                try {
                    switch (zonTyp) {

                    case KEY_ZON:
                        serviceRequest.setCLE(pNomChamp, pValue);
                        break;
                    case DATA_ZON:
                        serviceRequest.setDATA(pNomChamp, pValue);
                        break;
                    default:
                        break;
                    }
                } catch (final Exception patException) {
                    throw new SfrServiceException(patException);
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void addChamp(final PaddingStrategy pPaddingStrategy, final String pNomChamp, final String pValue)
                    throws SfrServiceException {
                try {
                    switch (zonTyp) {

                    case KEY_ZON:
                        // Padding needs the size from the current key zone, so that zone must
                        // exist before padded values are added; otherwise the NullPointerException
                        // comes back as a technical SfrServiceException.
                        serviceRequest.setCLE(pNomChamp, pPaddingStrategy.getFormatValue(
                                serviceRequest.currentCle.getSize(pNomChamp), pValue));
                        break;
                    case DATA_ZON:
                        serviceRequest.setDATA(pNomChamp, pPaddingStrategy.getFormatValue(
                                serviceRequest.currentData.getSize(pNomChamp), pValue));
                        break;
                    default:
                        break;
                    }
                } catch (final Exception patException) {
                    throw new SfrServiceException(patException);
                }
            }

        };
    }

    /**
     * Permet de déclencher un PUSH sur tout ou en fonction de l'état de la
     * requête.
     * 
     * @throws SfrServiceException
     *             si une erreur intervient.
     */
    protected void pushIfNecessary() throws SfrServiceException {
        // A push happens only when at least one zone exists and is no longer new; with both zones
        // null or new, the request is left untouched.
        final boolean isCleNotNew = serviceRequest.currentCle != null && !serviceRequest.currentCle.isNew();
        final boolean isDataNotNew = serviceRequest.currentData != null && !serviceRequest.currentData.isNew();

        if (isCleNotNew || isDataNotNew) {
            try {
                serviceRequest.push();
            } catch (final Exception patException) {
                throw new SfrServiceException(patException);
            }
        }
    }

    /**
     * Permet de déclencher un PUSH sur une zone quand elle n'est pas nouvelle.
     * 
     * @param champs
     *            le champs sur lequel il faut déclencher le push si possible.
     * @throws SfrServiceException
     *             si une erreur intervient.
     */
    protected void pushIfNecessary(final Champs champs) throws SfrServiceException {
        // A push happens only for a non-null zone whose isNew() is false; a null zone never
        // triggers one.
        final boolean isNotNew = champs != null && !champs.isNew();

        if (isNotNew) {
            try {
                serviceRequest.push();
            } catch (final Exception patException) {
                throw new SfrServiceException(patException);
            }
        }
    }

    /**
     * Fournit une nouvelle zone DATA, après un PUSH de la zone courante si
     * nécessaire.
     * 
     * @return la nouvelle zone DATA.
     * @throws SfrServiceException
     *             si une erreur intervient.
     */
    public SfrChampsRequest getNewDataZon() throws SfrServiceException {
        // The current data zone is pushed before a new zone object is handed out, so the push
        // comes before any field of the next zone is written.
        pushIfNecessary(serviceRequest.currentData);
        return getNewZon(RequestZonTyp.DATA_ZON);
    }

    /**
     * Fournit une nouvelle zone KEY, après un PUSH de la zone courante si
     * nécessaire.
     * 
     * @return la nouvelle zone KEY.
     * @throws SfrServiceException
     *             si une erreur intervient.
     */
    public SfrChampsRequest getNewKeyZon() throws SfrServiceException {
        // Same order as for data: the current key zone is pushed first when it is not new.
        pushIfNecessary(serviceRequest.currentCle);
        return getNewZon(RequestZonTyp.KEY_ZON);
    }

    /**
     * @param pServiceRequest
     *            the serviceRequest to set
     */
    protected void setServiceRequest(final ServiceRequest pServiceRequest) {
        serviceRequest = pServiceRequest;
    }

    /**
     * @return the serviceRequest
     */
    public ServiceRequest getServiceRequest() {
        return serviceRequest;
    }
}
