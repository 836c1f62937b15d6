package dordaNex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/*
 * Starts the main window on the example file and finds components by their text or tooltip
 */


class GuiTestSupport {
	
	static CDgui openExample() throws Exception {
		CDgui[] gui = new CDgui[1];
		onEdt(() -> {
			gui[0] = new CDgui();
			gui[0].setVisible(true);
			gui[0].openFile(new File("examples/diagram.json"));
		});
		paint(gui[0]);
		return gui[0];
	}
	
	static void paint(CDgui gui) throws Exception {
		onEdt(() -> {
			TimePanel panel = gui.getTimePanel();
			panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
		});
	}
	
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
	
	static Event event(CDgui gui, String name) {
		return gui.getInput().getEventData().getEventByName(name);
	}
	
	/**
	 * All components of that type in the container, in order
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}
	
	/**
	 * The first component of that type whose button text or tooltip is the text given
	 */
	static <T extends JComponent> T find(Container c, Class<T> type, String text) {
		for (T comp : all(c, type)) {
			if (text.equals(comp.getToolTipText()) || (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())))
				return comp;
		}
		throw new AssertionError("No " + type.getSimpleName() + " " + text);
	}
	
	/**
	 * Closes the next message box the program shows, and returns its text.
	 */
	static Future<String> closeNextMessage() {
		return Executors.newSingleThreadExecutor().submit(() -> {
			while (true) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					List<JOptionPane> panes = w.isShowing() && w instanceof JDialog ? all(w, JOptionPane.class) : new ArrayList<JOptionPane>();
					if (!panes.isEmpty()) {
						SwingUtilities.invokeLater(() -> w.dispose());
						return String.valueOf(panes.get(0).getMessage());
					}
				}
			}
		});
	}
	
	static void click(Container c, String text) throws Exception {
		onEdt(() -> find(c, AbstractButton.class, text).doClick());
	}
}
