/*
 * Reads a DbUnit flat XML dataset from a Spring resource and wraps it so that cells holding the
 * literal "[null]" come back as null. The parsed dataset is built first, then wrapped by
 * createReplacementDataset, and the input stream is closed whether or not parsing fails.
 */
package fr.ixneria.jk.soclebatch.test.junit;

import com.github.springtestdbunit.dataset.AbstractDataSetLoader;

import java.io.InputStream;

import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ReplacementDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSetBuilder;
import org.springframework.core.io.Resource;

/**
 * The Class SkFlatXmlDataSetLoader.
 */
public class SkFlatXmlDataSetLoader extends AbstractDataSetLoader {

    /*
     * (non-Javadoc)
     * @see com.github.springtestdbunit.dataset.AbstractDataSetLoader#createDataSet(org.springframework.core.io.Resource)
     */
    @Override
    protected IDataSet createDataSet(final Resource resource) throws Exception {
        final FlatXmlDataSetBuilder builder = new FlatXmlDataSetBuilder();
        // With column sensing, a column first seen in a later row of a table is still added, and
        // earlier rows get null for it.
        builder.setColumnSensing(true);
        InputStream inputStream = resource.getInputStream();
        ReplacementDataSet datasetWithNull;
        try {
            final FlatXmlDataSet dataset = builder.build(inputStream);
            datasetWithNull = createReplacementDataset(dataset);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return datasetWithNull;
    }

    /**
     * Creates the replacement dataset.
     *
     * @param dataset the dataset
     * @return the replacement data set
     */
    private ReplacementDataSet createReplacementDataset(final FlatXmlDataSet dataset) {
        final ReplacementDataSet replacementDataSet = new ReplacementDataSet(dataset);
        // Only a cell whose whole value is "[null]" is replaced with null; text merely containing
        // it is left unchanged.
        replacementDataSet.addReplacementObject("[null]", null);
        return replacementDataSet;
    }

}
