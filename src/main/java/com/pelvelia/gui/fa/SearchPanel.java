/*
 * Search pane that takes a file-name pattern and runs a Search on a background thread over the
 * folder given to reset. Matches appear in a table backed by a SearchModel, which receives the
 * found files. The panel itself only listens for progress and the end of the walk, updating a
 * status label and the two buttons. The scroll pane shows help text until a search starts and the
 * results table afterwards. Stop and close both set the running search's stop flag, and close also
 * asks the main window to remove the panel.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.IconFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class SearchPanel extends javax.swing.JPanel implements SearchListener{

    
    /**
     * Shown in the scroll pane in place of the table while no search has been started.
     */
    private JTextPane help = new JTextPane();
    /**
     * Search walks from this folder, so it must be set through reset before a search starts.
     */
    private File folder = null;
    private Search search = null;
    /**
     * Replaced by a fresh model for each search, so earlier results are dropped from the table.
     */
    private SearchModel model = new SearchModel();  
    JPanel mainPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    javax.swing.JTextField fileCriteriaBox = new javax.swing.JTextField();
    JPanel criteriaPanel = new JPanel();
    JLabel searchInstructionLabel = new JLabel();
    javax.swing.JTable table = new javax.swing.JTable();
    javax.swing.JScrollPane findScroll = new javax.swing.JScrollPane();
    JLabel searchLabel = new JLabel();
    JPanel bottomPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    javax.swing.JButton searchBut = new javax.swing.JButton();
    javax.swing.JButton stopButton = new javax.swing.JButton();
    JPanel closePanel = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    BorderLayout borderLayout4 = new BorderLayout();
    javax.swing.JButton closeButton = new javax.swing.JButton();
    BorderLayout borderLayout5 = new BorderLayout();
    JPanel lookinPanel = new JPanel();
    javax.swing.JComboBox lookInCombo = new javax.swing.JComboBox();
    JLabel lookInLabel = new JLabel();


    public SearchPanel() {
        try
        {
            // jbInit builds the layout and wires the buttons; a failure is only printed, and
            // construction carries on with what was built.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        table.setModel( model );
        // Copies the panel's own preferred size to mainPanel; the setPreferredSize override keeps
        // the two equal after this.
        mainPanel.setPreferredSize( getPreferredSize() );
        closeButton.setIcon( IconFactory.getInstance().getIcon("close.jpg") );
        searchBut.setIcon( IconFactory.getInstance().getIcon("FindAgain16.gif") );
        stopButton.setIcon( IconFactory.getInstance().getIcon("Stop16.gif") );

        // jbInit put the table into the viewport, so it is swapped for the help text until the
        // first search.
        findScroll.getViewport().remove(table);
        findScroll.getViewport().add( help );

    }

    /**
     * Prepares the panel for another folder: the last model stays in the table, but the help text
     * is shown again.
     */
    public void reset( File folder )
    {
        this.folder = folder;
        table.setModel( model );
        findScroll.getViewport().remove( table );
        findScroll.getViewport().add( help );
    }


    public static void main(String[] args)
    {

        JFrame f = new JFrame();
        f.setSize(400,500);
        f.getContentPane().add(new SearchPanel());
        f.show();

    }


 private void jbInit() throws Exception {
    mainPanel.setLayout(borderLayout1);
    criteriaPanel.setLayout(borderLayout2);
    searchInstructionLabel.setText("  Search for files or folders named");
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    bottomPanel.setMinimumSize(new Dimension(10, 30));
    bottomPanel.setPreferredSize(new Dimension(10, 30));
    criteriaPanel.setPreferredSize(new Dimension(10, 80));
    searchBut.setText("Search Now");
    searchBut.addActionListener(new SearchButtonListener(this));
    stopButton.setText("Stop Search");
    stopButton.addActionListener(new StopButtonListener(this));
    closePanel.setPreferredSize(new Dimension(10, 20));
    closePanel.setLayout(borderLayout4);
    this.setLayout(borderLayout3);
    closeButton.setMaximumSize(new Dimension(16, 16));
    closeButton.setMinimumSize(new Dimension(16, 16));
    closeButton.setPreferredSize(new Dimension(16, 16));
    closeButton.addActionListener(new CloseButtonListener(this));
    help.setEditable(false);
    help.setText("Help for search to do");
    help.setBackground(SystemColor.info);
    buttonPanel.setLayout(borderLayout5);
    lookInLabel.setText("Look In");
    this.add(closePanel, BorderLayout.NORTH);
    closePanel.add(closeButton, BorderLayout.EAST);
    this.add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(criteriaPanel, BorderLayout.NORTH);
    criteriaPanel.add(searchInstructionLabel, BorderLayout.NORTH);
    criteriaPanel.add(fileCriteriaBox, BorderLayout.CENTER);
    criteriaPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(stopButton, BorderLayout.WEST);
    buttonPanel.add(searchBut, BorderLayout.EAST);
    buttonPanel.add(lookinPanel, BorderLayout.CENTER);
    lookinPanel.add(lookInLabel, null);
    lookinPanel.add(lookInCombo, null);
    mainPanel.add(findScroll, BorderLayout.CENTER);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(searchLabel, null);
    findScroll.getViewport().add(table, null);
 }


    /**
     * Found files reach the SearchModel, which is registered with the search separately, so
     * nothing is needed here.
     */
    public void foundFile( File f )
    {
    }

    public void setPreferredSize( Dimension d )
    {
        mainPanel.setPreferredSize( d );
        super.setPreferredSize( d );
    }

    /**
     * Called on the search thread for each folder entered, showing its path in the status label.
     */
    public void searching( File f )
    {
        searchLabel.setText( f.toString() );
    }


    /**
     * Any reason other than USER_CANCEL is reported as a normal finish, and the buttons return to
     * their idle state.
     */
    public void finished( int i )
    {
        if( i == SearchListener.USER_CANCEL )
            searchLabel.setText("Search cancelled by user");
        else
            searchLabel.setText("Search finished");

        searchBut.setEnabled(true);
        stopButton.setEnabled(false);
    }

    void searchBut_actionPerformed(ActionEvent e) {
        try
        {
            // SearchCriteria throws for a pattern it refuses, such as "**"; the error is printed
            // and the panel is left as it was.
            search = new Search( folder, fileCriteriaBox.getText() );
            // The panel is registered before the model, and Search notifies listeners in the order
            // they were registered.
            search.addSearchListener(this);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return;
        }
        model = new SearchModel();
        search.addSearchListener( model );
        table.setModel( model );
        findScroll.getViewport().remove( help );
        findScroll.getViewport().add( table );
        new Thread( search ).start();
        searchLabel.setText("Please wait searching ....");
        stopButton.setEnabled(true);
        stopButton.requestFocus();
        // Search Now stays disabled until finished re-enables it, so this panel runs only one
        // search at a time.
        searchBut.setEnabled(false);
    }

    void stopButton_actionPerformed(ActionEvent e) {
        // This only requests the stop: the walk ends at its next folder and then calls finished
        // with USER_CANCEL.
        if( search != null )
            search.stop = true;
    }

    void closeButton_actionPerformed(ActionEvent e) {
        close();
    }


    public void close()
    {
        // Stops a running search so that it does not keep reporting to a panel that has been
        // removed.
        if( search != null )
            search.stop = true;

        Main.main.removeSearchPanel();

    }
}
