/*
 * Runs the service's HTTP server on port 8006 on all interfaces and routes each path to a handler
 * in Handlers. startService must run before stopService or getServerAdd, because both use the
 * server that startService creates.
 */
package printing;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import misc.AppConfig;

public class PrinterHttpServer {

    HttpServer server;
    InetSocketAddress add;
    InetSocketAddress secureAdd;
    PrintLogger prntLog;
    AppConfig app;
    String enableLog = "0";
    int PORT=8006;

    public PrinterHttpServer() {
        prntLog = new PrintLogger();
        app = new AppConfig();
        enableLog = app.getPropValues("isPrintLog");
    }

    public void startService() throws Exception {
        add = new InetSocketAddress(PORT);
        // Throws BindException when the port is already bound, which AppLock treats as another
        // instance running.
        server = HttpServer.create(add, 0); // address, default backlog
        server.createContext("/", new Handlers.httpHandler());
        server.createContext("/test", new Handlers.printHandler());
        server.createContext("/printerlist", new Handlers.printerListHandler());
        server.createContext("/opencashdrawer", new Handlers.cashDrawerHandler());
        server.createContext("/fx", new Handlers.FXprintHandler());
        // With no executor, requests run one at a time on the server's own dispatch thread.
        server.setExecutor(null); // creates a default executor
        server.start();
    }

    public void stopService() throws Exception {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
        add = null;
    }

    public InetSocketAddress getServerAdd() {
        return server.getAddress();
    }

}
