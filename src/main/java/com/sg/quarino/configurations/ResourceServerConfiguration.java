/*
 * Sets the application up as an OAuth2 resource server: it registers the resource id it serves
 * under and decides how requests under /api are authorized and how failed authentication is
 * answered.
 */
package com.sg.quarino.configurations;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.error.OAuth2AuthenticationEntryPoint;

@Configuration
@EnableResourceServer
public class ResourceServerConfiguration extends ResourceServerConfigurerAdapter {

    /**
     * Resource id handed to the resources configurer below; tokens are checked against this
     * identifier.
     */
    public static final String RESOURCE_ID = "restservice";

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) {
        // @formatter:off
        resources
                .resourceId(RESOURCE_ID);
        // @formatter:on
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        // @formatter:off
        http.exceptionHandling()
                // Thrown when an OAuth2 token is missing or not valid
                .authenticationEntryPoint(new OAuth2AuthenticationEntryPoint())
                .and()
                .authorizeRequests()
                .antMatchers("/api/**").anonymous();
        // @formatter:on
    }

}
