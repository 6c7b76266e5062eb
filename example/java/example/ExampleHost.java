package example;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The example host: does InfoGlue's part for this jar. It starts the AKKA stand-in, seeds the InfoGlue stand-in
 * with the example site, and serves the JSP templates of example/webapp with Jetty on localhost.
 * Start: mvn -q test-compile exec:java [-Dexec.args=PORT]
 */
public final class ExampleHost {
    private static Server server;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "example/webapp");
        System.out.println("Example host: http://localhost:" + port() + "/");
        server.join();
    }

    /** Starts the host once per JVM, serving the given webapp folders (the first one found wins). */
    public static synchronized Server start(int port, String... webappFolders) throws Exception {
        if (server == null) {
            AkkaDirectory.start();
            ExampleSite.seed();
            server = new Server(new InetSocketAddress("localhost", port));
            Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                    "org.eclipse.jetty.annotations.AnnotationConfiguration");
            WebAppContext context = new WebAppContext();
            context.setContextPath("/");
            context.setBaseResource(new ResourceCollection(webappFolders));
            // the tag library descriptor lies in the classes folder on the container class path
            context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/?$");
            context.setParentLoaderPriority(true);
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
        }
        return server;
    }

    public static int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }
}
