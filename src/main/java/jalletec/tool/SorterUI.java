/*
 * Lets a user choose a file and an output path, then uses Sorter to write the file's lines
 * reordered by their leading rs number. The two browse buttons share one file chooser and copy the
 * chosen path into their text fields, and Sort reads both fields at the moment it is pressed. The
 * result, or an I/O error, goes to the log.
 */
package jalletec.tool;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Window of the Sort tool: writes a SNP p-value file ordered by rs number.
 */
public class SorterUI extends JFrame {

    private JButton jButtonInput;
    private JButton jButtonOutput;
    private JButton jButtonSort;
    private JFileChooser jFileChooser;
    private JLabel jLabelInput;
    private JLabel jLabelOutput;
    private JTextField jTextFieldInput;
    private JTextField jTextFieldOutput;

    public SorterUI() {
        initComponents();
    }

    private void initComponents() {
        // One chooser, opened in the working directory, serves both browse buttons and keeps the
        // folder of the last choice.
        jFileChooser = new JFileChooser(new File("."));
        jLabelInput = new JLabel("SNP file:");
        jTextFieldInput = new JTextField(30);
        jButtonInput = new JButton("...");
        jLabelOutput = new JLabel("Sorted file:");
        jTextFieldOutput = new JTextField(30);
        jButtonOutput = new JButton("...");
        jButtonSort = new JButton("Sort");

        // Closing the tool leaves the main window running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Sort");

        jButtonInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonInputActionPerformed(evt);
            }
        });
        jButtonOutput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOutputActionPerformed(evt);
            }
        });
        jButtonSort.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSortActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Labels, then the fields with Sort aligned to their right edge, then the browse buttons.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(jLabelInput)
                .addComponent(jLabelOutput))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jTextFieldInput)
                .addComponent(jTextFieldOutput)
                .addComponent(jButtonSort))
            .addGroup(layout.createParallelGroup()
                .addComponent(jButtonInput)
                .addComponent(jButtonOutput))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelInput)
                .addComponent(jTextFieldInput)
                .addComponent(jButtonInput))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelOutput)
                .addComponent(jTextFieldOutput)
                .addComponent(jButtonOutput))
            .addComponent(jButtonSort)
        );

        // Sizes the window from the layout, so it must follow the group setup.
        pack();
    }

    /**
     * A cancelled dialog leaves the field as it was.
     */
    private void jButtonInputActionPerformed(ActionEvent evt) {
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldInput.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonOutputActionPerformed(ActionEvent evt) {
        if (jFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldOutput.setText(jFileChooser.getSelectedFile().getPath());
        }
    }

    private void jButtonSortActionPerformed(ActionEvent evt) {
        try {
            // Sorter keeps every line in memory until it writes. Lines whose first token is no rs
            // number, such as a header, come out first, and lines with the same number keep their
            // order. For the lines "rs20 ...", "SNP p", "rs3 ..." the output is the "SNP p" line,
            // then rs3, then rs20. This runs on the event thread, so the window waits for it.
            new Sorter().sort(new File(jTextFieldInput.getText()), new File(jTextFieldOutput.getText()));
            Logger.getLogger("global").log(Level.INFO, "Sorted into " + jTextFieldOutput.getText());
        } catch (IOException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {
        // Builds and shows the window on the event thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new SorterUI().setVisible(true);
            }
        });
    }
}
