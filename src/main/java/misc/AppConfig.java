/*
 * Keeps settings in a Properties object and persists them as XML in config.xml in the working
 * directory. Each lookup reloads that file into the same object. Each write replaces the file with
 * everything currently held, including the default log file name set by the constructor.
 */
package misc;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppConfig {

    OutputStream outputStream = null;
    Properties properties = new Properties();
    InputStream inputStream;

    public AppConfig() {
        //default configuration
        setPropValues("logfilename", "default.log");

    }

    public String getPropValues(String name) {

        String result = "";

        try {
            inputStream = new FileInputStream("config.xml");
            // loadFromXML merges into the existing properties, so keys in the file overwrite
            // values set earlier through setPropValues, while other keys survive.
            properties.loadFromXML(inputStream);
            result = properties.getProperty(name);
            if (result == null) {
                result = "";
            }

        } catch (FileNotFoundException e) {

        } catch (IOException ex) {
            Logger.getLogger(AppConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public void setPropValues(String key, String value) {
        properties.setProperty(key, value);
    }

    public void writePropValues() {
        try {
            outputStream = new FileOutputStream("config.xml");
            properties.storeToXML(outputStream, null);
        } catch (IOException ex) {
            Logger.getLogger(AppConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
