package jpservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import views.PrinterList;

// needs the printer stand-ins (stubs/printers.sh) and a display; starts the service as its main does
class JPServiceTest {

    static final File PDF_DIR = new File(System.getProperty("user.home"), "PDF");
    static final List<String> log = new CopyOnWriteArrayList<>();
    static HttpClient https;

    static final File LOGO = new File("logo.png"), USER_LOGO = new File("logo.png.kept");

    @BeforeAll
    static void startService() throws Exception {
        LOGO.renameTo(USER_LOGO); // the tests make their own logo, or have none
        JPService.eologger.addHandler(new Handler() {
            public void publish(LogRecord record) { log.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        JPService.main(new String[0]);
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(new FileInputStream("print.service.example.jks"), "KEYSTORE_PASSWORD".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        https = HttpClient.newBuilder().sslContext(ssl).build();
    }

    @AfterAll
    static void restoreLogo() {
        USER_LOGO.renameTo(LOGO);
    }

    static String get(HttpClient client, String url) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    static String post(HttpClient client, String url, String body) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    static String post(String path, String body) throws Exception {
        return post(HttpClient.newHttpClient(), "http://localhost:8006" + path, body);
    }

    static List<String> pdfs() {
        String[] names = PDF_DIR.list();
        return names == null ? List.of() : Arrays.asList(names);
    }

    static File waitForNewPdf(List<String> before) throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            for (String name : pdfs()) {
                if (!before.contains(name)) {
                    Thread.sleep(500);
                    return new File(PDF_DIR, name);
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no PDF came out in " + PDF_DIR);
    }

    static String run(String... command) throws Exception {
        return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).replaceAll("[ \\t]", "");
    }

    static void waitForLog(String message) throws InterruptedException {
        for (int i = 0; i < 60 && !log.contains(message); i++) {
            Thread.sleep(500);
        }
        assertTrue(log.contains(message), message);
    }

    @Test
    void bannerAnswersOnHttpAndHttps() throws Exception {
        assertEquals("<h1>Printing service is started on Port: 8006</h1>", get(HttpClient.newHttpClient(), "http://localhost:8006/"));
        assertEquals("<h1>Printing service is started on Port: 8443</h1>", get(https, "https://localhost:8443/"));
    }

    @Test
    void printerListOverHttpsNamesInstalledPrinters() throws Exception {
        String json = get(https, "https://localhost:8443/printerlist");
        assertTrue(json.contains("\"PDF\"") && json.contains("\"Receipt\""), json);
    }

    @Test
    void printRendersTemplateWithLogoAndKeepsPrintLog() throws Exception {
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", LOGO);
        List<String> before = pdfs();
        try {
            assertEquals("Success", post("/test", "PDF|<h1>Order 1001</h1>{logo}<p>2 x Tea</p>|1001"));
        } finally {
            LOGO.delete();
        }
        File pdf = waitForNewPdf(before);
        assertTrue(run("pdftotext", pdf.getPath(), "-").contains("Order1001"));
        assertEquals(3, run("pdfimages", "-list", pdf.getPath()).split("\n").length, "the logo is on the page");
        String printLog = Files.readString(Path.of("print.log"));
        assertTrue(printLog.endsWith("[PDF] [order:1001]\n<h1>Order 1001</h1><table width=100%><tr width=100%><td width=25%></td>"
                + "<td align=\"center\" width=50%><img height=\"20\" width=\"40\" src=\"" + LOGO.getAbsoluteFile().toURI()
                + "\"></td><td width=25%></td></tr></table><p>2 x Tea</p>\n\n"), printLog);
    }

    @Test
    void printWithoutLogoFileDropsPlaceholderAndUnknownPrinterFails() throws Exception {
        assertEquals("Failure", post("/test", "Nowhere|<h1>Order 1003</h1>{logo}|1003"));
        assertTrue(Files.readString(Path.of("print.log")).endsWith("[Nowhere] [order:1003]\n<h1>Order 1003</h1>\n\n"));
        assertTrue(log.contains("Printer not found: Nowhere"));
    }

    @Test
    void cashDrawerCodeReachesReceiptPrinterByteForByte() throws Exception {
        File receipt = new File("receipt.bin");
        long size = receipt.length();
        assertEquals("Failure", post("/opencashdrawer", "Nowhere|27,112,0,25,250"));
        assertEquals("Success", post(https, "https://localhost:8443/opencashdrawer", "Receipt|27,112,0,25,250"));
        for (int i = 0; i < 60 && receipt.length() < size + 5; i++) {
            Thread.sleep(500);
        }
        byte[] bytes = Files.readAllBytes(receipt.toPath());
        assertArrayEquals(new byte[]{27, 112, 0, 25, (byte) 250}, Arrays.copyOfRange(bytes, (int) size, bytes.length));
    }

    @Test
    void fxPrintsEachPageOnItsOwnPrinter() throws Exception {
        List<String> before = pdfs();
        assertEquals("Success", post("/fx", "Nowhere|<p>lost</p>"));
        assertEquals("Success", post("/fx", "PDF|<h1>Order 1002</h1><table border=1><tr><td>Coffee</td><td>3.10</td></tr></table>"));
        assertTrue(waitForNewPdf(before).getName().startsWith("JavaFX"));
        waitForLog("Printer not found: Nowhere");
    }

    @Test
    void windowPrintsThroughTheService() throws Exception {
        List<String> before = pdfs();
        SwingUtilities.invokeAndWait(() -> {
            try {
                PrinterList window = new PrinterList();
                ((JTextArea) field(window, "txtReceipt")).setText("<h1>Window order</h1>");
                ((JComboBox<?>) field(window, "cboPrinterName")).setSelectedItem("PDF");
                ((AbstractButton) field(window, "chkNew")).setSelected(false);
                ((AbstractButton) field(window, "btnPrint")).doClick();
                window.dispose();
            } catch (ReflectiveOperationException ex) {
                throw new AssertionError(ex);
            }
        });
        assertTrue(run("pdftotext", waitForNewPdf(before).getPath(), "-").contains("Windoworder"));
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void secondStartEndsAtOnce() throws Exception {
        JPService.main(new String[0]);
        assertTrue(log.contains("JPService is already running on port 8006, exiting"));
        assertFalse(log.stream().filter(m -> m.startsWith("HTTP service started")).count() > 1);
    }
}
