package fr.ixneria.jk.socle.reponse;

import java.io.Serializable;

/**
 * <p>
 * Réponse composée d'un code retour et du libellé associé.
 * </p>
 */
public class CodeLibelle implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Code retour. */
	private String code;

	/** Libellé associé au code retour. */
	private String libelle;

	/**
	 * Constructeur.
	 *
	 * @param pCode code retour.
	 * @param pLibelle libellé associé.
	 */
	public CodeLibelle(String pCode, String pLibelle) {
		code = pCode;
		libelle = pLibelle;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String pCode) {
		code = pCode;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String pLibelle) {
		libelle = pLibelle;
	}

	@Override
	public String toString() {
		return code + " : " + libelle;
	}
}
