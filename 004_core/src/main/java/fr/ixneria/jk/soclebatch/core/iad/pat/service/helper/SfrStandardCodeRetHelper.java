/*
 * Decides from a service response's return code whether to return quietly or throw an
 * SfrServiceException. analyseCode reads the return code, complement and label, looks the code up
 * in a static table of Boolean pairs, and throws with a message built from all three fields. Codes
 * missing from the table are treated as functional errors.
 */
package fr.ixneria.jk.soclebatch.core.iad.pat.service.helper;

import fr.ixneria.jk.soclebatch.core.iad.pat.service.ResponseFields;
import fr.ixneria.jk.soclebatch.core.iad.pat.service.SfrServiceResponse;
import fr.ixneria.jk.soclebatch.core.iad.pat.service.exception.SfrServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * Implémentation standard pour assister l'utilisateur pour l'analyse des codes
 * retours.
 * 
 * 
 */
public class SfrStandardCodeRetHelper implements SfrCodeRetHelper {

    /** Mapping des codes retours et description de la nature de l'erreur. */
    private static Map<String, Boolean[]> returnCodes = new HashMap<String, Boolean[]>() {

        {
            // Each value is a pair: whether the code is an error, then whether it is functional.
            // Empty, OK and suite codes set both to false, so analyseCode returns normally for
            // them.
            put(SfrCodeRetHelper.StandardSfrReturnCodes.STANDARD_SFR_CALL_EMPTY.getSfrCodeRet(), new Boolean[] {
                    false, false });

            put(SfrCodeRetHelper.StandardSfrReturnCodes.STANDARD_SFR_CALL_OK.getSfrCodeRet(), new Boolean[] { false,
                    false });

            put(SfrCodeRetHelper.StandardSfrReturnCodes.STANDARD_SFR_CALL_SUITE.getSfrCodeRet(), new Boolean[] {
                    false, false });

            // Technical error sets only the first flag, so the thrown exception reports
            // isFunctionalException() as false.
            put(SfrCodeRetHelper.StandardSfrReturnCodes.STANDARD_SFR_CALL_TECHNICAL_ERROR.getSfrCodeRet(),
                    new Boolean[] { true, false });

            put(SfrCodeRetHelper.StandardSfrReturnCodes.STANDARD_SFR_CALL_FUNTIONAL_ERROR.getSfrCodeRet(),
                    new Boolean[] { true, true });
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void analyseCode(final SfrServiceResponse pResponse) throws SfrServiceException {

        final String codeRet = pResponse.getValueForNativeField(ResponseFields.XXX_COD_RET);
        // All three fields are read before the lookup, so a failing read throws even for a success
        // code.
        final String exceptionMsg = "Code Retour : " + codeRet + " Code Complement : "
                + pResponse.getValueForNativeField(ResponseFields.XXX_COD_CPLT) + " - Libelle : "
                + pResponse.getValueForNativeField(ResponseFields.XXX_LIB_RET);

        if (returnCodes.containsKey(codeRet)) {
            final Boolean isErreur = returnCodes.get(codeRet)[0];
            final Boolean isErreurFonctionnelle = returnCodes.get(codeRet)[1];

            if (isErreur) {
                throw new SfrServiceException(exceptionMsg, isErreurFonctionnelle.booleanValue());
            }
        } else {
            // An unknown code, including a null one, is thrown as a functional error.
            throw new SfrServiceException(exceptionMsg, true);
        }

    }
}
