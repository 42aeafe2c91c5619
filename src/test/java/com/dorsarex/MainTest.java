/*
 * Checks that Main.main leads to a showing DataField with an sLen-square picture and Data and
 * Cluster menus, and that Main.toStr cuts values to two decimals without exponent notation.
 */
package com.dorsarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsarex.ui.DataField;

import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.Test;

public class MainTest {

	@Test
	public void mainOpensTheWindowWithThePictureAndMenus() throws Exception {
		Main.main(new String[0]);

		// Only a showing DataField counts; the first one found is checked and closed.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof DataField && frame.isShowing()) {
				DataField field = (DataField) frame;
				Icon picture = ((JLabel) field.getContentPane().getComponent(0)).getIcon();
				assertEquals(DataBase.sLen, picture.getIconWidth());
				assertEquals(DataBase.sLen, picture.getIconHeight());
				assertEquals("Data", field.getJMenuBar().getMenu(0).getText());
				assertEquals("Cluster", field.getJMenuBar().getMenu(1).getText());
				field.dispose();
				return;
			}
		}
		// Reached only when no frame matched.
		assertTrue("no window shown", false);
	}

	@Test
	public void toStrCutsToTwoDecimalsWithoutExponent() {
		Main main = new Main();
		assertEquals("3.14", main.toStr(3.14159));
		assertEquals("2.5", main.toStr(2.5));
		// Cutting keeps trailing zeros ("0.00"), yet 2.5 stays "2.5".
		assertEquals("0.00", main.toStr(1.0E-4));
		assertEquals("10000000000", main.toStr(1.0E10));
	}
}
