/*
 * Marks a test class, at runtime and inherited by subclasses, so SkTraceSmartContextLoader
 * registers an SkTraceConfigurer built from the stepCandidates of each annotated declaring class.
 */
package fr.ixneria.jk.soclebatch.test.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation n'activant le skTraceConfigurer uniquement pour Junit de type
 * batch
 * 
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
@Documented
public @interface SkTrace {
	// The default is a one-element array, not an empty one; the loader appends each annotated
	// class's array to those already collected.
	public String[] stepCandidates() default "";
}
