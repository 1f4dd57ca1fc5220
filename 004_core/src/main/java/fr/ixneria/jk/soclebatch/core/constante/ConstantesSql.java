package fr.ixneria.jk.soclebatch.core.constante;

/**
 * <p>
 * Noms des tables et des champs utilisés dans les requêtes SQL.
 * </p>
 */
public final class ConstantesSql {

	// NOMS DES TABLES UTILISEES DANS L'APPLICATION //
	/** La table beneficiaire */
	public static final String TABLE_BENEFICIAIRE = "JK_BENEFICIAIRE";

	/** La table adresse */
	public static final String TABLE_ADRESSE = "JK_ADRESSE";

	/** La table contrat */
	public static final String TABLE_CONTRATS = "JK_CONTRAT";

	/** La table motif */
	public static final String TABLE_MOTIF = "JK_MOTIF";

	/** La table civilité */
	public static final String TABLE_CIVILITE = "JK_CIVILITE";

	/** La table qualité */
	public static final String TABLE_QUALITE = "JK_QUALITE";

	/** La table complément de voie */
	public static final String TABLE_CPL_VOIE = "JK_CPL_VOIE";

	/** La table type de voie */
	public static final String TABLE_TYPE_VOIE = "JK_TYPE_VOIE";

	/** La table séquence */
	public static final String TABLE_SEQUENCE = "JK_SEQUENCE";

	// CHAMPS DES TABLES //
	/** La clé de la table beneficiaire */
	public static final String CHAMP_BENEFICIAIRE_ID = "JK_BENEFICIAIRE_ID";

	/** Le champ CAISSE de la table beneficiaire */
	public static final String CHAMP_CAISSE = "CAISSE";

	/** Le champ NIR de la table beneficiaire */
	public static final String CHAMP_NIR = "MATRICULE";

	/** Le champ NOM de la table beneficiaire */
	public static final String CHAMP_NOM = "NOM";

	/** Le champ PRENOM de la table beneficiaire */
	public static final String CHAMP_PRENOM = "PRENOM";

	/** Le champ NAISSANCE de la table beneficiaire */
	public static final String CHAMP_NAISSANCE = "DATE_NAISSANCE";

	/** Le champ RANG de la table beneficiaire */
	public static final String CHAMP_RANG = "RANG";

	/** La clé de la table contrat */
	public static final String CHAMP_CONTRAT_ID = "JK_CONTRAT_ID";

	/** Le champ CONTRAT de la table contrat */
	public static final String CHAMP_CONTRAT = "CONTRAT";

	/** Le champ DATE DEBUT de la table contrat */
	public static final String CHAMP_DATE_DEBUT = "DATE_DEBUT";

	/** Le champ DATE FIN de la table contrat */
	public static final String CHAMP_DATE_FIN = "DATE_FIN";

	/** Le champ PFS de la table contrat */
	public static final String CHAMP_NUM_PFS = "NUM_PFS";

	/** Le champ VERSION de la table contrat */
	public static final String CHAMP_VERSION = "VERSION";

	/** La clé de la table adresse */
	public static final String CHAMP_ADRESSE_ID = "JK_ADRESSE_ID";

	/** Le champ NUM VOIE de la table adresse */
	public static final String CHAMP_NUM_VOIE = "NUM_VOIE";

	/** Le champ CPL ADRESSE de la table adresse */
	public static final String CHAMP_CPL_ADRESSE = "CPL_ADRESSE";

	/** Le champ LIBELLE VOIE de la table adresse */
	public static final String CHAMP_LIBELLE_VOIE = "LIBELLE_VOIE";

	/** Le champ CODE POSTAL de la table adresse */
	public static final String CHAMP_CODE_POSTAL = "CODE_POSTAL";

	/** Le champ BUREAU DISTRIB de la table adresse */
	public static final String CHAMP_BUREAU_DISTRIB = "BUREAU_DISTRIB";

	/** Le champ COMMUNE RESIDENCE de la table adresse */
	public static final String CHAMP_COMMUNE_RESIDENCE = "COMMUNE_RESIDENCE";

	/** La clé de la table qualité */
	public static final String CHAMP_QUALITE_ID = "JK_QUALITE_ID";

	/** La clé de la table civilité */
	public static final String CHAMP_CIVILITE_ID = "JK_CIVILITE_ID";

	/** La clé de la table motif */
	public static final String CHAMP_MOTIF_ID = "JK_MOTIF_ID";

	/** La clé de la table complément de voie */
	public static final String CHAMP_CPL_VOIE_ID = "JK_CPL_VOIE_ID";

	/** La clé de la table type de voie */
	public static final String CHAMP_TYPE_VOIE_ID = "JK_TYPE_VOIE_ID";

	/** Le champ CODE */
	public static final String CHAMP_CODE = "CODE";

	/** Le champ LIBELLE */
	public static final String CHAMP_LIBELLE = "LIBELLE";

	/** Le champ NOM SEQUENCE */
	public static final String CHAMP_SEQ_NOM = "SEQ_NOM";

	/** Le champ VALEUR SEQUENCE */
	public static final String CHAMP_SEQ_VALEUR = "SEQ_VALEUR";

	/**
	 * Constructeur privé pour une classe utilitaire.
	 */
	private ConstantesSql() {
		// Constructeur privé pour une classe utilitaire.
	}

}
