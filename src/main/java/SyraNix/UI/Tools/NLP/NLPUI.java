/*
 * Builds an internal window that runs a chain of language tools over typed text and shows the
 * outcome as XML. Picking a model folder clears ModelsLoaded, disables processing through UpdateUI
 * and starts a Worker, whose "progress" property events move the progress bar through
 * propertyChange. The model fields tagger, lemma, lts, syllabify and msd2tag are shared with
 * ProcessOptions, which reads all of them once the process button is enabled. ProcessOptions turns
 * each source line into a sentence and each space-separated word into a token that is tagged,
 * lemmatized, transcribed and syllabified. CreateXMLFromResult then builds a DOM tree from that
 * result, serializes it, re-indents it with tabs through PrettyFormat, and the text goes into the
 * result pane.
 */
package SyraNix.UI.Tools.NLP;

import SyraNix.NLPTools.LexicalTools.MiraLTS;
import SyraNix.NLPTools.LexicalTools.MiraLemmatize;
import SyraNix.NLPTools.LexicalTools.MiraSyllabify;
import SyraNix.NLPTools.Tagger.MSDPosTagger;
import SyraNix.ProcessingChains.NLPProcessor.NLPProcessorResult;
import SyraNix.ProcessingChains.NLPProcessor.Paragraph;
import SyraNix.ProcessingChains.NLPProcessor.Sentence;
import SyraNix.ProcessingChains.NLPProcessor.Syllable;
import SyraNix.ProcessingChains.NLPProcessor.Token;
import SyraNix.UI.Tools.Tagger.XMLHighLight.XmlTextPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements PropertyChangeListener so the Worker created in ReloadModels can report loading
 * progress back to this frame through propertyChange.
 */
public class NLPUI extends javax.swing.JInternalFrame implements PropertyChangeListener{

    /** Creates new form NLPUI */
    public NLPUI() {
        // Must run before anything else, because every handler and helper below uses the component
        // fields that initComponents assigns.
        initComponents();
    }
	
	/**
	 * Creates two panels: one with the model folder row, the option boxes and the progress bar,
	 * and one with the source area, the process button and the XML result pane. It wires each
	 * button and box to its handler and stacks both panels in a GroupLayout on the content pane.
	 */
	private void initComponents()
	{
		pnlSettings = new javax.swing.JPanel();
        lblModel = new javax.swing.JLabel();
        txtModel = new javax.swing.JTextField();
        btnBrowse = new javax.swing.JButton();
        chkTokenize = new javax.swing.JCheckBox();
        chkLemmatize = new javax.swing.JCheckBox();
        chkTag = new javax.swing.JCheckBox();
        chkChunk = new javax.swing.JCheckBox();
        chkSyllabify = new javax.swing.JCheckBox();
        chkLexicalStress = new javax.swing.JCheckBox();
        chkPhoneticTranscription = new javax.swing.JCheckBox();
        chkToBI = new javax.swing.JCheckBox();
        pgbLoading = new javax.swing.JProgressBar();
        txtProgress = new javax.swing.JLabel();
        pnlTagging = new javax.swing.JPanel();
        spSource = new javax.swing.JScrollPane();
        txtsource = new javax.swing.JTextArea();
        spDestination = new javax.swing.JScrollPane();
        // The result pane is an XmlTextPane, not a plain text area, and it receives the string
        // that ProcessOptions returns through setText.
        txtDestination = new XmlTextPane();
        lblSource = new javax.swing.JLabel();
        lblDestination = new javax.swing.JLabel();
        btnProcess = new javax.swing.JButton();

        setClosable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("NLP Processing Tools");
        pnlSettings.setBorder(javax.swing.BorderFactory.createTitledBorder("Model settings"));

        lblModel.setText("Select Model:");
        lblModel.setToolTipText("");

        // The model path cannot be typed in; it is filled only by the folder chooser in
        // btnBrowseActionPerformed.
        txtModel.setEditable(false);

        // The small 8-point font lets the "..." caption fit the 20-pixel width that the horizontal
        // layout gives this button.
        btnBrowse.setFont(new java.awt.Font("Tahoma", 0, 8)); 
        btnBrowse.setText("...");
        btnBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });

        chkTokenize.setText("Tokenize");
        // Every option box starts disabled, so the user can see its ticked state but cannot change
        // it from this window.
        chkTokenize.setEnabled(false);
        chkTokenize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTokenizeActionPerformed(evt);
            }
        });

        // Lemmatize, Tag, Syllabify and Phonetic transcription start ticked; the other four start
        // unticked.
        chkLemmatize.setSelected(true);
        chkLemmatize.setText("Lemmatize");
        chkLemmatize.setEnabled(false);
        chkLemmatize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkLemmatizeActionPerformed(evt);
            }
        });
        chkTag.setSelected(true);
        chkTag.setText("Tag");
        chkTag.setEnabled(false);
        chkTag.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTagActionPerformed(evt);
            }
        });

        chkChunk.setText("Chunk");
        chkChunk.setEnabled(false);
        chkChunk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkChunkActionPerformed(evt);
            }
        });

        chkSyllabify.setSelected(true);
        chkSyllabify.setText("Syllabify");
        chkSyllabify.setEnabled(false);
        chkSyllabify.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkSyllabifyActionPerformed(evt);
            }
        });

        chkLexicalStress.setText("Lexical stress");
        chkLexicalStress.setEnabled(false);
        chkLexicalStress.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkLexicalStressActionPerformed(evt);
            }
        });

        chkPhoneticTranscription.setSelected(true);
        chkPhoneticTranscription.setText("Phonetic transcription");
        chkPhoneticTranscription.setEnabled(false);
        chkPhoneticTranscription.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPhoneticTranscriptionActionPerformed(evt);
            }
        });

        chkToBI.setText("ToBI");
        chkToBI.setEnabled(false);
        chkToBI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkToBIActionPerformed(evt);
            }
        });

        // Red text for the status message that ReloadModels writes into this label.
        txtProgress.setForeground(new java.awt.Color(255, 0, 0));

        javax.swing.GroupLayout pnlSettingsLayout = new javax.swing.GroupLayout(pnlSettings);
        pnlSettings.setLayout(pnlSettingsLayout);
        // One row holds the eight option boxes, then a stretchable gap (157 preferred) that pushes
        // the status label to the right edge. Below it the progress bar spans the full width, and
        // below that the model row keeps the browse button fixed at 20 pixels wide while the path
        // field takes the rest.
        pnlSettingsLayout.setHorizontalGroup(
            pnlSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSettingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlSettingsLayout.createSequentialGroup()
                        .addComponent(chkTokenize)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(chkLemmatize)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkTag)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkChunk)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkSyllabify)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkLexicalStress)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkPhoneticTranscription)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(chkToBI)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 157, Short.MAX_VALUE)
                        .addComponent(txtProgress))
                    .addComponent(pgbLoading, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(pnlSettingsLayout.createSequentialGroup()
                        .addComponent(lblModel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtModel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnBrowse, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Stacks the model row, the progress bar and the option row with unrelated-size gaps
        // between them, and aligns the items of each row on their text baseline.
        pnlSettingsLayout.setVerticalGroup(
            pnlSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSettingsLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(pnlSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtModel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblModel)
                    .addComponent(btnBrowse, javax.swing.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pgbLoading, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlSettingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(chkTokenize)
                    .addComponent(chkLemmatize)
                    .addComponent(chkChunk)
                    .addComponent(chkTag)
                    .addComponent(chkSyllabify)
                    .addComponent(chkLexicalStress)
                    .addComponent(chkPhoneticTranscription)
                    .addComponent(chkToBI)
                    .addComponent(txtProgress))
                .addContainerGap())
        );

        pnlTagging.setBorder(javax.swing.BorderFactory.createTitledBorder("Tagging:"));

        // The 20 columns by 5 rows only set a preferred size; the vertical layout below fixes the
        // source pane at 123 pixels high.
        txtsource.setColumns(20);
        txtsource.setRows(5);
        spSource.setViewportView(txtsource);

        txtDestination.setEditable(false);
        spDestination.setViewportView(txtDestination);

        lblSource.setText("Source text:");

        lblDestination.setText("Result:");

        btnProcess.setText("Process text");
        btnProcess.setToolTipText("");
        // The process button starts disabled and is enabled only by UpdateUI when ModelsLoaded is
        // true. This keeps ProcessOptions from running while its model fields are still null.
        btnProcess.setEnabled(false);
        btnProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnProcessActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlTaggingLayout = new javax.swing.GroupLayout(pnlTagging);
        pnlTagging.setLayout(pnlTaggingLayout);
        // The result label and the process button share a row, and the gap between them stretches
        // so the button stays at the right edge.
        pnlTaggingLayout.setHorizontalGroup(
            pnlTaggingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlTaggingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlTaggingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(spSource)
                    .addGroup(pnlTaggingLayout.createSequentialGroup()
                        .addComponent(lblDestination)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnProcess))
                    .addGroup(pnlTaggingLayout.createSequentialGroup()
                        .addComponent(lblSource)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(spDestination))
                .addContainerGap())
        );
        // The source pane keeps a fixed height of 123, while the result pane starts at 108 and may
        // grow to Short.MAX_VALUE. When the frame is made taller, only the result pane gets the
        // extra space.
        pnlTaggingLayout.setVerticalGroup(
            pnlTaggingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlTaggingLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(lblSource)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(spSource, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlTaggingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDestination)
                    .addComponent(btnProcess))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spDestination, javax.swing.GroupLayout.DEFAULT_SIZE, 108, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both panels stretch to the full width of the frame between the container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pnlSettings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlTagging, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The settings panel keeps its preferred height, and the tagging panel takes all remaining
        // vertical space.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlSettings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlTagging, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes of the layouts above.
        pack();
	}
	
	private void chkTokenizeActionPerformed(java.awt.event.ActionEvent evt) {                                            
    }                                           

    private void chkLemmatizeActionPerformed(java.awt.event.ActionEvent evt) {                                             
    }                                            

    private void chkChunkActionPerformed(java.awt.event.ActionEvent evt) {                                         
    }                                        

    private void chkTagActionPerformed(java.awt.event.ActionEvent evt) {                                       
    }                                      

    private void chkSyllabifyActionPerformed(java.awt.event.ActionEvent evt) {                                             
    }                                            

    private void chkLexicalStressActionPerformed(java.awt.event.ActionEvent evt) {                                                 
    }                                                

    private void chkPhoneticTranscriptionActionPerformed(java.awt.event.ActionEvent evt) {                                                         
    }                                                        

    private void chkToBIActionPerformed(java.awt.event.ActionEvent evt) {                                        
    }                                       

    /**
     * Opens a folder-only chooser. Only an approved choice changes state: the path is stored, the
     * models are marked unloaded, the UI is updated, and loading starts. Any exception from these
     * steps is shown in an error dialog and does not escape the handler.
     */
    private void btnBrowseActionPerformed(java.awt.event.ActionEvent evt) {                                          
        JFileChooser chooser = new JFileChooser();
        
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setApproveButtonText("Choose folder");
        chooser.setDialogTitle("Choose folder with language models");
        Integer opt = chooser.showOpenDialog(this);
        if (opt == JFileChooser.APPROVE_OPTION)
        {
            // there has been a selection
            txtModel.setText(chooser.getSelectedFile().getPath());
            // Do some loading too...
            try
            {
                // The flag must be cleared before UpdateUI, so that the process button is disabled
                // and the old result is cleared before loading of the new folder begins.
                ModelsLoaded = false;
                UpdateUI();
                ReloadModels();
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this, "There was an error while loading the models: \r\n" + e.toString(), 
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Prints the chooser's return code to standard output, for example 0 for
        // JFileChooser.APPROVE_OPTION and 1 for CANCEL_OPTION.
        System.out.println(opt);
    }                                         

    private void btnProcessActionPerformed(java.awt.event.ActionEvent evt) {                                           
        // Replaces the whole result pane. If the XML cannot be built, CreateXMLFromResult throws a
        // RuntimeException, and it propagates out of this handler.
        txtDestination.setText(ProcessOptions());
    }                                          
	
	/**
	 * The two buttons, the model path field and the status label are public, so code outside this
	 * class can reach them; all other components are private.
	 */
	public JButton btnBrowse;
    public JButton btnProcess;
    private JCheckBox chkChunk;
    private JCheckBox chkLemmatize;
    private JCheckBox chkLexicalStress;
    private JCheckBox chkPhoneticTranscription;
    private JCheckBox chkSyllabify;
    private JCheckBox chkTag;
    private JCheckBox chkToBI;
    private JCheckBox chkTokenize;
    private JLabel lblDestination;
    private JLabel lblModel;
    private JLabel lblSource;
    private JProgressBar pgbLoading;
    private JPanel pnlSettings;
    private JPanel pnlTagging;
    private JScrollPane spDestination;
    private JScrollPane spSource;
    private XmlTextPane txtDestination;
    public JTextField txtModel;
    public JLabel txtProgress;
    private JTextArea txtsource;

@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		// Reacts only to the "progress" property and ignores every other property change.
		if (pce.getPropertyName().equals("progress"))
	       {
			   // The new value goes through toString before parseInt, so an Integer or a numeric
			   // string both work. The bar range of 0 to 100 is set in ReloadModels, so a value of
			   // 40 fills 40 percent of the bar. A non-numeric value throws NumberFormatException.
			   pgbLoading.setValue(Integer.parseInt(pce.getNewValue().toString())); 
	    	   pgbLoading.invalidate();
	    	   txtProgress.invalidate();
	       }
	}
	
    /**
     * These model fields are package-private and start null. ProcessOptions uses all of them with
     * no null checks, so they must be assigned before the process button can be pressed.
     */
    MSDPosTagger tagger = null;
    /**
     * Controls, through UpdateUI, whether the process button is enabled.
     */
    boolean ModelsLoaded = false;
    MiraSyllabify syllabify = null;
    MiraLTS lts = null;
    MiraLemmatize lemma = null;
    /**
     * Maps an MSD tag returned by the tagger to the tag passed to Lemmatize and stored as CTAG.
     * For an MSD missing from this map, ProcessOptions sets no Lemma, CTAG or LemmatizationMethod
     * on that token.
     */
    Hashtable<String, String> msd2tag = null;
    
    /**
     * Shows the loading message, gives a new Worker a reference to this frame and sets the bar
     * range to 0–100, so each progress value maps directly to a percentage.
     */
    private void ReloadModels() throws Exception
    {
		txtProgress.setText("Loading models...");
    	Worker w = new Worker(this);
    	
    	pgbLoading.setMinimum(0);
        pgbLoading.setMaximum(100);
    	// The listener is registered before execute, so progress events sent from the start of the
    	// run reach propertyChange.
    	w.addPropertyChangeListener(this);
        try
        {
        	w.execute();
        }
        catch (Exception e)
        {
        	
        }        
        
    }
    
    
    /**
     * Both branches clear the result pane; they differ only in the button's enabled state and its
     * tooltip.
     */
    private void UpdateUI()
    {
    	if (ModelsLoaded)
    	{
    		btnProcess.setEnabled(true);
    		btnProcess.setToolTipText("");
    		txtDestination.setText("");
    	}
    	else
    	{
    		btnProcess.setEnabled(false);
    		btnProcess.setToolTipText("Load models first...");
    		txtDestination.setText("");
    	}
    }
    
    private String ProcessOptions()
    {
    	// take sentences, one per line
    	String[] lines = txtsource.getText().replace("\r\n", "\n").split("\n");
    	
    	
    	// The result always has exactly one paragraph, which holds every line of the source.
    	NLPProcessorResult npr = new NLPProcessorResult();
    	npr.Paragraphs = new Paragraph[1];
    	Paragraph p = new Paragraph();
    	npr.Paragraphs[0] = p;
    	
    	
    	p.Sentences = new Sentence[lines.length];
    	for (int i=0;i<lines.length;i++)
    	{
    		p.Sentences[i] = new Sentence();
    		// Words are split on single spaces, so "ab  cd", with two spaces, gives three tokens:
    		// "ab", "", "cd".
    		String[] tok = lines[i].split(" ");
    		// tags[j] is read for each j below, so TagText must return at least one tag per token,
    		// in the same order as the tokens.
    		String[] tags = tagger.TagText(tok);
    		    		    		
    		p.Sentences[i].Tokens = new Token[tok.length];
    		
    		for (int j=0; j< tok.length; j++)
    		{    			
    			p.Sentences[i].Tokens[j] = new Token();
    			p.Sentences[i].Tokens[j].Word = tok[j];
    			
    			p.Sentences[i].Tokens[j].MSD = tags[j];
    			// Lemmatization runs only when the MSD has an entry in msd2tag; the word is
    			// lowercased before lookup.
    			if (msd2tag.containsKey(tags[j]))
    			{
    				String ctag = msd2tag.get(tags[j]);
    				p.Sentences[i].Tokens[j].Lemma =  lemma.Lemmatize(tok[j].toLowerCase(), ctag);
    				// lastCallFromLexicon is read straight after Lemmatize, so it describes this
    				// word. Calling the lemmatizer again before this check would make the recorded
    				// method refer to the wrong word. The same holds for lts and syllabify below.
    				if (lemma.lastCallFromLexicon)
    				{
    					p.Sentences[i].Tokens[j].LemmatizationMethod = "lexicon";
    				}
    				else
    				{
    					p.Sentences[i].Tokens[j].LemmatizationMethod = "automatic";
    				}
    				p.Sentences[i].Tokens[j].CTAG = ctag;
    				
    			}
    			
    			// Hyphens are removed and the word is lowercased before transcription. The result
    			// is an array of phone strings, and entries equal to "-" are skipped when the
    			// phones are joined.
    			String[] pt = lts.TranscribeWord(tok[j].toLowerCase().replace("-", ""));
    			
    			if (lts.lastCallFromLexicon)
    			{
    				p.Sentences[i].Tokens[j].PhoneticMethod = "lexicon";
    			}
    			else
    			{
    				p.Sentences[i].Tokens[j].PhoneticMethod = "automatic";
    			}
    			
    			// Joins the phones with single spaces. For example, ["m","-","a"] gives "m a"
    			// after trim.
    			StringBuilder sb = new StringBuilder();
    			for (int k =0; k<pt.length; k++)
    			{    				
    				if (!pt[k].equals("-"))
    				{
    					sb.append(pt[k] + " ");
    				}
    			}
    			
    			p.Sentences[i].Tokens[j].Phonetic = sb.toString().trim();
    			
    			// The syllabifier gets the same normalized word as the transcriber: hyphens
    			// removed and lowercase, applied in the opposite order, which gives the same
    			// string.
    			String syl = syllabify.SyllabifyWord(tok[j].replace("-", "").toLowerCase());
    			
    			if (syllabify.lastCallFromLexicon)
    			{
    				p.Sentences[i].Tokens[j].SyllabificationMethod = "lexicon";
    			}
    			else
    			{
    				p.Sentences[i].Tokens[j].SyllabificationMethod = "automatic";
    			}
    			
    			
    			// Syllables are marked with "-" in the syllabifier's output. For "mare" returned
    			// as "ma-re" this gives parts "ma" and "re".
    			String[] parts = syl.split("-");
    			p.Sentences[i].Tokens[j].Syllables = new Syllable[parts.length];
    			// start is the character offset of the current syllable inside the word. Each
    			// syllable takes the phone entries at the same positions as its letters. This
    			// pairing is by position, so it matches letters to phones only when pt has one
    			// entry per letter.
    			int start = 0;
    			for (int k=0; k< parts.length; k++)
    			{
    				p.Sentences[i].Tokens[j].Syllables[k] = new Syllable();
    				p.Sentences[i].Tokens[j].Syllables[k].Lexical = parts[k];
    				sb = new StringBuilder();
    				for (int l=0; l<parts[k].length(); l++)
    				{
    					// Positions past the end of pt are skipped, and "-" entries are left out.
    					// For example, with pt ["m","a","r","e"], "ma" takes positions 0–1 and
    					// gives "m a", then start becomes 2 and "re" gives "r e".
    					if (l+start < pt.length && !pt[l+start].equals("-"))
    					{
    						sb.append(pt[l+start] + " ");
    					}
    				}
    				p.Sentences[i].Tokens[j].Syllables[k].Phonetic = sb.toString().trim();    				
    				start += parts[k].length();
    			}    			    		    		    			
    		}
    	}
    	return CreateXMLFromResult(npr);
    }
    
    
    /**
     * Decodes the whole stream as UTF-8 one char at a time until read returns -1. The initial
     * capacity is 512 chars, and any IOException is rethrown unchecked.
     */
    public static String readStream(ByteArrayInputStream is) {
        StringBuilder sb = new StringBuilder(512);
        try {
            Reader r = new InputStreamReader(is, "UTF-8");
            int c = 0;
            while ((c = r.read()) != -1) {
                sb.append((char) c);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
    
    /**
     * Builds root > par > p > sent > s > tok > t > syl > s. The same element name s is used for
     * sentences and for syllables, so only the parent element (sent or syl) tells them apart. Any
     * failure while building or serializing is wrapped in a RuntimeException.
     */
    private String CreateXMLFromResult(NLPProcessorResult npr)
    {
    	try
    	{
    	
	    	// Create a factory object for creating DOM parser:
	        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
	        // Using the parser, create a Document object 
	        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
	        
	        Document doc = docBuilder.newDocument();
	        Element root = doc.createElement("root");
	        doc.appendChild(root);
	        
	        Element childParagraphs = doc.createElement("par");
	        root.appendChild(childParagraphs);

        	// paragraph element
	        for (int i=0;i<npr.Paragraphs.length;i++)
	        {  		        		        	
	        	Element p = doc.createElement("p");
	        	childParagraphs.appendChild(p);
	            
	        	Element childSent = doc.createElement("sent");
	        	p.appendChild(childSent);
	            
	        	// sentence element
	        	for (int j=0;j<npr.Paragraphs[i].Sentences.length;j++)
	            {
	        		Element s = doc.createElement("s");
	        		childSent.appendChild(s);
	        		
	        		Element childTok = doc.createElement("tok");
	        		s.appendChild(childTok);
	        		
	        		
	        		// token element
	        		for (int k=0;k<npr.Paragraphs[i].Sentences[j].Tokens.length;k++)
	        		{
	        			Token tok = npr.Paragraphs[i].Sentences[j].Tokens[k];
	        			Element t = doc.createElement("t");
	        			childTok.appendChild(t);
	        			// Each t element carries one attribute per Token field. w2l holds the
	        			// lemmatization method, l2s the phonetic method and w2s the
	        			// syllabification method, each either "lexicon" or "automatic" as set in
	        			// ProcessOptions.
	        			t.setAttribute("word", tok.Word);
	        			t.setAttribute("lemma", tok.Lemma);
	        			t.setAttribute("MSD", tok.MSD);
	        			t.setAttribute("ph", tok.Phonetic);
	        			t.setAttribute("CTAG", tok.CTAG);
	        			t.setAttribute("w2l", tok.LemmatizationMethod);
	        			t.setAttribute("l2s", tok.PhoneticMethod);
	        			t.setAttribute("w2s", tok.SyllabificationMethod);
	        			Element childSyl = doc.createElement("syl");
		        		t.appendChild(childSyl);
	        			
		        		
		        		// syllable element
		        		for (int l=0; l<tok.Syllables.length; l++)
		        		{
		        			Element syl = doc.createElement("s");
		        			childSyl.appendChild(syl);
		        			syl.setAttribute("lexical", tok.Syllables[l].Lexical);
		        			syl.setAttribute("phonetic", tok.Syllables[l].Phonetic);
		        		}
	        		}
	            }
	        }
	        // An identity Transformer serializes the DOM without the XML declaration and with line
	        // breaks between elements. Those lines are then re-indented with tabs by PrettyFormat.
	        TransformerFactory transfac = TransformerFactory.newInstance();
	        Transformer trans = transfac.newTransformer();
	        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        trans.setOutputProperty(OutputKeys.INDENT, "yes");
	        StringWriter sw = new StringWriter();
	        StreamResult result = new StreamResult(sw);
	        DOMSource source = new DOMSource(doc);
	        trans.transform(source, result);
	        String xmlString = sw.toString();    
	        
	        xmlString = PrettyFormat(xmlString);
	        
	        return xmlString;
    	}
    	catch (Exception e)
    	{
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Rebuilds the text line by line, with indent-1 tabs before each line. For a line starting
     * with "<", indent is raised before printing. A closing tag lowers it once before printing and
     * once after, and a self-closing tag lowers it once after printing. Trace: "<root>" gives
     * indent 1 and 0 tabs; "<par>" gives 2 and 1 tab; "</par>" goes to 3, then 2, prints 1 tab,
     * then drops to 1; "</root>" prints 0 tabs and leaves 0.
     */
    private String PrettyFormat(String xmlString)
    {
    	StringBuilder sb = new StringBuilder();    	    	    	    	
		String[] lines = xmlString.replace("\r\n", "\n").split("\n");
		int indent = 0;
		
		for (int i=0; i<lines.length;i++)			
		{
			if (lines[i].startsWith("<")) indent++;
			if (lines[i].startsWith("</")) indent--;			
			
			// When indent is 1 or less, this loop adds no tab; lines not starting with "<" keep
			// whatever leading text they already have.
			for (int k =0;k<indent-1;k++)
			{
				sb.append("\t");
			}
			sb.append(lines[i] + "\n");
			if (lines[i].startsWith("</")) indent--;			
			if (lines[i].endsWith("/>")) indent--;			
		}
    	
    	return sb.toString();    	
    }
    
    
    /**
     * Appends a CRLF and then the given string to the text area's current content. The parameter
     * hides the txtProgress label field, so it is the passed area that changes, not the label.
     */
    private void AddLine(JTextArea txtProgress, String string)
    {
    	String s = txtProgress.getText();
    	s = s + "\r\n" + string;
    	txtProgress.setText(s);
    	txtProgress.invalidate();
    }
}
