package dbtool.Modules;

import com.mivorio.cabs.Tools;
import com.mivorio.cabs.db.DBConnection;

import dbtool.Forms.frmLoginNeu;
import dbtool.Forms.frmMain;
import dbtool.Forms.frmSplash;
import dbtool.Forms.frmXMLEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Startklasse des Datenbanktools; hält die Daten der Anmeldung für alle Fenster.
 */
public class Main {
  public static String appVersion = "1.0";
  public static DBConnection con_ = null;
  public static char dbType;
  public static boolean debugMode = false;
  public static boolean isAdmin = false;
  public static String user = "";
  public static String server = "";
  public static String port = "";
  public static String service = "";
  public static String connectString = "";
  public static File fileOpenBoxCache = null;

  /**
   * Zeigt den Startbildschirm und die Anmeldung, danach das Hauptmenü. Mit dem Pfad eines
   * .cabs-Archivs als Argument wird stattdessen "XML-Scripte verwalten" geöffnet.
   */
  public static void main(String[] args) {
    if (args.length > 0 && args[0].toLowerCase().endsWith(".cabs")) {
      new frmXMLEdit(new File(args[0]));
      System.exit(0);
    }
    frmSplash splash = new frmSplash(null);
    splash.open();
    splash.setStatus("Anmeldung ...");
    frmLoginNeu login = new frmLoginNeu();
    login.run();
    splash.close();
    new frmMain().setVisible(true);
  }

  /**
   * Liefert die führende Zahl eines Größentexts, z.B. 500 für "500 MB".
   */
  public static long getNumber(String text) {
    String digits = text.trim().replaceFirst("^(\\d*).*$", "$1");
    return digits.equals("") ? 0 : Long.parseLong(digits);
  }

  /**
   * Löscht den Inhalt eines Verzeichnisses rekursiv; eine Datei wird selbst gelöscht.
   */
  public static void deleteTree(File file) {
    File[] children = file.listFiles();
    if (children == null) {
      file.delete();
      return;
    }
    for (File child : children) {
      deleteTree(child);
      child.delete();
    }
  }

  public static void copyFile(InputStream in, File target, int chunksize, boolean allowOverwrite) throws IOException {
    Tools.copyFile(in, target, chunksize, allowOverwrite);
  }

  public static void copyFile(File source, File target, int chunksize, boolean allowOverwrite) throws IOException {
    copyFile(new FileInputStream(source), target, chunksize, allowOverwrite);
  }

  public static String[] stringArrayAdd(String[] arr, String s) {
    String[] result = new String[arr == null ? 1 : arr.length + 1];
    for (int i = 0; i < result.length - 1; i++)
      result[i] = arr[i];
    result[result.length - 1] = s;
    return result;
  }
}
