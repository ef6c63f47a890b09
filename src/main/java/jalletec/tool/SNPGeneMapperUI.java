/*
 * Lets a user pick a refGene table, a dbSNP report, a padding, an exon-only switch and an output
 * path, then builds the SNP-gene map when Create is pressed. createMap works in three passes over
 * files. First the mapper writes its per-SNP lines into a temporary file. Sorter then orders those
 * lines by rs number into a second temporary file. Last, the mapper's uniq writes them to the
 * output, gzipped when the output name ends in .gz. The mapper's skip counters are read after the
 * run and logged with the result.
 */
package jalletec.tool;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Window of the Create SNP - gene map tool: maps the SNPs of a dbSNP chromosome report to the genes
 * of a UCSC refGene table, in the format of the main window's SNP-gene mapping.
 */
public class SNPGeneMapperUI extends JFrame {

    private JButton jButtonCreate;
    private JButton jButtonOutput;
    private JButton jButtonReference;
    private JButton jButtonSNP;
    private JCheckBox jCheckBoxExonOnly;
    private JFileChooser jFileChooser;
    private JLabel jLabelOutput;
    private JLabel jLabelPadding;
    private JLabel jLabelReference;
    private JLabel jLabelSNP;
    private JSpinner jSpinnerPadding;
    private JTextField jTextFieldOutput;
    private JTextField jTextFieldReference;
    private JTextField jTextFieldSNP;

    public SNPGeneMapperUI() {
        initComponents();
    }

    private void initComponents() {
        // A single chooser, starting in the working directory, is shared by the three browse
        // buttons.
        jFileChooser = new JFileChooser(new File("."));
        jLabelReference = new JLabel("Gene reference (refGene):");
        jTextFieldReference = new JTextField(30);
        jButtonReference = new JButton("...");
        jLabelSNP = new JLabel("SNP file (dbSNP report):");
        jTextFieldSNP = new JTextField(30);
        jButtonSNP = new JButton("...");
        jLabelPadding = new JLabel("Padding:");
        // Starts at 20000, cannot go below 0, has no upper bound and steps by 1000. Because the
        // model is built from int values it returns an Integer, which the Create handler casts.
        jSpinnerPadding = new JSpinner(new SpinnerNumberModel(20000, 0, null, 1000));
        jCheckBoxExonOnly = new JCheckBox("exon only");
        jLabelOutput = new JLabel("Map file:");
        jTextFieldOutput = new JTextField(30);
        jButtonOutput = new JButton("...");
        jButtonCreate = new JButton("Create");

        // Closing the tool leaves the main window running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Create SNP - gene map");

        // Each button forwards its event to a private handler below; only the Create handler does
        // more than fill a text field.
        jButtonReference.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonReferenceActionPerformed(evt);
            }
        });
        jButtonSNP.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSNPActionPerformed(evt);
            }
        });
        jButtonOutput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOutputActionPerformed(evt);
            }
        });
        jButtonCreate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCreateActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The padding spinner and exon checkbox share the middle column as one left-aligned row,
        // with the spinner held at 80 pixels wide. Create aligns to the right edge of that column.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(jLabelReference)
                .addComponent(jLabelSNP)
                .addComponent(jLabelPadding)
                .addComponent(jLabelOutput))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jTextFieldReference)
                .addComponent(jTextFieldSNP)
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                    .addComponent(jSpinnerPadding, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxExonOnly))
                .addComponent(jTextFieldOutput)
                .addComponent(jButtonCreate))
            .addGroup(layout.createParallelGroup()
                .addComponent(jButtonReference)
                .addComponent(jButtonSNP)
                .addComponent(jButtonOutput))
        );
        // Rows from top to bottom: reference, SNP file, padding with exon switch, output, then
        // Create alone.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelReference)
                .addComponent(jTextFieldReference)
                .addComponent(jButtonReference))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSNP)
                .addComponent(jTextFieldSNP)
                .addComponent(jButtonSNP))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelPadding)
                .addComponent(jSpinnerPadding)
                .addComponent(jCheckBoxExonOnly))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelOutput)
                .addComponent(jTextFieldOutput)
                .addComponent(jButtonOutput))
            .addComponent(jButtonCreate)
        );

        // Must follow the layout setup, since it sizes the window to the preferred sizes the
        // groups give.
        pack();
    }

    /**
     * Makes the map: each SNP's genes, sorted by rs number and merged into one line per SNP. An
     * output named *.gz is gzipped, as the default db18_*.txt.gz mappings are.
     * @return the mapper, which counts the skipped lines of the SNP file
     */
    static SNPGeneMapper createMap(File reference, File snpFile, boolean isExonOnly, int padding, File output) throws IOException {
        // Padding goes in as the third constructor argument, the same place where RefGene passes
        // its overlap distance.
        SNPGeneMapper mapper = new SNPGeneMapper(reference, isExonOnly, padding);
        // The File returned here is the one that Sorter reads and that is deleted at the end; the
        // temporary names carry only a prefix and the default suffix.
        File map = mapper.makeMapForEachSNP(snpFile, File.createTempFile("snpGeneMap", null));
        File sortedMap = File.createTempFile("sortedSNPGeneMap", null);
        // uniq needs the lines of one rs number next to each other.
        new Sorter().sort(map, sortedMap);
        // The gzip wrapper depends on a case-sensitive suffix test: "map.txt.gz" is compressed,
        // while "map.TXT.GZ" is written plain.
        OutputStream out = new FileOutputStream(output);
        if (output.getName().endsWith(".gz")) {
            out = new GZIPOutputStream(out);
        }
        mapper.uniq(sortedMap, new PrintWriter(new OutputStreamWriter(out)));
        // The temporary files are deleted only after uniq has returned, because uniq still reads
        // the sorted one.
        map.delete();
        sortedMap.delete();
        return mapper;
    }

    private void jButtonReferenceActionPerformed(ActionEvent evt) {
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldReference.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonSNPActionPerformed(ActionEvent evt) {
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldSNP.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonOutputActionPerformed(ActionEvent evt) {
        if (jFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldOutput.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonCreateActionPerformed(ActionEvent evt) {
        try {
            // Runs on the event thread, so the window stays unresponsive until all three passes
            // finish.
            SNPGeneMapper mapper = createMap(new File(jTextFieldReference.getText()), new File(jTextFieldSNP.getText()),
                    jCheckBoxExonOnly.isSelected(), (Integer) jSpinnerPadding.getValue(), new File(jTextFieldOutput.getText()));
            // The counters are fields that the mapper fills while it reads the SNP file. They are
            // read only after createMap has returned, so they cover the whole run.
            Logger.getLogger("global").log(Level.INFO, "Created " + jTextFieldOutput.getText() + ". Skipped lines: "
                    + mapper.numberFormatExceptionCount + " with a wrong SNP number, "
                    + mapper.illegalArgumentCount + " with another illegal value.");
        } catch (IOException | RuntimeException ex) {
            // A reference file that is not a refGene table fails with a runtime exception.
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {
        // Creates and shows the window on the event thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new SNPGeneMapperUI().setVisible(true);
            }
        });
    }
}
