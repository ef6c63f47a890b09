package jalletec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

public class Utility {
	private static final int PLOT_WIDTH = 480;
	private static final int PLOT_HEIGHT = 360;

	/**
	 * open a file, gunzipping it when its name ends in ".gz"
	 * @param file input file
	 * @return the file's bytes
	 * @throws java.io.FileNotFoundException when the file is missing
	 */
	public static InputStream getInputStream(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		if (file.getName().endsWith(".gz")) {
			return new GZIPInputStream(in);
		}
		return in;
	}

	/**
	 * write a PNG box plot of a gene set's gene values beside the values of all genes
	 * @param path PNG file
	 * @param title title of the plot
	 * @param values values of the genes of the set
	 * @param valuesOfAllGenes values of all genes
	 */
	public static void printBoxPlot(String path, String title, List<Double> values, List<Double> valuesOfAllGenes) {
		DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
		dataset.add(values, "values", "gene set");
		dataset.add(valuesOfAllGenes, "values", "all genes");
		try {
			save(path, title, dataset);
		} catch (IOException ex) {
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * write a PNG box plot of one list of values
	 * @param path PNG file
	 * @param title title of the plot
	 * @param values values
	 */
	public static void drawBoxPlot(String path, String title, List<Double> values) throws IOException {
		DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
		dataset.add(values, "values", "");
		save(path, title, dataset);
	}

	private static void save(String path, String title, DefaultBoxAndWhiskerCategoryDataset dataset) throws IOException {
		JFreeChart chart = ChartFactory.createBoxAndWhiskerChart(title, null, null, dataset, false);
		// Narrow boxes keep the mean's circle, whose size follows the box width, small.
		((BoxAndWhiskerRenderer) chart.getCategoryPlot().getRenderer()).setMaximumBarWidth(0.2);
		ChartUtils.saveChartAsPNG(new File(path), chart, PLOT_WIDTH, PLOT_HEIGHT);
	}
}
