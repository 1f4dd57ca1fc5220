/*
 * Marshals beneficiaries to an indented XML stream through the parent writer, first logging at
 * debug level how many items each chunk holds.
 */
package fr.ixneria.jk.batch.usecase7.item.writer;

import fr.ixneria.jk.batch.usecase7.bo.BeneficiaireBO;
import fr.ixneria.jk.soclebatch.spring.item.writer.IndentingStaxEventItemWriter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.XmlMappingException;

/**
 * produit un flux xml avec marshalling des objets et indentation du flux
 * 
 */
public class IndentingLoggingStaxEventItemWriter extends IndentingStaxEventItemWriter<BeneficiaireBO> {

	private static final Logger LOGGER = LoggerFactory.getLogger(IndentingLoggingStaxEventItemWriter.class);
	
	@Override
	public void write(List<? extends BeneficiaireBO> items) throws XmlMappingException, Exception {
	    // The count is logged before marshalling, so it still appears when writing the chunk
	    // fails.
	    LOGGER.debug("\ufffdcriture de {} item(s)", items.size());
		super.write(items);
	}
	
	
}
