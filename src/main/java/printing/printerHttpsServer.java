/*
 * Runs an HTTPS endpoint on port 8443 and routes five URL paths to handler classes from Handlers.
 * startService loads a JKS keystore from a file in the working directory, builds key and trust
 * managers from it, initializes a TLS SSLContext, and only then calls startServer, which creates
 * the server, registers the paths and starts it. bindCrt follows the same order but builds an
 * in-memory keystore from a single certificate file. The SSLContext and the server are held in
 * fields shared by these paths, so stopService works only after one of them has started the
 * server.
 */
package printing;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import jpservice.JPService;

import misc.AppConfig;
import misc.PEMImporter;

public class printerHttpsServer {

    PrintLogger prntLog;
    AppConfig app;
    /**
     * Starts as "0", but the constructor replaces it with the isPrintLog value from AppConfig.
     */
    String enableLog = "0";
    
    InetSocketAddress add;
    /**
     * InetSocketAddress(PORT) uses the wildcard address, so every local interface accepts
     * connections on this port.
     */
    private final int PORT = 8443;
    private HttpsServer server;
    private static final String PROTOCOL = "TLS";
    /**
     * Stays null until bindCertificate or bindCrt initializes it; startServer hands it to the
     * HttpsConfigurator, so it must be ready before that call.
     */
    SSLContext sslContext = null;
    
    /**
     * A relative path, so FileInputStream resolves it against the process working directory.
     */
    String keystoreFilename;
    char storepass[];
    
    CertificateFactory cf;
    KeyManagerFactory kmf;
    TrustManagerFactory tmf;
    KeyStore keystore;

    public printerHttpsServer() {
        prntLog = new PrintLogger();
        app = new AppConfig();
        enableLog = app.getPropValues("isPrintLog");
        keystoreFilename = "print.service.example.jks";
        storepass = "KEYSTORE_PASSWORD".toCharArray();
    }

    private void bindCertificate() throws Exception {
        try {

            // Each call replaces the keystore, factories and managers stored in the fields; both
            // factories use the SunX509 algorithm.
            keystore = KeyStore.getInstance("JKS");
            cf = CertificateFactory.getInstance("X.509");
            kmf = KeyManagerFactory.getInstance("SunX509");
            tmf = TrustManagerFactory.getInstance("SunX509");

            FileInputStream fIn = new FileInputStream(keystoreFilename);            
            // A missing file or a wrong password throws here and is caught below, so the server is
            // never started.
            keystore.load(fIn, storepass);

            // The same password recovers the private keys, so every key entry must share the store
            // password.
            kmf.init(keystore, storepass);
            tmf.init(keystore);

            sslContext = SSLContext.getInstance(PROTOCOL);
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            // Called only after sslContext.init, so the configurator gets a context that is ready
            // to use.
            startServer();
        } catch (Exception ex) {
            // Any failure, including a port already in use, is logged as a warning and not
            // rethrown, so the catch in startService does not see it.
            JPService.eologger.warning(ex.toString());
        }
    }

    private void startServer() throws Exception {
        add = new InetSocketAddress(PORT);
        // A backlog of 0 asks for the system default length of the pending-connection queue.
        server = HttpsServer.create(add, 0);

        // Each request goes to the context with the longest matching path prefix, so / receives
        // every path not under the four below.
        server.createContext("/", new Handlers.httpsHandler());
        server.createContext("/test", new Handlers.printHandler());
        server.createContext("/printerlist", new Handlers.printerListHandler());
        server.createContext("/opencashdrawer", new Handlers.cashDrawerHandler());
        server.createContext("/fx", new Handlers.FXprintHandler());

        // configure runs for each new connection; it takes cipher suites and protocols from the
        // JVM default SSLContext, while sslContext still supplies the keys.
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                String msg = "";
                try {
                    SSLContext c = SSLContext.getDefault();
                    SSLEngine engine = c.createSSLEngine();
                    params.setNeedClientAuth(false);
                    params.setCipherSuites(engine.getEnabledCipherSuites());
                    params.setProtocols(engine.getEnabledProtocols());

                    SSLParameters defaultSSLParameters = c.getDefaultSSLParameters();
                    params.setSSLParameters(defaultSSLParameters);
                } catch (Exception ex) {
                    // On failure only a warning is logged, and params keeps whatever was set
                    // before the exception.
                    msg = "Print Failed : Failed to create HTTPS server";
                    JPService.eologger.warning(msg);
                }
            }
        });
        // A null executor makes the server run handlers on its own dispatcher thread, so requests
        // are handled one at a time.
        server.setExecutor(null);
        server.start();
    }

    public void startService() {
        try {
            bindCertificate();
        } catch (Exception ex) {
            String msg = "Exception [startService]:" + ex.getMessage();
            JPService.eologger.info(msg);
        }
    }

    public void stopService() {
        // server is assigned only in startServer, so this needs a prior start; a delay of 0 stops
        // without waiting for open exchanges.
        server.stop(0);
        add = null;
    }

    private void allocateCert(){
        File privateKeyPem = null;
        File certificatePem = null;
        try{            
            KeyStore keyStore = PEMImporter.createKeyStore(privateKeyPem, certificatePem, PROTOCOL);
            System.out.println(keyStore);
        }catch(Exception ex){
         System.out.println("Exception: Issue occured");   
        }
    }
    /**
     * Reads one certificate from print.service.example.crt in the working directory, stores it
     * under the alias ca in an empty keystore of the platform default type, and uses that store
     * for both the key and trust managers before starting the server.
     */
    public void bindCrt() throws IOException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            
            InputStream caInput = new BufferedInputStream(new FileInputStream("print.service.example.crt"));
            Certificate ca;

            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null) initializes an empty store; entries can only be added after this.
            keyStore.load(null);
            keyStore.getCertificateAlias(ca);
            
            keyStore.setCertificateEntry("ca", ca);
                       
            // Looking the entry up by certificate returns the alias ca that was just set.
            Certificate cert = keyStore.getCertificate(keyStore.getCertificateAlias(ca));
            System.out.println(cert);
            
            char[] pass = null;            

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, pass);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            tmf.init(keyStore);

            sslContext = SSLContext.getInstance(PROTOCOL);
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            startServer();            
        } catch (CertificateException ex) {
            System.out.println("Certificate :" + ex.getMessage());
        } catch (FileNotFoundException ex) {
            System.out.println("FileNotFound :" + ex.getMessage());
        } catch (KeyStoreException ex) {
            Logger.getLogger(printerHttpsServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(printerHttpsServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(printerHttpsServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
