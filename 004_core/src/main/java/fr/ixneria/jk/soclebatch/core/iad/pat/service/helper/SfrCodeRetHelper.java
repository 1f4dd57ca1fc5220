package fr.ixneria.jk.soclebatch.core.iad.pat.service.helper;

import fr.ixneria.jk.soclebatch.core.iad.pat.service.SfrServiceResponse;
import fr.ixneria.jk.soclebatch.core.iad.pat.service.exception.SfrServiceException;

/**
 * Interface pour assister l'utilisateur pour l'analyse des codes retours.
 * 
 * 
 */
public interface SfrCodeRetHelper {

    /**
     * Permet d'analyser le code retour et de lancer une SfrServiceException le
     * cas échéant.
     * 
     * @param pResponse
     *            la réponse du service PAT.
     * @throws SfrServiceException
     *             Si le code retour indique une erreur.
     */
    void analyseCode(final SfrServiceResponse pResponse) throws SfrServiceException;

    /**
     * Enum définissant les codes retours Pat standards.
     * 
     * 
     */
    public enum StandardSfrReturnCodes {

        /** Code retour pour que l'appel se soit bien passé. */
        STANDARD_SFR_CALL_OK("00"),
        /** Code retour pour une réponse vide. */
        STANDARD_SFR_CALL_EMPTY("10"),
        /** Code retour pour une réponse éclatée sur plusieurs objelts. */
        STANDARD_SFR_CALL_SUITE("50"),
        /** Code retour pour une erreur fonctionnelle. */
        STANDARD_SFR_CALL_FUNTIONAL_ERROR("20"),
        /** Code retour pour une erreur technique. */
        STANDARD_SFR_CALL_TECHNICAL_ERROR("30");

        /** Code retour pat sur le quel il faudra analyser. */
        private final String sfrCodeRet;

        /**
         * Constructeuir.
         * 
         * @param pSfrCodeRet
         *            le code retour sur lequel il faudra analyser.
         */
        private StandardSfrReturnCodes(final String pSfrCodeRet) {
            // Codes are two-character strings matched as exact text against the response return
            // code, so "0" or " 0" never equals "00".
            sfrCodeRet = pSfrCodeRet;
        }

        /**
         * @return the sfrCodeRet
         */
        public String getSfrCodeRet() {
            // SfrStandardCodeRetHelper builds its lookup map from these values; a constant added
            // here but not mapped there is treated as a functional error.
            return sfrCodeRet;
        }
    }

}
