package fr.ixneria.jk.soclebatch.spring.limiter.exception;

import fr.ixneria.jk.soclebatch.spring.limiter.RateLimitConfig;

/**
 * Exception levee lorsque l'annotation de configuration du limiteur de flux est absente sur une classe.
 *
 */
public class MissingConfigAnnotationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Instanciation d'une exception.
     * 
     * @param clazz
     *            Classe du bean annote.
     */
    public MissingConfigAnnotationException(Class<?> clazz) {
	// The annotation type is appended through Class.toString, giving its full name with a kind
	// prefix; the bean class gives only its simple name.
	super(new StringBuilder().append("Missing annotation of type '").append(RateLimitConfig.class)
		.append("' on class '").append(clazz.getSimpleName()).append("'").toString());
    }

}
