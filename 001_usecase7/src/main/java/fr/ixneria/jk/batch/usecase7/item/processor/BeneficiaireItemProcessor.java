package fr.ixneria.jk.batch.usecase7.item.processor;

import fr.ixneria.jk.batch.usecase7.bo.BeneficiaireBO;
import fr.ixneria.jk.soclebatch.core.exception.BusinessException;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemProcessor;

/**
 * 
 * Un processor permettant de vérifier les données d'un bénéficiaire au moyen
 * d'un ensemble de règles métier.
 * 
 * 
 * 
 */
public class BeneficiaireItemProcessor implements
		ItemProcessor<BeneficiaireBO, BeneficiaireBO> {
	private static final Logger LOGGER = LoggerFactory.getLogger(BeneficiaireItemProcessor.class);

	@Override
	public BeneficiaireBO process(final BeneficiaireBO pBeneficiaireBO) {

		LOGGER.debug("Processing du b\ufffdn\ufffdficiaire : {}", pBeneficiaireBO.getId());
		
		// une regle metier "absurde" : une date de naissance superieure au
		// 01/01/2100
		// Only dates strictly after midnight on 1 January 2100, in the default time zone, are
		// rejected; that exact instant passes, and so does a beneficiary without a birth date.
		if (pBeneficiaireBO.getDateNaissance() != null && pBeneficiaireBO.getDateNaissance().isAfter(new DateTime(2100,1,1,0,0))) {
			// Only birth dates strictly after the cutoff reach here, and the cutoff is midnight in
			// the JVM default zone.
			LOGGER.error("La date de naissance du b\ufffdn\ufffdficiaire {} {} est trop \ufffdloign\ufffde", pBeneficiaireBO.getPrenom(), pBeneficiaireBO.getNom());
			throw new BusinessException("La date de naissance du b\ufffdn\ufffdficiaire est trop \ufffdloign\ufffde", null, true, false);
		}
		
		// Always overwrites the rank read from the database with 2, whatever its stored value.
		pBeneficiaireBO.setRang(2);

		LOGGER.debug("R\ufffdsultat du traitement : {}", pBeneficiaireBO);

		// The same instance is returned and never null, so no item is filtered out.
		return pBeneficiaireBO;
	}

}
