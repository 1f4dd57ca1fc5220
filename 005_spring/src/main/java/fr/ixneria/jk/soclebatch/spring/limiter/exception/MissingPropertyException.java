package fr.ixneria.jk.soclebatch.spring.limiter.exception;

import org.springframework.core.io.Resource;

/**
 * Exception levee lorsqu'une propriete du fichier de configuration de limitation de flux est manquante.
 *
 */
public class MissingPropertyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Instanciation d'une exception.
     * 
     * @param property
     *            Propriete non trouvee.
     * @param resource
     *            Ressource dans laquelle aurait du se trouver la propriete.
     */
    public MissingPropertyException(String property, Resource resource) {
	// Only the resource filename appears, not its path, so two files with the same name give the
	// same message.
	super("Property '" + property + "' missing in '" + resource.getFilename() + "'");
    }

}
