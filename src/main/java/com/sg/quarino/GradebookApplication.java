/*
 * Starts the Spring Boot application, turning on component scanning, auto-configuration and
 * JSONDoc API documentation for the controllers.
 */
package com.sg.quarino;

import org.jsondoc.spring.boot.starter.EnableJSONDoc;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableJSONDoc
public class GradebookApplication {

	public static void main(String[] args) {
		SpringApplication.run(GradebookApplication.class, args);
	}
}
