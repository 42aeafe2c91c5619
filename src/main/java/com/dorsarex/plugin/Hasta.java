/*
 * Clusters the database's 2D points on a K by K grid of cells. Points are binned into cells, and
 * each cell gets a Gaussian-weighted pull toward coarse IFP by IFP blocks. Cells where that pull
 * changes sign along both x and y become candidate centers, and density runs grown from them are
 * marked if they hold more points than a user-entered threshold. The marked cells are flood-filled
 * into labeled clusters, and only clusters that contain a candidate center are kept, drawn and
 * written out. The constructor must run before process, which calls markCandidatePoints,
 * searchCluster and refineCluster in that order because each reads state the previous one left in
 * the cells and lookupTable.
 */
package com.dorsarex.plugin;

import com.dorsarex.DataBase;
import com.dorsarex.mode.DataPoint;
import com.dorsarex.tools.CoordTransfer;
import com.dorsarex.tools.CounterUtil;
import com.dorsarex.tools.ImageGenerator;
import com.dorsarex.ui.DataField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;

import javax.swing.JOptionPane;

public class Hasta {

	/**
	 * Number of fine cells per side of a coarse block. It also scales sigma and sets the spacing
	 * of the thick grid lines.
	 */
	private final int IFP;

	private double dx, dy;
	private double xmin, ymin, sigma;

	/**
	 * Cells indexed [column][row]. After the constructor every entry is non-null, including empty
	 * cells.
	 */
	private Grid[][] steps;

	protected long start = System.currentTimeMillis();

	/**
	 * Cells with a point count strictly above this value are marked for clustering.
	 */
	private int threshold;
	private int K;

	/**
	 * Cell state: 0 is unmarked, -1 is marked but not yet labeled, and 1 or more is a cluster
	 * label.
	 */
	private int[][] lookupTable;
	private BigGrid[][] grids;

	public Hasta(int K, int IFP) {
		this.IFP = IFP;
		this.K = K;

		DataPoint[] points = DataBase.getInstance().getPoints();

		this.xmin = Double.MAX_VALUE;
		this.ymin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE;
		double ymax = -Double.MAX_VALUE;

		steps = new Grid[K][K];

		for (DataPoint p : points) {
			double x = p.getCoord_X();
			double y = p.getCoord_Y();

			if (xmin > x)
				xmin = x;
			if (ymin > y)
				ymin = y;
			if (xmax < x)
				xmax = x;
			if (ymax < y)
				ymax = y;
		}

		// For example, with xmin 0, xmax 10 and K 5, dx is 2. With IFP 2, sigma becomes min(dx,
		// dy) times 2, which is 4 if dy is also 2.
		this.dx = (xmax - xmin) / K;
		this.dy = (ymax - ymin) / K;
		sigma = Math.min(dx, dy);
		sigma *= IFP;

		for (DataPoint p : points) {
			double x = p.getCoord_X();
			double y = p.getCoord_Y();

			int xl = (int) Math.floor((x - xmin) / dx);
			int yl = (int) Math.floor((y - ymin) / dy);

			// A point at xmax gives (xmax - xmin) / dx equal to K, so it is clamped into the last
			// cell. In the example above, x = 10 gives 5, which becomes 4.
			if (xl == K)
				xl = K - 1;
			if (yl == K)
				yl = K - 1;

			if (steps[xl][yl] == null)
				steps[xl][yl] = new Grid();
			steps[xl][yl].add(p);
		}

		// empty cells get their geometric center as location
		for (int x = 0; x < K; x++) {
			for (int y = 0; y < K; y++) {
				double xloc = xmin + dx / 2 + dx * x;
				double yloc = ymin + dy / 2 + dy * y;

				Grid grid = steps[x][y];

				// Only empty cells get a fixed center here. Non-empty cells compute their mean
				// lazily in getXloc and getYloc.
				if (grid == null) {
					grid = new Grid();
					grid.setCenter(xloc, yloc);
					steps[x][y] = grid;
				}
			}
		}

		lookupTable = new int[K][K];
		for (int y = 0; y < K; y++) {
			for (int x = 0; x < K; x++) {
				lookupTable[x][y] = 0;
			}
		}
	}

	/**
	 * Writes one line per point, in database order: x, y, the literal "1,2,", then the cluster
	 * label, or -1 if the point is in no kept cluster. Each point is found by scanning every cell
	 * of every cluster with contains, so the match follows DataPoint's equals.
	 */
	public void outputResultsInorder(File resultFile, ArrayList<Cluster> result) {
		DataPoint[] points = DataBase.getInstance().getPoints();

		try (BufferedWriter writer = new BufferedWriter(new FileWriter(
				resultFile))) {

			for (DataPoint point : points) {
				writer.append(Double.toString(point.getCoord_X()));
				writer.append(",");
				writer.append(Double.toString(point.getCoord_Y()));
				writer.append(",1,2,");

				boolean found = false;

				for (Cluster cluster : result) {
					ArrayList<Coord> list = cluster.getCoordList();

					for (Coord coord : list) {
						Grid grid = steps[coord.x][coord.y];
						ArrayList<DataPoint> plist = grid.list;

						if (plist.contains(point)) {
							writer.append("cluster" + cluster.clusterLabel);
							found = true;
						}
					}
				}

				if (found == false) {
					writer.append("-1");
				}
				writer.newLine();
			}
			writer.flush();

		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Cannot write " + resultFile.getName() + ": "
					+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Runs the clustering, colors each kept cluster's points, overlays the fine and coarse grid
	 * lines, writes result.txt and hands the image to the panel.
	 */
	public void process() {
		ArrayList<Coord> centers = markCandidatePoints();

		ArrayList<Cluster> clusters = searchCluster();

		clusters = refineCluster(centers, clusters);

		BufferedImage img = ImageGenerator.drawImage(null, DataBase.sLen);

		Graphics g = img.getGraphics();

		CoordTransfer tsf = new CoordTransfer();

		int len = clusters.size();
		for (int i = 0; i < len; i++) {
			Cluster cluster = clusters.get(i);

			// The hue fraction spreads labels evenly and never reaches 1. For example, 4 clusters
			// give hues 0, 0.25, 0.5 and 0.75.
			float t = (float) (cluster.clusterLabel - 1) / len;
			Color color = CounterUtil.HLStoRGB(t, 0.5f, 0.5f);

			ArrayList<Coord> list = cluster.getCoordList();

			g.setColor(Color.black);
			g.setFont(new Font("SansSerif", Font.BOLD, 18));

			// The label is drawn at the location of the cluster's first added cell.
			int[] coord = tsf.getPanelCoord(cluster.xloc, cluster.yloc);
			g.drawString(Integer.toString(cluster.clusterLabel), coord[0],
					coord[1]);

			for (Coord c : list) {
				Grid grid = steps[c.x][c.y];
				ArrayList<DataPoint> plist = grid.list;

				for (DataPoint point : plist) {
					ImageGenerator.show_DataPoint_on_Image(img, point, color);
				}
			}
		}
		
		g.setColor(Color.black);
		g.drawString("k=" + K + ", ifp=" + IFP + ", t=" + threshold,
				20, DataBase.sLen - 40);
		
		g.dispose();

		showLargeCoord(showCoord(img));
		outputResultsInorder(new File("result.txt"), clusters);

		g.dispose();
		
		DataField.updateImagePanel(img);
	}

	/**
	 * labelResultMap turns the -1 cells into labels 1..n. The cells are then grouped by label.
	 * Rows are scanned outermost, so each cluster's first cell is its lowest-row, lowest-column
	 * cell.
	 */
	ArrayList<Cluster> searchCluster() {
		int clusterSize = labelResultMap();

		ArrayList<Cluster> clusters = new ArrayList<Cluster>();
		for (int i = 0; i < clusterSize; i++)
			clusters.add(new Cluster(i + 1));

		for (int y = 0; y < K; y++)
			for (int x = 0; x < K; x++) {
				int v = lookupTable[x][y];

				if (v >= 1) {
					Cluster cluster = clusters.get(v - 1);
					cluster.addCoord(new Coord(x, y));
					clusters.set(v - 1, cluster);
				}
			}

		return clusters;
	}

	/**
	 * Keeps a cluster only if one of its cells equals a candidate center, then renumbers the
	 * survivors from 1 in order. For example, if only clusters 1 and 3 hold centers, they become 1
	 * and 2.
	 */
	ArrayList<Cluster> refineCluster(ArrayList<Coord> centers,
			ArrayList<Cluster> clusters) {
		ArrayList<Cluster> result = new ArrayList<Cluster>();

		for (Cluster c : clusters) {
			ArrayList<Coord> list = c.getCoordList();

			boolean pass = false;

			loop: for (Coord center : centers) {
				if (list.contains(center)) {
					pass = true;
					break loop;
				}
			}

			if (pass)
				result.add(c);
		}

		for (int i = 0; i < result.size(); i++) {
			Cluster cluster = result.get(i);
			cluster.clusterLabel = i + 1;
			result.set(i, cluster);
		}

		return result;
	}

	/**
	 * Each -1 cell not reached by an earlier fill starts a new label. The method returns the label
	 * count. Two separate regions end with clusterLabel at 3, which is decremented to 2. If no
	 * cells are marked, it returns 0.
	 */
	private int labelResultMap() {
		int clusterLabel = 1;
		for (int y = 0; y < K; y++) {
			for (int x = 0; x < K; x++) {
				if (lookupTable[x][y] == -1) {
					floodFillResultMap(x, y, clusterLabel++);
				}
			}
		}

		clusterLabel--;
		return clusterLabel;
	}

	/**
	 * Four-connected fill: diagonal neighbors are not joined. add appends and removeLast takes
	 * from the same end, so the list acts as a stack. Neighbors are pushed unchecked, and the -1
	 * test on pop skips cells that are already labeled or unmarked.
	 */
	private void floodFillResultMap(int x, int y, int label) {
		LinkedList<Coord> list = new LinkedList<Coord>();
		list.addFirst(new Coord(x, y));
		while (list.size() != 0) {
			Coord c = list.removeLast();

			if (lookupTable[c.x][c.y] == -1) {
				lookupTable[c.x][c.y] = label;

				if (c.x > 0)
					list.add(new Coord(c.x - 1, c.y));
				if (c.x < K - 1)
					list.add(new Coord(c.x + 1, c.y));
				if (c.y > 0)
					list.add(new Coord(c.x, c.y - 1));
				if (c.y < K - 1)
					list.add(new Coord(c.x, c.y + 1));
			}
		}
	}

	/**
	 * Centers are cells found in both the x and the y candidate lists. Their smallest point count,
	 * minus 1 and floored at 0, becomes the suggested threshold. Cancelling the dialog throws
	 * CancellationException, and non-integer input makes parseInt throw.
	 */
	ArrayList<Coord> markCandidatePoints() {
		countPotential();

		ArrayList<Coord> xlist = getCanPointsOnX();
		ArrayList<Coord> ylist = getCanPointsOnY();

		ArrayList<Coord> centers = new ArrayList<Coord>();

		// If no centers exist, threshold stays at MAX_VALUE until the dialog value replaces it.
		threshold = Integer.MAX_VALUE;


		for (Coord c : xlist) {
			if (ylist.contains(c)) {
				// For example, centers holding 7 and 4 points give a threshold of 4, and the
				// dialog suggests 3, so by default both centers pass the strict greater-than test.
				if (steps[c.x][c.y].pnumber < threshold)
					threshold = steps[c.x][c.y].pnumber;
				centers.add(c);
			}
		}

		// The x runs and the y runs are merged into dylist, skipping coordinates already present.
		ArrayList<Coord> dxlist = getDensityCoordsOnX(xlist);
		ArrayList<Coord> dylist = getDensityCoordsOnY(ylist);
		
		for(Coord c : dxlist){
			if(!dylist.contains(c)){
				dylist.add(c);
			}
		}
		
		String input = JOptionPane.showInputDialog(
				"Please Input the Noise Thred t",
				Integer.toString(threshold - 1 > 0 ? threshold - 1 : 0));
		if (input == null)
			throw new CancellationException("HASTA cancelled");
		threshold = Integer.parseInt(input.trim());

		for (Coord c : dylist) {
			int x = c.x;
			int y = c.y;

			// The dylist can hold repeats, and the lookupTable check keeps a cell from being
			// marked twice.
			if (steps[x][y].pnumber > threshold && lookupTable[x][y] == 0)
				lookupTable[x][y] = -1;
		}

		return centers;
	}

	/**
	 * In each row, compares neighboring cells' x pull. A change from positive to negative, or
	 * through zero, brackets a peak. For example, dpx1 = 3 and dpx2 = -1 sum to 2, so the right
	 * cell is chosen as nearer the peak. A cell can be added more than once.
	 */
	private ArrayList<Coord> getCanPointsOnX() {
		ArrayList<Coord> points = new ArrayList<Coord>();

		for (int y = 0; y < K; y++) {
			for (int x = 1; x < K; x++) {
				double dpx1 = steps[x - 1][y].getXdp();
				double dpx2 = steps[x][y].getXdp();

				boolean cond0_xl = dpx1 == 0 && dpx2 < 0;
				boolean cond0_xr = dpx1 > 0 && dpx2 == 0;

				boolean cond1_1 = dpx1 > 0 && dpx2 < 0;

				if (cond0_xl) {
					points.add(new Coord(x - 1, y));
				} else if (cond0_xr) {
					points.add(new Coord(x, y));
				} else if (cond1_1) {
					double t = dpx1 + dpx2;

					if (t > 0) {
						points.add(new Coord(x, y));
					} else {
						points.add(new Coord(x - 1, y));
					}
				}
			}
		}

		return points;
	}

	/**
	 * From each candidate, walks left and right while x pull does not rise as x increases, and
	 * stops at the first cell where it rises. The candidate and every visited cell are returned,
	 * possibly with repeats.
	 */
	private ArrayList<Coord> getDensityCoordsOnX(ArrayList<Coord> centers) {
		ArrayList<Coord> result = new ArrayList<Coord>();

		for (Coord c : centers) {
			int x = c.x;
			int y = c.y;

			result.add(c);

			while (--x >= 0) {
				double dpx1 = steps[x][y].getXdp();
				double dpx2 = steps[x + 1][y].getXdp();

				if (dpx1 < dpx2)
					break;
				else
					result.add(new Coord(x, y));
			}

			x = c.x;
			y = c.y;
			while (++x < K) {
				double dpx1 = steps[x - 1][y].getXdp();
				double dpx2 = steps[x][y].getXdp();

				if (dpx1 < dpx2)
					break;
				else
					result.add(new Coord(x, y));
			}
		}

		return result;
	}

	/**
	 * Same test as getCanPointsOnX, applied down each column using the y pull.
	 */
	private ArrayList<Coord> getCanPointsOnY() {
		ArrayList<Coord> points = new ArrayList<Coord>();

		for (int x = 0; x < K; x++) {
			for (int y = 1; y < K; y++) {
				double dpy1 = steps[x][y - 1].getYdp();
				double dpy2 = steps[x][y].getYdp();

				boolean cond0_yl = dpy1 == 0 && dpy2 < 0;
				boolean cond0_yr = dpy1 > 0 && dpy2 == 0;

				boolean cond1_1 = dpy1 > 0 && dpy2 < 0;

				if (cond0_yl) {
					points.add(new Coord(x, y - 1));
				} else if (cond0_yr) {
					points.add(new Coord(x, y));
				} else if (cond1_1) {
					double t = dpy1 + dpy2;

					if (t > 0) {
						points.add(new Coord(x, y));
					} else {
						points.add(new Coord(x, y - 1));
					}
				}
			}
		}

		return points;
	}

	/**
	 * Same walk as getDensityCoordsOnX, along y using the y pull.
	 */
	private ArrayList<Coord> getDensityCoordsOnY(ArrayList<Coord> centers) {
		ArrayList<Coord> result = new ArrayList<Coord>();

		for (Coord c : centers) {
			int x = c.x;
			int y = c.y;

			result.add(c);

			while (--y >= 0) {
				double dpy1 = steps[x][y].getYdp();
				double dpy2 = steps[x][y + 1].getYdp();

				if (dpy1 < dpy2)
					break;
				else
					result.add(new Coord(x, y));
			}

			x = c.x;
			y = c.y;
			while (++y < K) {
				double dpy1 = steps[x][y - 1].getYdp();
				double dpy2 = steps[x][y].getYdp();

				if (dpy1 < dpy2)
					break;
				else
					result.add(new Coord(x, y));
			}
		}

		return result;
	}

	/**
	 * Draws K + 1 gray lines in each direction at the cell boundaries, from the grid's minimum
	 * corner to its far corner. The same image is returned.
	 */
	protected BufferedImage showCoord(BufferedImage img) {
		CoordTransfer tsf = new CoordTransfer();
		Graphics g = img.getGraphics();

		g.setColor(Color.gray);

		int[] len = tsf.getPanelCoord(xmin + dx * K, ymin + dy * K);

		for (int y = 0; y <= K; y++) {
			double yloc = ymin + dy * y;
			int[] coord = tsf.getPanelCoord(xmin, yloc);
			g.drawLine(coord[0], coord[1], len[0], coord[1]);
		}

		for (int x = 0; x <= K; x++) {
			double xloc = xmin + dx * x;
			int[] coord = tsf.getPanelCoord(xloc, ymin);
			g.drawLine(coord[0], coord[1], coord[0], len[1]);
		}

		g.dispose();

		return img;
	}

	/**
	 * Draws every IFP-th boundary in black, marking the coarse blocks. If K is not a multiple of
	 * IFP, the outer boundary at K is skipped.
	 */
	protected BufferedImage showLargeCoord(BufferedImage img) {
		CoordTransfer tsf = new CoordTransfer();
		Graphics g = img.getGraphics();

		g.setColor(Color.black);

		int[] len = tsf.getPanelCoord(xmin + dx * K, ymin + dy * K);

		for (int y = 0; y <= K; y += IFP) {
			double yloc = ymin + dy * y;
			int[] coord = tsf.getPanelCoord(xmin, yloc);
			g.drawLine(coord[0], coord[1], len[0], coord[1]);
		}

		for (int x = 0; x <= K; x += IFP) {
			double xloc = xmin + dx * x;
			int[] coord = tsf.getPanelCoord(xloc, ymin);
			g.drawLine(coord[0], coord[1], coord[0], len[1]);
		}

		g.dispose();
		return img;
	}

	// Gaussian-weighted pull of every IFP x IFP block on each cell
	private void countPotential() {
		// Integer division: with K = 10 and IFP = 3, BK is 3, so cells with index 9 belong to no
		// block, though they still receive pull.
		int BK = K / IFP;
		grids = new BigGrid[BK][BK];

		for (int ky = 0; ky < BK; ky++)
			for (int kx = 0; kx < BK; kx++) {
				double xall = 0;
				double yall = 0;
				int pall = 0;
				double xloc = -1, yloc = -1;

				for (int y = 0; y < IFP; y++)
					for (int x = 0; x < IFP; x++) {
						int xnum = kx * IFP + x;
						int ynum = ky * IFP + y;

						xall += steps[xnum][ynum].getXall();
						yall += steps[xnum][ynum].getYall();
						pall += steps[xnum][ynum].getWeight();
					}

				// A block's location is the point-weighted centroid of its cells. An empty block
				// has weight 0, so its term in the sum below is zero whatever its location.
				if (pall > 0) {
					BigGrid grid = new BigGrid(xall / pall, yall / pall, pall);
					grids[kx][ky] = grid;
				} else {
					int c = IFP * IFP;
					BigGrid grid = new BigGrid(xloc / c, yloc / c, pall);
					grids[kx][ky] = grid;
				}

			}

		double sigma2 = sigma * sigma;
		for (int x = 0; x < K; x++)
			for (int y = 0; y < K; y++) {
				// Empty cells use the geometric center set in the constructor.
				double xloc = steps[x][y].getXloc();
				double yloc = steps[x][y].getYloc();
				double dpx = 0, dpy = 0;

				for (int bx = 0; bx < BK; bx++)
					for (int by = 0; by < BK; by++) {
						BigGrid bg = grids[bx][by];

						double dx = bg.getXloc() - xloc;
						double dy = bg.getYloc() - yloc;
						double dist2 = dx * dx + dy * dy;

						// Math.pow(Math.E, v) is exp(v). For example, a block 2 units to the right
						// with weight 5 and sigma 4 gives 5 times exp(-4/16), about 3.89, which
						// adds about 7.79 to dpx.
						double temp = bg.getWeight()
								* Math.pow(Math.E, -dist2 / sigma2);

						dpx += (dx * temp);
						dpy += (dy * temp);
					}

				steps[x][y].setXdp(dpx);
				steps[x][y].setYdp(dpy);
			}
	}

	/**
	 * Equality is by x, y and the owning instance, which is what makes the contains checks on
	 * coordinate lists work.
	 */
	private class Coord {
		int x;
		int y;

		public Coord(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + x;
			result = prime * result + y;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Coord other = (Coord) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (x != other.x)
				return false;
			if (y != other.y)
				return false;
			return true;
		}

		private Hasta getOuterType() {
			return Hasta.this;
		}

	}

	/**
	 * Summary of one coarse block: its centroid and total point count.
	 */
	private class BigGrid {
		private double xloc = -1, yloc = -1;
		private int pnumber = 0;

		public BigGrid(double xloc, double yloc, int pnumber) {
			this.xloc = xloc;
			this.yloc = yloc;
			this.pnumber = pnumber;
		}

		public double getXloc() {
			return xloc;
		}

		public double getYloc() {
			return yloc;
		}

		public int getWeight() {
			return pnumber;
		}
	}

	/**
	 * A cluster's cells, plus the location of its first added cell, with -1 meaning none set yet.
	 */
	private class Cluster {
		int clusterLabel;
		double xloc = -1, yloc = -1;

		ArrayList<Coord> list;

		public Cluster(int clusterLabel) {
			this.clusterLabel = clusterLabel;
			list = new ArrayList<Coord>();
		}

		void addCoord(Coord c) {
			if (xloc == -1) {
				xloc = steps[c.x][c.y].getXloc();
				yloc = steps[c.x][c.y].getYloc();
			}

			list.add(c);
		}

		ArrayList<Coord> getCoordList() {
			return list;
		}
	}

	/**
	 * Per-cell point list, coordinate sums and count. xdp and ydp stay at -1 until countPotential
	 * sets them.
	 */
	private class Grid {
		private double xall = 0, yall = 0;
		private double xloc = -1, yloc = -1;
		private double xdp = -1, ydp = -1;
		private int pnumber = 0;

		private ArrayList<DataPoint> list = new ArrayList<DataPoint>();

		public Grid() {
		}

		public void add(DataPoint point) {
			pnumber++;

			xall += point.getCoord_X();
			yall += point.getCoord_Y();

			list.add(point);
		}

		public void setCenter(double xloc, double yloc) {
			this.xloc = xloc;
			this.yloc = yloc;
		}

		public double getXall() {
			return xall;
		}

		public double getYall() {
			return yall;
		}

		/**
		 * A non-empty cell computes its mean on first call and caches it, with -1 meaning not yet
		 * computed.
		 */
		public double getXloc() {
			if (xloc == -1 && pnumber != 0)
				xloc = xall / pnumber;

			return xloc;
		}

		public double getYloc() {
			if (yloc == -1 && pnumber != 0)
				yloc = yall / pnumber;

			return yloc;
		}

		public int getWeight() {
			return pnumber;
		}

		public double getXdp() {
			return xdp;
		}

		public void setXdp(double xdp) {
			this.xdp = xdp;
		}

		public double getYdp() {
			return ydp;
		}

		public void setYdp(double ydp) {
			this.ydp = ydp;
		}

	}
}
