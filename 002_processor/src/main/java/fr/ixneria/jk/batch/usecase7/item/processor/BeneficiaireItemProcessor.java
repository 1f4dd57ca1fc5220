package fr.ixneria.jk.batch.usecase7.item.processor;

import fr.ixneria.jk.batch.usecase7.bo.BeneficiaireBO;
import fr.ixneria.jk.soclebatch.core.exception.BusinessException;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemProcessor;

public class BeneficiaireItemProcessor implements ItemProcessor<BeneficiaireBO, BeneficiaireBO> {

	private static final Logger LOGGER = LoggerFactory.getLogger(BeneficiaireItemProcessor.class);

	@Override
	public BeneficiaireBO process(final BeneficiaireBO pBeneficiaireBO) {

		LOGGER.debug("Processing du b\ufffdn\ufffdficiaire : {}", pBeneficiaireBO.getId());

		// Only dates strictly after midnight on 1 January 2100, in the default time zone, are
		// rejected; that exact instant passes. A null birth date throws before this check.
		if (pBeneficiaireBO.getDateNaissance().isAfter(new DateTime(2100, 1, 1, 0, 0))) {
			LOGGER.error("La date de naissance du b\ufffdn\ufffdficiaire {} {} est trop \ufffdloign\ufffde", pBeneficiaireBO.getPrenom(), pBeneficiaireBO.getNom());
			throw new BusinessException("La date de naissance du b\ufffdn\ufffdficiaire est trop \ufffdloign\ufffde", null, true, false);
		}

		pBeneficiaireBO.setRang(2);

		LOGGER.debug("R\ufffdsultat du traitement : {}", pBeneficiaireBO);

		// The same instance is returned and never null, so no item is filtered out.
		return pBeneficiaireBO;
	}

}
