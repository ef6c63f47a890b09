/*
 * Builds and drives the main window of a gene-set analysis desktop tool. The user picks data
 * files, uploads them through the MainController, sets data-type options, a gene set source, a
 * size range, a q-value cutoff, a tolerance and a method, then presses Run. Run copies those
 * choices into static state on GSA, SNPGene, GeneSet and the GSAOption holder, then runs the
 * analysis on a SwingWorker and shows the filtered, sorted gene sets in a table. Settings panels
 * start hidden and appear only after the controller accepts the uploaded data, so Run can't be
 * pressed before that. Messages sent to the "global" logger appear in the status bar and build up
 * in a messages dialog.
 */
package jalletec;

import jalletec.tool.GeneSetMakerUI;
import jalletec.tool.SNPGeneMapperUI;
import jalletec.tool.SorterUI;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * Frame that owns every control. Most values are read from the controls only when Run is pressed.
 * A few listeners (log checkbox, GSEA combo, gene set combo, mapping radios) write into shared
 * static state as soon as the user changes them.
 */
public class MainUI extends javax.swing.JFrame {

    /**
     * Joins the file names, without their directories, with ", " for the read-only data field. For
     * example, files /d/a.txt and /d/b.txt give "a.txt, b.txt". The assert requires at least one
     * file. With assertions off, an empty array fails at files[0] with
     * ArrayIndexOutOfBoundsException. The only caller passes the chooser's selection after
     * APPROVE_OPTION.
     */
    private String getTextRepresentation(File[] files) {
        assert files.length > 0;

        StringBuilder sb = new StringBuilder();

        sb.append(files[0].getName());

        for (int i = 1; i < files.length; i++) {
            sb.append(", ").append(files[i].getName());
        }

        return sb.toString();
    }
    /**
     * Set once in the constructor. It receives the chosen data files and answers the validity,
     * permutation-count and data-file queries that the Upload and Run handlers rely on.
     */
    private MainController mainController;
    /**
     * Button groups make the radio buttons in each group exclusive: GSA method, SNP-gene mapping
     * source, and tolerance mode.
     */
    private ButtonGroup buttonGroupGSAMethod;
    private ButtonGroup buttonGroupMapping;
    private ButtonGroup buttonGroupTolerance;
    private JButton jButtonCloseOption;
    private JButton jButtonData;
    private JButton jButtonDialogAboutClose;
    private JButton jButtonDialogMessagesClose;
    private JButton jButtonGeneSet;
    private JButton jButtonLoad;
    private JButton jButtonMapping;
    private JButton jButtonRun;
    private JCheckBox jCheckBoxLog;
    /**
     * Holds the GSA.GSEAMethod enum values directly, so the selected item can be cast back to
     * GSA.GSEAMethod.
     */
    private JComboBox jComboBoxGSEA;
    /**
     * Starts with two built-in entry names; the gene set chooser appends file paths. The selected
     * text becomes GSAOption.geneSetFile.
     */
    private JComboBox<String> jComboBoxGeneSet;
    private JComboBox jComboBoxKth;
    private JComboBox jComboBoxPadding;
    private JDialog jDialogAbout;
    private JDialog jDialogMessages;
    private JDialog jDialogOption;
    private JFileChooser jFileChooser;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelGSEAExponent;
    private JLabel jLabelPadding;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem6;
    private JMenuItem jMenuItemHelp;
    private JMenuItem jMenuItemMap;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel6;
    private JPanel jPanel8;
    private JPanel jPanelFile;
    private JPanel jPanelGeneSet;
    private JPanel jPanelHaplotype;
    private JPanel jPanelMethod;
    private JPanel jPanelOption;
    private JPanel jPanelSNP;
    private JPanel jPanelStatusBar;
    private JProgressBar jProgressBar1;
    private JRadioButton jRadioButtonGSEA;
    private JRadioButton jRadioButtonMappingDefault;
    private JRadioButton jRadioButtonMappingUser;
    private JRadioButton jRadioButtonMaxmean;
    private JRadioButton jRadioButtonToleranceExclude;
    private JRadioButton jRadioButtonToleranceTruncate;
    private JRadioButton jRadioButtonZscore;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JSeparator jSeparator1;
    private JSpinner jSpinnerCutoff;
    private JSpinner jSpinnerGSEAExponent;
    private JSpinner jSpinnerOverlap;
    private JSpinner jSpinnerSetSizeMax;
    private JSpinner jSpinnerSetSizeMin;
    private JSpinner jSpinnerTolerance;
    private JSplitPane jSplitPane1;
    private JTable jTable1;
    private JTextArea jTextAreaAbout;
    private JTextArea jTextAreaMessages;
    private JTextField jTextFieldData;
    private JTextField jTextFieldExcludingGeneList;
    private JTextField jTextFieldMapping;
    /**
     * Status line: MyHandler writes the latest log message here, and clicking it opens the
     * messages dialog.
     */
    private JTextField jTextFieldMessage;
    /**
     * Its text, "%" or "th", is the tolerance-unit state that initializeGSA reads; the button's
     * own selected flag is not consulted.
     */
    private JToggleButton jToggleButtonTolerance;

// <editor-fold defaultstate="collapsed" desc="DataType-specific Options: GSAOption">
    private static class GSAOption {
        /**
         * SNP-gene mapping database file. Null means "derive the default file from the padding
         * choice at Run time". The user mapping chooser sets it, the default mapping radio clears
         * it, and Run fills it with the derived default.
         */
        static File dbFile = null;
        /**
         * Gene set file for the run. Selecting a combo entry replaces it with a File named by that
         * entry's text, and the gene set chooser sets it to the picked file.
         */
        static File geneSetFile = null;
        /**
         * Written from the overlap spinner only on haplotype runs, but initializeGSA passes it to
         * every run. It starts at 0 and otherwise keeps the last value written.
         */
        static int overlap = 0;
    }

// </editor-fold>
    private void showMethodPanels() {
        jPanelOption.setVisible(true);

        if (GSA.dataType == GSA.DataType.HAPLOTYPE) {
            jPanelHaplotype.setVisible(true);
        } else if (GSA.dataType == GSA.DataType.SNP) {
            jPanelSNP.setVisible(true);
        }

        jPanelGeneSet.setVisible(true);
        jComboBoxGeneSet.setSelectedIndex(0);

        jButtonRun.setVisible(true);
    }

    /**
     * Shows a modal information dialog over this frame and blocks the calling thread until the
     * user dismisses it.
     */
    void showMessageDialog(String message) {
        JOptionPane.showMessageDialog(rootPane, message);
    }

    /**
     * Logging handler that copies each record into the UI. The full text goes to the messages
     * dialog and the latest line to the status field. It keeps no state of its own, so flush and
     * close have nothing to do.
     */
    private class MyHandler extends Handler {

        public MyHandler() {
            // Handler level INFO, set once here; publish itself does not test the level.
            setLevel(Level.INFO);
        }

        /**
         * synchronized serializes concurrent publish calls on this handler, so lines from
         * different records don't interleave in the text area.
         */
        @Override
        public synchronized void publish(LogRecord record) {
            jTextAreaMessages.append(record.getMessage() + "\n");

            // The throwable's toString (class name plus message) goes under the record's text. No
            // stack trace is written.
            if (record.getThrown() != null) {
                jTextAreaMessages.append(record.getThrown().toString() + "\n");
            }

            // Records logged with a null message and an exception, as the Run worker and the Help
            // handler do, show a pointer to the messages dialog instead of an empty status line.
            if (record.getMessage() == null) {
                jTextFieldMessage.setText("Click here for details");
            } else {
                jTextFieldMessage.setText(record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() throws SecurityException {
        }
    }

    /**
     * The order matters. initComponents creates every widget, myInitComponents hides what needs an
     * upload first, and only then is the handler attached, so published messages always have their
     * text components. Each new MainUI attaches one more handler to the global logger.
     */
    public MainUI(MainController controller) {
        this.mainController = controller;

        initComponents();
        myInitComponents();
        Logger.getLogger("global").addHandler(new MyHandler());
    }

    /**
     * Puts the window back in its pre-upload state: all settings panels hidden, z-score selected,
     * GSEA combo and exponent hidden, Run and the progress bar hidden. The Upload handler calls it
     * again before showMethodPanels, so loading new data clears the layout left by the previous
     * data type.
     */
    private void myInitComponents() {
        jPanelOption.setVisible(false);
        jPanelSNP.setVisible(false);
        jPanelHaplotype.setVisible(false);

        jPanelGeneSet.setVisible(false);
        jPanelMethod.setVisible(false);

        jRadioButtonZscore.setSelected(true);
        jComboBoxGSEA.setVisible(false);
        jLabelGSEAExponent.setVisible(false);
        jSpinnerGSEAExponent.setVisible(false);

        jButtonRun.setVisible(false);

        jProgressBar1.setVisible(false);
    }

    /**
     * Builds the whole widget tree, wires listeners to the handler methods below, and sizes the
     * frame with pack. The component, gap and group order sets the on-screen order, so
     * moving a call moves the widget.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jFileChooser = new JFileChooser();
        buttonGroupGSAMethod = new ButtonGroup();
        jDialogAbout = new JDialog();
        jButtonDialogAboutClose = new JButton();
        jScrollPane4 = new JScrollPane();
        jTextAreaAbout = new JTextArea();
        jDialogMessages = new JDialog();
        jScrollPane2 = new JScrollPane();
        jTextAreaMessages = new JTextArea();
        jButtonDialogMessagesClose = new JButton();
        jDialogOption = new JDialog();
        jButtonCloseOption = new JButton();
        jLabel5 = new JLabel();
        buttonGroupMapping = new ButtonGroup();
        buttonGroupTolerance = new ButtonGroup();
        jSplitPane1 = new JSplitPane();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jPanel6 = new JPanel();
        jScrollPane3 = new JScrollPane();
        jPanel3 = new JPanel();
        jPanel8 = new JPanel();
        jPanelOption = new JPanel();
        jPanelHaplotype = new JPanel();
        jLabel7 = new JLabel();
        jSpinnerOverlap = new JSpinner();
        jPanelSNP = new JPanel();
        jComboBoxKth = new JComboBox<>();
        jLabel3 = new JLabel();
        jLabelPadding = new JLabel();
        jComboBoxPadding = new JComboBox<>();
        jLabel8 = new JLabel();
        jRadioButtonMappingDefault = new JRadioButton();
        jRadioButtonMappingUser = new JRadioButton();
        jTextFieldMapping = new JTextField();
        jButtonMapping = new JButton();
        jPanelFile = new JPanel();
        jTextFieldData = new JTextField();
        jButtonData = new JButton();
        jButtonLoad = new JButton();
        jCheckBoxLog = new JCheckBox();
        jPanelGeneSet = new JPanel();
        jButtonGeneSet = new JButton();
        jComboBoxGeneSet = new JComboBox<>();
        jLabel2 = new JLabel();
        jSpinnerSetSizeMin = new JSpinner();
        jLabel1 = new JLabel();
        jSpinnerSetSizeMax = new JSpinner();
        jLabel6 = new JLabel();
        jSpinnerCutoff = new JSpinner();
        jLabel9 = new JLabel();
        jSpinnerTolerance = new JSpinner();
        jLabel4 = new JLabel();
        jTextFieldExcludingGeneList = new JTextField();
        jToggleButtonTolerance = new JToggleButton();
        jRadioButtonToleranceExclude = new JRadioButton();
        jRadioButtonToleranceTruncate = new JRadioButton();
        jPanelMethod = new JPanel();
        jRadioButtonZscore = new JRadioButton();
        jRadioButtonMaxmean = new JRadioButton();
        jRadioButtonGSEA = new JRadioButton();
        jComboBoxGSEA = new JComboBox<>();
        jLabelGSEAExponent = new JLabel();
        jSpinnerGSEAExponent = new JSpinner();
        jButtonRun = new JButton();
        jPanelStatusBar = new JPanel();
        jProgressBar1 = new JProgressBar();
        jTextFieldMessage = new JTextField();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItemMap = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        jMenuItem6 = new JMenuItem();
        jSeparator1 = new JSeparator();
        jMenuItem2 = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItemHelp = new JMenuItem();
        jMenuItem4 = new JMenuItem();

        // The data, gene set and mapping pickers all use this one chooser. It starts in the
        // working directory and keeps the last directory visited between uses.
        jFileChooser.setCurrentDirectory(new File("."));

        jDialogAbout.setTitle("About GSA-SNP");
        jDialogAbout.setMinimumSize(new Dimension(480, 240));
        // Application-modal, so setVisible(true) in the About handler blocks input to the main
        // window until Close is pressed.
        jDialogAbout.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        jButtonDialogAboutClose.setMnemonic('C');
        jButtonDialogAboutClose.setText("Close");
        jButtonDialogAboutClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDialogAboutCloseActionPerformed(evt);
            }
        });

        jTextAreaAbout.setBackground(SystemColor.control);
        jTextAreaAbout.setEditable(false);
        jTextAreaAbout.setText("GSA-SNP is developed by \nAlex Doe at Example Institute One (EIO),\nSam Roe at Example University Two,\nChris Poe at Example Research Institute Three (ERIT), and\nJordan Loe at Example University Four.\n\nFor more information, please visit our website: http://project-site.example");
        jScrollPane4.setViewportView(jTextAreaAbout);

        GroupLayout jDialogAboutLayout = new GroupLayout(jDialogAbout.getContentPane());
        jDialogAbout.getContentPane().setLayout(jDialogAboutLayout);
        jDialogAboutLayout.setHorizontalGroup(
            jDialogAboutLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jDialogAboutLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jDialogAboutLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonDialogAboutClose, GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 631, Short.MAX_VALUE))
                .addContainerGap())
        );
        jDialogAboutLayout.setVerticalGroup(
            jDialogAboutLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jDialogAboutLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jButtonDialogAboutClose)
                .addContainerGap())
        );

        // Created with no modality, so the messages dialog stays open beside the main window while
        // the user keeps working. The bounds fix its 640x320 size, which the click handler uses to
        // place it.
        jDialogMessages.setBounds(new Rectangle(0, 0, 640, 320));

        jTextAreaMessages.setBackground(SystemColor.control);
        jTextAreaMessages.setEditable(false);
        jScrollPane2.setViewportView(jTextAreaMessages);

        jButtonDialogMessagesClose.setText("Close");
        jButtonDialogMessagesClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDialogMessagesCloseActionPerformed(evt);
            }
        });

        GroupLayout jDialogMessagesLayout = new GroupLayout(jDialogMessages.getContentPane());
        jDialogMessages.getContentPane().setLayout(jDialogMessagesLayout);
        jDialogMessagesLayout.setHorizontalGroup(
            jDialogMessagesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, jDialogMessagesLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonDialogMessagesClose))
        );
        jDialogMessagesLayout.setVerticalGroup(
            jDialogMessagesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jDialogMessagesLayout.createSequentialGroup()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE)
                .addGap(6, 6, 6)
                .addComponent(jButtonDialogMessagesClose))
        );

        jDialogOption.setTitle("Option");
        jDialogOption.setMinimumSize(new Dimension(240, 180));
        // Application-modal like About; Tools > Options shows it and its Close button hides it
        // again.
        jDialogOption.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        jButtonCloseOption.setText("Close");
        jButtonCloseOption.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseOptionActionPerformed(evt);
            }
        });

        jLabel5.setText("For future releases");

        GroupLayout jDialogOptionLayout = new GroupLayout(jDialogOption.getContentPane());
        jDialogOption.getContentPane().setLayout(jDialogOptionLayout);
        jDialogOptionLayout.setHorizontalGroup(
            jDialogOptionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jDialogOptionLayout.createSequentialGroup()
                .addContainerGap(96, Short.MAX_VALUE)
                .addComponent(jButtonCloseOption)
                .addContainerGap())
            .addGroup(jDialogOptionLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel5)
                .addContainerGap(55, Short.MAX_VALUE))
        );
        jDialogOptionLayout.setVerticalGroup(
            jDialogOptionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jDialogOptionLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonCloseOption)
                .addContainerGap())
        );

        // Closing the main window ends the JVM, unlike File > Exit, which calls dispose.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("GSA-SNP");

        // The left side holds the 256-pixel-wide settings column; the right side holds the result
        // table.
        jSplitPane1.setDividerLocation(256);

        jScrollPane1.setViewportView(jTable1);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 521, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE)
        );

        jSplitPane1.setRightComponent(jPanel2);

        jScrollPane3.setBorder(null);

        jPanel8.setBorder(BorderFactory.createTitledBorder("Data"));

        jPanelHaplotype.setBorder(BorderFactory.createTitledBorder("Haplotype option"));

        jLabel7.setText("Overlap:");

        // Integer model: default 100, minimum 0, no upper bound, step 1. Run can therefore cast
        // the value to Integer.
        jSpinnerOverlap.setModel(new SpinnerNumberModel(100, 0, null, 1));

        GroupLayout jPanelHaplotypeLayout = new GroupLayout(jPanelHaplotype);
        jPanelHaplotype.setLayout(jPanelHaplotypeLayout);
        jPanelHaplotypeLayout.setHorizontalGroup(
            jPanelHaplotypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHaplotypeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel7)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSpinnerOverlap, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelHaplotypeLayout.setVerticalGroup(
            jPanelHaplotypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHaplotypeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jSpinnerOverlap, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel7))
        );

        jPanelSNP.setBorder(BorderFactory.createTitledBorder("SNP option"));

        // Entries "1" to "5" are strings, parsed with Integer.parseInt at Run time. Index 1 makes
        // "2" the default k.
        jComboBoxKth.setModel(new DefaultComboBoxModel<>(new String[] { "1", "2", "3", "4", "5" }));
        jComboBoxKth.setSelectedIndex(1);

        jLabel3.setText("K-th best:");
        jLabel3.setToolTipText("Use the k-th best P in each gene");

        jLabelPadding.setText("Padding:");

        // Run drops the first two characters of the chosen text to build the default database
        // name. "± 20000" becomes "20000", giving db18_20000.txt.gz, and "__exon" becomes "exon",
        // giving db18_exon.txt.gz. New entries must keep a two-character prefix.
        jComboBoxPadding.setModel(new DefaultComboBoxModel<>(new String[] { "± 20000", "± 10000", "± 0", "__exon" }));

        jLabel8.setText("SNP-Gene mapping:");

        buttonGroupMapping.add(jRadioButtonMappingDefault);
        // The default mapping is selected at start, so GSAOption.dbFile stays null and Run derives
        // the file from the padding choice.
        jRadioButtonMappingDefault.setSelected(true);
        jRadioButtonMappingDefault.setText("hg18");
        jRadioButtonMappingDefault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMappingDefaultActionPerformed(evt);
            }
        });

        buttonGroupMapping.add(jRadioButtonMappingUser);
        jRadioButtonMappingUser.setText("user");
        jRadioButtonMappingUser.setToolTipText("User's own mapping file created by the tool");
        jRadioButtonMappingUser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMappingUserActionPerformed(evt);
            }
        });

        // The mapping file field and its picker button appear only while the "user" radio is
        // selected; its handler shows them and the default radio's handler hides them again.
        jTextFieldMapping.setText("Select a file");
        jTextFieldMapping.setVisible(false);

        jButtonMapping.setText("...");
        jButtonMapping.setVisible(false);
        jButtonMapping.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonMappingActionPerformed(evt);
            }
        });

        GroupLayout jPanelSNPLayout = new GroupLayout(jPanelSNP);
        jPanelSNP.setLayout(jPanelSNPLayout);
        jPanelSNPLayout.setHorizontalGroup(
            jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSNPLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelSNPLayout.createSequentialGroup()
                        .addComponent(jTextFieldMapping)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonMapping, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelSNPLayout.createSequentialGroup()
                        .addGroup(jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelSNPLayout.createSequentialGroup()
                                .addComponent(jLabelPadding)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxPadding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanelSNPLayout.createSequentialGroup()
                                .addComponent(jRadioButtonMappingDefault)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonMappingUser))
                            .addGroup(jPanelSNPLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxKth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel8))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelSNPLayout.setVerticalGroup(
            jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSNPLayout.createSequentialGroup()
                .addGroup(jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jComboBoxKth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMappingUser)
                    .addComponent(jRadioButtonMappingDefault))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPadding)
                    .addComponent(jComboBoxPadding, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSNPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldMapping, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonMapping)))
        );

        GroupLayout jPanelOptionLayout = new GroupLayout(jPanelOption);
        jPanelOption.setLayout(jPanelOptionLayout);
        jPanelOptionLayout.setHorizontalGroup(
            jPanelOptionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanelSNP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelHaplotype, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanelOptionLayout.setVerticalGroup(
            jPanelOptionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelOptionLayout.createSequentialGroup()
                .addComponent(jPanelSNP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelHaplotype, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Not editable: the data chooser is the only way to set its text, which always mirrors the
        // files given to the controller.
        jTextFieldData.setEditable(false);
        jTextFieldData.setText("Select data");
        jTextFieldData.setToolTipText("Select SNP, gene, haplotype, or PLINK permutation outputs");

        jButtonData.setText("...");
        jButtonData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDataActionPerformed(evt);
            }
        });

        jButtonLoad.setText("Upload");
        jButtonLoad.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });

        // Selected by default. Its listener pushes each change into GSA at once, and Run sets the
        // same flag again from the checkbox.
        jCheckBoxLog.setSelected(true);
        jCheckBoxLog.setText("Take -log");
        jCheckBoxLog.setToolTipText("Take -log on each P-value");
        jCheckBoxLog.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxLogItemStateChanged(evt);
            }
        });

        GroupLayout jPanelFileLayout = new GroupLayout(jPanelFile);
        jPanelFile.setLayout(jPanelFileLayout);
        jPanelFileLayout.setHorizontalGroup(
            jPanelFileLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFileLayout.createSequentialGroup()
                .addComponent(jCheckBoxLog)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 23, Short.MAX_VALUE)
                .addComponent(jButtonLoad))
            .addGroup(jPanelFileLayout.createSequentialGroup()
                .addComponent(jTextFieldData)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
        );
        jPanelFileLayout.setVerticalGroup(
            jPanelFileLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFileLayout.createSequentialGroup()
                .addGroup(jPanelFileLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonData))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanelFileLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonLoad)
                    .addComponent(jCheckBoxLog)))
        );

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanelOption, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(jPanelFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(22, 22, 22)
                .addComponent(jPanelOption, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelGeneSet.setBorder(BorderFactory.createTitledBorder("Gene Set"));

        jButtonGeneSet.setText("...");
        jButtonGeneSet.setToolTipText("Click to use your own gene set file");
        jButtonGeneSet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGeneSetActionPerformed(evt);
            }
        });

        // Selecting an entry, including a path added by the chooser, turns its text into
        // GSAOption.geneSetFile. Built-in entries therefore become Files named exactly by their
        // text.
        jComboBoxGeneSet.setModel(new DefaultComboBoxModel<>(new String[] { "Gene Ontology", "KEGG" }));
        jComboBoxGeneSet.setToolTipText("Gene set database");
        jComboBoxGeneSet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxGeneSetActionPerformed(evt);
            }
        });

        jLabel2.setText("Size");
        jLabel2.setToolTipText("Gene sets of sizes NOT in this range are EXCLUDED in the analysis");

        // Minimum size spinner: default 10, floor 1. The two size models are independent, so Run
        // itself rejects min greater than max.
        jSpinnerSetSizeMin.setModel(new SpinnerNumberModel(10, 1, null, 1));
        jSpinnerSetSizeMin.setToolTipText("Minimum gene set size");

        jLabel1.setText("~");

        jSpinnerSetSizeMax.setModel(new SpinnerNumberModel(200, 1, null, 1));
        jSpinnerSetSizeMax.setToolTipText("Maximum gene set size");

        jLabel6.setLabelFor(jSpinnerCutoff);
        jLabel6.setText("q-value \u2264");
        jLabel6.setToolTipText("Only gene sets with q-value less than the value are shown in the result");

        // Double model: default 0.05, minimum 0, step 0.01, no upper bound. Run and done cast it
        // to Double.
        jSpinnerCutoff.setModel(new SpinnerNumberModel(Double.valueOf(0.05D), Double.valueOf(0.0D), null, Double.valueOf(0.01D)));
        jSpinnerCutoff.setToolTipText("Only gene sets with q-value less than the value are shown in the result");

        jLabel9.setLabelFor(jSpinnerTolerance);
        jLabel9.setText("Tolerance");
        jLabel9.setToolTipText("Remove genes with minimum and maximum p-value from each gene set and calculate p-value again. Still significant genes are displayed.");

        // Integer tolerance count: default 0, minimum 0, no upper bound. It is read together with
        // the "%"/"th" toggle.
        jSpinnerTolerance.setModel(new SpinnerNumberModel(0, 0, null, 1));
        jSpinnerTolerance.setToolTipText("Remove genes with minimum and maximum p-value from each gene set and calculate p-value again. Still significant genes are displayed.");

        jLabel4.setText("Excluding gene list:");

        jTextFieldExcludingGeneList.setToolTipText("Comma-seperated list of genes");

        jToggleButtonTolerance.setText("%");
        jToggleButtonTolerance.setToolTipText("Click to toggle K percent / K-th tolerance");
        jToggleButtonTolerance.setContentAreaFilled(false);
        jToggleButtonTolerance.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonToleranceActionPerformed(evt);
            }
        });

        // Exactly one tolerance mode is always selected, starting with exclude. initializeGSA
        // reads only whether truncate is selected.
        buttonGroupTolerance.add(jRadioButtonToleranceExclude);
        jRadioButtonToleranceExclude.setSelected(true);
        jRadioButtonToleranceExclude.setText("exclude");
        jRadioButtonToleranceExclude.setToolTipText("Exclude genes with the largest and smallest p-values");

        buttonGroupTolerance.add(jRadioButtonToleranceTruncate);
        jRadioButtonToleranceTruncate.setText("truncate");
        jRadioButtonToleranceTruncate.setToolTipText("Truncate genes with the 1 to k-th largest and smallest p-values to that of (k+1)-th");

        GroupLayout jPanelGeneSetLayout = new GroupLayout(jPanelGeneSet);
        jPanelGeneSet.setLayout(jPanelGeneSetLayout);
        jPanelGeneSetLayout.setHorizontalGroup(
            jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel9)
                                    .addComponent(jLabel6)
                                    .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jSpinnerCutoff, GroupLayout.Alignment.LEADING)
                                    .addComponent(jSpinnerTolerance, GroupLayout.Alignment.LEADING)
                                    .addComponent(jSpinnerSetSizeMin, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                                        .addComponent(jToggleButtonTolerance)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jSpinnerSetSizeMax, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE))))
                            .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                                .addComponent(jComboBoxGeneSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonGeneSet))
                            .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(jRadioButtonToleranceExclude)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonToleranceTruncate))))
                    .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(jTextFieldExcludingGeneList))
                            .addComponent(jLabel4))))
                    .addContainerGap(15, Short.MAX_VALUE))
        );
        jPanelGeneSetLayout.setVerticalGroup(
            jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGeneSetLayout.createSequentialGroup()
                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxGeneSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonGeneSet))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jSpinnerSetSizeMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerSetSizeMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jSpinnerCutoff, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(jSpinnerTolerance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jToggleButtonTolerance))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelGeneSetLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonToleranceExclude)
                    .addComponent(jRadioButtonToleranceTruncate))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldExcludingGeneList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanelMethod.setBorder(BorderFactory.createTitledBorder("Method"));

        buttonGroupGSAMethod.add(jRadioButtonZscore);
        jRadioButtonZscore.setSelected(true);
        jRadioButtonZscore.setText("z-score");

        buttonGroupGSAMethod.add(jRadioButtonMaxmean);
        jRadioButtonMaxmean.setText("Restandardized GSA");

        buttonGroupGSAMethod.add(jRadioButtonGSEA);
        jRadioButtonGSEA.setText("GSEA");
        jRadioButtonGSEA.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jRadioButtonGSEAItemStateChanged(evt);
            }
        });

        // The model is filled from the enum's values() in declaration order, so the first enum
        // constant is the initial selection.
        jComboBoxGSEA.setModel(new DefaultComboBoxModel<>(GSA.GSEAMethod.values()));
        jComboBoxGSEA.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxGSEAActionPerformed(evt);
            }
        });

        jLabelGSEAExponent.setLabelFor(jSpinnerGSEAExponent);
        jLabelGSEAExponent.setText("p");
        jLabelGSEAExponent.setToolTipText("exponent");

        // Double exponent: default 1.0, minimum 0, step 0.5. It is shown only when the ES GSEA
        // variant is chosen, but Run reads it whenever GSEA is selected.
        jSpinnerGSEAExponent.setModel(new SpinnerNumberModel(Double.valueOf(1.0D), Double.valueOf(0.0D), null, Double.valueOf(0.5D)));
        jSpinnerGSEAExponent.setToolTipText("exponent");

        GroupLayout jPanelMethodLayout = new GroupLayout(jPanelMethod);
        jPanelMethod.setLayout(jPanelMethodLayout);
        jPanelMethodLayout.setHorizontalGroup(
            jPanelMethodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMethodLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelMethodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMethodLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jComboBoxGSEA, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelGSEAExponent)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerGSEAExponent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelMethodLayout.createSequentialGroup()
                        .addGroup(jPanelMethodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonZscore)
                            .addComponent(jRadioButtonGSEA)
                            .addComponent(jRadioButtonMaxmean))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelMethodLayout.setVerticalGroup(
            jPanelMethodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMethodLayout.createSequentialGroup()
                .addComponent(jRadioButtonZscore)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonMaxmean)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonGSEA)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelMethodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMethodLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelGSEAExponent)
                        .addComponent(jSpinnerGSEAExponent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jComboBoxGSEA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelGeneSet, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelMethod, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4)
                .addComponent(jPanelGeneSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelMethod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jScrollPane3.setViewportView(jPanel3);

        jButtonRun.setMnemonic('R');
        jButtonRun.setText("Run");
        jButtonRun.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRunActionPerformed(evt);
            }
        });

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonRun, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRun)
                .addContainerGap())
        );

        jSplitPane1.setLeftComponent(jPanel6);

        // The read-only status field doubles as a button. Clicking it opens the messages dialog,
        // and hover switches the cursor to a hand as a hint.
        jTextFieldMessage.setEditable(false);
        jTextFieldMessage.setToolTipText("Click here to see messages");
        jTextFieldMessage.setBorder(BorderFactory.createEtchedBorder());
        jTextFieldMessage.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTextFieldMessageMouseClicked(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                jTextFieldMessageMouseEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                jTextFieldMessageMouseExited(evt);
            }
        });

        GroupLayout jPanelStatusBarLayout = new GroupLayout(jPanelStatusBar);
        jPanelStatusBar.setLayout(jPanelStatusBarLayout);
        jPanelStatusBarLayout.setHorizontalGroup(
            jPanelStatusBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelStatusBarLayout.createSequentialGroup()
                .addComponent(jTextFieldMessage)
                .addGap(18, 18, 18)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanelStatusBarLayout.setVerticalGroup(
            jPanelStatusBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jTextFieldMessage)
        );

        jMenu1.setMnemonic('F');
        jMenu1.setText("File");

        // Exit is bound to Alt+X, so typing x in a text field does not close the window, besides
        // its x mnemonic inside the File menu.
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_DOWN_MASK));
        jMenuItem1.setMnemonic('x');
        jMenuItem1.setText("Exit");
        jMenuItem1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuBar1.add(jMenu1);

        jMenu2.setMnemonic('T');
        jMenu2.setText("Tools");

        jMenuItemMap.setMnemonic('C');
        jMenuItemMap.setText("Create SNP - gene map");
        jMenuItemMap.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMapActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemMap);

        jMenuItem3.setMnemonic('m');
        jMenuItem3.setText("Make gene set db");
        jMenuItem3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem3);

        jMenuItem6.setMnemonic('s');
        jMenuItem6.setText("Sort");
        jMenuItem6.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem6ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem6);
        jMenu2.add(jSeparator1);

        jMenuItem2.setMnemonic('O');
        jMenuItem2.setText("Options");
        jMenuItem2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem2);

        jMenuBar1.add(jMenu2);

        jMenu3.setMnemonic('H');
        jMenu3.setText("Help");

        // F1 triggers the Help item from anywhere in the frame.
        jMenuItemHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        jMenuItemHelp.setText("Help");
        jMenuItemHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemHelp);

        jMenuItem4.setMnemonic('A');
        jMenuItem4.setText("About");
        jMenuItem4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem4);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        // Root layout: the split pane fills the space above a status bar kept at its preferred
        // height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanelStatusBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jSplitPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jSplitPane1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelStatusBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the frame to its components' preferred sizes; there is no explicit size.
        pack();
    }

    /**
     * Splits the excluded-gene text on commas, spaces and tabs. Runs of delimiters produce no
     * empty entries. For example, "BRCA1, TP53\tEGFR" gives [BRCA1, TP53, EGFR], and empty text
     * gives an empty list. Each token is trimmed again, which removes any other leading or
     * trailing whitespace such as newlines.
     */
    private List<String> parseGeneList(String text) {
        List<String> list = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(text, ", \t");

        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim());
        }

        return list;
    }

    /**
     * Run handler. It validates and copies settings in this order: data-type options, gene set
     * size range, method, negative-log flag. Each failed check shows a dialog and returns before
     * Run is disabled, so the user can correct and retry. After that it locks the UI and starts
     * the worker, which reads the remaining controls itself.
     */
    private void jButtonRunActionPerformed(ActionEvent evt) {
        switch (GSA.dataType) {
            case GENE:
                break;
            case HAPLOTYPE:
                // The overlap spinner uses an Integer model, so the cast holds. The value reaches
                // GSA before the worker reads the haplotypes.
                GSAOption.overlap = (Integer) jSpinnerOverlap.getValue();
                GSA.setOverlap(GSAOption.overlap);
                break;
            case SNP:
                // k comes from the k-th best combo; "2" sets k to 2.
                SNPGene.setK(Integer.parseInt((String) jComboBoxKth.getSelectedItem()));

                // Uses the default mapping file when no file is chosen (null) or the chosen file
                // no longer exists. This path is also taken when the "user" radio is selected but
                // nothing was picked, even though the padding combo is hidden then.
                if (GSAOption.dbFile == null || !GSAOption.dbFile.exists()) {
                    // Drops the first two characters of the padding entry; see the padding combo
                    // for the resulting file names.
                    String padding = ((String) jComboBoxPadding.getSelectedItem()).substring(2);
                    String filename = "db18_" + padding + ".txt.gz";
                    // The relative name resolves against the process's working directory. It stays
                    // in GSAOption.dbFile for later runs until the mapping radios or chooser
                    // change it.
                    GSAOption.dbFile = new File(filename);
                    // check file
                    if (!GSAOption.dbFile.canRead()) {
                        JOptionPane.showMessageDialog(rootPane, "Can't read " + filename + ". Please download db from our website: http://download-site.example");
                        return;
                    }
                }

                break;
            // Any data type without a case here stops the run with a dialog.
            default:
                JOptionPane.showMessageDialog(rootPane, "Invalid data format");
                return;
        }

        // check gene set size
        int min = (Integer) jSpinnerSetSizeMin.getValue();
        int max = (Integer) jSpinnerSetSizeMax.getValue();

        // Equal bounds pass: 50 and 50 keep the range to a single size. Only min > max is refused,
        // for example min 200 with max 10.
        if (min > max) {
            JOptionPane.showMessageDialog(rootPane, "Invalid range of gene set sizes. Please check size");
            return;
        }

        // Both limits are stored as GeneSet-wide static values before the worker starts, so the
        // whole run uses the same range.
        GeneSet.setMIN_SIZE(min);
        GeneSet.setMAX_SIZE(max);

        // set method
        if (jRadioButtonZscore.isSelected()) {
            GSA.method = GSA.Method.ZSCORE;
        } else if (jRadioButtonMaxmean.isSelected()) {
            GSA.method = GSA.Method.MAXMEAN;
        } else if (jRadioButtonGSEA.isSelected()) {
            GSA.method = GSA.Method.GSEA;

            GSA.Method.GSEA.HEADER[3] = GSA.gseaMethod.getDescription();
            // Reads the chosen GSEA variant and its exponent even while the exponent spinner is
            // hidden; the spinner still holds its last value, 1.0 by default.
            GSA.gseaMethod = (GSA.GSEAMethod) jComboBoxGSEA.getSelectedItem();
            GSA.gseaMethod.setP((Double) jSpinnerGSEAExponent.getValue());
        } else {
            GSA.method = GSA.Method.ZSCORE;
        }

        // set negative log
        GSA.setNegativeLog(jCheckBoxLog.isSelected());

        jTextFieldMessage.setText("Computing...");

        // Disabling Run stops a second worker from starting while one is busy; done re-enables it
        // in its finally block.
        jButtonRun.setEnabled(false);

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // doInBackground runs off the event thread and done runs back on it. The gsa and cutoff
        // fields carry values from the background phase to done.
        new SwingWorker<List<GeneSet>, Void>() {
            // Kept so done can report the run's output path.
            GSA gsa;
            // for GUI
            double cutoff;

            @Override
            public List<GeneSet> doInBackground() {
                try {
                    // Builds the analysis from the controller's data file, the gene set file, the
                    // mapping database and the excluded genes. A null result means it couldn't be
                    // built; null is returned, and done then shows the failure dialog.
                    gsa = GSA.newInstance(mainController.getDataFile(), GSAOption.geneSetFile,
                            GSAOption.dbFile, parseGeneList(jTextFieldExcludingGeneList.getText()));

                    if (gsa == null) {
                        return null;
                    } else {
                        // Options must be set on the instance before run, since run uses them.
                        initializeGSA(gsa);
                        gsa.run();
                        return gsa.getGeneSets();
                    }

                } catch (Throwable t) {
                    // Every Throwable, including Errors, is logged at SEVERE with a null message.
                    // The status bar then shows the details hint, and the dialog holds the
                    // exception text. Returning null lets done report the failure.
                    Logger.getLogger("global").log(Level.SEVERE, null, t);
                    return null;
                }
            }

            @Override
            public void done() {
                List<GeneSet> geneSets;

                try {
                    // get() returns doInBackground's result, or throws if the task was interrupted
                    // or the computation failed.
                    geneSets = get();
                } catch (InterruptedException ignore) {
                    return;
                } catch (ExecutionException ex) {
                    Logger.getLogger("global").log(Level.SEVERE, null, ex);
                    return;
                } finally {
                    // The finally block restores Run and the cursor on every path, including the
                    // early returns above. setCursor(null) makes the frame fall back to its
                    // default cursor.
                    jButtonRun.setEnabled(true);
                    setCursor(null);
                }

                // doInBackground returns null both on construction failure and on any caught
                // Throwable; either way the details are already in the messages dialog.
                if (geneSets == null) {
                    JOptionPane.showMessageDialog(rootPane, "Coudn't run GSA. See messages below.");
                    return;
                }

                // Columns come from the chosen method's HEADER array. The model starts with zero
                // rows.
                DefaultTableModel model = new DefaultTableModel(GSA.method.HEADER, 0);

                // Sorts the returned list in place by GeneSet's natural ordering, so table rows
                // follow that order.
                Collections.sort(geneSets);

                for (GeneSet p : geneSets) {
                    // GSEA rows are filtered by FDR, the other methods by corrected p-value. Only
                    // values strictly above the cutoff are dropped. With cutoff 0.05, 0.03 and
                    // exactly 0.05 are kept and 0.07 is skipped.
                    if (GSA.method == GSA.Method.GSEA ? p.getFdr() > cutoff : p.getCorrectedPvalue() > cutoff) {
                        continue;
                    }

                    model.addRow(p.getDataArray());
                }

                // display data in table
                jTable1.setModel(model);

                // Logged at INFO so MyHandler puts the output location in the status field and the
                // messages dialog.
                Logger.getLogger("global").log(Level.INFO, "Done. You can find the results in: " + gsa.getOutputPath());
            }

            // Runs in the background just before gsa.run(). It passes the cutoff (kept for done),
            // the overlap, the tolerance with a percent flag that is true when the toggle shows
            // "%", and whether truncate mode is selected.
            private void initializeGSA(GSA gsa) {
                cutoff = (Double) jSpinnerCutoff.getValue();
                gsa.setCutoff(cutoff);
                gsa.setOverlap(GSAOption.overlap);
                gsa.setTolerance((Integer) jSpinnerTolerance.getValue(),
                        jToggleButtonTolerance.getText().equals("%"));
                gsa.setIsTruncate(jRadioButtonToleranceTruncate.isSelected());
            }
        }.execute();
    }

    /**
     * Multi-selection is switched on only for this pick and off again afterwards, so the shared
     * chooser stays single-select for the other pickers. Cancelling leaves the previous files and
     * field text unchanged.
     */
    private void jButtonDataActionPerformed(ActionEvent evt) {
        jFileChooser.setMultiSelectionEnabled(true);

        int returnVal = jFileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = jFileChooser.getSelectedFiles();
            jTextFieldData.setText(getTextRepresentation(files));

            // The controller now holds the new files; Upload must be pressed to validate them and
            // reveal the settings.
            mainController.setDataFiles(files);
        }

        jFileChooser.setMultiSelectionEnabled(false);
    }

    /**
     * Single-file pick for a gene set. The path is appended to the combo and selected. Selecting
     * it fires the combo listener, which sets GSAOption.geneSetFile again from the same path.
     * Picking the same file twice adds a duplicate entry.
     */
    private void jButtonGeneSetActionPerformed(ActionEvent evt) {
        int returnVal = jFileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            GSAOption.geneSetFile = jFileChooser.getSelectedFile();
            ((DefaultComboBoxModel) jComboBoxGeneSet.getModel()).addElement(jFileChooser.getSelectedFile().getPath());
            jComboBoxGeneSet.setSelectedIndex(jComboBoxGeneSet.getItemCount() - 1);
        }
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        // Releases the frame without calling System.exit, unlike the window close button.
        dispose();
    }

    private void jMenuItem6ActionPerformed(ActionEvent evt) {
        // Launches the sorter tool through its main method with null arguments; the same pattern
        // opens the map and gene set maker tools.
        SorterUI.main(null);
    }

    private void jMenuItemMapActionPerformed(ActionEvent evt) {
        SNPGeneMapperUI.main(null);
    }

    /**
     * Hide then dispose. A disposed dialog can be shown again, so About still works afterwards.
     */
    private void jButtonDialogAboutCloseActionPerformed(ActionEvent evt) {
        jDialogAbout.setVisible(false);
        jDialogAbout.dispose();
    }

    /**
     * Centers the dialog over the frame: x = frameX + frameWidth/2 - dialogWidth/2. For example, a
     * frame at x 100 and 800 wide with a 480-wide dialog gives 100 + 400 - 240 = 260; y is
     * computed the same way.
     */
    private void jMenuItem4ActionPerformed(ActionEvent evt) {
        jDialogAbout.setLocation(this.getX() + this.getWidth() / 2 - jDialogAbout.getWidth() / 2,
                this.getY() + this.getHeight() / 2 - jDialogAbout.getHeight() / 2);
        jDialogAbout.setVisible(true);
    }

    /**
     * Hiding the dialog keeps the text area's contents, so earlier messages are still there when
     * it reopens.
     */
    private void jButtonDialogMessagesCloseActionPerformed(ActionEvent evt) {
        jDialogMessages.setVisible(false);
        jDialogMessages.dispose();
    }

    /**
     * Places the dialog's left edge at the status field and its bottom edge at the top of the
     * status bar: y = frameY + frameHeight - statusHeight - dialogHeight. For example, 50 + 600 -
     * 25 - 320 = 305.
     */
    private void jTextFieldMessageMouseClicked(MouseEvent evt) {
        jDialogMessages.setLocation(this.getX() + jTextFieldMessage.getX(),
                this.getY() + this.getHeight() - jPanelStatusBar.getHeight() - jDialogMessages.getHeight());
        jDialogMessages.setVisible(true);
    }

    /**
     * The hand cursor signals that the status field can be clicked.
     */
    private void jTextFieldMessageMouseEntered(MouseEvent evt) {
        jTextFieldMessage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Restores the normal cursor when the pointer leaves the status field.
     */
    private void jTextFieldMessageMouseExited(MouseEvent evt) {
        jTextFieldMessage.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Hides and releases the options dialog; it can be shown again from the menu.
     */
    private void jButtonCloseOptionActionPerformed(ActionEvent evt) {
        jDialogOption.setVisible(false);
        jDialogOption.dispose();
    }

    /**
     * Centers the options dialog with the same arithmetic as About; being modal, it blocks until
     * closed.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        jDialogOption.setLocation(this.getX() + this.getWidth() / 2 - jDialogOption.getWidth() / 2,
                this.getY() + this.getHeight() / 2 - jDialogOption.getHeight() / 2);
        jDialogOption.setVisible(true);
    }

    private void jCheckBoxLogItemStateChanged(ItemEvent evt) {
        // Pushes the flag into GSA at once, so it is set even before Run is pressed.
        GSA.setNegativeLog(jCheckBoxLog.isSelected());
    }

    private void jComboBoxGSEAActionPerformed(ActionEvent evt) {
        // Writes the chosen variant into GSA immediately. Only the ES variant uses the exponent,
        // so its label and spinner are shown just for ES.
        GSA.gseaMethod = (GSA.GSEAMethod) jComboBoxGSEA.getSelectedItem();

        if (GSA.gseaMethod == GSA.GSEAMethod.ES) {
            jLabelGSEAExponent.setVisible(true);
            jSpinnerGSEAExponent.setVisible(true);
        } else {
            jLabelGSEAExponent.setVisible(false);
            jSpinnerGSEAExponent.setVisible(false);
        }
    }

    private void jRadioButtonGSEAItemStateChanged(ItemEvent evt) {
        // Shows the variant combo only while GSEA is selected. Exponent visibility is handled by
        // the combo's own listener and is not reset here.
        jComboBoxGSEA.setVisible(jRadioButtonGSEA.isSelected());
    }

    /**
     * Upload handler. It asks the controller to validate the chosen files. On success it resets,
     * then reveals the panels for the current data type. The method panel is added only when the
     * data has more than one permutation; otherwise it stays hidden and z-score, set by the reset,
     * remains the method. Invalid data is logged as a WARNING, which the handler shows in the
     * status bar.
     */
    private void jButtonLoadActionPerformed(ActionEvent evt) {
        if (mainController.isValidData()) {
            myInitComponents();
            showMethodPanels();

            if (mainController.getNumberOfPermutation() > 1) {
                jPanelMethod.setVisible(true);
            }
        } else {
            Logger.getLogger("global").log(Level.WARNING, "Invalid data", evt);
        }
    }

    private void jMenuItemHelpActionPerformed(ActionEvent evt) {
        try {
            // Asks the Windows command interpreter to open manual.doc, resolved against the
            // working directory, with its associated program. An IOException means the command
            // couldn't be started and is logged at SEVERE.
            Runtime.getRuntime().exec("cmd /c manual.doc");
        } catch (IOException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    private void jComboBoxGeneSetActionPerformed(ActionEvent evt) {
        // The selected item is a built-in entry name or a chooser-added path. Either way the file
        // is built from the text as it stands, relative to the working directory unless it is
        // absolute.
        String filename = (String) jComboBoxGeneSet.getSelectedItem();
        GSAOption.geneSetFile = new File(filename);
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        GeneSetMakerUI.main(null);
    }

    private void jRadioButtonMappingDefaultActionPerformed(ActionEvent evt) {
        // Clearing dbFile makes Run derive the database from the padding choice again. The padding
        // controls come back and the user file controls are hidden.
        GSAOption.dbFile = null;

        jComboBoxPadding.setVisible(true);
        jLabelPadding.setVisible(true);

        jTextFieldMapping.setVisible(false);
        jButtonMapping.setVisible(false);
    }

    private void jRadioButtonMappingUserActionPerformed(ActionEvent evt) {
        // Only swaps visible controls. GSAOption.dbFile keeps its value, possibly null, until a
        // file is picked with the chooser.
        jComboBoxPadding.setVisible(false);
        jLabelPadding.setVisible(false);

        jTextFieldMapping.setVisible(true);
        jButtonMapping.setVisible(true);
    }

    private void jButtonMappingActionPerformed(ActionEvent evt) {
        int returnVal = jFileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Sets the mapping file directly; Run uses it as long as it still exists. The field
            // shows just the file name, not the path.
            GSAOption.dbFile = jFileChooser.getSelectedFile();

            jTextFieldMapping.setText(GSAOption.dbFile.getName());
        }
    }

    private void jToggleButtonToleranceActionPerformed(ActionEvent evt) {
        // Flips the label between "%" (percent tolerance) and "th" (k-th tolerance). The label
        // text itself is the state that initializeGSA reads at Run time.
        if (jToggleButtonTolerance.getText().equals("%")) {
            jToggleButtonTolerance.setText("th");
        } else {
            jToggleButtonTolerance.setText("%");
        }
    }
}
