/*
 * Handles the HTTP endpoints of the printing service: plain status pages, the printer list,
 * printing an HTML template and opening a cash drawer. Print and drawer requests send a body of
 * fields separated by '|', which is read whole, decoded as UTF-8 and split. The print handlers
 * substitute a logo, optionally log the job, then pass the HTML to DocumentRenderer or to the tray
 * menu's browser. Every handler answers with status 200 and writes through the shared static
 * stream os; handler instances are reused, so their fields are reset at the start of each request.
 */
package printing;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.imageio.ImageIO;

import jpservice.JPService;
import jpservice.SystemTrayMenu;

import misc.AppConfig;

public class Handlers {

    /**
     * Value of the isPrintLog setting that turns on per-job print logging.
     */
    static final String LOGENABLE = "1";
    /**
     * Shared by every handler class and reassigned to the current exchange's response body before
     * each write.
     */
    static OutputStream os;
    static DocumentRenderer documentRenderer;

    /**
     * Serves the root context, which also receives any path not claimed by a more specific
     * context.
     */
    public static class httpHandler implements HttpHandler {

        String response;

        @Override
        public void handle(HttpExchange he) throws IOException {
            // The ports are literals in the text, not read from the running server; the reply is
            // ASCII, so its char length equals its byte length.
            response = "<h1>Printing service is started on Port: " + 8006 + "</h1>";
            JPService.eologger.info("Testing service using HTTP : " + 8006);
            he.sendResponseHeaders(200, response.length());
            os = he.getResponseBody();
            os.write(response.getBytes());
            // Closing the body stream ends the exchange.
            os.close();
        }

    }

    /**
     * Same reply as httpHandler, but naming port 8443.
     */
    public static class httpsHandler implements HttpHandler {

        String response;

        @Override
        public void handle(HttpExchange he) throws IOException {
            JPService.eologger.info("Testing service using HTTPS : " + 8443);
            response = "<h1>Printing service is started on Port: " + 8443 + "</h1>";
            he.sendResponseHeaders(200, response.length());
            os = he.getResponseBody();
            os.write(response.getBytes());
            os.close();
        }

    }

    /**
     * Prints an HTML template on a named printer with DocumentRenderer; its fields hold
     * per-request state and are reassigned at the start of each call.
     */
    static class printHandler implements HttpHandler {

        DocumentRenderer documentRenderer;
        InputStream in;
        String qrys, printResponse, data[], printerName, htmlTemplate, orderno;
        ByteArrayOutputStream out;
        byte buf[];
        AppConfig app;
        String imgPath, logoMsg;
        File workingDir, logoFile;
        BufferedImage bimg;
        int width, height;
        String enableLog;
        String msg;

        @Override
        public void handle(HttpExchange t) {

            qrys = "";
            orderno = "";
            printResponse = "Fail";
            out = new ByteArrayOutputStream();
            buf = new byte[4096];
            // Lets a browser page from any origin call this endpoint.
            t.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            in = t.getRequestBody();
            // Config is reread for each request, so a change to isPrintLog in config.xml applies
            // without a restart.
            app = new AppConfig();
            enableLog = app.getPropValues("isPrintLog");
            documentRenderer = new DocumentRenderer();
            try {
                // Reads until read returns -1 at the end of the body; a read that fails part way
                // keeps the bytes gathered so far.
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    out.write(buf, 0, n);
                }
            } catch (IOException ex) {
                JPService.eologger.warning("IOException : " + ex.getMessage());
            }
            try {
                // Every Java platform supports UTF-8, so this decodes; malformed bytes become
                // replacement characters.
                qrys = out.toString("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                qrys = "";
                JPService.eologger.warning("Invalid Encoding selected");
            }

            // The body must contain at least one '|', because data[1] is read unconditionally. For
            // example "P1|<p>x</p>|42" gives printer P1, template <p>x</p> and order 42, while
            // "P1|<p>x</p>|" drops the trailing empty field and leaves orderno empty. A '|' inside
            // the HTML splits it and cuts the template short.
            data = qrys.split("\\|");
            printerName = data[0];
            htmlTemplate = data[1];

            if (data.length > 2) {
                orderno = data[2];
            }
            //handle logo
            if (htmlTemplate.contains("{logo}")) {

                logoMsg = "[" + printerName + "]";
                try {
                    imgPath = System.getProperty("user.dir");
                    workingDir = new File(imgPath);
                    logoFile = new File(workingDir, "logo.png");
                    bimg = ImageIO.read(logoFile);
                    width = bimg.getWidth();
                    height = bimg.getHeight();
                    imgPath = logoFile.toURI().toString();
                    // For a 200 by 80 logo the tag reads height="80" width="200", with src set to
                    // a file: URI.
                    htmlTemplate = htmlTemplate.replace("{logo}", "<table width=100%><tr width=100%><td width=25%></td><td align=\"center\" width=50%><img height=\"" + height + "\" width=\"" + width + "\" src=\"" + imgPath + "\"></td><td width=25%></td></tr></table>");
                    logoMsg += " Logo has been replaces in template";
                } catch (FileNotFoundException ex) {
                    logoMsg += " Failed to found logo file in directory,";
                    htmlTemplate = htmlTemplate.replace("{logo}", "");
                } catch (IOException ex) {
                    logoMsg += " Failed to found logo file in directory,";
                    htmlTemplate = htmlTemplate.replace("{logo}", "");
                } finally {
                    // Logged in every case, whether the substitution succeeded or not.
                    JPService.eologger.info(logoMsg);
                }

            }
            
            // The job is logged before printing, with the template as it stands after logo
            // substitution.
            if (LOGENABLE.equals(enableLog)) {
                PrintLogger prntLog = new PrintLogger();
                prntLog.savePrint(printerName, htmlTemplate, orderno);
            }
            documentRenderer.setPrinterName(printerName);
            // The result of print decides the reply text, "Success" or "Failure".
            boolean printed = documentRenderer.print("text/html", htmlTemplate);

            //log the printed job
            msg = "[" + printerName + "] Print " + (printed ? "success" : "failed");
            // The order number is appended only when a third, non-empty field was sent.
            if (!orderno.equals("")) {
                msg += ": " + orderno;
            }
            JPService.eologger.info(msg);
            printResponse = printed ? "Success" : "Failure";
            try {
                // A failure while closing the request stream changes the reply to "Failure" even
                // if printing succeeded.
                in.close();
            } catch (IOException ex) {
                logoMsg = "Exception " + ex.toString();
                JPService.eologger.info(logoMsg);
                printResponse = "Failure";
            }
            try {
                // The status is 200 whatever the outcome, so callers must read the body text to
                // tell success from failure.
                t.sendResponseHeaders(200, printResponse.length());
                os = t.getResponseBody();
                os.write(printResponse.getBytes());

            } catch (IOException ex) {
                logoMsg = "Exception " + ex.toString();
                JPService.eologger.info(logoMsg);
                printResponse = "Failure";
            } finally {
                try {
                    // Closes the response body whether or not the write succeeded, which ends the
                    // exchange.
                    os.close();
                } catch (IOException ex) {
                    logoMsg = "Exception " + ex.toString();
                    JPService.eologger.info(logoMsg);
                    printResponse = "Failure";
                }
            }

        }
    }

    /**
     * Answers with a JSON array of the names returned by PrinterService.getPrinters, allowing any
     * origin and any request header.
     */
    static class printerListHandler implements HttpHandler {

        PrinterService printerService;
        List<String> printers;
        String response;

        @Override
        public void handle(HttpExchange he) throws IOException {

            printerService = new PrinterService();
            printers = printerService.getPrinters();
            // For printers A and B the body is ["A","B"]; an empty list gives [].
            response = new Gson().toJson(printers);
            he.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            he.getResponseHeaders().add("Access-Control-Allow-Headers", "*");
            // content length must count the encoded bytes, not the characters
            byte[] responseBytes = response.getBytes();
            he.sendResponseHeaders(200, responseBytes.length);
            os = he.getResponseBody();
            os.write(responseBytes);
            os.close();

        }
    }

    /**
     * Opens a cash drawer through CashDrawerIntegration.openCashdrawer from a body of the form
     * "printer|code", for example "Receipt|{65,66}".
     */
    public static class cashDrawerHandler implements HttpHandler {

        String qrys, data[], printerName, openingCode, logMsg, printResponse;
        InputStream in;
        CashDrawerIntegration openCD;
        ByteArrayOutputStream out;
        byte buf[];

        @Override
        public void handle(HttpExchange he) {

            printResponse = "Fail";
            he.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            in = he.getRequestBody();
            out = new ByteArrayOutputStream();
            buf = new byte[4096];
            openCD = new CashDrawerIntegration();
            try {
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    out.write(buf, 0, n);
                }
            } catch (IOException ex) {
                JPService.eologger.warning("IOException : " + ex.getMessage());
            }
            try {
                qrys = out.toString("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                qrys = "";
                JPService.eologger.warning("Invalid Encoding selected");
            }
            // The body needs at least one '|'; a code item that is not an integer makes
            // openCashdrawer throw, and that exception is not caught here.
            data = qrys.split("\\|");
            printerName = data[0];
            openingCode = data[1];
            // openCashdrawer returns false when no printer of that name exists or when the job
            // fails.
            boolean opened = openCD.openCashdrawer(printerName, openingCode);
            // Logged after the attempt whatever its result; the outcome shows only in the reply.
            logMsg = "Opening cash drawer [printer:" + printerName + "] [code:" + openingCode + "]";
            JPService.eologger.info(logMsg);
            printResponse = opened ? "Success" : "Failure";
            try {
                in.close();

            } catch (IOException ex) {
                logMsg = "Exception " + ex.toString();
                printResponse = "Failure";
                JPService.eologger.warning(logMsg);
            }
            try {
                // The reply is "Success" or "Failure", with status 200 either way.
                he.sendResponseHeaders(200, printResponse.length());
                os = he.getResponseBody();
                os.write(printResponse.getBytes());

            } catch (IOException ex) {
                logMsg = "Exception " + ex.toString();
                JPService.eologger.warning(logMsg);
                printResponse = "Failure";
            } finally {
                try {
                    os.close();
                } catch (IOException ex) {
                    logMsg = "Exception " + ex.toString();
                    JPService.eologger.info(logMsg);
                    printResponse = "Failure";
                }
            }

        }
    }
    
    /**
     * Same input handling as printHandler, but the HTML goes to SystemTrayMenu.browser.loadContent
     * instead of DocumentRenderer, and no print result is taken back.
     */
    public static class FXprintHandler implements HttpHandler {

        DocumentRenderer documentRenderer;
        InputStream in;
        String qrys, printResponse, data[], printerName, htmlTemplate, orderno;
        ByteArrayOutputStream out;
        byte buf[];
        AppConfig app;
        String imgPath, logoMsg;
        File workingDir, logoFile;
        BufferedImage bimg;
        int width, height;
        String enableLog;
        String msg;

        @Override
        public void handle(HttpExchange t) {

            qrys = "";
            orderno = "";
            printResponse = "Fail";
            out = new ByteArrayOutputStream();
            buf = new byte[4096];
            t.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            in = t.getRequestBody();
            app = new AppConfig();
            enableLog = app.getPropValues("isPrintLog");
           
            try {
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    out.write(buf, 0, n);
                }
            } catch (IOException ex) {
                JPService.eologger.warning("IOException : " + ex.getMessage());
            }
            try {
                qrys = out.toString("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                qrys = "";
                JPService.eologger.warning("Invalid Encoding selected");
            }

            data = qrys.split("\\|");
            printerName = data[0];
            htmlTemplate = data[1];

            if (data.length > 2) {
                orderno = data[2];
            }
            //handle logo
            if (htmlTemplate.contains("{logo}")) {

                logoMsg = "[" + printerName + "]";
                try {
                    imgPath = System.getProperty("user.dir");
                    workingDir = new File(imgPath);
                    logoFile = new File(workingDir, "logo.png");
                    bimg = ImageIO.read(logoFile);
                    width = bimg.getWidth();
                    height = bimg.getHeight();
                    imgPath = logoFile.toURI().toString();
                    htmlTemplate = htmlTemplate.replace("{logo}", "<table width=100%><tr width=100%><td width=25%></td><td align=\"center\" width=50%><img height=\"" + height + "\" width=\"" + width + "\" src=\"" + imgPath + "\"></td><td width=25%></td></tr></table>");
                    logoMsg += " Logo has been replaces in template";
                } catch (FileNotFoundException ex) {
                    logoMsg += " Failed to found logo file in directory,";
                    htmlTemplate = htmlTemplate.replace("{logo}", "");
                } catch (IOException ex) {
                    logoMsg += " Failed to found logo file in directory,";
                    htmlTemplate = htmlTemplate.replace("{logo}", "");
                } finally {
                    JPService.eologger.info(logoMsg);
                }

            }
            
            // As in printHandler, the job is logged before it is handed on.
            if (LOGENABLE.equals(enableLog)) {
                PrintLogger prntLog = new PrintLogger();
                prntLog.savePrint(printerName, htmlTemplate, orderno);
            }
            //log the printed job
            msg = "[" + printerName + "] Print success";
            if (!orderno.equals("")) {
                msg += ": " + orderno;
            }
            
            // data[0] holds the same value as printerName.
            SystemTrayMenu.browser.loadContent(data[0], htmlTemplate);
            JPService.eologger.info(msg);
            // The reply is "Success" unless closing the request or writing the response fails.
            printResponse = "Success";
            
            try {
                in.close();
            } catch (IOException ex) {
                logoMsg = "Exception " + ex.toString();
                JPService.eologger.info(logoMsg);
                printResponse = "Failure";
            }
            try {
                t.sendResponseHeaders(200, printResponse.length());
                os = t.getResponseBody();
                os.write(printResponse.getBytes());

            } catch (IOException ex) {
                logoMsg = "Exception " + ex.toString();
                JPService.eologger.info(logoMsg);
                printResponse = "Failure";
            } finally {
                try {
                    os.close();
                } catch (IOException ex) {
                    logoMsg = "Exception " + ex.toString();
                    JPService.eologger.info(logoMsg);
                    printResponse = "Failure";
                }
            }

        }
    }

}
