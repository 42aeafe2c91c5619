/*
 * Drives DataField through its menus as a person would and checks DataBase's points, the drawn
 * picture, the error messages and the result.txt of the HASTA action. Each test builds a new
 * window on the event thread. DataBase is one shared store, so each test first loads its own file.
 * run clicks an item on the event thread; the test thread then polls the shown dialogs every 50 ms
 * and answers them from a queue until the click handler returns.
 */
package com.dorsarex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorsarex.DataBase;
import com.dorsarex.mode.DataPoint;
import com.dorsarex.tools.CoordTransfer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFieldTest {

	/** Answer that presses OK on the value the dialog offers. */
	private static final Object OK = new Object();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DataField field;

	@Before
	public void openWindow() throws Exception {
		// Built on the event thread and waited for, so the window exists before any test clicks.
		SwingUtilities.invokeAndWait(() -> field = new DataField());
	}

	@After
	public void closeWindow() {
		field.dispose();
	}

	@Test
	public void openReadsEveryLineOfTheFileAndRedraws() throws Exception {
		// The blank line is skipped and fields after x,y are dropped, which leaves 3 points with
		// (-3,4.25) second.
		assertNull(run(0, 0, file("1.5,2", "", "-3,4.25,1,2,cluster1", "7,-1")));

		DataPoint[] points = DataBase.getInstance().getPoints();
		assertEquals(3, points.length);
		assertEquals(-3, points[1].getCoord_X(), 0);
		assertEquals(4.25, points[1].getCoord_Y(), 0);
		// The points are unchanged since the redraw, so this mapping matches the one used to draw.
		int[] dot = new CoordTransfer().getPanelCoord(-3, 4.25);
		assertEquals(Color.black.getRGB(), picture().getRGB(dot[0], dot[1]));
	}

	@Test
	public void randomAddsAHundredPointsCutToTwoDecimals() throws Exception {
		run(0, 0, file("0,0", "1,1"));
		// Adding 100 to the 2 loaded points gives 102; every coordinate, old or new, must be a
		// whole number of hundredths within 1e-6.
		assertNull(run(0, 1, "5,5", "1"));

		DataPoint[] points = DataBase.getInstance().getPoints();
		assertEquals(102, points.length);
		for (DataPoint p : points)
			for (double v : new double[] { p.getCoord_X(), p.getCoord_Y() })
				assertEquals(Math.round(v * 100), v * 100, 1e-6);
	}

	@Test
	public void errorsAreReportedAndLeaveThePoints() throws Exception {
		run(0, 0, file("0,0", "1,1"));
		DataPoint[] before = DataBase.getInstance().getPoints();

		assertEquals("Cannot open data.txt: Malformed line 2: 2", run(0, 0, file("1,1", "2", "3,3")));
		assertEquals("Open cancelled", run(0, 0, (Object) null));
		assertEquals("Malformed center \"5\" or sigma \"1\"", run(0, 1, "5", "1"));
		assertEquals("Random cancelled", run(0, 1, "0,0", null));
		assertEquals("Not a whole number: For input string: \"x\"", run(1, 0, "x", "3"));
		assertEquals("HASTA cancelled", run(1, 0, "20", "3", null));
		assertEquals("K and IFP must be at least 1", run(1, 0, "20", "0"));
		// Same reference: no failed or cancelled action made DataBase replace its array.
		assertSame(before, DataBase.getInstance().getPoints());
	}

	@Test
	public void hastaLabelsTwoBlobsAndLeavesTheFarPointAsNoise() throws Exception {
		// The fixed seed makes the data repeatable: 100 points around (0,0), 100 around (6,6), and
		// one far point (12,-3).
		Random random = new Random(7);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 200; i++) {
			int c = i < 100 ? 0 : 6;
			lines.add((c + random.nextGaussian()) + "," + (c + random.nextGaussian()));
		}
		lines.add("12,-3");
		run(0, 0, file(lines.toArray(new String[0])));
		// Removed from the working directory so the read below can only see this run's output.
		new File("result.txt").delete();

		// OK takes the default of Hasta's own third dialog.
		assertNull(run(1, 0, "20", "3", OK));

		List<String> result = Files.readAllLines(new File("result.txt").toPath());
		// One line per point in file order, each ending in its label.
		assertEquals(201, result.size());
		String first = label(result.subList(0, 100));
		String second = label(result.subList(100, 200));
		assertEquals(new HashSet<String>(Arrays.asList("cluster1", "cluster2")),
				new HashSet<String>(Arrays.asList(first, second)));
		assertEquals("12.0,-3.0,1,2,-1", result.get(200));

		// x is the widest axis: the IFP grid's bottom line runs black from margin to margin, and
		// the cell grid's second column line is grey.
		BufferedImage img = picture();
		int bottom = DataBase.sLen - 50;
		for (int x = 50; x <= bottom; x++)
			assertEquals(Color.black.getRGB(), img.getRGB(x, bottom));
		// With sLen 800 this is x = 50+700/20 = 85, five pixels above the bottom line.
		assertEquals(Color.gray.getRGB(), img.getRGB(50 + (bottom - 50) / 20, bottom - 5));
	}

	private BufferedImage picture() {
		// drawImage makes a BufferedImage, so the cast from the icon's image holds.
		return (BufferedImage) ((ImageIcon) ((JLabel) field.getContentPane().getComponent(0)).getIcon()).getImage();
	}

	/** The one label that the blob's clustered points share. */
	private static String label(List<String> blob) {
		HashSet<String> labels = new HashSet<String>();
		for (String line : blob)
			labels.add(line.substring(line.lastIndexOf(',') + 1));
		// Points marked as noise (-1) may sit inside a blob; the rest must share exactly one
		// label.
		labels.remove("-1");
		assertEquals(1, labels.size());
		return labels.iterator().next();
	}

	private File file(String... lines) throws Exception {
		File file = new File(folder.getRoot(), "data.txt");
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/**
	 * Clicks item i of menu m as a person would and answers its dialogs in turn: a File for the
	 * file chooser, a String for an input dialog, OK for its default, null for Cancel. Returns
	 * the error message shown, or null.
	 */
	private String run(int m, int i, Object... answers) throws Exception {
		// (0,0) is Open, (0,1) is Random and (1,0) is HASTA.
		JMenuItem item = field.getJMenuBar().getMenu(m).getItem(i);
		AtomicBoolean done = new AtomicBoolean();
		// Posted with invokeLater, not waited on, since the click blocks in modal dialogs; done
		// turns true only once every dialog has closed.
		SwingUtilities.invokeLater(() -> {
			item.doClick();
			done.set(true);
		});

		List<Object> queue = new ArrayList<Object>(Arrays.asList(answers));
		// An array, so the lambda can write into it; a later error dialog in the same run
		// overwrites an earlier one.
		String[] error = { null };
		long end = System.currentTimeMillis() + 30000;
		while (!done.get()) {
			assertTrue("the menu action did not end", System.currentTimeMillis() < end);
			// Each answer runs on the event thread, which modal dialogs keep pumping while the
			// click waits.
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing())
					SwingUtilities.invokeAndWait(() -> answer(((JDialog) w).getContentPane().getComponent(0), queue, error));
			}
			Thread.sleep(50);
		}
		// Answers left over mean a dialog the test expected never came.
		assertEquals("dialogs left unanswered", 0, queue.size());
		return error[0];
	}

	private static void answer(Component c, List<Object> queue, String[] error) {
		// A dialog may already be closing between the poll and this call.
		if (!c.isShowing())
			return;
		if (c instanceof JFileChooser) {
			JFileChooser chooser = (JFileChooser) c;
			Object answer = queue.remove(0);
			if (answer == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile((File) answer);
				chooser.approveSelection();
			}
		} else if (c instanceof JOptionPane) {
			JOptionPane pane = (JOptionPane) c;
			if (pane.getWantsInput()) {
				Object answer = queue.remove(0);
				// The input value is set first, since setting the value closes the dialog and
				// showInputDialog then reads the input; CANCEL makes it return null.
				pane.setInputValue(answer == OK ? pane.getInitialSelectionValue() : answer);
				pane.setValue(answer == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
			} else {
				// A dialog without input is an error from report; its text is recorded and the
				// dialog dismissed.
				error[0] = pane.getMessage().toString();
				pane.setValue(JOptionPane.OK_OPTION);
			}
		}
	}
}
