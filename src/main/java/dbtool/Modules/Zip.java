/*
 * Packs a directory tree into a zip archive stored inside that same directory, and unpacks an
 * archive into a folder, creating subfolders as its entries require. Entry names are paths
 * relative to the packed directory with forward slashes, so unpacking below another root recreates
 * the same layout.
 */
package dbtool.Modules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packen eines Verzeichnisses in das Archiv db.&lt;Endung&gt; und Entpacken eines Archivs.
 */
public class Zip {

  /**
   * Packt den Inhalt von dir nach dir/db.ext; das Archiv selbst wird ausgelassen.
   */
  public void createZip(String dir, String ext, boolean recursive) throws IOException {
    File archive = new File(dir, "db." + ext);
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
    try {
      addFolder(zos, new File(dir), "", archive, recursive);
    } finally {
      zos.close();
    }
  }

  private void addFolder(ZipOutputStream zos, File folder, String prefix, File archive, boolean recursive) throws IOException {
    File[] files = folder.listFiles();
    for (int i = 0; i < files.length; i++) {
      // The archive is written into the very folder it packs, so it is skipped by comparing paths
      // to keep it from packing itself.
      if (files[i].equals(archive))
        continue;
      if (files[i].isDirectory()) {
        // Without recursive, subfolders and their content are left out entirely. No directory
        // entries are ever written, only files.
        if (recursive)
          addFolder(zos, files[i], prefix + files[i].getName() + "/", archive, recursive);
      } else {
        zos.putNextEntry(new ZipEntry(prefix + files[i].getName()));
        FileInputStream fis = new FileInputStream(files[i]);
        try {
          fis.transferTo(zos);
        } finally {
          fis.close();
        }
        zos.closeEntry();
      }
    }
  }

  /**
   * Entpackt das Archiv in das Verzeichnis folderName neben dem Archiv.
   */
  public boolean unpackZip(String zipFile, String folderName) {
    try {
      // Example: zipFile /tmp/x/db.cabs with folderName out unpacks into /tmp/x/out. I/O failures
      // are printed and reported as false.
      unpackZipToAbsolutePath(zipFile, new File(zipFile).getParent() + "/" + folderName);
      return true;
    } catch (IOException ex) {
      ex.printStackTrace(System.err);
      return false;
    }
  }

  public void unpackZipToAbsolutePath(String zipFile, String absDir) throws IOException {
    File root = new File(absDir);
    ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
    try {
      ZipEntry entry;
      while ((entry = zis.getNextEntry()) != null) {
        File target = new File(root, entry.getName());
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        // Parent folders are created for each file because the packer writes no directory entries.
        target.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(target);
        try {
          zis.transferTo(fos);
        } finally {
          fos.close();
        }
      }
    } finally {
      zis.close();
    }
  }
}
