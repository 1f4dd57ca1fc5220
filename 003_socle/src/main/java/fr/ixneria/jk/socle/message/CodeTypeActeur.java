package fr.ixneria.jk.socle.message;

/**
 * <p>
 * Définition des codes des types d'acteur pouvant être renseignés dans le bloc Acteur d'une trace.
 * </p>
 */
public enum CodeTypeActeur {

	/** Siren/siret ou Identifiant technique. */
	AS("AS"),

	/** Numéro RPPS si PS  ou Matricule pour les étudiants. */
	PS("PS"),

	/** NAM. */
	AG("AG");

	/** Code type d'acteur. */
	private final String valeur;

	/**
	 * Constructeur.
	 *
	 * @param pValeur code type d'acteur
	 */
	CodeTypeActeur(String pValeur) {
		// Each code equals its constant name, so getValeur() and name() return the same string.
		this.valeur = pValeur;
	}

	/**
	 * Retourne le code type d'acteur.
	 *
	 * @return le code type d'acteur
	 */
	public String getValeur() {
		return this.valeur;
	}
}
