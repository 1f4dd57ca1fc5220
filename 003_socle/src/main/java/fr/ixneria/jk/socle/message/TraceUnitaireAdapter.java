package fr.ixneria.jk.socle.message;

import fr.ixneria.jk.socle.constantes.ConstantesTRGUH;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Outils pour la conversion des beans TRAC/H.
 * </p>
 */
public final class TraceUnitaireAdapter {

	/**
	 * Constructeur privé. Classe utilitaire non instanciable.
	 */
	private TraceUnitaireAdapter() {
		// Classe utilitaire non instanciable.
	}

	/**
	 * Adapte la trace unitaire avec les valeurs de configuration.
	 *
	 * @param traceUnitaire  trace unitaire à modifier
	 * @param tag            tag de la trace
	 * @param codeApplication code de l'application
	 * @param versionTRGU    version du TRGU/H
	 * @param codeTypeTrace  type de la trace
	 * @param typeEnv        environnement des traces
	 * @return trace unitaire modifiée
	 */
	public static TraceUnitaire adaptationTraceUnitaire(final TraceUnitaire traceUnitaire, final String tag,
			final String codeApplication, final String versionTRGU, final String codeTypeTrace, String typeEnv) {

		// The tag is always overwritten, so the CASTERTAG default survives only if the caller
		// passes it.
		traceUnitaire.setTag(tag);

		// Keeps a null horodatage from reaching the date formatting in toTraceFormat.
		if (traceUnitaire.getHorodatage() == null) {
			traceUnitaire.setHorodatage(new Date());
		}

		traceUnitaire.setCodeComposantLogiciel(codeApplication);
		traceUnitaire.setApiVersion(versionTRGU);
		// The environment takes the last free slot and overwrites anything the caller put there.
		traceUnitaire.addChampsLibreAtIndex(typeEnv, ConstantesTRGUH.TAILLE_LISTE_CHAMPS_LIBRE - 1);

		// A type set by the caller, including the default TRACE, is kept. The configured type
		// applies only when the current one is null, empty or whitespace.
		if (StringUtils.isBlank(traceUnitaire.getCodeTypeTrace())) {
			traceUnitaire.setCodeTypeTrace(codeTypeTrace);
		}

		return traceUnitaire;
	}
	
	/**
	 * Nettoie un champ et le tronque si besoin.
	 * 
	 * @param field champ à vérifier
	 * @return champ rectifié
	 */
	public static String adapteField(String field) {
		// Null, empty and whitespace-only input all give "", never null.
		String result = "";
		
		if (StringUtils.isNotBlank(field)) {
			// Truncation comes before replacement. Swapping '|' for a space keeps the length, so
			// the result is at most 255 characters and never contains the delimiter.
			result = StringUtils.replace(TraceUnitaireAdapter.truncate(field), ConstantesTRGUH.FIELD_DELIMITER, ConstantesTRGUH.WHITESPACE);
		}

		return result;
	}

	/**
	 * Tronque le champ à une taille prédéfinie.
	 *
	 * @param pStr chaîne de caractères à traiter
	 * @return champ tronqué
	 */
	public static String truncate(final String pStr) {
		if (pStr == null) {
			return null;
		}
		// Strings shorter than 255 chars come back unchanged. Longer ones are cut to their first
		// 255 UTF-16 chars, for example 300 down to 255.
		if (pStr.length() < 255) {
			return pStr;
		}
		int endIndex = 255;
		if (endIndex > pStr.length()) {
			endIndex = pStr.length();
		}
		return pStr.substring(0, endIndex);
	}

}
