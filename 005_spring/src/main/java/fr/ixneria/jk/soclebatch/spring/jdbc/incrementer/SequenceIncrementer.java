package fr.ixneria.jk.soclebatch.spring.jdbc.incrementer;

import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.incrementer.AbstractDataFieldMaxValueIncrementer;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Hands out keys from a row of the table <incrementerName>_SEQUENCE, reserving cacheSize values
 * per database round trip.
 */
public class SequenceIncrementer extends AbstractDataFieldMaxValueIncrementer implements InitializingBean
{

    /**
     * Extension pour les tables de sequences.
     */
    private static final String TABLE_EXTENSION = "_SEQUENCE";

    /**
     * Nom de la colonne contenant le nom de la sequence.
     */
    private static final String COLUMN_NAME = "SEQ_NOM";

    /**
     * Extension du nom de sequence.
     */
    private static final String SEQ_NAME_EXTENSION = "_SEQ";

    /**
     * Nom de la colonne contenu la valeur.
     */
    private static final String COLUMN_VALUE = "SEQ_VALEUR";

    /**
     * Application des transactions sur les sequences.
     */
    private PlatformTransactionManager transactionManager;

    /**
     * Jdbc template.
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * Nom de la sequence.
     */
    private String seqName;

    /**
     * Nom de la table.
     */
    private String tableName;

    /**
     * Taille du cache. Par defaut {@code 1}.
     */
    private int cacheSize = 1;

    /**
     * Représente le prochain ID de la sequence.
     */
    private long nextId;

    /**
     * Id maximum de la sequence en cache.
     */
    private long maxId;

    /**
     * Constructeur par défaut.
     */
    public SequenceIncrementer()
    {

    }

    /**
     * Constructeur.
     * 
     * @param pDs la datasource.
     * @param pIncrementerName le nom du {@link SequenceIncrementer}.
     * @param pTransactionManager le transactionManager.
     */
    public SequenceIncrementer(DataSource pDs, String pIncrementerName, PlatformTransactionManager pTransactionManager)
    {
        // Derives the template, table and row names right away, so an instance built through this
        // constructor works without a container calling afterPropertiesSet.
        super(pDs, pIncrementerName);
        transactionManager = pTransactionManager;
        initBean();
    }

    /**
     * Définit la taille du cache
     * @param pCacheSize la nouvelle taille de cache
     */
    public void setCacheSize(int pCacheSize)
    {
        this.cacheSize = pCacheSize;
    }

    /**
     * @return the cacheSize
     */
    public int getCacheSize()
    {
        return this.cacheSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterPropertiesSet()
    {
        super.afterPropertiesSet();
        // Overwrites any table name, sequence name or template set through the setters beforehand,
        // e.g. name "FOO" gives table "FOO_SEQUENCE" and row "FOO_SEQ".
        initBean();
    }

    /**
     * Initialisation de l'incrementer.
     */
    private void initBean()
    {
        jdbcTemplate = new JdbcTemplate(getDataSource());
        tableName = getIncrementerName() + TABLE_EXTENSION;
        seqName = getIncrementerName() + SEQ_NAME_EXTENSION;
    }


    /**
     * Extrait la valeur de la sequence. Fait aussi un update, pour respecter l'algorithme Toplink.
     * 
     * @throws DataAccessException Data access exception.
     */
    private void nextSequenceToplink() throws DataAccessException
    {
        // The UPDATE runs first and reserves the block. The SELECT then reads back the new upper
        // bound within the same transaction.
        jdbcTemplate.update("UPDATE " + tableName + " SET " + COLUMN_VALUE + " = " + COLUMN_VALUE + " + " + getCacheSize() + " WHERE " + COLUMN_NAME + " = ?",
                seqName);
        final Long val = jdbcTemplate.queryForObject("SELECT " + COLUMN_VALUE + " FROM " + tableName + " WHERE " + COLUMN_NAME + " = ?",
                Long.class, seqName);
        if (val == null)
        {
            throw new DataRetrievalFailureException("La table '" + tableName + "' contient une valeur nulle pour la colonne '" + COLUMN_VALUE + "'");
        }
        // compute next id to use and store it
        maxId = val;
        // Example: cacheSize 10, stored value 40 becomes 50, so maxId is 50 and nextId is 41;
        // values 41 to 50 are served before the next round trip. With the default of 1, nextId
        // equals maxId and every call reaches the database.
        nextId = maxId - getCacheSize() + 1L;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected long getNextKey() throws DataAccessException
    {
        // nextId and maxId are shared by all callers of this instance; the lock keeps a value from
        // being handed out twice.
        synchronized (this)
        {
            // Both fields start at 0, so the first call always fetches a block.
            if (maxId == nextId)
            {

                // use a new transaction
                final TransactionTemplate txTemplate = new TransactionTemplate(transactionManager);
                // The reservation commits on its own, so a rollback of the caller's transaction
                // does not return the block and reissue its values.
                txTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
                txTemplate.execute(new TransactionCallback<Object>() {
                    @Override
                    public Object doInTransaction(TransactionStatus pTransactionStatus)
                    {
                        nextSequenceToplink();
                        return null;
                    }
                });
            }
            else
            {
                nextId++;
            }

            return nextId;
        }
    }

    /**
     * @return the transactionManager
     */
    public PlatformTransactionManager getTransactionManager()
    {
        return transactionManager;
    }

    /**
     * @param pTransactionManager the transactionManager to set
     */
    public void setTransactionManager(PlatformTransactionManager pTransactionManager)
    {
        transactionManager = pTransactionManager;
    }

    /**
     * @return the jdbcTemplate
     */
    public JdbcTemplate getJdbcTemplate()
    {
        return jdbcTemplate;
    }

    /**
     * @param pJdbcTemplate the jdbcTemplate to set
     */
    public void setJdbcTemplate(JdbcTemplate pJdbcTemplate)
    {
        jdbcTemplate = pJdbcTemplate;
    }

    /**
     * @return the seqName
     */
    public String getSeqName()
    {
        return seqName;
    }

    /**
     * @param pSeqName the seqName to set
     */
    public void setSeqName(String pSeqName)
    {
        seqName = pSeqName;
    }

    /**
     * @return the tableName
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * @param pTableName the tableName to set
     */
    public void setTableName(String pTableName)
    {
        tableName = pTableName;
    }

    /**
     * @return the nextId
     */
    public long getNextId()
    {
        return nextId;
    }

    /**
     * @param pNextId the nextId to set
     */
    public void setNextId(long pNextId)
    {
        nextId = pNextId;
    }

    /**
     * @return the maxId
     */
    public long getMaxId()
    {
        return maxId;
    }

    /**
     * @param pMaxId the maxId to set
     */
    public void setMaxId(long pMaxId)
    {
        maxId = pMaxId;
    }

}
