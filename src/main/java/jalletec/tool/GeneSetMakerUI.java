/*
 * Lets a user pick a gene set list, a gene annotation file and an output path, then builds the
 * gene set file on the event thread when Make is pressed. The three browse buttons share one file
 * chooser and each writes the chosen path into its text field. makeGeneSets reads the list first,
 * so that the annotation pass can look each set up by id, then writes only the sets that got at
 * least one gene. Errors from reading, parsing or writing go to the log, not to a dialog.
 */
package jalletec.tool;

import jalletec.util.Utility;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Window of the Make gene set db tool: makes a gene set file, one "name<TAB>symbol..." line a set,
 * from a gene set list and a gene annotation file.
 */
public class GeneSetMakerUI extends JFrame {

    private JButton jButtonAnnotation;
    private JButton jButtonGeneSetList;
    private JButton jButtonMake;
    private JButton jButtonOutput;
    private JFileChooser jFileChooser;
    private JLabel jLabelAnnotation;
    private JLabel jLabelGeneSetList;
    private JLabel jLabelOutput;
    private JTextField jTextFieldAnnotation;
    private JTextField jTextFieldGeneSetList;
    private JTextField jTextFieldOutput;

    public GeneSetMakerUI() {
        initComponents();
    }

    private void initComponents() {
        // One chooser, opened in the working directory, serves all three browse buttons, so each
        // dialog opens where the last choice was made.
        jFileChooser = new JFileChooser(new File("."));
        jLabelGeneSetList = new JLabel("Gene set list:");
        jTextFieldGeneSetList = new JTextField(30);
        jButtonGeneSetList = new JButton("...");
        jLabelAnnotation = new JLabel("Gene annotation:");
        jTextFieldAnnotation = new JTextField(30);
        jButtonAnnotation = new JButton("...");
        jLabelOutput = new JLabel("Gene set file:");
        jTextFieldOutput = new JTextField(30);
        jButtonOutput = new JButton("...");
        jButtonMake = new JButton("Make");

        // Closing the tool leaves the main window running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Make gene set db");

        jButtonGeneSetList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGeneSetListActionPerformed(evt);
            }
        });
        jButtonAnnotation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAnnotationActionPerformed(evt);
            }
        });
        jButtonOutput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOutputActionPerformed(evt);
            }
        });
        jButtonMake.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonMakeActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Three columns: the labels, then the text fields with Make aligned to their right edge,
        // then the browse buttons.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(jLabelGeneSetList)
                .addComponent(jLabelAnnotation)
                .addComponent(jLabelOutput))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jTextFieldGeneSetList)
                .addComponent(jTextFieldAnnotation)
                .addComponent(jTextFieldOutput)
                .addComponent(jButtonMake))
            .addGroup(layout.createParallelGroup()
                .addComponent(jButtonGeneSetList)
                .addComponent(jButtonAnnotation)
                .addComponent(jButtonOutput))
        );
        // Each row aligns its label, field and button on the baseline, and Make sits alone below
        // the last row.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelGeneSetList)
                .addComponent(jTextFieldGeneSetList)
                .addComponent(jButtonGeneSetList))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelAnnotation)
                .addComponent(jTextFieldAnnotation)
                .addComponent(jButtonAnnotation))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelOutput)
                .addComponent(jTextFieldOutput)
                .addComponent(jButtonOutput))
            .addComponent(jButtonMake)
        );

        // Sizes the window to the preferred sizes of the layout, so it must come after both groups
        // are set.
        pack();
    }

    /**
     * Makes the gene set file.
     * @param geneSetList one set a line: integer id, tab, name
     * @param annotation one gene a line: its symbol, then the ids of its sets
     * @param output the sets that have a gene, one "name<TAB>symbol..." line each
     */
    static void makeGeneSets(File geneSetList, File annotation, File output) throws IOException {
        // Keeps the order of the list.
        Map<Integer, GeneSet> geneSets = new LinkedHashMap<>();
        // The map is filled from the list before the annotation is opened, because the second pass
        // can only attach genes to ids that are already known.
        BufferedReader reader = new BufferedReader(new InputStreamReader(Utility.getInputStream(geneSetList)));
        String line;
        while ((line = reader.readLine()) != null) {
            // The id must be an integer and a tab must follow it: "5\tApoptosis" gives set 5 named
            // Apoptosis. A line without a tab throws on fields[1], and a non-numeric id throws
            // NumberFormatException; either ends the whole run. A repeated id replaces the earlier
            // set but keeps the first one's position in the map.
            String[] fields = line.split("\t");
            Integer id = Integer.valueOf(fields[0].trim());
            geneSets.put(id, new GeneSet(id, fields[1]));
        }
        reader.close();
        reader = new BufferedReader(new InputStreamReader(Utility.getInputStream(annotation)));
        // Annotation fields are split on any whitespace, not only on tabs as in the list.
        while ((line = reader.readLine()) != null) {
            StringTokenizer tokenizer = new StringTokenizer(line);
            // A blank line has no symbol and is passed over.
            if (!tokenizer.hasMoreTokens()) {
                continue;
            }
            String symbol = tokenizer.nextToken();
            while (tokenizer.hasMoreTokens()) {
                // Every token after the symbol must be an integer, or the run ends with
                // NumberFormatException. For "TP53 5 7" with only set 5 in the list, TP53 joins
                // set 5 and 7 is passed over.
                GeneSet geneSet = geneSets.get(Integer.valueOf(tokenizer.nextToken()));
                // An id that the list lacks names no set.
                if (geneSet != null) {
                    geneSet.add(symbol);
                }
            }
        }
        reader.close();
        // FileWriter replaces any existing output file.
        PrintWriter writer = new PrintWriter(new FileWriter(output));
        for (GeneSet geneSet : geneSets.values()) {
            // Sets that no annotation line named are left out, so the output can have fewer lines
            // than the list.
            if (!geneSet.isEmpty()) {
                writer.println(geneSet);
            }
        }
        writer.close();
    }

    private void jButtonGeneSetListActionPerformed(ActionEvent evt) {
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldGeneSetList.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonAnnotationActionPerformed(ActionEvent evt) {
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldAnnotation.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonOutputActionPerformed(ActionEvent evt) {
        if (jFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldOutput.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonMakeActionPerformed(ActionEvent evt) {
        try {
            // Runs on the event thread, so the window does not respond until the output is
            // written.
            makeGeneSets(new File(jTextFieldGeneSetList.getText()), new File(jTextFieldAnnotation.getText()),
                    new File(jTextFieldOutput.getText()));
            Logger.getLogger("global").log(Level.INFO, "Made " + jTextFieldOutput.getText());
        } catch (IOException | RuntimeException ex) {
            // A line that is not in the format, such as a header, is logged too.
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {
        // Builds and shows the window on the event thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new GeneSetMakerUI().setVisible(true);
            }
        });
    }
}
