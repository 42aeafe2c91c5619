/*
 * Builds the main window, which shows the picture of DataBase's points in a label and wires the
 * Data and Cluster menu items to actions driven by dialogs. Open and Random change DataBase's
 * points and then redraw the whole picture; HASTA parses two whole numbers and hands them to
 * Hasta. Every failure or cancel goes through report, which logs the message and shows it in an
 * error dialog.
 */
package com.dorsarex.ui;

import com.dorsarex.DataBase;
import com.dorsarex.plugin.Hasta;
import com.dorsarex.tools.ErrorHandler;
import com.dorsarex.tools.ImageGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

/**
 * The main window: the picture of the points and the menus Data and Cluster.
 **/
public class DataField extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so updateImagePanel can swap the picture without an instance; it is null until a
	 * DataField is built, and each new window takes it over.
	 */
	private static JLabel imagePanel;

	public DataField() {
		super("Data Field");
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// A null image makes drawImage start from a blank white sLen square, so pack below fits
		// the window to the picture.
		imagePanel = new JLabel(new ImageIcon(ImageGenerator.drawImage(null, DataBase.sLen)));
		add(imagePanel);

		JMenu data = new JMenu("Data");
		// add(String) returns the new item; the order sets the indexes: Open is item 0 and Random
		// is item 1.
		data.add("Open...").addActionListener(e -> open());
		data.add("Random...").addActionListener(e -> random());

		JMenu cluster = new JMenu("Cluster");
		cluster.add("HASTA...").addActionListener(e -> hasta());

		JMenuBar bar = new JMenuBar();
		bar.add(data);
		bar.add(cluster);
		setJMenuBar(bar);

		pack();
	}

	public static void updateImagePanel(BufferedImage img) {
		imagePanel.setIcon(new ImageIcon(img));
		imagePanel.repaint();
	}

	private void open() {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		// Cancel or a dialog error both count as a cancel.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			report("Open cancelled");
			return;
		}

		File file = chooser.getSelectedFile();
		try {
			DataBase.getInstance().open(file);
			redraw();
		} catch (IOException | IllegalArgumentException e) {
			report("Cannot open " + file.getName() + ": " + e.getMessage());
		}
	}

	private void random() {
		String center = JOptionPane.showInputDialog("Please Input the Center x,y", "0,0");
		// Sigma is asked only after a center is given, so a null sigma means Cancel was pressed in
		// either dialog.
		String sigma = center == null ? null : JOptionPane.showInputDialog("Please Input the Sigma", "1");
		if (sigma == null) {
			report("Random cancelled");
			return;
		}

		try {
			DataBase.getInstance().addRandom(center, sigma);
			redraw();
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			report("Malformed center \"" + center + "\" or sigma \"" + sigma + "\"");
		}
	}

	private void hasta() {
		String k = JOptionPane.showInputDialog("Please Input K", "20");
		String ifp = k == null ? null : JOptionPane.showInputDialog("Please Input IFP", "3");
		if (ifp == null) {
			report("HASTA cancelled");
			return;
		}

		try {
			// trim accepts padded input; "x" fails with the message For input string: "x".
			int kValue = Integer.parseInt(k.trim());
			int ifpValue = Integer.parseInt(ifp.trim());
			if (kValue < 1 || ifpValue < 1)
				report("K and IFP must be at least 1");
			else
				new Hasta(kValue, ifpValue).process();
		} catch (NumberFormatException e) {
			report("Not a whole number: " + e.getMessage());
		} catch (CancellationException e) {
			// Cancel in Hasta's own dialog for the noise threshold t
			report(e.getMessage());
		}
	}

	private void redraw() {
		// Drawing on a new picture rather than the shown one keeps dots of replaced points from
		// lingering.
		updateImagePanel(ImageGenerator.drawImage(null, DataBase.sLen));
	}

	private void report(String msg) {
		ErrorHandler.log(msg);
		JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
