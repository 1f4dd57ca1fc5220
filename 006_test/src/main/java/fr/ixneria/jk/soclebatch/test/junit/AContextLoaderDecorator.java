/*
 * Abstract base for a context loader that wraps another generic context loader; subclasses reach
 * the wrapped loader through the protected getter and can swap it with the setter.
 */
package fr.ixneria.jk.soclebatch.test.junit;

import org.springframework.test.context.support.AbstractGenericContextLoader;

public abstract class AContextLoaderDecorator extends AbstractGenericContextLoader {

    private transient AbstractGenericContextLoader contextLoader;

    public AContextLoaderDecorator(AbstractGenericContextLoader pContextLoader) {
        this.contextLoader = pContextLoader;
    }

    protected void setContextLoader(AbstractGenericContextLoader pContextLoader) {
        this.contextLoader = pContextLoader;
    }

    protected AbstractGenericContextLoader getContextLoader() {
        return contextLoader;
    }

}
