package fr.ixneria.jk.soclebatch.spring.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Classe primitive pour la construction de {@link JdbcConnector}.
 * 
 * @param <T> le type de l'objet à récupérer.
 */
public abstract class AbstractJdbcConnector<T> implements RowMapper<T>
{

    /**
     * Filled by Spring autowiring when the subclass is a container bean; an instance built by hand
     * keeps a null template until setJdbcTemplate is called.
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract T mapRow(ResultSet pRs, int pRowNum) throws SQLException;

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

}
