package jpservice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import misc.AppConfig;
import misc.AppLock;

import printing.PrinterHttpServer;
import printing.printerHttpsServer;

public class JPService {

    public static Logger eologger = Logger.getLogger(JPService.class.getName());

    static {
        try {
            String logFile = new AppConfig().getPropValues("logfilename");
            eologger.addHandler(new StreamHandler(new FileOutputStream(logFile, true), new SimpleFormatter()) {
                @Override
                public synchronized void publish(LogRecord record) {
                    super.publish(record);
                    flush();
                }
            });
        } catch (IOException ex) {
            eologger.warning("Log file could not be opened: " + ex.getMessage());
        }
    }

    public static void main(String[] args) {
        if (new AppLock().isAppRunning()) {
            eologger.info("JPService is already running on port 8006, exiting");
            return;
        }
        new SystemTrayMenu();
        try {
            new PrinterHttpServer().startService();
            eologger.info("HTTP service started on port 8006");
        } catch (Exception ex) {
            eologger.severe("HTTP service failed to start: " + ex.getMessage());
        }
        new printerHttpsServer().startService();
    }
}
