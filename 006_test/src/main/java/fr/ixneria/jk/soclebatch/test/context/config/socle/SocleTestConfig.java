package fr.ixneria.jk.soclebatch.test.context.config.socle;

import org.springframework.batch.test.JobLauncherTestUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Classe de configuration Spring.
 */
@Configuration
public class SocleTestConfig {

    /**
     * Le lanceur de job JUnit.
     *
     * @return le lanceur
     */
    @Bean
    public JobLauncherTestUtils jobLauncherTestUtils() {
        // Returned with no job set, so a job must be supplied before a test can launch one through
        // this bean.
        return new JobLauncherTestUtils();
    }
}
