/*
 * Checks CoordTransfer's mapping and HLStoRGB; the points come from temporary files loaded into
 * the shared DataBase.
 */
package com.dorsarex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorsarex.DataBase;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void boundingBoxCornersLandOnTheMarginsWithYUpward() throws Exception {
		open("0,0", "10,5", "4,2");
		CoordTransfer tsf = new CoordTransfer();
		// The box is x 0..10 and y 0..5, so the range is 10 and the scale is (sLen-100)/10; (10,5)
		// maps to x 50+10*scale = sLen-50 and y sLen-50-5*scale = sLen/2.
		assertArrayEquals(new int[] { 50, DataBase.sLen - 50 }, tsf.getPanelCoord(0, 0));
		assertArrayEquals(new int[] { DataBase.sLen - 50, DataBase.sLen / 2 }, tsf.getPanelCoord(10, 5));

		// One point gives a zero range, so the scale stays 1 and the point sits on the bottom-left
		// margin corner.
		open("3,3");
		assertArrayEquals(new int[] { 50, DataBase.sLen - 50 }, new CoordTransfer().getPanelCoord(3, 3));
	}

	@Test
	public void hlsToRgbFollowsTheStandardConversion() {
		// With l=s=0.5, m2=0.75 and m1=0.25; red is 0.75*255=191.25, which rounds to 191, and
		// green and blue are 0.25*255=63.75, which rounds to 64.
		assertEquals(new Color(191, 64, 64), CounterUtil.HLStoRGB(0, 0.5f, 0.5f));
		assertEquals(new Color(64, 191, 64), CounterUtil.HLStoRGB(1f / 3, 0.5f, 0.5f));
	}

	private void open(String... lines) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		DataBase.getInstance().open(file);
	}
}
