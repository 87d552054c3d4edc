package jpservice;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

import views.PrinterList;

public class SystemTrayMenu {

    public static Browser browser;

    public SystemTrayMenu() {
        browser = new Browser();
        if (!SystemTray.isSupported()) {
            JPService.eologger.warning("System tray is not supported, running without the tray icon");
            return;
        }
        PopupMenu popup = new PopupMenu();
        MenuItem printersItem = new MenuItem("Installed Printers");
        printersItem.addActionListener(evt -> new PrinterList().setVisible(true));
        popup.add(printersItem);
        MenuItem exitItem = new MenuItem("Exit");
        exitItem.addActionListener(evt -> System.exit(0));
        popup.add(exitItem);

        TrayIcon trayIcon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "JPService", popup);
        trayIcon.setImageAutoSize(true);
        try {
            SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException ex) {
            JPService.eologger.warning("Tray icon could not be added: " + ex.getMessage());
        }
    }
}
