package SyraNix.UI;

import SyraNix.UI.Tools.NLP.NLPUI;

import java.beans.PropertyVetoException;

/**
 * Main window of the program: a desktop pane in which the tools open.
 * Closing it ends the program.
 */
public class MainUI extends javax.swing.JFrame {

    /** Creates new form MainUI */
    public MainUI() {
        initComponents();
    }

    private void initComponents() {
        desktopPane = new javax.swing.JDesktopPane();
        menuBar = new javax.swing.JMenuBar();
        mnuTools = new javax.swing.JMenu();
        mnuNLP = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("SyraNix");

        mnuTools.setText("Tools");

        mnuNLP.setText("NLP Processing Tools");
        mnuNLP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuNLPActionPerformed(evt);
            }
        });
        mnuTools.add(mnuNLP);

        menuBar.add(mnuTools);
        setJMenuBar(menuBar);

        getContentPane().add(desktopPane, java.awt.BorderLayout.CENTER);

        setSize(1024, 768);
        setLocationRelativeTo(null);
    }

    private void mnuNLPActionPerformed(java.awt.event.ActionEvent evt) {
        NLPUI nlp = new NLPUI();
        desktopPane.add(nlp);
        nlp.setVisible(true);
        try {
            nlp.setMaximum(true); // its status text needs more room than its packed size
            nlp.setSelected(true);
        } catch (PropertyVetoException e) {
            // the frame refused: it is open all the same
        }
    }

    private javax.swing.JDesktopPane desktopPane;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenu mnuTools;
    private javax.swing.JMenuItem mnuNLP;
}
