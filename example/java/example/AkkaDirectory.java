package example;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import com.unboundid.util.ssl.TrustStoreTrustManager;

/**
 * The example host's stand-in for AKKA, the university's LDAP directory: UnboundID's in-memory directory with an
 * LDAPS listener at the host and port of ldap.properties, loaded from example/akka.ldif. The JVM is made to trust
 * its temporary certificate.
 */
public final class AkkaDirectory {
    private static InMemoryDirectoryServer server;

    private AkkaDirectory() {
    }

    /** The running directory (its listener "LDAPS" can be shut down and started again to take AKKA offline). */
    public static InMemoryDirectoryServer server() {
        return server;
    }

    public static InMemoryDirectoryServer start() throws Exception {
        Properties ldap = new Properties();
        try (InputStream in = AkkaDirectory.class.getClassLoader().getResourceAsStream("ldap.properties")) {
            ldap.load(in);
        }
        ObjectPair<File, char[]> keyStore = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("akka",
                "PKCS12");
        // the default SSL context, even when this JVM (Maven's, under exec:java) has already made one
        SSLContext.setDefault(new SSLUtil(new TrustStoreTrustManager(keyStore.getFirst(), keyStore.getSecond(), "PKCS12",
                true)).createSSLContext());
        // the temporary certificate does not name localhost
        System.setProperty("com.sun.jndi.ldap.object.disableEndpointIdentification", "true");

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=directory,dc=example");
        config.setSchema(null);
        config.addAdditionalBindCredentials(ldap.getProperty("ldapBindUid"), ldap.getProperty("ldapBindPwd"));
        SSLUtil serverSsl = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond(), "PKCS12", null),
                new TrustAllTrustManager());
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS", null,
                Integer.parseInt(ldap.getProperty("ldapPort")), serverSsl.createSSLServerSocketFactory(), null));
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, "example/akka.ldif");
        server.startListening();
        return server;
    }
}
