package fr.ixneria.jk.socle.message;

import fr.ixneria.jk.socle.constantes.ConstantesTRGUH;

import java.io.Serializable;

/**
 * <p>
 * Définition du champ "Acteur" d'une trace.
 * </p>
 */
public class Acteur implements Serializable {

	/** Serial UID, l'acteur etant serialise avec sa trace.
	 */
	private static final long serialVersionUID = 1L;

	/** Identifiant de l'acteur principal. */
	private String idActeur;

	/** Codification du type acteur. */
	private String codeTypeActeur;

	/**
	 * Retourne l'idenfifiant d'acteur.
	 *
	 * @return un {@link String} qui contient l'idenfifiant d'acteur.
	 */
	public String getIdActeur() {
		return idActeur;
	}

	/**
	 * Positionne l'idenfifiant d'acteur.
	 *
	 * @param pIdActeur idenfifiant d'acteur.
	 */
	public void setIdActeur(String pIdActeur) {
		idActeur = pIdActeur;
	}

	/**
	 * Retourne le code d'un type acteur.
	 *
	 * @return un {@link String} qui contient le code d'un type acteur.
	 */
	public String getCodeTypeActeur() {
		return codeTypeActeur;
	}

	/**
	 * Positionne le code d'un type acteur.
	 *
	 * @param pCodeTypeActeur le code d'un type acteur.
	 */
	public void setCodeTypeActeur(String pCodeTypeActeur) {
		codeTypeActeur = pCodeTypeActeur;
	}

	/**
	 * Retourne la trace au format TRAC/H d'un acteur.
	 *
	 * @param acteur l'objet acteur
	 * @return un {@link String} qui contient la trace au format TRAC/H.
	 */
	public static String toTraceFormat(Acteur acteur) {
		StringBuilder builder = new StringBuilder();
				
		// A missing actor still writes one delimiter, so the actor keeps its two columns (id|type)
		// and every later field stays in place.
		if (acteur == null) {
			builder.append(ConstantesTRGUH.FIELD_DELIMITER);
		} else {
			// Each part is cleaned. Null or blank becomes "", '|' becomes a space, and the length
			// is capped at 255. Example: id "12|34" with type "AS" gives "12 34|AS".
			builder.append(
					TraceUnitaireAdapter.truncate(TraceUnitaireAdapter.adapteField(acteur.idActeur)))
					.append(ConstantesTRGUH.FIELD_DELIMITER);
			builder.append(
					TraceUnitaireAdapter.truncate(TraceUnitaireAdapter.adapteField(acteur.codeTypeActeur)));
		}

		return builder.toString();
	}
}
