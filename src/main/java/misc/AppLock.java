/*
 * Decides whether another instance holds the service port by trying to start a PrinterHttpServer,
 * then stopping it straight away when the start succeeds.
 */
package misc;

import jpservice.JPService;

import printing.PrinterHttpServer;

public class AppLock {
   
    private PrinterHttpServer printerHttpServer;
    public boolean isAppRunning() {
        JPService.eologger.info("-- checking for instanse lock --");
        // Any exception from construction or startup counts as locked, not only a failure to bind;
        // true means another instance is taken to be running.
        boolean isLocked=true;
        boolean isStartByApplock=false;
        try {
            printerHttpServer=new PrinterHttpServer(); // fails if the port is already in use
            printerHttpServer.startService();
            isStartByApplock=true;
            isLocked=false;
        } catch (Exception e) {
            JPService.eologger.info("[isAppRunning] Exception:"+e.getMessage());
            isLocked=true;
            isStartByApplock=false;
        }finally{
            if(isStartByApplock)
            {
                try {
                    printerHttpServer.stopService();
                } catch (Exception ex) {
                    
                    JPService.eologger.info("[isAppRunning] Exception:"+ex.getMessage());
                }
            }
        }
        return isLocked;
    }
}
