package fr.ixneria.sk.batch;

import org.springframework.test.context.ContextConfiguration;

/**
 * Base des tests de l'ancienne chaine de chargeurs : la base de test (socleTestConfig.xml, dbConfig.xml)
 * est donnee en locations heritees, a cote de la classe de test {@code @Configuration}.
 */
@ContextConfiguration({"/fr/ixneria/jk/soclebatch/test/socleTestConfig.xml", "/fr/ixneria/jk/soclebatch/test/dbConfig.xml"})
public abstract class AAbstractAncienTest {
}
