/*
 * Column labels that BeneficiaireRowMapper passes to ResultSet getters, so the beneficiary query
 * must expose its columns under exactly these names.
 */
package fr.ixneria.jk.batch.usecase7.constante;

/**
 * Constantes relatives aux benficiaires.
 * 
 */
public final class ConstantesBeneficiaire {

    /**
     * Read with getInt, so a SQL NULL id becomes 0.
     */
    public static final String FIELD_ID = "jk_beneficiaire_id";

    public static final String FIELD_CIVILITE = "civilite";

    public static final String FIELD_NOM = "nom";

    public static final String FIELD_PRENOM = "prenom";

    public static final String FIELD_MATRICULE = "matricule";

    public static final String FIELD_DATE_NAISSANCE = "date_naissance";

    public static final String FIELD_RANG = "rang";

    public static final String FIELD_QUALITE = "qualite";

    public static final String FIELD_CAISSE = "caisse";

    /**
     * Private so the class cannot be instantiated from outside and only serves as a holder.
     */
    private ConstantesBeneficiaire() {
    }

}
