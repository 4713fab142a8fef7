/*
 * Builds a modal dialog that turns an encrypted .cabs archive into editable XML files and back.
 * Unpacking runs on an Unpacker thread: it decrypts the archive into a side file, unzips that into
 * a fresh temporary folder, then walks the folder and writes each entry as .xml under the chosen
 * target folder, decrypted according to its extension. Packing runs on a Packer thread: it checks
 * the syntax of the control files and the selected data files, encrypts them into a temporary
 * folder, zips that folder and encrypts the zip to db.cabs in the source folder. Both threads
 * share the two file boxes, the two progress bars and the overwrite choice held in opt, and they
 * disable the three action buttons while they work.
 */
package dbtool.Forms;

import com.mivorio.cabs.crypt.Encryption;
import com.mivorio.cabs.xml.XMLTools;
import com.mivorio.cabs.xml.XMLVerifier;

import dbtool.Modules.FileOpenBox;
import dbtool.Modules.Layout;
import dbtool.Modules.Main;
import dbtool.Modules.Zip;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

/**
 * Dient der Verwaltung der XML-Skripte
 */
public class frmXMLEdit extends javax.swing.JDialog {
    /**
     * WIDTH and HEIGHT size both the dialog and its header; as instance fields they hide the
     * ImageObserver constants of the same names that JDialog inherits.
     */
    private final int WIDTH = 420;
    private final int HEIGHT = 360;
    /**
     * Inner and anonymous classes use this field as the dialog parent, because inside them this
     * refers to the listener or thread and not to the dialog.
     */
    private final frmXMLEdit frmxmledit = this;
    /**
     * fobZip names the encrypted archive, and fobFolder names the folder that unpacking writes to
     * and packing reads from; the worker threads read both only when a run starts.
     */
    private FileOpenBox fobZip;
    private FileOpenBox fobFolder;
    /**
     * bar counts whole entries of a pack or unpack run; barTeil is handed to the XML verifier
     * while a file is checked and is reset to 0 before each top-level entry of the pack folder.
     */
    private JProgressBar bar;
    private JProgressBar barTeil;
    /**
     * Kept as fields so both worker threads can disable them for the length of a run and enable
     * them afterwards.
     */
    private JButton btnAnalyzer;
    private JButton btnUnpack;
    private JButton btnPack;
    /**
     * Remembered answer to the overwrite question in copyAndDecrypt, as the index that
     * showOptionDialog returns: 0 Ja, 1 Alle, 2 Nein, 3 Keine, and -1 for a closed dialog. Values
     * 1 and 3 stay in force for the rest of an unpack run, and unpackXML resets the field to -1
     * before each run.
     */
    private int opt = -1;
    /**
     * Static, so the value set by the File constructor is seen by the parentless dialog it opens,
     * and also by any later dialog of this class, which then prefills both boxes from it.
     */
    private static File sourceFile = null;  

    /**
     * Standardkonstruktor
     */
    public frmXMLEdit(File zipFile) {
        super();
        // The file must be stored before the parentless dialog below is created, because that
        // constructor reads sourceFile to prefill its boxes; that dialog is modal, so this call
        // blocks until it is closed.
        sourceFile = zipFile;
        //Aufruf des Konstruktors ohne Parent
        new frmXMLEdit((frmMain) null);
    }
    
    /**
     * Standardkonstruktor mit Parent
     * @param frm - Übergeordnetes Fenster
     */
    public frmXMLEdit(frmMain frm) {
        // The wait cursor on the parent lasts only while the components are built; it is reset
        // before the dialog becomes visible.
        super(frm);
        Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
        //Vorbereitungen       
        if (frm != null) frm.setCursor(cursor);
        //Fenster initialisieren
        Layout.getDialogLayout(this, WIDTH, HEIGHT, "XML-Scripte verwalten");
        this.setResizable(false);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);       
        this.setLayout(new BorderLayout());
        //Header
        this.add(Layout.getCABSHeader(WIDTH), BorderLayout.NORTH);
        //MainPanel
        JPanel mainPanel = new JPanel();
        // Null layout: every component is placed by the absolute setBounds rectangles below,
        // inside the fixed, non-resizable window.
        mainPanel.setLayout(null);
        this.add(mainPanel, BorderLayout.CENTER);
        
        //Zip-Datei
        JLabel lblZip = new JLabel("Zip-Archiv:");
        lblZip.setBounds(new Rectangle(10, 20, 100, 20));
        lblZip.setFont(new Font("Verdana", Font.BOLD, 11));
        mainPanel.add(lblZip);
        fobZip = new FileOpenBox();
        fobZip.setReadOnly(true);
        fobZip.setFilter("cabs");
        fobZip.setBounds(new Rectangle(150, 20, 250, 20));
        fobZip.setFont(new Font("Verdana", Font.BOLD, 11));
        // A file passed in through the File constructor prefills the archive box, and the folder
        // box below gets that file's parent folder.
        if (sourceFile != null) fobZip.setValue(sourceFile);
        mainPanel.add(fobZip);
        
        //alle Dateien
        JLabel lblFiles = new JLabel("Entpackte Dateien:");
        lblFiles.setBounds(new Rectangle(10, 50, 150, 20));
        lblFiles.setFont(new Font("Verdana", Font.BOLD, 11));
        mainPanel.add(lblFiles);
        fobFolder = new FileOpenBox();
        fobFolder.setReadOnly(true);
        fobFolder.setAcceptFoldersOnly(true);
        fobFolder.setBounds(new Rectangle(150, 50, 250, 20));
        fobFolder.setFont(new Font("Verdana", Font.BOLD, 11));
        if (sourceFile != null) fobFolder.setValue(sourceFile.getParentFile());
        mainPanel.add(fobFolder);
        
        //Panel für den Zurück-Button
        JPanel panTemp = new JPanel();
        panTemp.setPreferredSize(new Dimension(20,35));
        panTemp.setLayout(null);
        this.add(panTemp, BorderLayout.SOUTH);
        
        //Button zum Start des XML-Editors
        JButton btnEditor = new javax.swing.JButton("XML-Editor");
        btnEditor.setBounds(new Rectangle(10, 107, 120, 25));
        btnEditor.setFont(new Font("Verdana", Font.BOLD, 11));
        btnEditor.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(ActionEvent e) {            
            }       
        });

        //Label XML-Analyzer
        JLabel lblAnalyze = new JLabel("XML-Analyzer");
        lblAnalyze.setBounds(new Rectangle(10, 105, 100, 20));
        lblAnalyze.setFont(new Font("Verdana", Font.BOLD, 11));
        mainPanel.add(lblAnalyze);
        
        //Button zum Start des XML-Analyzers
        btnAnalyzer = new JButton();
        btnAnalyzer.setBounds(new Rectangle(110, 100, 40, 40));
        btnAnalyzer.setIcon(new ImageIcon(Main.class.getResource("/Resource/xmlAnalyze.png")));
        btnAnalyzer.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(ActionEvent e) {            
                // The analyzer gets this dialog as its parent; the button is hidden below when no
                // parent window exists.
                new frmScriptAnalyzer(frmxmledit);
            }       
        });
        mainPanel.add(btnAnalyzer);
        
        //Analyzer nur mit übergeordnetem Fenster anzeigen
        if (frm == null) btnAnalyzer.setVisible(false);
        
        //Label Packen
        JLabel lblPack = new JLabel("Packen");
        lblPack.setBounds(new Rectangle(180, 105, 100, 20));
        lblPack.setFont(new Font("Verdana", Font.BOLD, 11));
        mainPanel.add(lblPack);
        
        //Button zum Start des Packers
        btnPack = new JButton();
        btnPack.setBounds(new Rectangle(235, 100, 40, 40));
        btnPack.setIcon(new ImageIcon(Main.class.getResource("/Resource/pack.png")));
        btnPack.addActionListener(new java.awt.event.ActionListener() {
            
            // Each click starts a new Packer thread, so the event thread stays free during the
            // work; the thread disables the buttons itself.
            public void actionPerformed(ActionEvent e) {            
                (new Packer()).start();
            }       
        });
        mainPanel.add(btnPack);
        
        //Label Entpacken
        JLabel lblUnpack = new JLabel("Entpacken");
        lblUnpack.setBounds(new Rectangle(285, 105, 100, 20));
        lblUnpack.setFont(new Font("Verdana", Font.BOLD, 11));
        mainPanel.add(lblUnpack);
        //Button zum Start des Auspackers
        btnUnpack = new JButton();
        btnUnpack.setBounds(new Rectangle(360, 100, 40, 40));
        btnUnpack.setIcon(new ImageIcon(Main.class.getResource("/Resource/unpack.png")));
        btnUnpack.addActionListener(new java.awt.event.ActionListener() {
            
            // Each click starts a new Unpacker thread; the overwrite question and messages are
            // shown from that thread while the dialog keeps running.
            public void actionPerformed(ActionEvent e) {            
                (new Unpacker()).start();           
            }       
        });
        mainPanel.add(btnUnpack);
        
        //Statuslabel und Progressbars
        JLabel lblStatus = new JLabel("Status:");
        lblStatus.setBounds(new Rectangle(10, 160, 100, 20));
        lblStatus.setFont(new Font("Verdana", Font.BOLD, 11));
        mainPanel.add(lblStatus);
        barTeil = new javax.swing.JProgressBar();
        barTeil.setBounds(new Rectangle(10, 190, 390, 20));
        barTeil.setStringPainted(true);
        barTeil.addChangeListener(new javax.swing.event.ChangeListener() {
            
            public void stateChanged(ChangeEvent arg0) {
                // Shows the value over the maximum, e.g. 3/10 after three of ten steps, instead of
                // the default percentage text.
                barTeil.setString(""+barTeil.getValue()+"/"+barTeil.getMaximum());
            }
        });
        mainPanel.add(barTeil);
        bar = new javax.swing.JProgressBar();
        bar.setBounds(new Rectangle(10, 220, 390, 20));
        bar.setStringPainted(true);
        bar.addChangeListener(new javax.swing.event.ChangeListener() {
            
            public void stateChanged(ChangeEvent arg0) {
                // Same value/maximum text for the overall bar, refreshed on every setValue or
                // setMaximum from the worker threads.
                bar.setString(""+bar.getValue()+"/"+bar.getMaximum());
                
            }
        });
        mainPanel.add(bar);
        
        //Zurück - Button
        JButton btnBack = new JButton();
        // Only the label depends on whether a parent exists; in both cases the button just
        // disposes this dialog.
        if (frm != null) btnBack.setText("Zurück"); else btnBack.setText("Beenden");
        btnBack.setFont(new java.awt.Font("Verdana", Font.BOLD, 11));
        btnBack.setBounds(new Rectangle(10, 5, 120, 25));
        btnBack.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                frmxmledit.dispose();
            }
        });
        panTemp.add(btnBack);        
        //Status wieder auf default
        cursor = new Cursor(Cursor.DEFAULT_CURSOR);
        if (frm != null) frm.setCursor(cursor);
        // setModal comes before setVisible: the modal show blocks the constructor until the dialog
        // is disposed, so callers regain control only after it closes.
        this.setModal(true);
        this.setVisible(true); 
    }
    
    /**
     * Thread zum entpacken von db.cabs-Archiven
     */
    class Unpacker extends Thread {
        
        /**
         * Name of the file being written, set just before its decryption and cleared after it, so
         * the error dialog in unpackXML can name the file that failed.
         */
        private String aktualFile = null;
        
        @Override
        public void run() {
            // Buttons stay disabled for the whole run so no second pack or unpack thread can start
            // and share opt, the bars and the temp folders with this one; unpackXML catches its
            // own exceptions, so the buttons are enabled again afterwards.
            btnAnalyzer.setEnabled(false);
            btnPack.setEnabled(false);
            btnUnpack.setEnabled(false);
            unpackXML();
            //Buttons werden wieder enabled
            btnAnalyzer.setEnabled(true);
            btnPack.setEnabled(true);
            btnUnpack.setEnabled(true);
        }
        
        /**
         * Entpackt das angegebene Archiv ins angegebene Verzeichnis
         */
        private void unpackXML() {
            try {
                //es wurde kein Zipfile angegeben
                if (fobZip.getValue() == null) {
                    // Both boxes must be filled before the confirmation question is asked; a
                    // missing value ends the run with only a hint.
                    JOptionPane.showMessageDialog(frmxmledit, "Bitte geben Sie ein Archiv an!", "Fehlender Wert", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                //es wurde kein Zielverzeichnis angegeben
                if (fobFolder.getValue() == null) {
                    JOptionPane.showMessageDialog(frmxmledit, "Bitte geben Sie einen Pfad für die zu entpackenden Dateien an!", "Fehlender Wert", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                //Frage ob der Vorgang ausgeführt werden soll
                if (JOptionPane.showConfirmDialog(frmxmledit, "Soll der Vorgang wirklich ausgeführt werden?", "CABS - Datenbanktool", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;
                // Clears any Alle or Keine answer left from the previous run, so the overwrite
                // question is asked again.
                opt = -1;
                //Zielverzeichis
                File folder = fobFolder.getValue();
                //Quellfile
                File file = fobZip.getValue();
                //temporären Pfad vorbereiten
                String r = "";
                //ermittle einen noch nicht vorhandenen temporären Pfad
                while (new File(folder.getAbsolutePath() + "/unpacker_temp" + r).exists()) r = r + "_t";
                // The loop appends _t until the name is free, e.g. unpacker_temp, then
                // unpacker_temp_t, then unpacker_temp_t_t, so the cleanup below does not remove a
                // folder that existed before the run.
                String rootPath = folder.getAbsolutePath() + "/unpacker_temp" + r;
                //Zielverzeichnis anlegen
                new File(rootPath).mkdirs();
                //alte temporäre Datei löschen
                while (new File(file.getAbsolutePath() + "_u").exists()) new File(file.getAbsolutePath() + "_u").delete();
                //Entschlüssele das Archiv
                Encryption crypt = Encryption.getInstance();
                // The archive is decrypted as a whole into a side file named after it with _u
                // appended, e.g. db.cabs_u, and any leftover side file was deleted just above;
                // only this plain zip can be unpacked.
                FileInputStream is = new FileInputStream(file);
                FileOutputStream os = new FileOutputStream(new File(file.getAbsolutePath() + "_u"));
                crypt.decryptStream(is, os);
                is.close();
                os.close();
                //entpacke
                Zip zip = new Zip();
                // Unzips into the temporary folder; the side file is removed right after this, and
                // again after the copy step in case that first delete did not succeed.
                zip.unpackZipToAbsolutePath(file.getAbsolutePath() + "_u", rootPath);
                //Lösche temporäre Datei
                new File(file.getAbsolutePath() + "_u").delete();
                //maximale Anzahl ermitteln
                bar.setMaximum(getFileCount(rootPath));
                // The maximum was just set from getFileCount, which counts every file and folder
                // once; copyAndDecrypt advances the bar once per file and folder too, whether the
                // entry is written or skipped, so the bar reaches its maximum at the end.
                File fold = new File(rootPath);
                // Inner try: a failure while copying still lets the temp folder and the side file
                // be removed below, and aktualFile names the file in the message when the failure
                // happened during its decryption.
                try {
                    //Dateien ins Verzeichnis verschieben
                    for (int i = 0; i < fold.listFiles().length; i++) copyAndDecrypt(fold.listFiles()[i], folder.getAbsolutePath());
                    //Erfolgsmeldung
                    JOptionPane.showMessageDialog(frmxmledit,"Das Archiv wurde erfolgreich entpackt!", "Archiv entpackt",JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frmxmledit, "Beim Entpacken des Archivs ist " + (aktualFile != null ? "bei Datei '" + aktualFile + "' " : "") + "folgender Fehler aufgetreten:\n"+e.getMessage(), "CABS Datenbanktool", JOptionPane.ERROR_MESSAGE);
                }
                //Verzeichnisstruktur löschen
                while(new File(rootPath).exists()) {
                    // deleteTree and delete are repeated until the folder is gone, so the loop
                    // does not end while any part of it remains.
                    Main.deleteTree(new File(rootPath));
                    new File(rootPath).delete();
                }
                //Temp - Datei löschen
                while(new File(file.getAbsolutePath() + "_u").exists()) new File(file.getAbsolutePath() + "_u").delete();
                //Grafikressourcen laden
                new File(folder.getAbsolutePath() + "/data/res").mkdirs();
                // logo.png and table.xsl are copied from the classpath into data/res of the target
                // folder; a failure here is only printed to the console and does not undo the
                // unpack.
                try {
                    Main.copyFile(Main.class.getResourceAsStream("/Resource/logo.png"), new File(folder.getAbsolutePath() + "/data/res/logo.png"), 1024, true);
                    Main.copyFile(XMLTools.class.getResourceAsStream("/resources/table.xsl"), new File(folder.getAbsolutePath() + "/data/res/table.xsl"), 1024, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                //Progressbar wieder auf 0 setzen
                bar.setValue(0);
            } catch (Exception e) {
                // Catches failures outside the copy step, such as decrypting or unzipping the
                // archive, and reports them without a file name.
                JOptionPane.showMessageDialog(frmxmledit, "Beim Entpacken des Archivs ist folgender Fehler aufgetreten:\n"+e.getMessage(), "CABS Datenbanktool", JOptionPane.ERROR_MESSAGE);
            }
        }
        
        /**
         * Schreibt eine Datei (oder Verzeichnis) entschlüsselt an die angebebene Stelle
         * @param file - zu schreibende Datei
         * @param folder - Zielverzeichnis
         * @throws Exception
         */
        private void copyAndDecrypt(File file, String folder) throws Exception {
            //existiert das Element
            if (file.exists()) {
                //handelt es sich um eine Datei
                if (file.isFile()) {
                    //setze neuen Dateinamen
                    String newName = file.getName().substring(0, file.getName().lastIndexOf(".")) + ".xml";
                    //Existiert die Datei
                    if (new File(folder + "/" + newName).exists()) {
                        //Auswahlmöglichkeiten des Dialogs
                        String[] arr = {"Ja", "Alle", "Nein", "Keine"};
                        //falls die endgültige Option noch nicht vorliegt
                        if (opt != 1 && opt != 3) opt = JOptionPane.showOptionDialog(frmxmledit, "Die Datei " + folder + "/" + newName + " existiert bereits.Soll die Datei überschrieben werden?", "CABS Datenbanktool", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null, arr, arr[2]);
                        //Überspringen wenn keine oder nein
                        if (opt == 2 || opt == 3) {
                            // Nein (2) and Keine (3) skip this file; Keine stays in opt, so later
                            // existing files are skipped without asking. The skipped file still
                            // counts one step on the bar.
                            bar.setValue(bar.getValue() + 1);
                            return;
                        }
                        // -1 means the question dialog was closed without a choice; the file is
                        // skipped like Nein, and the question comes back for the next existing
                        // file.
                        if (opt == -1) {
                            bar.setValue(bar.getValue()+1);
                            return;
                        }
                        //lösche die betreffende Datei
                        new File(folder + "/" + newName).delete();
                    }                            
                    //Entschlüssele die Datei
                    XMLTools xml = new XMLTools();
                    //Name der aktulle bearbeiteten Datei 
                    aktualFile = newName;
                    //Dateityp
                    String fType = file.getName().substring(file.getName().lastIndexOf(".")+1); 
                    //je nach Dateityp entschlüsseln oder kopieren
                    if (fType.toLowerCase().equals("cdat")) {
                        //cdat - Datei
                        xml.saveXML(xml.readXMLwithEncryption(file.getAbsolutePath()), folder + "/" + newName);
                    } else if (fType.toLowerCase().equals("xdat")) {
                        //xdat - Datei
                        XMLTools.decryptDataFile(folder + "/" + newName, file.getAbsolutePath());
                    } else if (fType.toLowerCase().equals("cins")) {
                        //cins - Datei
                        XMLTools.decryptDataFile(folder + "/" + newName, file.getAbsolutePath());
                    } else {
                        //alle anderen Dateien
                        Main.copyFile(file.getAbsoluteFile(), new File(folder + "/" + newName), 1024, true);
                    }
                    //keine Datei mehr in Arbeit
                    aktualFile = null;
                } else if (file.isDirectory()) {
                    //Rekursion es handelt sich um ein Verzeichnis
                    //Verzeichnis wird nur angelegt, wenn es noch nicht existiert
                    if (!(new File(folder + "/" + file.getName()).exists())) new File(folder + "/" + file.getName()).mkdirs();
                    //Datein und Verzeichnisse werden rekursiv erstellt
                    for (int i = 0; i < file.listFiles().length; i++) copyAndDecrypt(file.listFiles()[i], folder + "/" + file.getName());
                }
                //nächte Datei
                bar.setValue(bar.getValue() + 1);
                // Each file is written under its name up to the last dot plus .xml, e.g.
                // tables.cdat becomes tables.xml: cdat is read with decryption and saved as XML,
                // xdat and cins go through decryptDataFile with the target path first, and any
                // other type is copied. A folder advances the bar only after all its contents,
                // matching getFileCount; e.g. a folder with two files advances it by three.
                frmxmledit.repaint();
            }
        }
        
        /**
         * Ermittelt die Anzahl der Dateien in einem Verzeichnis inklusive aller Unterverziechnisse
         * @param folder
         * @return int
         */
        private int getFileCount(String folder) {
            // listFiles returns null for a path that is not a readable folder, so the folder must
            // exist; the temporary root has just been created and filled at this point.
            File file = new File(folder);
            int count = 0;
            int max = file.listFiles().length;
            for (int i = 0 ; i < max ; i++) {
                // A folder adds the count of its contents and then one for itself through count++;
                // e.g. a root with a.cdat and a folder sub holding two files gives 1 + (2 + 1) =
                // 4.
                if (file.listFiles()[i].isDirectory()) count = count + getFileCount(file.listFiles()[i].getAbsolutePath());
                count++;
            }
            return count;
        }
    }
    
    /**
     * Thread zum Packen der XML-Dateien
     */    
    class Packer extends Thread {
        public void run() {
            // Same guard as in the Unpacker: the buttons are off while packXML runs and come back
            // on when it returns normally.
            btnAnalyzer.setEnabled(false);
            btnPack.setEnabled(false);
            btnUnpack.setEnabled(false);
            packXML();
            //Buttons werden wieder enabled
            btnAnalyzer.setEnabled(true);
            btnPack.setEnabled(true);
            btnUnpack.setEnabled(true);
        }
        
        /**
         * Packt XML-Dateien und files in ein CABS Archiv
         */
        private void packXML() {
        //Quellverzeichnis
        if (fobFolder.getValue() == null) {
            // Only the folder box is checked, because the archive box plays no part in packing;
            // the result is always written as db.cabs in this folder.
            JOptionPane.showMessageDialog(frmxmledit, "Bitte geben Sie einen Pfad für die zu entpackenden Dateien an!", "Fehlender Wert", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        File folder = fobFolder.getValue();
        //Wenn kein Datenverzeichnis existiert dann nicht starten
        if (!(new File(folder.getAbsolutePath() + "/data").exists())) {
            // The data subfolder is required, both here and because the selection dialog below
            // lists files from it.
            JOptionPane.showMessageDialog(frmxmledit, "Der angegebene Pfad enthält kein Datenverzeichnis!", "Fehlendes Verzeichnis", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        //welche zu packenden Dateinen werden benötigt
        ArrayList<Object[]> arr = (new frmPackerSelect()).showPackerDialog(frmxmledit, folder.getAbsolutePath() + "/data");
        // frmPackerSelect returns null on cancel; otherwise each Object[] holds a Boolean at index
        // 0, where true makes the file be packed as xdat, and the file name at index 1.
        if (arr == null) return;
        
        //Abfrage ob der Vorgang ausgeführt werden soll
        if (JOptionPane.showConfirmDialog(frmxmledit, "Soll der Vorgang wirklich ausgeführt werden?", "CABS - Datenbanktool", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;
        
        //temporären Pfad vorbereiten
        String r = "";
        
        while (new File(folder.getAbsolutePath() + "/packer_temp" + r).exists()) r = r + "_t";
        
        // Same free-name search as for unpacking, here with packer_temp; the temp folder sits
        // inside the source folder, so the listing below also sees it but ignores it, because its
        // name is neither ctrl nor data.
        String rootPath = folder.getAbsolutePath() + "/packer_temp" + r;
        //temporäres Verzeichnis anlegen
        new File(rootPath).mkdirs();
        //maximale Anzahl für den Fortschritt
        bar.setMaximum(getRelevantFileCount(folder));
        
        //Beobachter
        String aktual = null;
        // packen turns false on the first syntax error; the inner break only leaves the file loop,
        // so the check at the top of the outer loop stops the remaining folders and the zip step
        // is skipped. aktual names the file in work for the error message.
        boolean packen = true;
                
        //Kopieren und verschlüsseln
        try {   
            //gehe alle Verzeichnisse durch
            for (int i = 0; i < folder.listFiles().length; i++) {
                //Positionsfortschritt auf 0 setzen
                barTeil.setValue(0);
                
                //kein weiterführen bei einem Fehler
                if (!packen) break;
                
                // Only top-level folders named ctrl or data, in any case, are packed; loose files
                // and other folders in the source folder are left out.
                File fold = folder.listFiles()[i];
                if (fold.isDirectory()) {
                    //Control-Verzeichnis
                    if (fold.getName().toLowerCase().equals("ctrl")) {
                        // ctrl counts one bar step for itself and one per control file, as
                        // getRelevantFileCount expects.
                        new File(rootPath + "/ctrl").mkdirs();
                        bar.setValue(bar.getValue() + 1);
                        frmxmledit.repaint();
                        //gehe Dateien im Verzeichnis durch
                        for (int j = 0; j < fold.listFiles().length; j++) {
                            File file = fold.listFiles()[j];
                            //sind es charakteristische Control-Dateien
                            if (file.isFile()) if ((file.getName().toLowerCase().equals("install.xml")) || (file.getName().toLowerCase().equals("update.xml"))) {
                                //file wird kopiert
                                XMLTools xml = new XMLTools();
                                // Only install.xml and update.xml are taken from ctrl; a non-null
                                // result from the verifier is treated as the error text shown in
                                // the error box.
                                aktual = file.getName();
                                String syntaxError = XMLVerifier.getInstance().verifyXMLFile(file, barTeil);
                                if (syntaxError != null) {
                                    frmErrorBox.showErrorBox(frmxmledit, "Syntax-Parser",
                                            "Die Syntax der XML-Datei \"" + file.getName() +
                                    "\" ist fehlerhaft!\nDer Vorgang wurde abgebrochen."
                                            , syntaxError, JOptionPane.WARNING_MESSAGE);
                                    packen = false;
                                    break;
                                }
                                // For example, install.xml is stored encrypted as
                                // ctrl/install.cins.
                                xml.saveXMLwithEncryption(xml.readXML(file.getAbsolutePath()), rootPath + "/ctrl/" + file.getName().substring(0, file.getName().lastIndexOf(".")) + ".cins");
                                aktual = null;
                                bar.setValue(bar.getValue() + 1);
                                frmxmledit.repaint();
                            }
                        }
                    }

                    //Datenverzeichnis
                    if (fold.getName().toLowerCase().equals("data")) {
                        new File(rootPath + "/data").mkdirs();
                        bar.setValue(bar.getValue() + 1);
                        frmxmledit.repaint();
                        //gehe Dateien im Verzeichnis durch
                        for (int j = 0; j < fold.listFiles().length; j++) {
                            File file = fold.listFiles()[j];
                            //nur Dateien
                            if (file.isFile()) {
                                //nur XML-Dateien im Datenverzeichnis
                                String filter = file.getName().toLowerCase().substring(file.getName().lastIndexOf(".")+1);
                                // filter is the text after the last dot, lower-cased, so
                                // Tables.XML passes while tables.xml.bak does not.
                                if (!filter.equals("xml")) continue;
                                XMLTools xml =  new XMLTools();
                                aktual = file.getName();
                                //Die Datei muss in der Auswahlliste enthalten sein
                                boolean inc = false;
                                boolean isdat = false;
                                // Linear search of the selection by exact, case-sensitive name;
                                // isdat is overwritten on each pass, but the break leaves it
                                // holding the flag of the matching entry, and it is not used when
                                // no entry matches.
                                for (int k = 0 ; k < arr.size() ; k++) {
                                    String str = (String)arr.get(k)[1];
                                    isdat = (Boolean)arr.get(k)[0];
                                    if (str.equals(file.getName())) {
                                        inc = true;
                                        break;
                                    }
                                }
                                //die Datei wurde angegeben
                                if (inc) {
                                    //file wird geparst und kopiert
                                    String syntaxError = XMLVerifier.getInstance().verifyXMLFile(file, barTeil);
                                    if (syntaxError != null) {
                                        frmErrorBox.showErrorBox(frmxmledit, "Syntax-Parser",
                                                "Die Syntax der XML-Datei \"" + file.getName() +
                                        "\" ist fehlerhaft!\nDer Vorgang wurde abgebrochen."
                                                , syntaxError, JOptionPane.WARNING_MESSAGE);
                                        packen = false;
                                        break;
                                    }
                                    // E.g. Tables.xml becomes data/Tables.cdat through
                                    // saveXMLwithEncryption, or data/Tables.xdat through
                                    // encryptDataFile when its flag is true; unpacking maps both
                                    // back to Tables.xml.
                                    if (!isdat) {
                                        //cdat-Datei anlegen
                                        xml.saveXMLwithEncryption(xml.readXML(file.getAbsolutePath()), rootPath + "/data/" + file.getName().substring(0, file.getName().lastIndexOf(".")) + ".cdat");
                                    } else {
                                        //xdat-Datei anlegen
                                        XMLTools.encryptDataFile(file.getAbsolutePath(), rootPath + "/data/" + file.getName().substring(0, file.getName().lastIndexOf(".")) + ".xdat");
                                    }
                                    aktual = null;
                                    bar.setValue(bar.getValue() + 1);
                                    frmxmledit.repaint();
                                }
                            }
                        }
                    }
                }
            }
            
            // The zip is built only when every chosen file passed the syntax check.
            if (packen) {
                //Verzeichnis in db.cabs Archiv packen
                Zip zip = new Zip();
                // The zip is read back from rootPath/db.cabs, inside the temp folder.
                zip.createZip(rootPath, "cabs", true);
                //erzeuge db.cabs
                if (new File(new File(rootPath).getParent() + "/db.cabs").exists()) new File(new File(rootPath).getParent() + "/db.cabs").delete();
                //Verschlüssele das Archiv
                Encryption crypt = Encryption.getInstance();
                // The plain zip inside the temp folder is encrypted to db.cabs in the source
                // folder, which replaces any older db.cabs deleted just above; the temp copy goes
                // away with the whole folder afterwards.
                FileInputStream is = new FileInputStream(new File(rootPath + "/db.cabs"));
                FileOutputStream os = new FileOutputStream(new File(new File(rootPath).getParent() + "/db.cabs"));
                crypt.encryptStream(is, os);
                is.close();
                os.close();
                //User informieren
                JOptionPane.showMessageDialog(frmxmledit, "Das Archiv wurde unter folgendem Pfad erstellt:\n" + new File(rootPath).getParent() + "/db.cabs", "Archiv erstellt", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            // I/O and encryption failures land here; the cleanup below still runs because it is
            // outside the try.
            JOptionPane.showMessageDialog(frmxmledit, "Beim Packen des Archivs " + (aktual != null ? "bei Datei '" + aktual + "' " : "") +"ist folgender Fehler aufgetreten:\n"+e.getMessage(), "CABS Datenbanktool", JOptionPane.ERROR_MESSAGE);
        }
        
        //Verzeichnisstruktur löschen
        while(new File(rootPath).exists()) {
            // Runs after success and failure alike, repeating until the temp folder is gone.
            Main.deleteTree(new File(rootPath));
            new File(rootPath).delete();
        }
        
        //Progress wieder auf 0 setzen
        bar.setValue(0);
        }
        
        /**
         * Bestimmt die notwendige Anzahl für den Progress bar
         * @param folder
         * @return int
         */
        private int getRelevantFileCount(File folder) {
            // Mirrors the steps packXML adds to bar: one per ctrl and data folder, one per
            // install.xml or update.xml in ctrl, and one per .xml file in data. Example: ctrl with
            // install.xml plus data with three .xml files gives 1 + 1 + 1 + 3 = 6.
            int i = 0;
            
            for (int j = 0; j < folder.listFiles().length; j++) {
                File fold = folder.listFiles()[j];
                
                if (fold.isDirectory()) {
                    //Control-Verzeichnis
                    if (fold.getName().toLowerCase().equals("ctrl")) {
                        i++;
                        
                        for (int k = 0; k < fold.listFiles().length; k++) {
                            File file = fold.listFiles()[k];
                            //handelt es sich um die relevanten Dateien
                            if (file.isFile()) if ((file.getName().toLowerCase().equals("install.xml")) || (file.getName().toLowerCase().equals("update.xml"))) i++;
                        }
                    }
                    
                    //Datenverzeichnis 
                    if (fold.getName().toLowerCase().equals("data")) {
                        // Every .xml file in data is counted here, selected or not, while packXML
                        // advances only for selected files, so the bar may stop below its maximum
                        // before it is reset to 0.
                        i++;
                        
                        for (int k = 0; k < fold.listFiles().length; k++) {
                            File file = fold.listFiles()[k];
                            //handelt es sich um die relevanten Dateien
                            if (file.isFile()) if (file.getName().toLowerCase().substring(file.getName().lastIndexOf(".")+1).equals("xml")) i++;
                        }
                        
                    }
                }
            }
            
            return i;
        }
    }
}
