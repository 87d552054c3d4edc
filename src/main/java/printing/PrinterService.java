package printing;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterService {

    public List<String> getPrinters() {
        List<String> printers = new ArrayList<>();
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            printers.add(service.getName());
        }
        return printers;
    }
}
