package printing;

import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.JEditorPane;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import jpservice.JPService;

public class DocumentRenderer {

    String printerName;

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public boolean print(String type, String text) {
        for (PrintService service : PrinterJob.lookupPrintServices()) {
            if (service.getName().equals(printerName)) {
                try {
                    JEditorPane editorPane = new JEditorPane();
                    editorPane.setEditorKitForContentType("text/html", new SynchronousHTMLEditorKit());
                    editorPane.setContentType(type);
                    editorPane.setText(text);
                    PrinterJob job = PrinterJob.getPrinterJob();
                    job.setPrintService(service);
                    job.setPrintable((graphics, pageFormat, pageIndex) -> {
                        // laid out and painted on this thread: the page may come from a window's event thread
                        editorPane.setSize((int) pageFormat.getImageableWidth(), Integer.MAX_VALUE);
                        editorPane.setSize(editorPane.getWidth(), editorPane.getPreferredSize().height);
                        int pageHeight = (int) pageFormat.getImageableHeight();
                        if (pageIndex * pageHeight >= editorPane.getHeight()) {
                            return Printable.NO_SUCH_PAGE;
                        }
                        graphics.clipRect((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), editorPane.getWidth(), pageHeight);
                        graphics.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY() - pageIndex * pageHeight);
                        editorPane.printAll(graphics);
                        return Printable.PAGE_EXISTS;
                    });
                    job.print();
                } catch (Exception ex) {
                    JPService.eologger.warning("[" + printerName + "] Print failed: " + ex);
                    return false;
                }
                return true;
            }
        }
        JPService.eologger.warning("Printer not found: " + printerName);
        return false;
    }

    // loads images (the logo) before the page is printed, not after
    static class SynchronousHTMLEditorKit extends HTMLEditorKit {

        @Override
        public ViewFactory getViewFactory() {
            return new HTMLFactory() {
                @Override
                public View create(Element elem) {
                    View view = super.create(elem);
                    if (view instanceof ImageView) {
                        ((ImageView) view).setLoadsSynchronously(true);
                    }
                    return view;
                }
            };
        }
    }
}
