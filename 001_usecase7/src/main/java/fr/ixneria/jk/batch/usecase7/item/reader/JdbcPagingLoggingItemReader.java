/*
 * Reads beneficiaries page by page through Spring Batch's JDBC paging reader and logs, at debug
 * level, each page fetched and each item returned. Both overrides call the parent first and add
 * only logging, so what is read does not change.
 */
package fr.ixneria.jk.batch.usecase7.item.reader;

import fr.ixneria.jk.batch.usecase7.bo.BeneficiaireBO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.database.JdbcPagingItemReader;

/**
 * Reader intégraent des instructions de logs.
 * 
 */
public class JdbcPagingLoggingItemReader extends JdbcPagingItemReader<BeneficiaireBO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcPagingLoggingItemReader.class);

    @Override
    protected void doReadPage() {
        super.doReadPage();
        // Logged only after the parent has filled the page buffer.
        LOGGER.debug("Page {} lue", getPage());
    }

    @Override
    public BeneficiaireBO read() throws Exception, UnexpectedInputException, ParseException {
        BeneficiaireBO item = super.read();
        // The item is null once the input is exhausted, which ends the step; that null is logged
        // and returned unchanged.
        LOGGER.debug("Item {} lu : {}", getCurrentItemCount(), item);
        return item;
    }
}
