package fr.ixneria.jk.soclebatch.test.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation donnant le prefixe des proprietes de test d'une classe Junit : chaque methode de
 * test s'execute avec le profil Spring actif &lt;prefix&gt;.&lt;nom de la methode&gt;.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
@Documented
public @interface SkActiveProfiles {

	/**
	 * Prefixe des proprietes de test et des profils des methodes.
	 */
	String prefix();
}
