/*
 * Reads, writes and converts JDOM documents, and can route them through Encryption so that a file
 * on disk holds the IV-prefixed AES ciphertext of the XML text. Every read uses a fresh
 * non-validating SAXBuilder and every write a pretty-printing outputter, so a document saved here
 * and read back has reformatted whitespace. An encrypted read decrypts the whole file into memory
 * before parsing it. An encrypted save first serializes the document to a string and then encrypts
 * its UTF-8 bytes.
 */
package com.mivorio.cabs.xml;

import com.mivorio.cabs.crypt.Encryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Lesen, Schreiben und Umwandeln von XML-Dokumenten (JDOM), auch verschlüsselt.
 */
public class XMLTools {

  private SAXBuilder getBuilder() {
    SAXBuilder builder = new SAXBuilder(false);
    // eine DOCTYPE-Angabe wird beim Lesen nicht aufgelöst
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return builder;
  }

  private XMLOutputter getOutputter() {
    // TRIM_FULL_WHITE replaces the pretty format's default trimming and removes only text that is
    // entirely whitespace, so values with leading or trailing spaces are written unchanged.
    return new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE));
  }

  public Document readXML(String filePath) throws JDOMException, IOException {
    return getBuilder().build(new File(filePath));
  }

  public Document readXML(InputStream is) throws XMLException {
    try {
      // Any parse or I/O failure is wrapped in XMLException, whereas the path overload passes
      // JDOMException and IOException straight through.
      return getBuilder().build(is);
    } catch (Exception ex) {
      throw new XMLException("XML-Dokument konnte nicht gelesen werden", ex);
    }
  }

  public Document readXMLwithEncryption(String filePath) throws Exception {
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    FileInputStream is = new FileInputStream(filePath);
    try {
      Encryption.getInstance().decryptStream(is, plain);
    } finally {
      is.close();
    }
    // Parsing starts only after the input file is closed, and it reads the decrypted bytes held in
    // memory.
    return getBuilder().build(new ByteArrayInputStream(plain.toByteArray()));
  }

  public void saveXML(Document doc, String filePath) throws IOException {
    OutputStream os = new FileOutputStream(filePath);
    try {
      getOutputter().output(doc, os);
    } finally {
      os.close();
    }
  }

  public void saveXMLwithEncryption(Document doc, String filePath) throws Exception {
    saveXMLwithEncryption(convertToXML(doc), filePath);
  }

  public void saveXMLwithEncryption(String xml, String filePath) throws Exception {
    OutputStream os = new FileOutputStream(filePath);
    try {
      // The string is encoded as UTF-8 before encryption, and readXMLwithEncryption later hands
      // these bytes to the parser unchanged.
      Encryption.getInstance().encryptStream(new ByteArrayInputStream(xml.getBytes("UTF-8")), os);
    } finally {
      os.close();
    }
  }

  /**
   * Liefert null, wenn der Text kein wohlgeformtes XML ist.
   */
  public Document convertToDOM(String xml) {
    try {
      return convertToDOMwithError(xml);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Neues Dokument mit einer Kopie des Elements als Wurzel; das Element selbst bleibt, wo es ist.
   */
  public Document convertToDOM(Element element) {
    return new Document((Element) element.clone());
  }

  public Document convertToDOMwithError(String xml) throws JDOMException, IOException {
    return getBuilder().build(new StringReader(xml));
  }

  public String convertToXML(Document doc) {
    return getOutputter().outputString(doc);
  }

  /**
   * Encrypts the raw bytes without parsing them, so this works for any file and not only for XML.
   */
  public static void encryptDataFile(String plainFile, String encryptedFile) throws Exception {
    InputStream is = new FileInputStream(plainFile);
    OutputStream os = new FileOutputStream(encryptedFile);
    try {
      Encryption.getInstance().encryptStream(is, os);
    } finally {
      is.close();
      os.close();
    }
  }

  /**
   * The plain file comes first even though it is the output here, which mirrors the argument order
   * of encryptDataFile.
   */
  public static void decryptDataFile(String plainFile, String encryptedFile) throws Exception {
    InputStream is = new FileInputStream(encryptedFile);
    OutputStream os = new FileOutputStream(plainFile);
    try {
      Encryption.getInstance().decryptStream(is, os);
    } finally {
      is.close();
      os.close();
    }
  }
}
