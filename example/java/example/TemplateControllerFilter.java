package example;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;

/**
 * Does the deliver engine's part for each request: resolves the principal (parameter user, else anonymous)
 * through the configured authorization module and makes the TemplateController for the page (siteNodeId),
 * language (languageId) and current component (component) that the request names.
 */
public class TemplateControllerFilter implements Filter {
    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String user = parameter(request, "user");
        InfoGluePrincipal principal;
        try {
            principal = ExampleSite.authorizationModule().getAuthorizedInfoGluePrincipal(user != null ? user : "anonymous");
        } catch (Exception e) {
            throw new ServletException(e);
        }
        request.setAttribute("org.infoglue.cms.deliver.templateLogic", new TemplateController((HttpServletRequest) request,
                intParameter(request, "siteNodeId", ExampleSite.START_PAGE), intParameter(request, "languageId", ExampleSite.SV),
                principal, ExampleSite.component(intParameter(request, "component", ExampleSite.MAIN_COMPONENT))));
        chain.doFilter(request, response);
    }

    private static Integer intParameter(ServletRequest request, String name, Integer defaultValue) {
        String value = parameter(request, name);
        return value == null ? defaultValue : Integer.valueOf(value);
    }

    /** The parameter read from the raw query string, which the templates may send in ISO-8859-1 too. */
    private static String parameter(ServletRequest request, String name) {
        String query = ((HttpServletRequest) request).getQueryString();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public void destroy() {
    }
}
