package printing;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import jpservice.JPService;

public class PrintLogger {

    static final String PRINT_LOG = "print.log";

    public void savePrint(String printerName, String template, String orderno) {
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        try (FileWriter writer = new FileWriter(PRINT_LOG, true)) {
            writer.write("[" + date + "] [" + printerName + "] [order:" + orderno + "]\n" + template + "\n\n");
        } catch (IOException ex) {
            JPService.eologger.warning("Print log could not be written: " + ex.getMessage());
        }
    }
}
