/*
 * Shows a Swing window that lists installed print services in a combo box and lets the user paste
 * an HTML receipt template, preview it, show a printer's attributes, or send the template for
 * printing. The constructor builds the controls, then fills the combo box with a placeholder
 * followed by names from PrinterService; the selection listener enables Print and Property only
 * when a real printer is chosen. View renders the template in a new preview frame, with a {logo}
 * placeholder swapped for logo.png from the working directory. Print posts the printer name and
 * the template, joined by a pipe, to one of two local HTTP endpoints chosen by the FX Print
 * checkbox.
 */
package views;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import jpservice.JPService;

import printing.PrinterService;

/**
 * Each View click replaces kit, jEditorPane, scrollPane, doc and previewFrame with new instances,
 * so these fields only ever refer to the latest preview.
 */
public class PrinterList extends JFrame {

    HTMLEditorKit kit;
    JEditorPane jEditorPane;
    JScrollPane scrollPane;
    Document doc;
    JFrame previewFrame;
    /**
     * Sent as the User-Agent header of every POST in sendPOST.
     */
    private static final String USER_AGENT = "Mozilla/5.0";
    /**
     * Used when FX Print is unchecked; POST_URL_NEW is used when it is checked, which is the
     * initial state.
     */
    private static final String POST_URL = "http://localhost:8006/test";

    private static final String POST_URL_NEW = "http://localhost:8006/fx";
    /**
     * Names in the order they are added to the combo box, so combo index i maps to printers.get(i
     * - 1) because of the placeholder; for example, index 2 is printers.get(1).
     */
    public List<String> printers;
    /**
     * Set by the Property button to the service whose name equals the selected combo entry.
     */
    PrintService printer;
    /**
     * Creates new form PrinterList
     */
    public PrinterList() {
        initComponents();
        setLocationRelativeTo(null);
        // The first item added to the empty combo box becomes the selection, which fires the item
        // listener with index 0, so Print and Property start disabled until a printer is picked.
        cboPrinterName.addItem("-- select --");
        cboPrinterName.setSelectedIndex(0);
        PrinterService printerService = new PrinterService();
        printers = printerService.getPrinters();
        System.out.println(printers);
        // Adding further items does not change the selection, so the placeholder stays selected.
        for (int i = 0; i < printers.size(); i++) {
            cboPrinterName.addItem(printers.get(i));
        }

    }

    /**
     * Returns the default service only when it accepts both pageable and printable
     * service-formatted documents. Otherwise it returns the first service that accepts pageable
     * ones, or null when none does.
     */
    protected PrintService lookupDefaultPrintService() {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        if (service != null
                && service.isDocFlavorSupported(DocFlavor.SERVICE_FORMATTED.PAGEABLE)
                && service.isDocFlavorSupported(DocFlavor.SERVICE_FORMATTED.PRINTABLE)) {
            return service;
        }
        PrintService[] services
                = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
        if (services.length > 0) {
            return services[0];
        }
        return null;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblSelectPrinter = new javax.swing.JLabel();
        cboPrinterName = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtReceipt = new javax.swing.JTextArea();
        lblReceipt = new javax.swing.JLabel();
        btnView = new javax.swing.JButton();
        btnPrint = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();
        btnPrinterProperty = new javax.swing.JButton();
        chkNew = new javax.swing.JCheckBox();

        // Closing disposes only this window and leaves the rest of the application running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Installed Printers");
        setAlwaysOnTop(true);
        setName("printerlistingFrm"); // NOI18N
        setResizable(false);
        setSize(new java.awt.Dimension(600, 400));

        lblSelectPrinter.setText("Select Printer :");

        cboPrinterName.setName("cboPrinterName"); // NOI18N
        // The listener is attached before the constructor adds items, so it also sees the initial
        // placeholder selection.
        cboPrinterName.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cboPrinterNameItemStateChanged(evt);
            }
        });

        txtReceipt.setColumns(20);
        txtReceipt.setRows(5);
        jScrollPane1.setViewportView(txtReceipt);

        lblReceipt.setText("Paste  your receipt template here :");

        btnView.setText("View");
        btnView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnViewActionPerformed(evt);
            }
        });

        btnPrint.setText("Print");
        btnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });

        btnClose.setText("Close");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        btnPrinterProperty.setText("Property");
        btnPrinterProperty.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrinterPropertyActionPerformed(evt);
            }
        });

        // Checked by default, so Print targets POST_URL_NEW unless the user clears it.
        chkNew.setSelected(true);
        chkNew.setText("FX Print");

        // Rows from top to bottom: printer label and combo box, receipt label, the text area that
        // takes the extra height, then the button row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(lblSelectPrinter, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cboPrinterName, GroupLayout.PREFERRED_SIZE, 373, GroupLayout.PREFERRED_SIZE))
                            .addComponent(lblReceipt, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 15, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnView, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(chkNew)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnPrinterProperty, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblSelectPrinter, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cboPrinterName, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblReceipt)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnView)
                    .addComponent(btnClose)
                    .addComponent(btnPrint)
                    .addComponent(btnPrinterProperty)
                    .addComponent(chkNew))
                .addContainerGap())
        );

        chkNew.getAccessibleContext().setAccessibleName("chkNew");

        // pack sizes the frame to the layout's preferred size, which replaces the 600x400 set
        // above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * An empty text area only shows a message. Otherwise a copy of the text with the logo
     * substituted is shown in a new 300x200 preview frame, so repeated clicks open several frames.
     */
    private void btnViewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnViewActionPerformed
        System.out.println("Index :" + cboPrinterName.getSelectedIndex());
        System.out.println("Selected :" + cboPrinterName.getSelectedItem());
       String htmlString = txtReceipt.getText();

        // Only a length of 0 counts as empty; text made of whitespace is still previewed.
        if (htmlString.length() == 0) {
            JOptionPane.showMessageDialog(this.rootPane, "File is empty, Write something to check print preview.");
        } else {

            // temp keeps the original text when there is no {logo} or the logo can't be read.
            String temp = htmlString;
            if (htmlString.contains("{logo}")) {

                try {
                    String imgPath = System.getProperty("user.dir");
                    File workingDir = new File(imgPath);
                    // The logo must be logo.png in the process working directory.
                    File logoFile = new File(workingDir, "logo.png");
                    BufferedImage bimg = ImageIO.read(logoFile);
                    int width = bimg.getWidth();
                    int height = bimg.getHeight();

                    // A file URI lets the HTML renderer load the image from disk.
                    imgPath = logoFile.toURI().toString();
                    // replace swaps every {logo} for a full-width three-cell table whose
                    // 25%/50%/25% cells center the image at its own pixel size; for example, a
                    // 120x40 logo yields height="40" width="120".
                    temp = temp.replace("{logo}", "<table width=100%><tr width=100%><td width=25%></td><td align=\"center\" width=50%><img height=\"" + height + "\" width=\"" + width + "\" src=\"" + imgPath + "\"></td><td width=25%></td></tr></table>");
                } catch (IOException ex) {
                    // A missing or unreadable file is only logged, and the placeholder then
                    // appears as literal text in the preview.
                    JPService.eologger.info(ex.getMessage());
                }
            }
            System.out.println(temp);
            jEditorPane = new JEditorPane();
            jEditorPane.setEditable(false);
            scrollPane = new JScrollPane(jEditorPane);

            // The HTML kit and its default document make setText parse temp as HTML rather than
            // plain text.
            kit = new HTMLEditorKit();
            jEditorPane.setEditorKit(kit);
            doc = kit.createDefaultDocument();
            jEditorPane.setDocument(doc);
            jEditorPane.setText(temp);
            previewFrame = new JFrame("Print Preview");            
            previewFrame.getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);
            previewFrame.setSize(new Dimension(300, 200));
            previewFrame.setLocationRelativeTo(null);
            previewFrame.setVisible(true);
            previewFrame.setAlwaysOnTop(true);
        }
    }//GEN-LAST:event_btnViewActionPerformed

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        this.dispose();
    }//GEN-LAST:event_btnCloseActionPerformed

    /**
     * Finds the service whose name equals the selected combo text, then shows all of its
     * attributes in a dialog, one name : value line each.
     */
    private void btnPrinterPropertyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPrinterPropertyActionPerformed

        // By default, we enumerate all printers
        PrintService[] printServices
                = PrintServiceLookup.lookupPrintServices(null, null);

        // Linear search over every installed service; the loop stops at the first exact name
        // match.
        int idx = printServices.length,
                i = 0;
        for (; i < idx; ++i) {
            // Here is where I check the print service
            if (printServices[i].getName().equals(cboPrinterName.getSelectedItem())) {
                printer = printServices[i];
                break;
            }
        }
        // Builds one line per attribute, for example printer-name : Kitchen followed by a newline.
        String pro = "";
        PrintServiceAttributeSet attributes = printer.getAttributes();
        for (Attribute attribute : attributes.toArray()) {
            String name = attribute.getName();
            // The value is read back from the set by the attribute's class, which returns the
            // entry of that same category.
            String value = attributes.get(attribute.getClass()).toString();

            pro +=name + " : " + value+"\n";
        }
        JOptionPane.showMessageDialog(this.rootPane, pro);
         PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();

         printServiceAttributeSet.add(new PrinterName(cboPrinterName.getSelectedItem().toString(), null));
        printServices = PrintServiceLookup.lookupPrintServices(null, printServiceAttributeSet);
        
    }//GEN-LAST:event_btnPrinterPropertyActionPerformed

    /**
     * Runs for both the deselect and the select event of a change; reading the current index gives
     * both the same result. Index 0 is the placeholder, so Print and Property are disabled only
     * then, while View stays enabled.
     */
    private void cboPrinterNameItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cboPrinterNameItemStateChanged
        int printerIndex = cboPrinterName.getSelectedIndex();
        if (printerIndex == 0) {
            btnPrint.setEnabled(false);
            btnPrinterProperty.setEnabled(false);
        } else {
            btnPrint.setEnabled(true);
            btnPrinterProperty.setEnabled(true);
        }
    }//GEN-LAST:event_cboPrinterNameItemStateChanged

    /**
     * An empty template only shows a message. Otherwise the body is the printer name, a pipe, then
     * the raw template; for example, printer Kitchen and text <b>Hi</b> send Kitchen|<b>Hi</b>.
     */
    private void btnPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPrintActionPerformed
        try {
            String param = txtReceipt.getText();
            
            if (param.length() == 0) {
                JOptionPane.showMessageDialog(this.rootPane, "File is empty, Write something to print.");
            } else {
                String cb = (String) cboPrinterName.getSelectedItem();
                System.out.println(cb + " " + param);
                String URL_Link="";
                // The FX Print checkbox picks the endpoint: unchecked uses POST_URL, checked uses
                // POST_URL_NEW.
                if(!chkNew.isSelected()){
                    URL_Link = POST_URL;
                }else{    
                    URL_Link = POST_URL_NEW;
                }            
                sendPOST(cb + "|" + param,URL_Link);
            }
        } catch (IOException ex) {
            // Connection and I/O failures from sendPOST are only logged at SEVERE; the user sees
            // no dialog.
            Logger.getLogger(PrinterList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_btnPrintActionPerformed

    private void setIconImage(String iconImage) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sends postParams as the body of an HTTP POST to URL_Link, then prints the status code and,
     * only for status 200, the response body to standard output. Any I/O failure, including a
     * refused connection, propagates to the caller as IOException.
     */
    private static void sendPOST(String postParams, String URL_Link) throws IOException {
        URL obj = new URL(URL_Link);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);

        // For POST only - START
        con.setDoOutput(true);
        // getOutputStream needs doOutput set just above, and the body must be written and closed
        // before the response is read.
        OutputStream os = con.getOutputStream();
        // getBytes uses the platform default charset, so non-ASCII template text is encoded
        // however the local JVM is configured.
        os.write(postParams.getBytes());
        os.flush();
        os.close();
        // For POST only - END

        int responseCode = con.getResponseCode();
        System.out.println("POST Response Code :: " + responseCode);

        // Only status 200 counts as success; any other code, including other 2xx codes, takes the
        // else branch.
        if (responseCode == HttpURLConnection.HTTP_OK) { //success
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine drops line breaks, so a multi-line response is printed as one joined line.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            // print result
            System.out.println(response.toString());
        } else {
            System.out.println("POST request not worked");
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnPrint;
    private javax.swing.JButton btnPrinterProperty;
    private javax.swing.JButton btnView;
    /**
     * Index 0 always holds the -- select -- placeholder, and printer names follow in
     * PrinterService order.
     */
    private javax.swing.JComboBox<String> cboPrinterName;
    private javax.swing.JCheckBox chkNew;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblReceipt;
    private javax.swing.JLabel lblSelectPrinter;
    private javax.swing.JTextArea txtReceipt;
    // End of variables declaration//GEN-END:variables
}
