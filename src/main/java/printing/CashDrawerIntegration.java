/*
 * Sends a raw byte sequence to a printer through the Java Print Service, either to a printer
 * looked up by name or to one the user picks in a print dialog. The code arrives as text, is
 * turned into bytes and is submitted as an auto-sensed document. The result is reported through a
 * return value or console output.
 */
package printing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.DocumentName;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterName;

public class CashDrawerIntegration {

    public boolean openCashdrawer(String printerName, String opencode) {

        System.out.println("Opening cash drawer using HTTP");

        // Accepts a brace-wrapped, comma-separated list of decimal values; for example "{65, 66}"
        // becomes "65, 66", which splits into "65" and " 66" and, after trimming, yields the
        // characters 'A' and 'B'.
        opencode = opencode.replace("{", "");
        opencode = opencode.replace("}", "");
        String[] by = opencode.split(",");

        String finalStr = "";

        for (int i = 0; i < by.length; i++) {

            // A non-numeric item throws NumberFormatException out of this method; values above
            // 65535 are truncated to 16 bits by the cast to char.
            char c = (char) Integer.parseInt(by[i].trim());
            finalStr = finalStr + c;

        }

        // ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, so the example
        // yields bytes 65 and 66; chars above 255 become '?'.
        byte[] opcode = finalStr.getBytes(StandardCharsets.ISO_8859_1);

        PrintServiceAttributeSet printserviceattributeset = new HashPrintServiceAttributeSet();
        printserviceattributeset.add(new PrinterName(printerName, null));

        // Only services whose name matches exactly are returned, and the first match receives the
        // job.
        PrintService printservice[] = PrintServiceLookup.lookupPrintServices(null, printserviceattributeset);

        if (printservice.length == 0) {
            System.out.println("Printer not found");
            return false;

        } else {

            PrintService pservice = printservice[0];
            DocPrintJob job = pservice.createPrintJob();
            DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            try {
                Doc doc = new SimpleDoc(opcode, flavor, null);
                System.out.println("Trying printing");
                // Any exception from submitting the job turns into a false return; the finally
                // block only logs.
                job.print(doc, null);
                System.out.println("After Trying printing");
            } catch (Exception ex) {
                System.out.println("Exception :" + ex.getMessage());
                return false;

            } finally {
                System.out.println("Finally printing");
            }

        }
        return true;
    }

    /*
     | @name openCashdrawer1
     | @desc shows a print dialog and prints the opening code bytes on the chosen printer, as AutoSense input
     | @params
     |    printerName : not used
     |    opencode    : text whose bytes are sent to the printer
     */
    public static void openCashdrawer1(String printerName, String opencode) {

        InputStream is = null;

        try {
            PrintService[] printServices =
                    PrintServiceLookup.lookupPrintServices(DocFlavor.BYTE_ARRAY.AUTOSENSE, null);

            // When no service accepts auto-sensed byte arrays, the method returns without showing
            // a dialog.
            if (printServices.length > 0) {

                PrintRequestAttributeSet printRequestAttributeSet =
                        new HashPrintRequestAttributeSet();

                printRequestAttributeSet.add(new JobName("JAligner", null));

                // printDialog returns null when the user cancels, and then nothing is printed.
                PrintService service = ServiceUI.printDialog(null, 50, 50, printServices,
                        PrintServiceLookup.lookupDefaultPrintService(), DocFlavor.INPUT_STREAM.AUTOSENSE, printRequestAttributeSet);

                if (service != null) {

                    DocPrintJob printJob = service.createPrintJob();

                    is = new ByteArrayInputStream(opencode.getBytes());
                    DocumentName documentName = new DocumentName("JAligner", null);

                    HashDocAttributeSet docAttributeSet = new HashDocAttributeSet();
                    docAttributeSet.add(documentName);

                    // Unlike openCashdrawer, the bytes here come from the platform default charset
                    // and are sent as an input stream, not parsed from a number list.
                    Doc doc = new SimpleDoc(is, DocFlavor.INPUT_STREAM.AUTOSENSE, docAttributeSet);
                    printJob.print(doc, printRequestAttributeSet);
                }
            }
        } catch (Exception e) {
            // Every failure, whether from the lookup, the dialog or the print job, ends here with
            // only a console message.
            System.out.println("1 Failed closing input stream: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    System.out.println("Failed closing input stream: " + e.getMessage());
                }
            }
        }
    }

}
