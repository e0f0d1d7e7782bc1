/*
 * Customizes Spring MVC in two ways: it opens cross-origin access on every path for a fixed set of
 * HTTP methods, and it serves static asset patterns from files packaged under META-INF/resources
 * on the classpath.
 */
package com.sg.quarino.configurations;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@EnableWebMvc
public class WebConfig extends WebMvcConfigurerAdapter {

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        // Every path accepts cross-origin calls with these six methods; other CORS settings keep
        // Spring's defaults.
        registry.addMapping("/**")
                .allowedMethods("GET", "POST", "DELETE", "PUT", "HEAD", "OPTIONS");
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // Serve static content from the classpath without caching
        registry
                .addResourceHandler("**/*.css", "**/*.js", "**/*.map", "*.html")
                .addResourceLocations("classpath:META-INF/resources/")
                .setCachePeriod(0);
    }
}
