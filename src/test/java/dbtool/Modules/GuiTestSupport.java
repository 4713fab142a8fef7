package dbtool.Modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

/** Helpers for tests that drive the program's windows. */
public class GuiTestSupport {

  /** Waits up to 20 s for a visible window of the given class. */
  public static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isVisible())
          return type.cast(w);
      Thread.sleep(50);
    }
    throw new AssertionError("Fenster " + type.getSimpleName() + " erscheint nicht");
  }

  /** Waits up to 20 s for a visible dialog with the given title. */
  public static JDialog waitForDialog(String title) throws InterruptedException {
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle()))
          return (JDialog) w;
      Thread.sleep(50);
    }
    throw new AssertionError("Dialog " + title + " erscheint nicht");
  }

  public static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> p) {
    List<T> found = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && p.test(type.cast(c)))
        found.add(type.cast(c));
      if (c instanceof Container)
        found.addAll(find((Container) c, type, p));
    }
    return found;
  }

  public static List<String> labels(Container root) {
    List<String> texts = new ArrayList<>();
    for (JLabel l : find(root, JLabel.class, l -> l.getText() != null))
      texts.add(l.getText());
    return texts;
  }

  public static void click(Container root, String text) throws Exception {
    AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText())).get(0);
    SwingUtilities.invokeAndWait(b::doClick);
  }

  /** Clicks the button whose icon file is named iconName (e.g. "pack.png"); does not wait for it. */
  public static void clickIcon(Container root, String iconName) {
    AbstractButton b = find(root, AbstractButton.class, x -> x.getIcon() instanceof ImageIcon
        && String.valueOf(((ImageIcon) x.getIcon()).getDescription()).endsWith("/" + iconName)).get(0);
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Waits up to 20 s for a component of the given class in a visible window. */
  public static <T extends Component> T waitForComponent(Class<T> type) throws InterruptedException {
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows())
        if (w.isVisible())
          for (T c : find(w, type, x -> true))
            return c;
      Thread.sleep(50);
    }
    throw new AssertionError(type.getSimpleName() + " erscheint nicht");
  }

  /** Picks file in the chooser that the "..." button of a FileOpenBox opens. */
  public static void choose(FileOpenBox box, File file) throws Exception {
    AbstractButton b = find(box, AbstractButton.class, x -> "...".equals(x.getText())).get(0);
    SwingUtilities.invokeLater(b::doClick);
    approve(file);
  }

  /** Waits for a file chooser and picks file in it. */
  public static void approve(File file) throws Exception {
    JFileChooser fc = waitForComponent(JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      fc.setSelectedFile(file);
      fc.approveSelection();
    });
  }

  /**
   * Waits for a JOptionPane message, answers it with value (a JOptionPane option constant or
   * one of its option texts) and returns its title and text.
   */
  public static String answer(Object value) throws Exception {
    JOptionPane shown;
    do { // a message that was just answered may still be closing: wait for the next one
      shown = waitForComponent(JOptionPane.class);
      Thread.sleep(100); // the pane resets its value when it is shown: answer after that
    } while (SwingUtilities.getWindowAncestor(shown) == null || !SwingUtilities.getWindowAncestor(shown).isVisible());
    JOptionPane pane = shown;
    StringBuilder text = new StringBuilder(((java.awt.Dialog) SwingUtilities.getWindowAncestor(pane)).getTitle());
    if (pane.getMessage() instanceof Container)
      for (JTextComponent t : find((Container) pane.getMessage(), JTextComponent.class, x -> true))
        text.append('\n').append(t.getText());
    text.append('\n').append(String.join("\n", labels(pane)));
    SwingUtilities.invokeAndWait(() -> pane.setValue(value));
    return text.toString();
  }
}
