package jpservice;

import java.util.ArrayDeque;
import java.util.Queue;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.web.WebView;

public class Browser {

    private WebView webView;
    // printer name and html of each page still to print, loaded one at a time on the JavaFX thread
    private final Queue<String[]> pages = new ArrayDeque<>();

    public Browser() {
        Platform.setImplicitExit(false);
        Platform.startup(() -> {
            webView = new WebView();
            webView.getEngine().getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
                if (newState == Worker.State.SUCCEEDED || newState == Worker.State.FAILED) {
                    String printerName = pages.remove()[0];
                    if (newState == Worker.State.SUCCEEDED) {
                        print(printerName);
                    } else {
                        JPService.eologger.warning("[" + printerName + "] FX page failed to load");
                    }
                    if (!pages.isEmpty()) {
                        webView.getEngine().loadContent(pages.peek()[1]);
                    }
                }
            });
        });
    }

    public void loadContent(String printerName, String content) {
        Platform.runLater(() -> {
            pages.add(new String[]{printerName, content});
            if (pages.size() == 1) {
                webView.getEngine().loadContent(content);
            }
        });
    }

    private void print(String printerName) {
        for (Printer printer : Printer.getAllPrinters()) {
            if (printer.getName().equals(printerName)) {
                PrinterJob job = PrinterJob.createPrinterJob(printer);
                webView.getEngine().print(job);
                job.endJob();
                JPService.eologger.info("[" + printerName + "] FX print sent");
                return;
            }
        }
        JPService.eologger.warning("Printer not found: " + printerName);
    }
}
