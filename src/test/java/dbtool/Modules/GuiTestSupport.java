package dbtool.Modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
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
}
