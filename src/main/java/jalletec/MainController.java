package jalletec;

import jalletec.tool.PlinkPermutationAdapter;
import jalletec.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Starts the program, and checks the data files that the user chose for the main window.
 */
public class MainController {
    /** the window that shows the messages */
    MainUI mainUI;
    private File[] dataFiles;
    private File dataFile;
    private int numberOfPermutation;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MainController controller = new MainController();
                controller.mainUI = new MainUI(controller);
                controller.mainUI.setVisible(true);
            }
        });
    }

    /**
     * @param files the data file, or the PLINK association table and permutation dump
     */
    void setDataFiles(File[] files) {
        dataFiles = files;
    }

    /**
     * Finds the data file and its type from the chosen files, and counts the permutations on the
     * first line of a known type. The user is told why when it fails.
     */
    boolean isValidData() {
        if (dataFiles == null || dataFiles.length == 0) {
            mainUI.showMessageDialog("Choose a data file first.");
            return false;
        }
        if (dataFiles.length > 2) {
            mainUI.showMessageDialog("Choose one data file, or a PLINK association table and its permutation dump.");
            return false;
        }
        try {
            File file = dataFiles.length == 1 ? dataFiles[0] : PlinkPermutationAdapter.transpose(dataFiles[0], dataFiles[1]);
            BufferedReader reader = new BufferedReader(new InputStreamReader(Utility.getInputStream(file)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    GSA.DataType type = GSA.DataType.getType(line);
                    if (type != GSA.DataType.NONE) {
                        GSA.dataType = type;
                        int identifiers = (type == GSA.DataType.HAPLOTYPE) ? 3 : 1;
                        numberOfPermutation = new StringTokenizer(line).countTokens() - identifiers - 1;
                        dataFile = file;
                        return true;
                    }
                }
            } finally {
                reader.close();
            }
            mainUI.showMessageDialog("No line of " + file.getName() + " is SNP, gene or haplotype data.");
        } catch (IOException | RuntimeException ex) {
            // A PLINK pair that is not in PLINK's format fails with a runtime exception.
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
            mainUI.showMessageDialog("Can't read the data: " + ex.getMessage());
        }
        return false;
    }

    int getNumberOfPermutation() {
        return numberOfPermutation;
    }

    File getDataFile() {
        return dataFile;
    }
}
