package fr.ixneria.jk.batch.usecase7.caster;

import fr.ixneria.jk.socle.constantes.ConstantesTRGUH;
import fr.ixneria.jk.socle.message.TraceUnitaire;
import fr.ixneria.jk.socle.reponse.CodeLibelle;
import fr.ixneria.jk.socle.traceur.Traceur;
import fr.ixneria.jk.socle.traceur.impl.TraceurImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utilitaire pour logguer à l'aide de Caster.
 *
 */
public final class CasterUtil {

	// Code opérations.
	/** Code Opération : CREATION. */
	public static final String CODE_CREATION = "CREATION";
	/** Code Opération : MODIFICATION. */
	public static final String CODE_MODIFICATION = "MODIFICATION";
	/** Code Opération : LECTURE. */
	public static final String CODE_LECTURE = "LECTURE";
	/** Code Opération : LECTURE_LISTE. */
	public static final String CODE_LECTURE_LISTE = "LECTURE_LISTE";
	/** Code Opération : SUPPRESSION. */
	public static final String CODE_SUPPRESSION = "SUPPRESSION";
	/** Code Opération : Validation. */
	public static final String CODE_VALIDATION = "VALIDATION";
	/** Code Opération : SKIP. */
	public static final String CODE_SKIP = "SKIP";

	// Etats
	/** Etat : REUSSITE. */
	public static final String ETAT_REUSSITE = "REUSSITE";
	/** Etat : ECHEC. */
	public static final String ETAT_ECHEC = "ECHEC";

	/** Le logger techique. */
	private static final Logger TECHNICAL_LOGGER = LoggerFactory.getLogger(CasterUtil.class);

	/** Le logger fonctionnel. */
	private static final Logger FUNCTIONAL_LOGGER = LoggerFactory.getLogger("fr.ixneria.jk.batch.caster");

	/** Le traceur du socle. */
	private static final Traceur TRACEUR = TraceurImpl.getInstance();

	/** Objet de la trace. */
	private static final String OBJET = "BENEFICIAIRE";

	/**
	 * Constructeur privé.
	 */
	private CasterUtil() {
		// Ne rien faire.
	}

	/**
	 * Log a l'aide de caster.
	 *
	 * @param pCodeTache le code tache.
	 * @param pEtat      l'Etat objet de traitement.
	 */
	public static void log(final String pCodeTache, final String pEtat) {
		// prepare la trace au format caster
		final TraceUnitaire traceUnitaire = new TraceUnitaire(pCodeTache);
		// The object identifier is always the constant OBJET, whatever the operation code.
		traceUnitaire.setIdObjetDeTraitement(OBJET);
		// For example, CODE_CREATION gives "CREATION de BENEFICIAIRE".
		traceUnitaire.setCodeOperationFonctionnelle(pCodeTache + " de " + OBJET);
		traceUnitaire.setEtatObjetDeTraitement(pEtat);

		// logge dans caster
		final CodeLibelle codeLibelle = TRACEUR.trace(FUNCTIONAL_LOGGER, traceUnitaire);

		// The trace counts as successful only when the code is "00" and the label is "OK"; any
		// other pair, even with one of them right, is logged as an error on the technical logger,
		// and no exception is thrown.
		if (!ConstantesTRGUH.LIB_OK.equals(codeLibelle.getLibelle()) || !ConstantesTRGUH.COD_OK.equals(codeLibelle.getCode())) {
			// Notifie uniquement si le traceur renvoie une erreur.
			TECHNICAL_LOGGER.error("Impossible de logger a l aide de Caster, erreur: {}{}{}",
					new Object[] { codeLibelle.getCode(), ": ", codeLibelle.getLibelle() });
		}

	}
}
